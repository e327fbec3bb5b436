-- Example of the GIS client (de.fendedor.iitb.imt.c4x.example.C4xExample), format of
-- 030-xcnf-views.sql: sampling sites with coordinates (ETRS89 / UTM zone 32N) and samples taken
-- at them.
-- C4X_MESSSTELLE: panel GisViewPanel, PANEL_PARAMS <RW> <HW> <LABEL>; its rows go to the map
-- under the copy tag MST and its key ID.
-- C4X_PROBE: the site of a sample is picked in the map (MST_ID, editor GisLovEditor with the LOV
-- view C4X_MST_LOV and the fields lovColumn:column).
-- C4X_MST_LOV: the LOV; its own query has no rows, a row comes from the feature picked in the map
-- (matched by column label) and its values from the mapped view (model GisBasedViewModel, link
-- MAPPING). Its SHORT_TITLE names the map layer to pick from.
CREATE TABLE C4X_MESSSTELLE (
  ID INTEGER PRIMARY KEY,
  NAME VARCHAR2(100),
  RW NUMBER,
  HW NUMBER
);

CREATE TABLE C4X_PROBE (
  PROBE_NR INTEGER PRIMARY KEY,
  MST_ID INTEGER REFERENCES C4X_MESSSTELLE (ID),
  DATUM DATE
);

INSERT INTO C4X_MESSSTELLE (ID, NAME, RW, HW) VALUES
  (1, 'Rhein Karlsruhe', 454800, 5431500),
  (2, 'Alb Ettlingen', 459600, 5420900),
  (3, 'Murg Rastatt', 444700, 5412600),
  (4, 'Pfinz Durlach', 463300, 5427700),
  (5, 'Kinzig Offenburg', NULL, NULL);

INSERT INTO C4X_PROBE (PROBE_NR, MST_ID, DATUM) VALUES (1, 1, DATE '2024-05-02'), (2, NULL, DATE '2024-06-11');

INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, PANEL_TYPE, PANEL_PARAMS, MODEL_TYPE, COPY_DESC,
  SELECT_FIRST, STD_BUTTONS) VALUES
  ('C4X_MESSSTELLE', 'Messstellen', 'Messstellen', 'select m.ID, m.NAME, m.RW, m.HW from C4X_MESSSTELLE m', 'ID',
    ' 1 1 1 m - C4X_MESSSTELLE 1 1 3 2 3 4', 'de.fendedor.iitb.imt.c4x.GisViewPanel', 'RW HW NAME', NULL, 'MST', 'x', 'x'),
  ('C4X_PROBE', 'Proben', 'Proben',
    'select p.PROBE_NR, p.MST_ID, m.NAME MST_NAME, p.DATUM from C4X_PROBE p left join C4X_MESSSTELLE m on m.ID=p.MST_ID', 'PROBE_NR',
    ' 1 1 1 p - C4X_PROBE 1 1 2 2 4', NULL, NULL, NULL, NULL, 'x', 'x'),
  ('C4X_MST_LOV', 'Messstelle aus der Karte', 'Messstellen', 'select m.ID, m.NAME from C4X_MESSSTELLE m where 1=0', 'ID',
    ' 1 1 0', NULL, NULL, 'de.fendedor.iitb.imt.c4x.GisBasedViewModel', NULL, NULL, NULL);

INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, SQL_TYPE, NOT_NULL, EDITOR_TYPE, EDITOR_PARAMS) VALUES
  ('C4X_MESSSTELLE', 'ID', 'Nr.', 'm', 'ID', 1, 'Integer', 4, '1', NULL, NULL),
  ('C4X_MESSSTELLE', 'NAME', 'Name', 'm', 'NAME', 2, 'String', 12, NULL, NULL, NULL),
  ('C4X_MESSSTELLE', 'RW', 'Rechtswert', 'm', 'RW', 3, 'Double', 8, NULL, NULL, NULL),
  ('C4X_MESSSTELLE', 'HW', 'Hochwert', 'm', 'HW', 4, 'Double', 8, NULL, NULL, NULL),
  ('C4X_PROBE', 'PROBE_NR', 'Probe', 'p', 'PROBE_NR', 1, 'Integer', 4, '1', NULL, NULL),
  ('C4X_PROBE', 'MST_ID', 'Messstelle', 'p', 'MST_ID', 2, 'Integer', 4, NULL, 'de.fendedor.iitb.imt.c4x.GisLovEditor',
    'C4X_MST_LOV ID:MST_ID NAME:MST_NAME'),
  ('C4X_PROBE', 'MST_NAME', 'Messstellenname', NULL, NULL, 3, 'String', 12, NULL, NULL, NULL),
  ('C4X_PROBE', 'DATUM', 'Datum', 'p', 'DATUM', 4, 'Date', 93, NULL, NULL, NULL),
  ('C4X_MST_LOV', 'ID', 'Nr.', 'm', 'ID', 1, 'Integer', 4, NULL, NULL, NULL),
  ('C4X_MST_LOV', 'NAME', 'Name', 'm', 'NAME', 2, 'String', 12, NULL, NULL, NULL);

UPDATE XCNF_VIEW SET INSERT_BUTTON = 'x', DELETE_BUTTON = 'x', REFRESH_BUTTON = 'x', SAVE_BUTTON = 'x', EXPORT_BUTTON = 'x'
WHERE VIEW_NAME IN ('C4X_MESSSTELLE', 'C4X_PROBE');

INSERT INTO XCNF_TABLE (VIEW_NAME, TABLE_SYN, DB_TABLE) VALUES
  ('C4X_MESSSTELLE', 'm', 'C4X_MESSSTELLE'), ('C4X_PROBE', 'p', 'C4X_PROBE'), ('C4X_MST_LOV', 'm', 'C4X_MESSSTELLE');
INSERT INTO XCNF_KEY (VIEW_NAME, TABLE_SYN, COLUMN_SYN, DB_COLUMN, RS_INDEX, ID_KEY, WRITE_KEY) VALUES
  ('C4X_MESSSTELLE', 'm', 'ID', 'ID', 1, 'x', 'x'), ('C4X_PROBE', 'p', 'PROBE_NR', 'PROBE_NR', 1, 'x', 'x'),
  ('C4X_MST_LOV', 'm', 'ID', 'ID', 1, 'x', NULL);

INSERT INTO XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW) VALUES ('C4X_MST_LOV', 'MAPPING', 'C4X_MESSSTELLE');
INSERT INTO XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, DETAIL_COLUMN, MASTER_COLUMN) VALUES ('C4X_MST_LOV', 'MAPPING', 'ID', 'ID');

INSERT INTO XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, INSERT_RIGHT, UPDATE_RIGHT, DELETE_RIGHT, EXPORT_RIGHT, SELECT_RIGHT,
  C_TABLE_RIGHT, C_FILTER_RIGHT, C_MASK_RIGHT, C_SELECT_RIGHT, LAYOUT_RIGHT)
SELECT VIEW_NAME, 0, 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x', 'x' FROM XCNF_VIEW WHERE VIEW_NAME LIKE 'C4X%';
