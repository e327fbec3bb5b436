-- Seed view metadata of PERLA (format of 030-xcnf-views.sql). VIEW_KEYS holds result indexes:
-- " n id..." then " N" write tables, each " alias schema|- table n writeKey... n column..."; a
-- view with " 1 k 0" is read-only with id key k. XCNF_TABLE/XCNF_KEY are what the upgrade
-- compiles VIEW_KEYS from.
-- Links: a link with HAS_BUTTON 'x' is a detail the view panel shows (a tab titled BUTTON_LABEL
-- when TABBED_PANE is 'x'), ordered by PANE_POS; the others are reached by LINK_NAME only
-- (ViewPanels.getDetail, getLinkDesc, XDE export configs). XCNF_TAB rows are forms: a tab named
-- MASK_PANE at PANE_POSITION showing the columns whose MASK_PANE names it (by MASK_POSITION),
-- with their own cmd panel CMD_PANEL_TYPE.

-- Orders (exports) and what travels with them.
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, CMD_PANEL_TYPE, SELECT_FIRST, STD_BUTTONS, SELECT_BUTTON) VALUES
  ('PERLA_EXPORT', 'Aufträge', 'Aufträge', 'select e.EXPORT_NR, e.NAME, e.EXPORT_DATUM from PERLA_EXPORT e',
    'EXPORT_NR', ' 1 1 1 e - PERLA_EXPORT 1 1 2 2 3', 'perla.view.panel.PerlaExportCmdPanel', 'x', 'x', 'x');

INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS) VALUES
  ('PERLA_AUFTRAG', 'Auftrag', 'Auftrag', 'select a.AUFTRAG_NR, a.EXPORT_NR, a.AUFTRAG from PERLA_AUFTRAG a',
    'AUFTRAG_NR', ' 1 1 1 a - PERLA_AUFTRAG 1 1 2 2 3'),
  ('PERLA_MST', 'Messstellen', 'Messstellen', 'select mst.EXPORT_NR, mst.MST_NR, mst.GCODE, mst.MST_TYP from PERLA_MST mst',
    'GCODE', ' 2 1 2 1 mst - PERLA_MST 2 1 2 2 3 4');

INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, TABBED_PANE, STD_BUTTONS) VALUES
  ('PERLA_PROBENAHME', 'Probenahme/Physiografie', 'Probenahme',
    'select pn.PN_NR, pn.EXPORT_NR, pn.MST_NR, mst.GCODE, mst.MST_TYP, pn.PNST, pn.TEILBEREICH, pn.PN_DATUM from PERLA_PN pn '
    || 'left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR',
    'GCODE, PN_DATUM', ' 1 1 1 pn - PERLA_PN 1 1 5 2 3 6 7 8', 'x', 'x');

-- Probes: evaluation, Perlodes and Phylib export/import (CmdPanelProbePerla); saving checks the
-- sampled area and recomputes the measured values.
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, CMD_PANEL_TYPE, VALIDATOR, UPDATER, SELECT_FIRST, TABBED_PANE, STD_BUTTONS) VALUES
  ('PERLA_PROBE', 'Proben', 'Proben',
    'select p.PROB_NR, p.AUFTRAG_NR, a.AUFTRAG, a.EXPORT_NR, p.PN_NR, pn.MST_NR, mst.GCODE, pn.PNST, pn.TEILBEREICH, pn.PN_DATUM, '
    || 'mst.MST_TYP, mst.MST_TYP M_TYP, p.BIOK_NR, p.BIOK_NR M_BIOKOMPONENTE, p.DIMENSION_NR, p.BEPROBTE_FLAECHE, '
    || '(select count(*) from PERLA_MESSWERT mw where mw.PROB_NR=p.PROB_NR) ANZAHL_TAXA_GES, p.ANZAHL_TAXA_GES_EXP_AUSW, p.DATE_EXP_AUSW '
    || 'from PERLA_PROBE p left join PERLA_AUFTRAG a on a.AUFTRAG_NR=p.AUFTRAG_NR left join PERLA_PN pn on pn.PN_NR=p.PN_NR '
    || 'left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR',
    'GCODE, PROB_NR', ' 1 1 1 p - PERLA_PROBE 1 1 7 2 5 13 15 16 18 19', 'perla.analysis.CmdPanelProbePerla',
    'perla.view.validator.ProbenValidator', 'perla.view.updater.PerlaProbenUpdater', 'x', 'x', 'x');

-- Measured values: one query for all measured-value views (the edit views per biocomponent,
-- PERLA_MESSWERT for the data transfer, PERLA_MW_PHYLIB for the tab "Messwerte" and the
-- exports, PERLA_MESSWERT_AUSW for the evaluation). M_BIOKOMPONENTE is the probe's BIOK_NR.
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, PANEL_TYPE, MODEL_TYPE, VALIDATOR, STD_BUTTONS) VALUES
  ('PERLA_MESSWERT_EDIT_MZB', 'Taxaliste Makrozoobenthos', 'Taxaliste MZB',
    'select mw.MW_NR, mw.PROB_NR, p.BIOK_NR M_BIOKOMPONENTE, mw.DV_NR, '
    || 'case when mw.NEW_TAXA then mw.FREITEXT_TAXON else t.TAXON_NAME end DISPLAY_TAXON_NAME, t.BIOKOMPONENTE_NR, mw.NR, '
    || 'mw.NEW_TAXA, mw.FREITEXT_TAXON, mw.CF, mw.FROM_TAXA, mw.FROM_DVNR, mw.FROM_TAXA_NAME, mw.DIMENSION_NR, mw.FORM_NR, '
    || 'mw.ORIGINAL, mw.MESSWERT, mw.PROZENT, mw.MZB_GKL_NR, mw.VITALITAET_NR, mw.IND_BELEG, mw.IND_LABOR, mw.GESCHLECHT_NR, '
    || 'mw.FAKTOR_ZOO_PL, mw.ZAEHL_VOL, mw.ZGK_NR, mw.SYSTEM_NR, mw.GKL_VOLUMEN, mw.FAKTOR_PHYTO, mw.GROESSE_KAT, mw.Z_VOLUMEN, '
    || 'mw.BEARBEITER, mw.BEMERKUNGEN, mw.BEMERKUNGEN BEMERKUNGEN_DUPL, p.BEPROBTE_FLAECHE, mst.MST_TYP, mst.GCODE, pn.PN_DATUM TIME, '
    || 'case when mw.FORM_NR in (8192, 262144) and exists (select 1 from PERLA_MESSWERT o where o.PROB_NR=mw.PROB_NR and o.DV_NR=mw.DV_NR '
    || 'and nvl(o.FREITEXT_TAXON, ''-'')=nvl(mw.FREITEXT_TAXON, ''-'') and o.FORM_NR in (8192, 262144) and o.FORM_NR<>mw.FORM_NR) '
    || 'then true else false end DUP_SUBMERSE_FLUTEND, '
    || 'case when exists (select 1 from PERLA_MESSWERT o where o.PROB_NR=mw.PROB_NR and o.DV_NR=mw.DV_NR '
    || 'and nvl(o.FREITEXT_TAXON, ''-'')=nvl(mw.FREITEXT_TAXON, ''-'') and nvl(o.CF, false)<>nvl(mw.CF, false)) then true else false end DUP_CF '
    || 'from PERLA_MESSWERT mw join PERLA_PROBE p on p.PROB_NR=mw.PROB_NR left join OFW_SL_TAXON t on t.DV_NR=mw.DV_NR '
    || 'left join PERLA_PN pn on pn.PN_NR=p.PN_NR left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR',
    'PROB_NR, MW_NR', ' 1 1 1 mw - PERLA_MESSWERT 1 1 29 2 4 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32 33',
    'perla.view.panel.PerlaMesswertEditPanel', 'perla.view.model.NewTaxonModel', 'perla.view.validator.MesswertValidator', 'x');

INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, PANEL_TYPE, MODEL_TYPE, VALIDATOR, STD_BUTTONS)
SELECT n.V, n.T, n.S, v.VQ1, v.VIEW_ORDER, nvl(n.K, v.VIEW_KEYS), n.P, n.M, n.VAL, n.B FROM XCNF_VIEW v, (VALUES
  ('PERLA_MESSWERT_EDIT_POD', 'Taxaliste Phytobenthos/Makrophyten', 'Taxaliste POD', NULL, 'perla.view.panel.PerlaMesswertEditPanel',
    'perla.view.model.NewTaxonModel', 'perla.view.validator.MesswertValidator', 'x'),
  ('PERLA_MESSWERT_EDIT_PP', 'Taxaliste Phytoplankton', 'Taxaliste PP', NULL, 'perla.view.panel.PerlaMesswertEditPanel',
    'perla.view.model.NewTaxonModel', 'perla.view.validator.MesswertValidator', 'x'),
  ('PERLA_MESSWERT_EDIT_ZP', 'Taxaliste Zooplankton', 'Taxaliste ZP', NULL, 'perla.view.panel.PerlaMesswertEditPanel',
    'perla.view.model.NewZpTaxonModel', 'perla.view.validator.MesswertValidator', 'x'),
  ('PERLA_MESSWERT', 'Messwerte', 'Messwerte', NULL, NULL, NULL, NULL, NULL),
  ('PERLA_MW_PHYLIB', 'Messwerte', 'Messwerte', ' 1 1 0', NULL, NULL, NULL, NULL),
  ('PERLA_MESSWERT_AUSW', 'Messwerte der Auswertung', 'Messwerte', ' 1 1 0', NULL, 'perla.view.model.BioMwModel', NULL, NULL)
) n(V, T, S, K, P, M, VAL, B) WHERE v.VIEW_NAME='PERLA_MESSWERT_EDIT_MZB';
-- Each edit view shows the rows of the probes of its biocomponents (the masks of PerlaProbenUpdater).
UPDATE XCNF_VIEW SET VQ1 = VQ1 || ' where BITAND(p.BIOK_NR, ' || CASE VIEW_NAME WHEN 'PERLA_MESSWERT_EDIT_MZB' THEN 3
  WHEN 'PERLA_MESSWERT_EDIT_POD' THEN 140 WHEN 'PERLA_MESSWERT_EDIT_PP' THEN 16 ELSE 32 END || ') <> 0' WHERE VIEW_NAME LIKE 'PERLA_MESSWERT_EDIT%';

-- Results of the probes and the import views (rows read from a result file, nothing stored).
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, CMD_PANEL_TYPE, TABBED_PANE) VALUES
  ('PERLA_PROBE_AUSW', 'Auswertung', 'Auswertung',
    'select pa.PROB_NR, pa.SW_VERSION, pa.DATUM_AUSW, pa.ANZAHL_TAXA, pa.ABUNDANZ_SUMME from PERLA_PROBE_AUSW pa',
    'PROB_NR', ' 1 1 1 pa - PERLA_PROBE_AUSW 1 1 4 2 3 4 5', NULL, NULL),
  ('PERLA_PROBE_AUSW_ZOO', 'Perlodes-Ergebnis', 'Perlodes',
    'select pa.PROB_NR, mst.GCODE, pa.SW_VERSION, pa.OEKO_ZUSTANDSKLASSE, pa.SAPROBIE_INDEX, pa.SAPROBIE_KLASSE, pa.DEGRADATION_KLASSE, '
    || 'pa.HINWEISE from PERLA_PROBE_AUSW pa left join PERLA_PROBE p on p.PROB_NR=pa.PROB_NR left join PERLA_PN pn on pn.PN_NR=p.PN_NR '
    || 'left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR',
    'PROB_NR', ' 1 1 1 pa - PERLA_PROBE_AUSW 1 1 6 3 4 5 6 7 8', NULL, NULL),
  ('PERLA_WBT_ERGEBNIS_FL', 'Phylib-Ergebnis', 'Phylib',
    'select r.PROB_NR, r.MST_ID, r.PROBE_ID, r.OEKO_ZUSTANDSKLASSE, r.EQR_MP, r.EQR_DIA, r.EQR_PB, r.HINWEISE from PERLA_WBT_ERGEBNIS_FL r',
    'PROB_NR', ' 1 1 1 r - PERLA_WBT_ERGEBNIS_FL 1 1 7 2 3 4 5 6 7 8', NULL, NULL),
  ('PERLA_WBT_ERGEBNIS_FL_IMP', 'Phylib-Import', 'Phylib-Import',
    'select cast(null as varchar2(100)) PROBE_ID, cast(null as varchar2(50)) MST_ID, cast(null as integer) OEKO_ZUSTANDSKLASSE, '
    || 'cast(null as double precision) EQR_MP, cast(null as double precision) EQR_DIA, cast(null as double precision) EQR_PB, '
    || 'cast(null as varchar2(4000)) HINWEISE from DUAL where 1=0',
    NULL, NULL, 'perla.analysis.phylib.PhylibFlImportPanelPerla', NULL),
  ('OFW_PERLODES_IMP', 'Perlodes-Import', 'Perlodes-Import',
    'select cast(null as varchar2(100)) PROB_NR, cast(null as varchar2(100)) SW_VERSION, cast(null as integer) OEKO_ZUSTANDSKLASSE, '
    || 'cast(null as double precision) SAPROBIE_INDEX, cast(null as integer) SAPROBIE_KLASSE, cast(null as integer) DEGRADATION_KLASSE, '
    || 'cast(null as varchar2(4000)) HINWEISE from DUAL where 1=0',
    NULL, NULL, 'perla.view.panel.cmd.CmdPanelPerlodesImportPerla', 'x');

INSERT INTO XCNF_TAB (VIEW_NAME, MASK_PANE, PANE_POSITION, CMD_PANEL_TYPE) VALUES ('OFW_PERLODES_IMP', 'HMWB-Import', 1, 'perla.analysis.AstericsImportPanelPerla');

-- Documents: of a probe (edited; the panel keeps the files under perla.userhome, PANEL_PARAMS
-- names its browse action factory) and of all probes of an order (export of the image files).
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, PANEL_TYPE, PANEL_PARAMS, VALIDATOR, STD_BUTTONS) VALUES
  ('PERLA_ZT_PROBE_DOCUMENT', 'Dokumente', 'Dokumente',
    'select d.DOCUMENT_ID, d.PROB_NR, d.DOCUMENT_URL, d.IMPORT_FILENAME, d.IMPORT_PATH, d.DOCUMENT_ANNOTATION_NR, d.BEMERKUNG '
    || 'from PERLA_ZT_PROBE_DOCUMENT d',
    'DOCUMENT_ID', ' 1 1 1 d - PERLA_ZT_PROBE_DOCUMENT 1 1 6 2 3 4 5 6 7', 'wfis.perla.view.panel.PerlaZtProbeDocumentViewPanel',
    'perla.view.action.PerlaZtProbeDocumentBrowseActionFactory', 'perla.view.validator.BemerkungValidator', 'x'),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'Dokumente des Auftrags', 'Dokumente',
    'select a.EXPORT_NR, d.DOCUMENT_ID, d.PROB_NR, mst.GCODE, d.DOCUMENT_URL, d.IMPORT_FILENAME, d.IMPORT_PATH from PERLA_ZT_PROBE_DOCUMENT d '
    || 'join PERLA_PROBE p on p.PROB_NR=d.PROB_NR join PERLA_AUFTRAG a on a.AUFTRAG_NR=p.AUFTRAG_NR left join PERLA_PN pn on pn.PN_NR=p.PN_NR '
    || 'left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR',
    'GCODE, DOCUMENT_ID', ' 1 2 0', NULL, NULL, NULL, NULL);

