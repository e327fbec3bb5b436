-- Export profiles of the Phylib export (PhylibHelpers.exportXlsx): per profile the columns of the
-- measured values (PERLA_MW_PHYLIB) and of the sites (PERLA_MST_PHYSIO_FL/_ST) with their labels
-- and export renderers, owned by APP_USER (XCNF_EE_USERS 1).
INSERT INTO XCNF_EE (VIEW_NAME, PROFILE_NAME, ERZ_BENUTZER_NR) VALUES
  ('PERLA_MW_PHYLIB', 'Phylib Fließgewässer', 1), ('PERLA_MW_PHYLIB', 'Phylib Seen', 1),
  ('PERLA_MST_PHYSIO_FL', 'Phylib Fließgewässer', 1), ('PERLA_MST_PHYSIO_ST', 'Phylib Seen', 1);

INSERT INTO XCNF_ZT_EE (VIEW_NAME, PROFILE_NAME, ERZ_BENUTZER_NR, ID, COLUMN_NAME, COLUMN_TYPE, COLUMN_LABEL, RENDERER)
SELECT 'PERLA_MW_PHYLIB', p.P, 1, c.ID, c.C, 0, c.L, c.R FROM (VALUES ('Phylib Fließgewässer'), ('Phylib Seen')) p(P), (VALUES
  (1, 'GCODE', 'Messstelle', NULL), (2, 'PROB_NR', 'Probe', 'perla.analysis.phylib.ExportProbIdRenderer'),
  (3, 'DV_NR', 'DV-Nr.', NULL), (4, 'DISPLAY_TAXON_NAME', 'Taxon', NULL), (5, 'CF', 'cf.', NULL),
  (6, 'FORM_NR', 'Form', 'perla.analysis.phylib.ExportFormRenderer'), (7, 'DIMENSION_NR', 'Einheit', 'perla.analysis.phylib.ExportDimRenderer'),
  (8, 'MESSWERT', 'Messwert', 'perla.analysis.phylib.ExportMwRenderer')
) c(ID, C, L, R);

INSERT INTO XCNF_ZT_EE (VIEW_NAME, PROFILE_NAME, ERZ_BENUTZER_NR, ID, COLUMN_NAME, COLUMN_TYPE, COLUMN_LABEL) VALUES
  ('PERLA_MST_PHYSIO_FL', 'Phylib Fließgewässer', 1, 1, 'MST_ID', 0, 'Messstelle'),
  ('PERLA_MST_PHYSIO_FL', 'Phylib Fließgewässer', 1, 2, 'GEWAESSERBREITE', 0, 'Gewässerbreite [m]'),
  ('PERLA_MST_PHYSIO_FL', 'Phylib Fließgewässer', 1, 3, 'WASSERTIEFE', 0, 'Wassertiefe [m]'),
  ('PERLA_MST_PHYSIO_FL', 'Phylib Fließgewässer', 1, 4, 'BESCHATTUNG', 0, 'Beschattung'),
  ('PERLA_MST_PHYSIO_ST', 'Phylib Seen', 1, 1, 'MST_ID', 0, 'Messstelle'),
  ('PERLA_MST_PHYSIO_ST', 'Phylib Seen', 1, 2, 'SICHTTIEFE', 0, 'Sichttiefe [m]'),
  ('PERLA_MST_PHYSIO_ST', 'Phylib Seen', 1, 3, 'WASSERTEMPERATUR', 0, 'Wassertemperatur [°C]');
