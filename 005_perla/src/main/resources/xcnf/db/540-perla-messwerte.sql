-- Measured-value editing: the taxon of a new row is picked from the taxon list (LOV on "Taxon
-- (Quelle)", the first cell editable without a DV_NR); the pick sets DV_NR, the taxon's
-- biocomponent and its name through the model's rules. MW_NR is drawn by the database and hidden.
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, SELECT_FIRST) VALUES
  ('OFW_SL_TAXON', 'Taxa', 'Taxa', 'select t.DV_NR, t.TAXON_NAME, t.BIOKOMPONENTE_NR from OFW_SL_TAXON t', 'TAXON_NAME', ' 1 1 0', 'x');

INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, RS_INDEX, DATA_TYPE, SQL_TYPE) VALUES
  ('OFW_SL_TAXON', 'DV_NR', 'DV-Nr.', 1, 'Integer', 4), ('OFW_SL_TAXON', 'TAXON_NAME', 'Taxon', 2, 'String', 12),
  ('OFW_SL_TAXON', 'BIOKOMPONENTE_NR', 'Biokomponente', 3, 'Integer', 4);

INSERT INTO XCNF_KEY (VIEW_NAME, TABLE_SYN, COLUMN_SYN, RS_INDEX, ID_KEY) VALUES ('OFW_SL_TAXON', 't', 'DV_NR', 1, 'x');

UPDATE XCNF_COLUMN SET DATA_TYPE = 'LovText', EDITOR_PARAMS = 'OFW_SL_TAXON DV_NR BIOKOMPONENTE_NR TAXON_NAME:DISPLAY_TAXON_NAME'
WHERE VIEW_NAME LIKE 'PERLA_MESSWERT_EDIT%' AND COLUMN_NAME = 'FROM_TAXA';

INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME, COLUMN_NAME, PROFILE_NR, VIEWABLE)
SELECT VIEW_NAME, COLUMN_NAME, 0, NULL FROM XCNF_COLUMN WHERE VIEW_NAME LIKE 'PERLA_MESSWERT_EDIT%' AND COLUMN_NAME = 'MW_NR';

INSERT INTO XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, SELECT_RIGHT, C_TABLE_RIGHT, C_FILTER_RIGHT, LAYOUT_RIGHT)
VALUES ('OFW_SL_TAXON', 0, 'x', NULL, 'x', 'x', 'x', 'x');

-- The standard functions of the edited views: taxa and documents are inserted, deleted and saved,
-- probes saved (which checks the sampled area and recomputes the measured values).
UPDATE XCNF_VIEW SET INSERT_BUTTON = 'x', DELETE_BUTTON = 'x', SAVE_BUTTON = 'x', REFRESH_BUTTON = 'x'
WHERE VIEW_NAME LIKE 'PERLA_MESSWERT_EDIT%' OR VIEW_NAME = 'PERLA_ZT_PROBE_DOCUMENT';
UPDATE XCNF_VIEW SET SAVE_BUTTON = 'x', REFRESH_BUTTON = 'x' WHERE VIEW_NAME = 'PERLA_PROBE';