-- Physiography of a sampling: the protocol views (PDF of the selected site), the form views of
-- BW/TH (first form tab printed through CmdPanelForm) and the site views of the Phylib export.
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, CMD_PANEL_TYPE, STD_BUTTONS) VALUES
  ('PERLA_PHYSIOGRAFIE_FL', 'Physiografie Fließgewässer', 'Physiografie FG',
    'select ph.PN_NR, pn.EXPORT_NR, pn.MST_NR, mst.GCODE, pn.PN_DATUM, ph.GEWAESSERBREITE, ph.WASSERTIEFE, ph.BESCHATTUNG, ph.BEMERKUNG '
    || 'from PERLA_PHYSIO_FL ph left join PERLA_PN pn on pn.PN_NR=ph.PN_NR left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR',
    'GCODE, PN_DATUM', ' 1 1 1 ph - PERLA_PHYSIO_FL 1 1 4 6 7 8 9', 'perla.view.panel.cmd.CmdPanelPdfPhysFl', 'x'),
  ('PERLA_PHYSIOGRAFIE_ST', 'Physiografie Seen', 'Physiografie See',
    'select ph.PN_NR, pn.EXPORT_NR, pn.MST_NR, mst.GCODE, pn.PN_DATUM, ph.SICHTTIEFE, ph.WASSERTEMPERATUR, ph.BEMERKUNG '
    || 'from PERLA_PHYSIO_ST ph left join PERLA_PN pn on pn.PN_NR=ph.PN_NR left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR',
    'GCODE, PN_DATUM', ' 1 1 1 ph - PERLA_PHYSIO_ST 1 1 3 6 7 8', 'perla.view.panel.cmd.CmdPanelPdfPhysSt', 'x'),
  ('PERLA_MST_PHYSIO_FL', 'Messstellen Fließgewässer', 'Messstellen FG',
    'select pn.PN_NR, pn.EXPORT_NR, pn.MST_NR, mst.GCODE MST_ID, mst.GCODE, mst.MST_TYP, ph.GEWAESSERBREITE, ph.WASSERTIEFE, ph.BESCHATTUNG '
    || 'from PERLA_PN pn left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR left join PERLA_PHYSIO_FL ph on ph.PN_NR=pn.PN_NR',
    'GCODE', ' 1 1 0', NULL, NULL),
  ('PERLA_MST_PHYSIO_ST', 'Messstellen Seen', 'Messstellen See',
    'select pn.PN_NR, pn.EXPORT_NR, pn.MST_NR, mst.GCODE MST_ID, mst.GCODE, mst.MST_TYP, ph.SICHTTIEFE, ph.WASSERTEMPERATUR '
    || 'from PERLA_PN pn left join PERLA_MST mst on mst.EXPORT_NR=pn.EXPORT_NR and mst.MST_NR=pn.MST_NR left join PERLA_PHYSIO_ST ph on ph.PN_NR=pn.PN_NR',
    'GCODE', ' 1 1 0', NULL, NULL);

INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, CMD_PANEL_TYPE, TABBED_PANE)
SELECT n.V, v.VIEW_TITLE, v.SHORT_TITLE, v.VQ1, v.VIEW_ORDER, v.VIEW_KEYS, 'wfis.pdf.form.CmdPanelForm', 'x' FROM XCNF_VIEW v,
  (VALUES ('PERLA_PHYSIOGRAFIE_FL_XBIO'), ('PERLA_PHYSIOGRAFIE_FL_XBIO_TH')) n(V) WHERE v.VIEW_NAME='PERLA_PHYSIOGRAFIE_FL';

INSERT INTO XCNF_TAB (VIEW_NAME, MASK_PANE, PANE_POSITION, PANE_COLUMNS) VALUES
  ('PERLA_PHYSIOGRAFIE_FL_XBIO', 'Physiografie', 0, 2), ('PERLA_PHYSIOGRAFIE_FL_XBIO_TH', 'Physiografie', 0, 2);

-- Keylists.
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS) VALUES
  ('OFW_SL_DIMENSION', 'Dimensionen', 'Dimensionen', 'select d.DIMENSION_NR, d.DIMENSION, d.M_BIOKOMPONENTE from OFW_SL_DIMENSION d',
    'DIMENSION_NR', ' 1 1 0'),
  ('OFW_SL_FORM', 'Formen', 'Formen', 'select f.FORM_NR, f.FORM from OFW_SL_FORM f', 'FORM_NR', ' 1 1 0'),
  ('PERLA_SL_BEARBEITER', 'Bearbeiter', 'Bearbeiter', 'select b.BEARBEITER_NR, b.NAME from PERLA_BEARBEITER b', 'NAME', ' 1 1 0');

INSERT INTO XCNF_KEYLIST (SL_NAME, VIEW_NAME, KEY_COLUMN, VALUE_COLUMN) VALUES
  ('OFW_SL_DIMENSION', 'OFW_SL_DIMENSION', 'DIMENSION_NR', 'DIMENSION'),
  ('OFW_SL_FORM', 'OFW_SL_FORM', 'FORM_NR', 'FORM'),
  ('PERLA_SL_BEARBEITER', 'PERLA_SL_BEARBEITER', 'BEARBEITER_NR', 'NAME');

