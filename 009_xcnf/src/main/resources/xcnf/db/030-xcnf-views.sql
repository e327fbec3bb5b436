-- Seed view metadata (xcnf.core.view): the view XCNF_KEYLIST over the table XCNF_KEYLIST, one row
-- per keylist, written through its key SL_NAME. VIEW_KEYS is what the view upgrade compiles from
-- XCNF_KEY, XCNF_TABLE and XCNF_COLUMN: id keys " 1 1", one write table "k" with write key 1 and
-- the writable columns 2 to 6 (result indexes).
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, SELECT_FIRST, STD_BUTTONS)
VALUES ('XCNF_KEYLIST', 'Schlüssellisten', 'Schlüssellisten',
  'select k.SL_NAME, k.VIEW_NAME, k.KEY_COLUMN, k.VALUE_COLUMN, k.VALID_COLUMN, k.ON_DEMAND from XCNF_KEYLIST k',
  'SL_NAME', ' 1 1 1 k - XCNF_KEYLIST 1 1 5 2 3 4 5 6', 'x', 'x');

INSERT INTO XCNF_TABLE (VIEW_NAME, TABLE_SYN, DB_TABLE) VALUES ('XCNF_KEYLIST', 'k', 'XCNF_KEYLIST');
INSERT INTO XCNF_KEY (VIEW_NAME, TABLE_SYN, COLUMN_SYN, DB_COLUMN, RS_INDEX, ID_KEY, WRITE_KEY) VALUES ('XCNF_KEYLIST', 'k', 'SL_NAME', 'SL_NAME', 1, 'x', 'x');

INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, SQL_TYPE, NOT_NULL) VALUES
  ('XCNF_KEYLIST', 'SL_NAME', 'Name', 'k', 'SL_NAME', 1, 'String', 12, '1'),
  ('XCNF_KEYLIST', 'VIEW_NAME', 'Sicht', 'k', 'VIEW_NAME', 2, 'String', 12, NULL),
  ('XCNF_KEYLIST', 'KEY_COLUMN', 'Schlüsselspalte', 'k', 'KEY_COLUMN', 3, 'String', 12, NULL),
  ('XCNF_KEYLIST', 'VALUE_COLUMN', 'Wertspalte', 'k', 'VALUE_COLUMN', 4, 'String', 12, NULL),
  ('XCNF_KEYLIST', 'VALID_COLUMN', 'Gültigkeitsspalte', 'k', 'VALID_COLUMN', 5, 'String', 12, NULL),
  ('XCNF_KEYLIST', 'ON_DEMAND', 'Bei Bedarf laden', 'k', 'ON_DEMAND', 6, 'Boolean', 1, NULL);
