-- Seed of XCNF-Developer (xcnf.tools.main.MainAdmin): the view XButton over XCNF_BUTTON (the buttons
-- of the programs' main windows, written through its keys APP_NAME and BUTTON_LABEL), the Admin
-- buttons opening the Admin views, the flags of the standard functions of those views and the rights
-- of the default access profile (0) on them.
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, SELECT_FIRST, STD_BUTTONS)
VALUES ('XButton', 'Buttons', 'Buttons', 'select b.APP_NAME, b.BUTTON_LABEL, b.VIEW_NAME, b.PANE_POS from XCNF_BUTTON b',
  'APP_NAME,PANE_POS', ' 2 1 2 1 b - XCNF_BUTTON 2 1 2 2 3 4', 'x', 'x');

INSERT INTO XCNF_TABLE (VIEW_NAME, TABLE_SYN, DB_TABLE) VALUES ('XButton', 'b', 'XCNF_BUTTON');
INSERT INTO XCNF_KEY (VIEW_NAME, TABLE_SYN, COLUMN_SYN, DB_COLUMN, RS_INDEX, ID_KEY, WRITE_KEY) VALUES
  ('XButton', 'b', 'APP_NAME', 'APP_NAME', 1, 'x', 'x'),
  ('XButton', 'b', 'BUTTON_LABEL', 'BUTTON_LABEL', 2, 'x', 'x');

INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, SQL_TYPE, NOT_NULL) VALUES
  ('XButton', 'APP_NAME', 'Anwendung', 'b', 'APP_NAME', 1, 'String', 12, '1'),
  ('XButton', 'BUTTON_LABEL', 'Beschriftung', 'b', 'BUTTON_LABEL', 2, 'String', 12, '1'),
  ('XButton', 'VIEW_NAME', 'Sicht', 'b', 'VIEW_NAME', 3, 'String', 12, NULL),
  ('XButton', 'PANE_POS', 'Position', 'b', 'PANE_POS', 4, 'Integer', 4, NULL);

UPDATE XCNF_VIEW SET CONFIG_TABLE = 'x', CONFIG_FILTER = 'x', SAVE_LAYOUT = 'x', COLUMN_OPTIMIZED = 'x', SORT_BUTTON = 'x',
  SELECT_BUTTON = 'x', INSERT_BUTTON = 'x', INSERT_COPY = 'x', DELETE_BUTTON = 'x', REFRESH_BUTTON = 'x', SAVE_BUTTON = 'x',
  EXPORT_BUTTON = 'x'
WHERE VIEW_NAME IN ('XButton', 'XCNF_KEYLIST');

INSERT INTO XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, C_TABLE_RIGHT, C_FILTER_RIGHT, LAYOUT_RIGHT) VALUES
  ('XButton', 0, 'x', 'x', 'x', 'x', 'x'),
  ('XCNF_KEYLIST', 0, 'x', 'x', 'x', 'x', 'x');

INSERT INTO XCNF_BUTTON (APP_NAME, BUTTON_LABEL, VIEW_NAME, PANE_POS) VALUES
  ('Admin', 'Buttons', 'XButton', 1),
  ('Admin', 'Schlüssellisten', 'XCNF_KEYLIST', 2);