-- Columns (SQL_TYPE: -5 BIGINT, 4 INTEGER, 8 DOUBLE, 12 VARCHAR, 16 BOOLEAN, 93 TIMESTAMP).
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, TYPE_PARAMS, SQL_TYPE, NOT_NULL) VALUES
  ('PERLA_EXPORT', 'EXPORT_NR', 'Export-Nr.', 'e', 'EXPORT_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_EXPORT', 'NAME', 'Auftrag', 'e', 'NAME', 2, 'String', NULL, 12, NULL),
  ('PERLA_EXPORT', 'EXPORT_DATUM', 'Exportdatum', 'e', 'EXPORT_DATUM', 3, 'Date', NULL, 93, NULL),
  ('PERLA_AUFTRAG', 'AUFTRAG_NR', 'Auftrags-Nr.', 'a', 'AUFTRAG_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_AUFTRAG', 'EXPORT_NR', 'Export-Nr.', 'a', 'EXPORT_NR', 2, 'Long', NULL, -5, 'x'),
  ('PERLA_AUFTRAG', 'AUFTRAG', 'Auftrag', 'a', 'AUFTRAG', 3, 'String', NULL, 12, NULL),
  ('PERLA_MST', 'EXPORT_NR', 'Export-Nr.', 'mst', 'EXPORT_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_MST', 'MST_NR', 'Messstellen-Nr.', 'mst', 'MST_NR', 2, 'Long', NULL, -5, 'x'),
  ('PERLA_MST', 'GCODE', 'Mst.-Code', 'mst', 'GCODE', 3, 'String', NULL, 12, NULL),
  ('PERLA_MST', 'MST_TYP', 'Messstellentyp', 'mst', 'MST_TYP', 4, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBENAHME', 'PN_NR', 'Probenahme-Nr.', 'pn', 'PN_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_PROBENAHME', 'EXPORT_NR', 'Export-Nr.', 'pn', 'EXPORT_NR', 2, 'Long', NULL, -5, 'x'),
  ('PERLA_PROBENAHME', 'MST_NR', 'Messstellen-Nr.', 'pn', 'MST_NR', 3, 'Long', NULL, -5, 'x'),
  ('PERLA_PROBENAHME', 'GCODE', 'Mst.-Code', NULL, NULL, 4, 'String', NULL, 12, NULL),
  ('PERLA_PROBENAHME', 'MST_TYP', 'Messstellentyp', NULL, NULL, 5, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBENAHME', 'PNST', 'Probestelle', 'pn', 'PNST', 6, 'String', NULL, 12, NULL),
  ('PERLA_PROBENAHME', 'TEILBEREICH', 'Teilbereich', 'pn', 'TEILBEREICH', 7, 'String', NULL, 12, NULL),
  ('PERLA_PROBENAHME', 'PN_DATUM', 'Probenahmedatum', 'pn', 'PN_DATUM', 8, 'Date', NULL, 93, NULL),
  ('PERLA_PROBE', 'PROB_NR', 'Proben-Nr.', 'p', 'PROB_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_PROBE', 'AUFTRAG_NR', 'Auftrags-Nr.', 'p', 'AUFTRAG_NR', 2, 'Long', NULL, -5, 'x'),
  ('PERLA_PROBE', 'AUFTRAG', 'Auftrag', NULL, NULL, 3, 'String', NULL, 12, NULL),
  ('PERLA_PROBE', 'EXPORT_NR', 'Export-Nr.', NULL, NULL, 4, 'Long', NULL, -5, NULL),
  ('PERLA_PROBE', 'PN_NR', 'Probenahme-Nr.', 'p', 'PN_NR', 5, 'Long', NULL, -5, 'x'),
  ('PERLA_PROBE', 'MST_NR', 'Messstellen-Nr.', NULL, NULL, 6, 'Long', NULL, -5, NULL),
  ('PERLA_PROBE', 'GCODE', 'Mst.-Code', NULL, NULL, 7, 'String', NULL, 12, NULL),
  ('PERLA_PROBE', 'PNST', 'Probestelle', NULL, NULL, 8, 'String', NULL, 12, NULL),
  ('PERLA_PROBE', 'TEILBEREICH', 'Teilbereich', NULL, NULL, 9, 'String', NULL, 12, NULL),
  ('PERLA_PROBE', 'PN_DATUM', 'Probenahmedatum', NULL, NULL, 10, 'Date', NULL, 93, NULL),
  ('PERLA_PROBE', 'MST_TYP', 'Messstellentyp', NULL, NULL, 11, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE', 'M_TYP', 'Gewässertyp', NULL, NULL, 12, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE', 'BIOK_NR', 'Biokomponente', 'p', 'BIOK_NR', 13, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE', 'M_BIOKOMPONENTE', 'Biokomponenten', NULL, NULL, 14, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE', 'DIMENSION_NR', 'Dimension', 'p', 'DIMENSION_NR', 15, 'Keylist', 'OFW_SL_DIMENSION', 4, NULL),
  ('PERLA_PROBE', 'BEPROBTE_FLAECHE', 'Beprobte Fläche [m²]', 'p', 'BEPROBTE_FLAECHE', 16, 'Double', NULL, 8, NULL),
  ('PERLA_PROBE', 'ANZAHL_TAXA_GES', 'Anzahl Taxa', NULL, NULL, 17, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE', 'ANZAHL_TAXA_GES_EXP_AUSW', 'Anzahl Taxa beim Export', 'p', 'ANZAHL_TAXA_GES_EXP_AUSW', 18, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE', 'DATE_EXP_AUSW', 'Exportdatum Auswertung', 'p', 'DATE_EXP_AUSW', 19, 'Date', NULL, 93, NULL),
  ('PERLA_PROBE_AUSW', 'PROB_NR', 'Proben-Nr.', 'pa', 'PROB_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_PROBE_AUSW', 'SW_VERSION', 'Software-Version', 'pa', 'SW_VERSION', 2, 'String', NULL, 12, NULL),
  ('PERLA_PROBE_AUSW', 'DATUM_AUSW', 'Auswertungsdatum', 'pa', 'DATUM_AUSW', 3, 'Date', NULL, 93, NULL),
  ('PERLA_PROBE_AUSW', 'ANZAHL_TAXA', 'Anzahl Taxa', 'pa', 'ANZAHL_TAXA', 4, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE_AUSW', 'ABUNDANZ_SUMME', 'Summe Abundanz', 'pa', 'ABUNDANZ_SUMME', 5, 'Double', NULL, 8, NULL),
  ('PERLA_PROBE_AUSW_ZOO', 'PROB_NR', 'Proben-Nr.', 'pa', 'PROB_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_PROBE_AUSW_ZOO', 'GCODE', 'Mst.-Code', NULL, NULL, 2, 'String', NULL, 12, NULL),
  ('PERLA_PROBE_AUSW_ZOO', 'SW_VERSION', 'Software-Version', 'pa', 'SW_VERSION', 3, 'String', NULL, 12, NULL),
  ('PERLA_PROBE_AUSW_ZOO', 'OEKO_ZUSTANDSKLASSE', 'Ökologische Zustandsklasse', 'pa', 'OEKO_ZUSTANDSKLASSE', 4, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE_AUSW_ZOO', 'SAPROBIE_INDEX', 'Saprobienindex', 'pa', 'SAPROBIE_INDEX', 5, 'Double', NULL, 8, NULL),
  ('PERLA_PROBE_AUSW_ZOO', 'SAPROBIE_KLASSE', 'Saprobie-Klasse', 'pa', 'SAPROBIE_KLASSE', 6, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE_AUSW_ZOO', 'DEGRADATION_KLASSE', 'Allgemeine Degradation', 'pa', 'DEGRADATION_KLASSE', 7, 'Integer', NULL, 4, NULL),
  ('PERLA_PROBE_AUSW_ZOO', 'HINWEISE', 'Hinweise', 'pa', 'HINWEISE', 8, 'String', NULL, 12, NULL),
  ('PERLA_WBT_ERGEBNIS_FL', 'PROB_NR', 'Proben-Nr.', 'r', 'PROB_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_WBT_ERGEBNIS_FL', 'MST_ID', 'Mst.-Code', 'r', 'MST_ID', 2, 'String', NULL, 12, NULL),
  ('PERLA_WBT_ERGEBNIS_FL', 'PROBE_ID', 'Proben-ID', 'r', 'PROBE_ID', 3, 'String', NULL, 12, NULL),
  ('PERLA_WBT_ERGEBNIS_FL', 'OEKO_ZUSTANDSKLASSE', 'Ökologische Zustandsklasse', 'r', 'OEKO_ZUSTANDSKLASSE', 4, 'Integer', NULL, 4, NULL),
  ('PERLA_WBT_ERGEBNIS_FL', 'EQR_MP', 'EQR Makrophyten', 'r', 'EQR_MP', 5, 'Double', NULL, 8, NULL),
  ('PERLA_WBT_ERGEBNIS_FL', 'EQR_DIA', 'EQR Diatomeen', 'r', 'EQR_DIA', 6, 'Double', NULL, 8, NULL),
  ('PERLA_WBT_ERGEBNIS_FL', 'EQR_PB', 'EQR Phytobenthos', 'r', 'EQR_PB', 7, 'Double', NULL, 8, NULL),
  ('PERLA_WBT_ERGEBNIS_FL', 'HINWEISE', 'Hinweise', 'r', 'HINWEISE', 8, 'String', NULL, 12, NULL),
  ('PERLA_WBT_ERGEBNIS_FL_IMP', 'PROBE_ID', 'Proben-ID', NULL, NULL, 1, 'String', NULL, 12, NULL),
  ('PERLA_WBT_ERGEBNIS_FL_IMP', 'MST_ID', 'Mst.-Code', NULL, NULL, 2, 'String', NULL, 12, NULL),
  ('PERLA_WBT_ERGEBNIS_FL_IMP', 'OEKO_ZUSTANDSKLASSE', 'Ökologische Zustandsklasse', NULL, NULL, 3, 'Integer', NULL, 4, NULL),
  ('PERLA_WBT_ERGEBNIS_FL_IMP', 'EQR_MP', 'EQR Makrophyten', NULL, NULL, 4, 'Double', NULL, 8, NULL),
  ('PERLA_WBT_ERGEBNIS_FL_IMP', 'EQR_DIA', 'EQR Diatomeen', NULL, NULL, 5, 'Double', NULL, 8, NULL),
  ('PERLA_WBT_ERGEBNIS_FL_IMP', 'EQR_PB', 'EQR Phytobenthos', NULL, NULL, 6, 'Double', NULL, 8, NULL),
  ('PERLA_WBT_ERGEBNIS_FL_IMP', 'HINWEISE', 'Hinweise', NULL, NULL, 7, 'String', NULL, 12, NULL),
  ('OFW_PERLODES_IMP', 'PROB_NR', 'Proben-Nr.', NULL, NULL, 1, 'String', NULL, 12, NULL),
  ('OFW_PERLODES_IMP', 'SW_VERSION', 'Software-Version', NULL, NULL, 2, 'String', NULL, 12, NULL),
  ('OFW_PERLODES_IMP', 'OEKO_ZUSTANDSKLASSE', 'Ökologische Zustandsklasse', NULL, NULL, 3, 'Integer', NULL, 4, NULL),
  ('OFW_PERLODES_IMP', 'SAPROBIE_INDEX', 'Saprobienindex', NULL, NULL, 4, 'Double', NULL, 8, NULL),
  ('OFW_PERLODES_IMP', 'SAPROBIE_KLASSE', 'Saprobie-Klasse', NULL, NULL, 5, 'Integer', NULL, 4, NULL),
  ('OFW_PERLODES_IMP', 'DEGRADATION_KLASSE', 'Allgemeine Degradation', NULL, NULL, 6, 'Integer', NULL, 4, NULL),
  ('OFW_PERLODES_IMP', 'HINWEISE', 'Hinweise', NULL, NULL, 7, 'String', NULL, 12, NULL),
  ('PERLA_ZT_PROBE_DOCUMENT', 'DOCUMENT_ID', 'Dokument', 'd', 'DOCUMENT_ID', 1, 'String', NULL, 12, 'x'),
  ('PERLA_ZT_PROBE_DOCUMENT', 'PROB_NR', 'Proben-Nr.', 'd', 'PROB_NR', 2, 'Long', NULL, -5, 'x'),
  ('PERLA_ZT_PROBE_DOCUMENT', 'DOCUMENT_URL', 'URL', 'd', 'DOCUMENT_URL', 3, 'String', NULL, 12, NULL),
  ('PERLA_ZT_PROBE_DOCUMENT', 'IMPORT_FILENAME', 'Dateiname', 'd', 'IMPORT_FILENAME', 4, 'String', NULL, 12, NULL),
  ('PERLA_ZT_PROBE_DOCUMENT', 'IMPORT_PATH', 'Dateipfad', 'd', 'IMPORT_PATH', 5, 'String', NULL, 12, NULL),
  ('PERLA_ZT_PROBE_DOCUMENT', 'DOCUMENT_ANNOTATION_NR', 'Typ', 'd', 'DOCUMENT_ANNOTATION_NR', 6, 'Integer', NULL, 4, NULL),
  ('PERLA_ZT_PROBE_DOCUMENT', 'BEMERKUNG', 'Bemerkung', 'd', 'BEMERKUNG', 7, 'String', NULL, 12, NULL),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'EXPORT_NR', 'Export-Nr.', NULL, NULL, 1, 'Long', NULL, -5, NULL),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'DOCUMENT_ID', 'Dokument', NULL, NULL, 2, 'String', NULL, 12, NULL),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'PROB_NR', 'Proben-Nr.', NULL, NULL, 3, 'Long', NULL, -5, NULL),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'GCODE', 'Mst.-Code', NULL, NULL, 4, 'String', NULL, 12, NULL),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'DOCUMENT_URL', 'URL', NULL, NULL, 5, 'String', NULL, 12, NULL),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'IMPORT_FILENAME', 'Dateiname', NULL, NULL, 6, 'String', NULL, 12, NULL),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'IMPORT_PATH', 'Dateipfad', NULL, NULL, 7, 'String', NULL, 12, NULL),
  ('PERLA_PHYSIOGRAFIE_FL', 'PN_NR', 'Probenahme-Nr.', 'ph', 'PN_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_PHYSIOGRAFIE_FL', 'EXPORT_NR', 'Export-Nr.', NULL, NULL, 2, 'Long', NULL, -5, NULL),
  ('PERLA_PHYSIOGRAFIE_FL', 'MST_NR', 'Messstellen-Nr.', NULL, NULL, 3, 'Long', NULL, -5, NULL),
  ('PERLA_PHYSIOGRAFIE_FL', 'GCODE', 'Mst.-Code', NULL, NULL, 4, 'String', NULL, 12, NULL),
  ('PERLA_PHYSIOGRAFIE_FL', 'PN_DATUM', 'Probenahmedatum', NULL, NULL, 5, 'Date', NULL, 93, NULL),
  ('PERLA_PHYSIOGRAFIE_FL', 'GEWAESSERBREITE', 'Gewässerbreite [m]', 'ph', 'GEWAESSERBREITE', 6, 'Double', NULL, 8, NULL),
  ('PERLA_PHYSIOGRAFIE_FL', 'WASSERTIEFE', 'Wassertiefe [m]', 'ph', 'WASSERTIEFE', 7, 'Double', NULL, 8, NULL),
  ('PERLA_PHYSIOGRAFIE_FL', 'BESCHATTUNG', 'Beschattung', 'ph', 'BESCHATTUNG', 8, 'Integer', NULL, 4, NULL),
  ('PERLA_PHYSIOGRAFIE_FL', 'BEMERKUNG', 'Bemerkung', 'ph', 'BEMERKUNG', 9, 'String', NULL, 12, NULL),
  ('PERLA_PHYSIOGRAFIE_ST', 'PN_NR', 'Probenahme-Nr.', 'ph', 'PN_NR', 1, 'Long', NULL, -5, 'x'),
  ('PERLA_PHYSIOGRAFIE_ST', 'EXPORT_NR', 'Export-Nr.', NULL, NULL, 2, 'Long', NULL, -5, NULL),
  ('PERLA_PHYSIOGRAFIE_ST', 'MST_NR', 'Messstellen-Nr.', NULL, NULL, 3, 'Long', NULL, -5, NULL),
  ('PERLA_PHYSIOGRAFIE_ST', 'GCODE', 'Mst.-Code', NULL, NULL, 4, 'String', NULL, 12, NULL),
  ('PERLA_PHYSIOGRAFIE_ST', 'PN_DATUM', 'Probenahmedatum', NULL, NULL, 5, 'Date', NULL, 93, NULL),
  ('PERLA_PHYSIOGRAFIE_ST', 'SICHTTIEFE', 'Sichttiefe [m]', 'ph', 'SICHTTIEFE', 6, 'Double', NULL, 8, NULL),
  ('PERLA_PHYSIOGRAFIE_ST', 'WASSERTEMPERATUR', 'Wassertemperatur [°C]', 'ph', 'WASSERTEMPERATUR', 7, 'Double', NULL, 8, NULL),
  ('PERLA_PHYSIOGRAFIE_ST', 'BEMERKUNG', 'Bemerkung', 'ph', 'BEMERKUNG', 8, 'String', NULL, 12, NULL),
  ('PERLA_MST_PHYSIO_FL', 'PN_NR', 'Probenahme-Nr.', NULL, NULL, 1, 'Long', NULL, -5, NULL),
  ('PERLA_MST_PHYSIO_FL', 'EXPORT_NR', 'Export-Nr.', NULL, NULL, 2, 'Long', NULL, -5, NULL),
  ('PERLA_MST_PHYSIO_FL', 'MST_NR', 'Messstellen-Nr.', NULL, NULL, 3, 'Long', NULL, -5, NULL),
  ('PERLA_MST_PHYSIO_FL', 'MST_ID', 'Mst.-ID', NULL, NULL, 4, 'String', NULL, 12, NULL),
  ('PERLA_MST_PHYSIO_FL', 'GCODE', 'Mst.-Code', NULL, NULL, 5, 'String', NULL, 12, NULL),
  ('PERLA_MST_PHYSIO_FL', 'MST_TYP', 'Messstellentyp', NULL, NULL, 6, 'Integer', NULL, 4, NULL),
  ('PERLA_MST_PHYSIO_FL', 'GEWAESSERBREITE', 'Gewässerbreite [m]', NULL, NULL, 7, 'Double', NULL, 8, NULL),
  ('PERLA_MST_PHYSIO_FL', 'WASSERTIEFE', 'Wassertiefe [m]', NULL, NULL, 8, 'Double', NULL, 8, NULL),
  ('PERLA_MST_PHYSIO_FL', 'BESCHATTUNG', 'Beschattung', NULL, NULL, 9, 'Integer', NULL, 4, NULL),
  ('PERLA_MST_PHYSIO_ST', 'PN_NR', 'Probenahme-Nr.', NULL, NULL, 1, 'Long', NULL, -5, NULL),
  ('PERLA_MST_PHYSIO_ST', 'EXPORT_NR', 'Export-Nr.', NULL, NULL, 2, 'Long', NULL, -5, NULL),
  ('PERLA_MST_PHYSIO_ST', 'MST_NR', 'Messstellen-Nr.', NULL, NULL, 3, 'Long', NULL, -5, NULL),
  ('PERLA_MST_PHYSIO_ST', 'MST_ID', 'Mst.-ID', NULL, NULL, 4, 'String', NULL, 12, NULL),
  ('PERLA_MST_PHYSIO_ST', 'GCODE', 'Mst.-Code', NULL, NULL, 5, 'String', NULL, 12, NULL),
  ('PERLA_MST_PHYSIO_ST', 'MST_TYP', 'Messstellentyp', NULL, NULL, 6, 'Integer', NULL, 4, NULL),
  ('PERLA_MST_PHYSIO_ST', 'SICHTTIEFE', 'Sichttiefe [m]', NULL, NULL, 7, 'Double', NULL, 8, NULL),
  ('PERLA_MST_PHYSIO_ST', 'WASSERTEMPERATUR', 'Wassertemperatur [°C]', NULL, NULL, 8, 'Double', NULL, 8, NULL),
  ('OFW_SL_DIMENSION', 'DIMENSION_NR', 'Nr.', NULL, NULL, 1, 'Integer', NULL, 4, NULL),
  ('OFW_SL_DIMENSION', 'DIMENSION', 'Dimension', NULL, NULL, 2, 'String', NULL, 12, NULL),
  ('OFW_SL_DIMENSION', 'M_BIOKOMPONENTE', 'Biokomponenten', NULL, NULL, 3, 'Integer', NULL, 4, NULL),
  ('OFW_SL_FORM', 'FORM_NR', 'Nr.', NULL, NULL, 1, 'Integer', NULL, 4, NULL),
  ('OFW_SL_FORM', 'FORM', 'Form', NULL, NULL, 2, 'String', NULL, 12, NULL),
  ('PERLA_SL_BEARBEITER', 'BEARBEITER_NR', 'Nr.', NULL, NULL, 1, 'Integer', NULL, 4, NULL),
  ('PERLA_SL_BEARBEITER', 'NAME', 'Bearbeiter', NULL, NULL, 2, 'String', NULL, 12, NULL);

-- The measured-value columns, with the checkers of the edit views; then copied to the others.
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, TYPE_PARAMS, SQL_TYPE, NOT_NULL, UPDATE_TYPE, UPDATE_PARAMS) VALUES
  ('PERLA_MESSWERT_EDIT_MZB', 'MW_NR', 'Messwert-Nr.', 'mw', 'MW_NR', 1, 'Long', NULL, -5, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'PROB_NR', 'Proben-Nr.', 'mw', 'PROB_NR', 2, 'Long', NULL, -5, 'x', NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'M_BIOKOMPONENTE', 'Biokomponenten der Probe', NULL, NULL, 3, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'DV_NR', 'DV-Nr.', 'mw', 'DV_NR', 4, 'Integer', NULL, 4, NULL, 'perla.view.valueChecker.TaxonNotNullValueChecker', NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'DISPLAY_TAXON_NAME', 'Taxon', NULL, NULL, 5, 'String', NULL, 12, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'BIOKOMPONENTE_NR', 'Biokomponente', NULL, NULL, 6, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'NR', 'Zoo-Gruppe', 'mw', 'NR', 7, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'NEW_TAXA', 'Neues Taxon', 'mw', 'NEW_TAXA', 8, 'Boolean', NULL, 16, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'FREITEXT_TAXON', 'Freitext Taxon', 'mw', 'FREITEXT_TAXON', 9, 'String', NULL, 12, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'CF', 'cf.', 'mw', 'CF', 10, 'Boolean', NULL, 16, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'FROM_TAXA', 'Taxon (Quelle)', 'mw', 'FROM_TAXA', 11, 'String', NULL, 12, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'FROM_DVNR', 'DV-Nr. (Quelle)', 'mw', 'FROM_DVNR', 12, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'FROM_TAXA_NAME', 'Taxonname (Quelle)', 'mw', 'FROM_TAXA_NAME', 13, 'String', NULL, 12, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'DIMENSION_NR', 'Dimension', 'mw', 'DIMENSION_NR', 14, 'Keylist', 'OFW_SL_DIMENSION', 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'FORM_NR', 'Form', 'mw', 'FORM_NR', 15, 'Keylist', 'OFW_SL_FORM', 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'ORIGINAL', 'Originalwert', 'mw', 'ORIGINAL', 16, 'Double', NULL, 8, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'MESSWERT', 'Messwert', 'mw', 'MESSWERT', 17, 'Double', NULL, 8, NULL, 'perla.view.valueChecker.MesswertChecker', 'DIMENSION_NR'),
  ('PERLA_MESSWERT_EDIT_MZB', 'PROZENT', 'Prozent', 'mw', 'PROZENT', 18, 'Double', NULL, 8, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'MZB_GKL_NR', 'Größenklasse MZB', 'mw', 'MZB_GKL_NR', 19, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'VITALITAET_NR', 'Vitalität', 'mw', 'VITALITAET_NR', 20, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'IND_BELEG', 'Individuen Beleg', 'mw', 'IND_BELEG', 21, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'IND_LABOR', 'Individuen Labor', 'mw', 'IND_LABOR', 22, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'GESCHLECHT_NR', 'Geschlecht', 'mw', 'GESCHLECHT_NR', 23, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'FAKTOR_ZOO_PL', 'Faktor Zooplankton', 'mw', 'FAKTOR_ZOO_PL', 24, 'Double', NULL, 8, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'ZAEHL_VOL', 'Zählvolumen', 'mw', 'ZAEHL_VOL', 25, 'Double', NULL, 8, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'ZGK_NR', 'Zählgrößenklasse', 'mw', 'ZGK_NR', 26, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'SYSTEM_NR', 'System', 'mw', 'SYSTEM_NR', 27, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'GKL_VOLUMEN', 'Volumen Größenklasse', 'mw', 'GKL_VOLUMEN', 28, 'Double', NULL, 8, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'FAKTOR_PHYTO', 'Faktor Phytoplankton', 'mw', 'FAKTOR_PHYTO', 29, 'Double', NULL, 8, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'GROESSE_KAT', 'Größenkategorie', 'mw', 'GROESSE_KAT', 30, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'Z_VOLUMEN', 'Zellvolumen', 'mw', 'Z_VOLUMEN', 31, 'Double', NULL, 8, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'BEARBEITER', 'Bearbeiter', 'mw', 'BEARBEITER', 32, 'Keylist', 'PERLA_SL_BEARBEITER', 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'BEMERKUNGEN', 'Bemerkungen', 'mw', 'BEMERKUNGEN', 33, 'String', NULL, 12, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'BEMERKUNGEN_DUPL', 'Bemerkungen', NULL, NULL, 34, 'String', NULL, 12, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'BEPROBTE_FLAECHE', 'Beprobte Fläche [m²]', NULL, NULL, 35, 'Double', NULL, 8, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'MST_TYP', 'Messstellentyp', NULL, NULL, 36, 'Integer', NULL, 4, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'GCODE', 'Mst.-Code', NULL, NULL, 37, 'String', NULL, 12, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'TIME', 'Probenahmezeit', NULL, NULL, 38, 'Date', NULL, 93, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'DUP_SUBMERSE_FLUTEND', 'Doppelt submers/flutend', NULL, NULL, 39, 'Boolean', NULL, 16, NULL, NULL, NULL),
  ('PERLA_MESSWERT_EDIT_MZB', 'DUP_CF', 'Doppelt mit/ohne cf.', NULL, NULL, 40, 'Boolean', NULL, 16, NULL, NULL, NULL);

INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, TYPE_PARAMS, SQL_TYPE, NOT_NULL, UPDATE_TYPE, UPDATE_PARAMS)
SELECT n.V, c.COLUMN_NAME, c.COLUMN_LABEL, c.TABLE_SYN, c.DB_COLUMN, c.RS_INDEX, c.DATA_TYPE, c.TYPE_PARAMS, c.SQL_TYPE, c.NOT_NULL,
  CASE WHEN n.CHECKED = 'x' THEN c.UPDATE_TYPE END, CASE WHEN n.CHECKED = 'x' THEN c.UPDATE_PARAMS END
FROM XCNF_COLUMN c, (VALUES ('PERLA_MESSWERT_EDIT_POD', 'x'), ('PERLA_MESSWERT_EDIT_PP', 'x'), ('PERLA_MESSWERT_EDIT_ZP', 'x'),
  ('PERLA_MESSWERT', NULL), ('PERLA_MW_PHYLIB', NULL), ('PERLA_MESSWERT_AUSW', NULL)) n(V, CHECKED)
WHERE c.VIEW_NAME = 'PERLA_MESSWERT_EDIT_MZB';

-- The form views of BW/TH: the protocol view's columns, all on the form "Physiografie".
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, TYPE_PARAMS, SQL_TYPE, NOT_NULL, MASK_PANE, MASK_POSITION)
SELECT n.V, c.COLUMN_NAME, c.COLUMN_LABEL, c.TABLE_SYN, c.DB_COLUMN, c.RS_INDEX, c.DATA_TYPE, c.TYPE_PARAMS, c.SQL_TYPE, c.NOT_NULL, 'Physiografie', c.RS_INDEX
FROM XCNF_COLUMN c, (VALUES ('PERLA_PHYSIOGRAFIE_FL_XBIO'), ('PERLA_PHYSIOGRAFIE_FL_XBIO_TH')) n(V)
WHERE c.VIEW_NAME = 'PERLA_PHYSIOGRAFIE_FL';

-- Tables and keys the VIEW_KEYS come from: the write table's key is the first column (of
-- PERLA_MST the first two); read-only views have an id key only.
INSERT INTO XCNF_TABLE (VIEW_NAME, TABLE_SYN, DB_TABLE) VALUES
  ('PERLA_EXPORT', 'e', 'PERLA_EXPORT'), ('PERLA_AUFTRAG', 'a', 'PERLA_AUFTRAG'), ('PERLA_MST', 'mst', 'PERLA_MST'),
  ('PERLA_PROBENAHME', 'pn', 'PERLA_PN'), ('PERLA_PROBE', 'p', 'PERLA_PROBE'), ('PERLA_MESSWERT', 'mw', 'PERLA_MESSWERT'),
  ('PERLA_MESSWERT_EDIT_MZB', 'mw', 'PERLA_MESSWERT'), ('PERLA_MESSWERT_EDIT_POD', 'mw', 'PERLA_MESSWERT'),
  ('PERLA_MESSWERT_EDIT_PP', 'mw', 'PERLA_MESSWERT'), ('PERLA_MESSWERT_EDIT_ZP', 'mw', 'PERLA_MESSWERT'),
  ('PERLA_PROBE_AUSW', 'pa', 'PERLA_PROBE_AUSW'), ('PERLA_PROBE_AUSW_ZOO', 'pa', 'PERLA_PROBE_AUSW'),
  ('PERLA_WBT_ERGEBNIS_FL', 'r', 'PERLA_WBT_ERGEBNIS_FL'), ('PERLA_ZT_PROBE_DOCUMENT', 'd', 'PERLA_ZT_PROBE_DOCUMENT'),
  ('PERLA_PHYSIOGRAFIE_FL', 'ph', 'PERLA_PHYSIO_FL'), ('PERLA_PHYSIOGRAFIE_FL_XBIO', 'ph', 'PERLA_PHYSIO_FL'),
  ('PERLA_PHYSIOGRAFIE_FL_XBIO_TH', 'ph', 'PERLA_PHYSIO_FL'), ('PERLA_PHYSIOGRAFIE_ST', 'ph', 'PERLA_PHYSIO_ST');

INSERT INTO XCNF_KEY (VIEW_NAME, TABLE_SYN, COLUMN_SYN, DB_COLUMN, RS_INDEX, ID_KEY, WRITE_KEY)
SELECT c.VIEW_NAME, c.TABLE_SYN, c.COLUMN_NAME, c.DB_COLUMN, c.RS_INDEX, 'x', 'x' FROM XCNF_COLUMN c JOIN XCNF_TABLE t
  ON t.VIEW_NAME = c.VIEW_NAME AND t.TABLE_SYN = c.TABLE_SYN
WHERE t.VIEW_NAME LIKE 'PERLA%' AND (c.RS_INDEX = 1 OR c.VIEW_NAME = 'PERLA_MST' AND c.RS_INDEX = 2);
INSERT INTO XCNF_KEY (VIEW_NAME, TABLE_SYN, COLUMN_SYN, RS_INDEX, ID_KEY) VALUES
  ('PERLA_MW_PHYLIB', 'mw', 'MW_NR', 1, 'x'), ('PERLA_MESSWERT_AUSW', 'mw', 'MW_NR', 1, 'x'),
  ('PERLA_ZT_EXPORT_DOCUMENT', 'd', 'DOCUMENT_ID', 2, 'x'), ('PERLA_MST_PHYSIO_FL', 'pn', 'PN_NR', 1, 'x'),
  ('PERLA_MST_PHYSIO_ST', 'pn', 'PN_NR', 1, 'x'), ('OFW_SL_DIMENSION', 'd', 'DIMENSION_NR', 1, 'x'),
  ('OFW_SL_FORM', 'f', 'FORM_NR', 1, 'x'), ('PERLA_SL_BEARBEITER', 'b', 'BEARBEITER_NR', 1, 'x');

-- Links (master column = detail column).
INSERT INTO XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, BUTTON_LABEL, PANE_POS, HAS_BUTTON) VALUES
  ('PERLA_EXPORT', 'PERLA_PROBE', 'PERLA_PROBE', 'Proben', 1, 'x'),
  ('PERLA_EXPORT', 'PERLA_PROBENAHME', 'PERLA_PROBENAHME', 'Probenahme/Physiografie', 2, 'x'),
  ('PERLA_EXPORT', 'PERLA_ZT_EXPORT_DOCUMENT', 'PERLA_ZT_EXPORT_DOCUMENT', NULL, NULL, NULL),
  ('PERLA_EXPORT', 'PERLA_ZT_PROBE_DOKUMENT', 'PERLA_ZT_EXPORT_DOCUMENT', NULL, NULL, NULL),
  ('PERLA_EXPORT', 'PERLA_AUFTRAG', 'PERLA_AUFTRAG', NULL, NULL, NULL),
  ('PERLA_EXPORT', 'PERLA_MST', 'PERLA_MST', NULL, NULL, NULL),
  ('PERLA_PROBENAHME', 'BIOLOGIE', 'PERLA_PROBE', 'Proben', 1, 'x'),
  ('PERLA_PROBENAHME', 'PHYSIOGRAFIE_FL', 'PERLA_PHYSIOGRAFIE_FL', 'Physiografie Fließgewässer', 2, 'x'),
  ('PERLA_PROBENAHME', 'PHYSIOGRAFIE_ST', 'PERLA_PHYSIOGRAFIE_ST', 'Physiografie Seen', 3, 'x'),
  ('PERLA_PROBE', 'MW', 'PERLA_MW_PHYLIB', 'Messwerte', 1, 'x'),
  ('PERLA_PROBE', 'PERLA_MESSWERT_EDIT_MZB', 'PERLA_MESSWERT_EDIT_MZB', 'Taxaliste MZB', 2, 'x'),
  ('PERLA_PROBE', 'PERLA_MESSWERT_EDIT_POD', 'PERLA_MESSWERT_EDIT_POD', 'Taxaliste POD', 3, 'x'),
  ('PERLA_PROBE', 'PERLA_MESSWERT_EDIT_PP', 'PERLA_MESSWERT_EDIT_PP', 'Taxaliste PP', 4, 'x'),
  ('PERLA_PROBE', 'PERLA_MESSWERT_EDIT_ZP', 'PERLA_MESSWERT_EDIT_ZP', 'Taxaliste ZP', 5, 'x'),
  ('PERLA_PROBE', 'PERLA_ZT_PROBE_DOCUMENT_EXPORT', 'PERLA_ZT_PROBE_DOCUMENT', 'Dokumente', 6, 'x'),
  ('PERLA_PROBE', 'ZOO', 'PERLA_PROBE_AUSW_ZOO', 'Perlodes-Ergebnis', 7, 'x'),
  ('PERLA_PROBE', 'MP_FL_RESULT', 'PERLA_WBT_ERGEBNIS_FL', 'Phylib-Ergebnis', 8, 'x'),
  ('PERLA_PROBE', 'Messwerte', 'PERLA_MESSWERT', NULL, NULL, NULL),
  ('PERLA_PROBE', 'PERLA_MESSWERT_AUSW', 'PERLA_MESSWERT_AUSW', NULL, NULL, NULL),
  ('PERLA_PROBE', 'PERLA_PROBE_AUSW', 'PERLA_PROBE_AUSW', NULL, NULL, NULL),
  ('PERLA_PROBE', 'PERLA_MST_PHYSIO_FL', 'PERLA_MST_PHYSIO_FL', NULL, NULL, NULL),
  ('PERLA_PROBE', 'PERLA_MST_PHYSIO_ST', 'PERLA_MST_PHYSIO_ST', NULL, NULL, NULL);

INSERT INTO XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN, MASTER_COLUMN)
SELECT MASTER_VIEW, LINK_NAME, n.C, n.C FROM XCNF_LINK, (VALUES ('EXPORT_NR'), ('PN_NR'), ('PROB_NR')) n(C)
WHERE MASTER_VIEW IN ('PERLA_EXPORT', 'PERLA_PROBENAHME', 'PERLA_PROBE') AND n.C = CASE MASTER_VIEW WHEN 'PERLA_EXPORT' THEN 'EXPORT_NR' WHEN 'PERLA_PROBENAHME' THEN 'PN_NR'
  ELSE CASE WHEN LINK_NAME LIKE 'PERLA_MST_PHYSIO%' THEN 'PN_NR' ELSE 'PROB_NR' END END;
-- New rows of an edit view get the probe's biocomponents and site type with the probe number.
INSERT INTO XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN, MASTER_COLUMN)
SELECT MASTER_VIEW, LINK_NAME, n.C, n.C FROM XCNF_LINK, (VALUES ('M_BIOKOMPONENTE'), ('MST_TYP')) n(C) WHERE LINK_NAME LIKE 'PERLA_MESSWERT_EDIT%';

-- Rights of the default profile: all, on every PERLA view.
INSERT INTO XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT, IMPORT_RIGHT, EXPORT_RIGHT,
  SELECT_RIGHT, C_TABLE_RIGHT, C_FILTER_RIGHT, C_MASK_RIGHT, C_SELECT_RIGHT, LAYOUT_RIGHT)
SELECT VIEW_NAME, 0, 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x' FROM XCNF_VIEW WHERE VIEW_NAME LIKE 'PERLA%' OR VIEW_NAME LIKE 'OFW%';
