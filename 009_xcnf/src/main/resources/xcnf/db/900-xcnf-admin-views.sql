-- Seed of the Admin screens of XCNF-Developer (format of 030-xcnf-views.sql; VIEW_KEYS holds result
-- indexes). XView is the view list (panel, model and cmd panel of 008_tools) with its details
-- Spalten, Schlüssel, Links (with the pane Link-Columns), Schlüssellisten, Rechte (a view opens for
-- the profiles with rights on it) and Spaltenrechte (a column's rights per profile); the pick views
-- XViewName, XColumnName, XCNF_COLUMN, XCNF_LINK, XCNF_LINK_COLUMN and XCNF_SL_EDITOR have no
-- VIEW_KEYS (read-only) and the columns, in the same order, of the details they feed; the keylists
-- XCNF_SL_PROPERTY, XCNF_SL_OPTION and XCNF_SL_COLUMN are views of the same names. XCNF_DIP_TEST
-- holds the DIP expression tests, XImplementor lists the command panel classes.
INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, VIEW_KEYS, PANEL_TYPE, MODEL_TYPE, CMD_PANEL_TYPE) VALUES
  ('XView', 'Views', 'Views',
    'select v.VIEW_NAME, v.VIEW_TITLE, v.SHORT_TITLE, v.RELEVANT_NR, v.VQ1, v.VQ2, v.VQ3, v.VQ4, v.VQ5, cast(null as varchar2(4000)) QUERY, '
    || 'v.VIEW_ORDER, v.PANEL_TYPE, v.PANEL_PARAMS, v.MODEL_TYPE, v.MODEL_PARAMS, v.CMD_PANEL_TYPE, v.CMD_PANEL_PARAMS, v.VALIDATOR, '
    || 'v.UPDATER, v.SELECT_FIRST, v.STD_BUTTONS, v.PROPERTIES PROPS, cast(null as integer) PROPERTIES, cast(null as integer) OPTIONS, '
    || 'v.CONTAINS_WHERE, v.VIEW_KEYS, v.CONFIG_TABLE, v.CONFIG_FILTER, v.CONFIG_MASK, v.CONFIG_SELECT, v.SAVE_LAYOUT, v.COLUMN_OPTIMIZED, '
    || 'v.SORT_BUTTON, v.SELECT_BUTTON, v.INSERT_BUTTON, v.SAVE_BUTTON, v.INSERT_COPY, v.DELETE_BUTTON, v.REFRESH_BUTTON, v.EXPORT_BUTTON from XCNF_VIEW v',
    'VIEW_NAME', ' 1 1 1 v - XCNF_VIEW 1 1 34 2 3 4 5 6 7 8 9 11 12 13 14 15 16 17 18 19 20 21 22 27 28 29 30 31 32 33 34 35 36 37 38 39 40',
    'xcnf.tools.view.panel.ViewPanelView', 'xcnf.tools.view.model.XViewFrameModel', 'xcnf.tools.view.panel.cmd.CmdPanelView'),
  ('XColumn', 'Spalten', 'Spalten',
    'select c.VIEW_NAME, c.COLUMN_NAME, c.COLUMN_LABEL, c.MASK_LABEL, c.TOOL_TIP, c.TABLE_SYN, c.DB_COLUMN, c.COLUMN_EXPRESSION, '
    || 'c.RS_INDEX, c.DATA_TYPE, c.TYPE_PARAMS, c.EDITOR_TYPE, c.EDITOR_PARAMS, c.INIT_TYPE, c.INIT_PARAMS, c.UPDATE_TYPE, '
    || 'c.UPDATE_PARAMS, c.INIT_SELECT, c.SELECT_ENABLED, c.SQL_TYPE, c.NOT_NULL, c.MASK_PANE, c.MASK_POSITION from XCNF_COLUMN c',
    'VIEW_NAME, RS_INDEX, COLUMN_NAME', ' 2 1 2 1 c - XCNF_COLUMN 2 1 2 21 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23',
    NULL, NULL, 'xcnf.tools.view.panel.cmd.CmdPanelColumn'),
  ('XKey', 'Schlüssel', 'Schlüssel',
    'select k.VIEW_NAME, k.COLUMN_SYN, k.TABLE_SYN, k.DB_COLUMN, k.RS_INDEX, k.ID_KEY, k.WRITE_KEY from XCNF_KEY k',
    'VIEW_NAME, RS_INDEX, COLUMN_SYN', ' 3 1 2 3 1 k - XCNF_KEY 3 1 2 3 4 4 5 6 7',
    NULL, 'xcnf.tools.view.panel.cmd.KeyModel', 'xcnf.tools.view.panel.cmd.CmdPanelKey'),
  ('XLink', 'Links', 'Links',
    'select l.MASTER_VIEW, l.LINK_NAME, l.DETAIL_VIEW, l.PANE_POS, l.BUTTON_LABEL, l.HAS_BUTTON from XCNF_LINK l',
    'MASTER_VIEW, PANE_POS, LINK_NAME', ' 2 1 2 1 l - XCNF_LINK 2 1 2 4 3 4 5 6',
    NULL, NULL, 'xcnf.tools.view.panel.cmd.CmdPanelLink'),
  ('XLinkColumn', 'Link-Spalten', 'Link-Spalten',
    'select lc.MASTER_VIEW, lc.LINK_NAME, lc.MASTER_COLUMN, lc.DETAIL_COLUMN, lc.KEY_LINK from XCNF_LINK_COLUMN lc',
    'MASTER_VIEW, LINK_NAME, DETAIL_COLUMN', ' 3 1 2 4 1 lc - XCNF_LINK_COLUMN 3 1 2 4 2 3 5', NULL, NULL, NULL),
  ('XKeylist', 'Schlüssellisten', 'Schlüssellisten',
    'select k.SL_NAME, k.VIEW_NAME, k.KEY_COLUMN, k.VALUE_COLUMN, k.VALID_COLUMN, k.ON_DEMAND from XCNF_KEYLIST k',
    'SL_NAME', ' 1 1 1 k - XCNF_KEYLIST 1 1 5 2 3 4 5 6',
    NULL, 'xcnf.tools.view.model.XcnfKeylistGuiViewModel', 'xcnf.tools.view.panel.cmd.CmdPanelKeyList'),
  ('XViewCap', 'Rechte', 'Rechte',
    'select c.VIEW_NAME, c.PROFILE_NR, c.VIEWABLE, c.EDITABLE, c.C_TABLE_RIGHT, c.C_FILTER_RIGHT, c.LAYOUT_RIGHT from XCNF_VIEW_CAP c',
    'VIEW_NAME, PROFILE_NR', ' 2 1 2 1 c - XCNF_VIEW_CAP 2 1 2 5 3 4 5 6 7', NULL, NULL, NULL),
  ('XColumnCap', 'Spaltenrechte', 'Spaltenrechte',
    'select c.VIEW_NAME, c.COLUMN_NAME, c.PROFILE_NR, c.READABLE, c.VIEWABLE, c.EDITABLE, c.WRITEABLE, c.DISABLE_MEDIT from XCNF_COLUMN_CAP c',
    'VIEW_NAME, COLUMN_NAME, PROFILE_NR', ' 3 1 2 3 1 c - XCNF_COLUMN_CAP 3 1 2 3 5 4 5 6 7 8', NULL, NULL, NULL),
  ('XCNF_DIP_TEST', 'DIP-Test', 'DIP-Test',
    'select t.TEST_NR, t.EXPR_NR, t.EXPR, t.EXPECTED_RES, t.OLD_RES1, t.OLD_RES2, t.OLD_SUCCESS, t.NEW_RES1, t.NEW_RES2, t.NEW_SUCCESS '
    || 'from XCNF_DIP_TEST t',
    'EXPR_NR, TEST_NR', ' 1 1 1 t - XCNF_DIP_TEST 1 1 9 2 3 4 5 6 7 8 9 10', NULL, NULL, 'xcnf.tools.view.panel.cmd.CmdPanelDipTest');

INSERT INTO XCNF_VIEW (VIEW_NAME, VIEW_TITLE, SHORT_TITLE, VQ1, VIEW_ORDER, MODEL_TYPE, MODEL_PARAMS) VALUES
  ('XViewName', 'Views', 'Views', 'select v.VIEW_NAME, v.VIEW_TITLE from XCNF_VIEW v', 'VIEW_NAME', NULL, NULL),
  ('XColumnName', 'Spalten', 'Spalten', 'select c.VIEW_NAME, c.COLUMN_NAME, c.COLUMN_LABEL from XCNF_COLUMN c', 'VIEW_NAME, COLUMN_NAME', NULL, NULL),
  ('XCNF_COLUMN', 'Spalten', 'Spalten', (SELECT VQ1 FROM XCNF_VIEW WHERE VIEW_NAME = 'XColumn'), 'VIEW_NAME, RS_INDEX, COLUMN_NAME', NULL, NULL),
  ('XCNF_LINK', 'Links', 'Links', (SELECT VQ1 FROM XCNF_VIEW WHERE VIEW_NAME = 'XLink'), 'MASTER_VIEW, LINK_NAME', NULL, NULL),
  ('XCNF_LINK_COLUMN', 'Link-Spalten', 'Link-Spalten', (SELECT VQ1 FROM XCNF_VIEW WHERE VIEW_NAME = 'XLinkColumn'),
    'MASTER_VIEW, LINK_NAME, DETAIL_COLUMN', NULL, NULL),
  ('XCNF_SL_EDITOR', 'Datentypen/Editoren', 'Editoren',
    'select ''String'' DATA_TYPE, cast(null as varchar2(400)) TYPE_PARAMS, cast(null as varchar2(400)) EDITOR_TYPE, '
    || 'cast(null as varchar2(400)) EDITOR_PARAMS from DUAL union all select ''Integer'', null, null, null from DUAL '
    || 'union all select ''Long'', null, null, null from DUAL union all select ''Double'', null, null, null from DUAL '
    || 'union all select ''Boolean'', null, null, null from DUAL union all select ''Date'', null, null, null from DUAL '
    || 'union all select ''LovText'', null, ''xcnf.core.view.column.editor.LovEditor'', null from DUAL', NULL, NULL, NULL),
  ('XCNF_SL_PROPERTY', 'Eigenschaften', 'Eigenschaften',
    'select p.TYPE PROPERTY_TYPE, min(p.NAME) PROPERTY_NAME from XCNF_PROPERTY p where p.TYPE > 255 group by p.TYPE', 'PROPERTY_TYPE', NULL, NULL),
  ('XCNF_SL_OPTION', 'Optionen', 'Optionen',
    'select 1 OPTION_KEY, ''Option 1'' OPTION_NAME from DUAL union all select 2, ''Option 2'' from DUAL '
    || 'union all select 4, ''Option 3'' from DUAL union all select 8, ''Option 4'' from DUAL '
    || 'union all select 16, ''Option 5'' from DUAL union all select 32, ''Option 6'' from DUAL '
    || 'union all select 64, ''Option 7'' from DUAL union all select 128, ''Option 8'' from DUAL', 'OPTION_KEY', NULL, NULL),
  ('XCNF_SL_COLUMN', 'Spaltennamen', 'Spaltennamen', 'select distinct c.COLUMN_NAME from XCNF_COLUMN c', 'COLUMN_NAME', NULL, NULL),
  ('XImplementor', 'Cmd-Panel-Klassen', 'Cmd-Panels', 'select cast(null as varchar2(400)) CLASS_NAME from DUAL where 1=0', NULL,
    'xcnf.tools.view.model.ImplementorSearchModel', 'xcnf.core.view.panel.cmd.AbstractCmdPanel ANY_PUBLISHED');

INSERT INTO XCNF_TABLE (VIEW_NAME, TABLE_SYN, DB_TABLE) VALUES
  ('XView', 'v', 'XCNF_VIEW'), ('XColumn', 'c', 'XCNF_COLUMN'), ('XKey', 'k', 'XCNF_KEY'), ('XLink', 'l', 'XCNF_LINK'),
  ('XLinkColumn', 'lc', 'XCNF_LINK_COLUMN'), ('XKeylist', 'k', 'XCNF_KEYLIST'), ('XViewCap', 'c', 'XCNF_VIEW_CAP'), ('XColumnCap', 'c', 'XCNF_COLUMN_CAP'),
  ('XCNF_DIP_TEST', 't', 'XCNF_DIP_TEST');
INSERT INTO XCNF_KEY (VIEW_NAME, TABLE_SYN, COLUMN_SYN, DB_COLUMN, RS_INDEX, ID_KEY, WRITE_KEY) VALUES
  ('XView', 'v', 'VIEW_NAME', 'VIEW_NAME', 1, 'x', 'x'),
  ('XColumn', 'c', 'VIEW_NAME', 'VIEW_NAME', 1, 'x', 'x'), ('XColumn', 'c', 'COLUMN_NAME', 'COLUMN_NAME', 2, 'x', 'x'),
  ('XKey', 'k', 'VIEW_NAME', 'VIEW_NAME', 1, 'x', 'x'), ('XKey', 'k', 'COLUMN_SYN', 'COLUMN_SYN', 2, 'x', 'x'),
  ('XKey', 'k', 'TABLE_SYN', 'TABLE_SYN', 3, 'x', 'x'),
  ('XLink', 'l', 'MASTER_VIEW', 'MASTER_VIEW', 1, 'x', 'x'), ('XLink', 'l', 'LINK_NAME', 'LINK_NAME', 2, 'x', 'x'),
  ('XLinkColumn', 'lc', 'MASTER_VIEW', 'MASTER_VIEW', 1, 'x', 'x'), ('XLinkColumn', 'lc', 'LINK_NAME', 'LINK_NAME', 2, 'x', 'x'),
  ('XLinkColumn', 'lc', 'DETAIL_COLUMN', 'DETAIL_COLUMN', 4, 'x', 'x'),
  ('XKeylist', 'k', 'SL_NAME', 'SL_NAME', 1, 'x', 'x'),
  ('XViewCap', 'c', 'VIEW_NAME', 'VIEW_NAME', 1, 'x', 'x'), ('XViewCap', 'c', 'PROFILE_NR', 'PROFILE_NR', 2, 'x', 'x'),
  ('XColumnCap', 'c', 'VIEW_NAME', 'VIEW_NAME', 1, 'x', 'x'), ('XColumnCap', 'c', 'COLUMN_NAME', 'COLUMN_NAME', 2, 'x', 'x'),
  ('XColumnCap', 'c', 'PROFILE_NR', 'PROFILE_NR', 3, 'x', 'x'),
  ('XCNF_DIP_TEST', 't', 'TEST_NR', 'TEST_NR', 1, 'x', 'x');

INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, SQL_TYPE, NOT_NULL) VALUES
  ('XView', 'VIEW_NAME', 'Name', 'v', 'VIEW_NAME', 1, 'String', 12, '1'),
  ('XView', 'VIEW_TITLE', 'Titel', 'v', 'VIEW_TITLE', 2, 'String', 12, NULL),
  ('XView', 'SHORT_TITLE', 'Kurztitel', 'v', 'SHORT_TITLE', 3, 'String', 12, NULL),
  ('XView', 'RELEVANT_NR', 'Relevanz', 'v', 'RELEVANT_NR', 4, 'Integer', 4, NULL),
  ('XView', 'VQ1', 'Abfrage', 'v', 'VQ1', 5, 'String', 12, NULL),
  ('XView', 'VQ2', 'VQ2', 'v', 'VQ2', 6, 'String', 12, NULL),
  ('XView', 'VQ3', 'VQ3', 'v', 'VQ3', 7, 'String', 12, NULL),
  ('XView', 'VQ4', 'VQ4', 'v', 'VQ4', 8, 'String', 12, NULL),
  ('XView', 'VQ5', 'VQ5', 'v', 'VQ5', 9, 'String', 12, NULL),
  ('XView', 'QUERY', 'Abfrage (ganz)', NULL, NULL, 10, 'String', 12, NULL),
  ('XView', 'VIEW_ORDER', 'Sortierung', 'v', 'VIEW_ORDER', 11, 'String', 12, NULL),
  ('XView', 'PANEL_TYPE', 'Panel', 'v', 'PANEL_TYPE', 12, 'String', 12, NULL),
  ('XView', 'PANEL_PARAMS', 'Panel-Parameter', 'v', 'PANEL_PARAMS', 13, 'String', 12, NULL),
  ('XView', 'MODEL_TYPE', 'Model', 'v', 'MODEL_TYPE', 14, 'String', 12, NULL),
  ('XView', 'MODEL_PARAMS', 'Model-Parameter', 'v', 'MODEL_PARAMS', 15, 'String', 12, NULL),
  ('XView', 'CMD_PANEL_TYPE', 'Cmd-Panel', 'v', 'CMD_PANEL_TYPE', 16, 'String', 12, NULL),
  ('XView', 'CMD_PANEL_PARAMS', 'Cmd-Panel-Parameter', 'v', 'CMD_PANEL_PARAMS', 17, 'String', 12, NULL),
  ('XView', 'VALIDATOR', 'Validator', 'v', 'VALIDATOR', 18, 'String', 12, NULL),
  ('XView', 'UPDATER', 'Updater', 'v', 'UPDATER', 19, 'String', 12, NULL),
  ('XView', 'SELECT_FIRST', 'Erste Zeile wählen', 'v', 'SELECT_FIRST', 20, 'Boolean', 1, NULL),
  ('XView', 'STD_BUTTONS', 'Standard-Buttons', 'v', 'STD_BUTTONS', 21, 'Boolean', 1, NULL),
  ('XView', 'PROPS', 'Properties (Bits)', 'v', 'PROPERTIES', 22, 'Integer', 4, NULL),
  ('XView', 'PROPERTIES', 'Eigenschaften', NULL, NULL, 23, 'Integer', 4, NULL),
  ('XView', 'OPTIONS', 'Optionen', NULL, NULL, 24, 'Integer', 4, NULL),
  ('XView', 'CONTAINS_WHERE', 'Enthält WHERE', 'v', 'CONTAINS_WHERE', 25, 'Boolean', 1, NULL),
  ('XView', 'VIEW_KEYS', 'Schlüssel (übersetzt)', 'v', 'VIEW_KEYS', 26, 'String', 12, NULL),
  ('XView', 'CONFIG_TABLE', 'Tabelle konfigurieren', 'v', 'CONFIG_TABLE', 27, 'Boolean', 1, NULL),
  ('XView', 'CONFIG_FILTER', 'Filter ein/aus', 'v', 'CONFIG_FILTER', 28, 'Boolean', 1, NULL),
  ('XView', 'CONFIG_MASK', 'Maske konfigurieren', 'v', 'CONFIG_MASK', 29, 'Boolean', 1, NULL),
  ('XView', 'CONFIG_SELECT', 'Auswahl konfigurieren', 'v', 'CONFIG_SELECT', 30, 'Boolean', 1, NULL),
  ('XView', 'SAVE_LAYOUT', 'Layout speichern/laden', 'v', 'SAVE_LAYOUT', 31, 'Boolean', 1, NULL),
  ('XView', 'COLUMN_OPTIMIZED', 'Optimale Spaltenbreite', 'v', 'COLUMN_OPTIMIZED', 32, 'Boolean', 1, NULL),
  ('XView', 'SORT_BUTTON', 'Sortieren', 'v', 'SORT_BUTTON', 33, 'Boolean', 1, NULL),
  ('XView', 'SELECT_BUTTON', 'Auswählen', 'v', 'SELECT_BUTTON', 34, 'Boolean', 1, NULL),
  ('XView', 'INSERT_BUTTON', 'Neu', 'v', 'INSERT_BUTTON', 35, 'Boolean', 1, NULL),
  ('XView', 'SAVE_BUTTON', 'Speichern', 'v', 'SAVE_BUTTON', 36, 'Boolean', 1, NULL),
  ('XView', 'INSERT_COPY', 'Kopie einfügen', 'v', 'INSERT_COPY', 37, 'Boolean', 1, NULL),
  ('XView', 'DELETE_BUTTON', 'Löschen', 'v', 'DELETE_BUTTON', 38, 'Boolean', 1, NULL),
  ('XView', 'REFRESH_BUTTON', 'Aktualisieren', 'v', 'REFRESH_BUTTON', 39, 'Boolean', 1, NULL),
  ('XView', 'EXPORT_BUTTON', 'Export', 'v', 'EXPORT_BUTTON', 40, 'Boolean', 1, NULL),
  ('XColumn', 'VIEW_NAME', 'View', 'c', 'VIEW_NAME', 1, 'String', 12, '1'),
  ('XColumn', 'COLUMN_NAME', 'Spalte', 'c', 'COLUMN_NAME', 2, 'String', 12, '1'),
  ('XColumn', 'COLUMN_LABEL', 'Beschriftung', 'c', 'COLUMN_LABEL', 3, 'String', 12, NULL),
  ('XColumn', 'MASK_LABEL', 'Maskenbeschriftung', 'c', 'MASK_LABEL', 4, 'String', 12, NULL),
  ('XColumn', 'TOOL_TIP', 'Tooltip', 'c', 'TOOL_TIP', 5, 'String', 12, NULL),
  ('XColumn', 'TABLE_SYN', 'Tabelle', 'c', 'TABLE_SYN', 6, 'String', 12, NULL),
  ('XColumn', 'DB_COLUMN', 'DB-Spalte', 'c', 'DB_COLUMN', 7, 'String', 12, NULL),
  ('XColumn', 'COLUMN_EXPRESSION', 'Ausdruck', 'c', 'COLUMN_EXPRESSION', 8, 'String', 12, NULL),
  ('XColumn', 'RS_INDEX', 'Index', 'c', 'RS_INDEX', 9, 'Integer', 4, NULL),
  ('XColumn', 'DATA_TYPE', 'Datentyp', 'c', 'DATA_TYPE', 10, 'String', 12, NULL),
  ('XColumn', 'TYPE_PARAMS', 'Typ-Parameter', 'c', 'TYPE_PARAMS', 11, 'String', 12, NULL),
  ('XColumn', 'EDITOR_TYPE', 'Editor', 'c', 'EDITOR_TYPE', 12, 'String', 12, NULL),
  ('XColumn', 'EDITOR_PARAMS', 'Editor-Parameter', 'c', 'EDITOR_PARAMS', 13, 'String', 12, NULL),
  ('XColumn', 'INIT_TYPE', 'Init', 'c', 'INIT_TYPE', 14, 'String', 12, NULL),
  ('XColumn', 'INIT_PARAMS', 'Init-Parameter', 'c', 'INIT_PARAMS', 15, 'String', 12, NULL),
  ('XColumn', 'UPDATE_TYPE', 'Prüfung', 'c', 'UPDATE_TYPE', 16, 'String', 12, NULL),
  ('XColumn', 'UPDATE_PARAMS', 'Prüfungs-Parameter', 'c', 'UPDATE_PARAMS', 17, 'String', 12, NULL),
  ('XColumn', 'INIT_SELECT', 'Auswahl-Vorgabe', 'c', 'INIT_SELECT', 18, 'String', 12, NULL),
  ('XColumn', 'SELECT_ENABLED', 'Auswahl', 'c', 'SELECT_ENABLED', 19, 'Boolean', 1, NULL),
  ('XColumn', 'SQL_TYPE', 'SQL-Typ', 'c', 'SQL_TYPE', 20, 'Integer', 4, NULL),
  ('XColumn', 'NOT_NULL', 'Pflicht', 'c', 'NOT_NULL', 21, 'Boolean', 1, NULL),
  ('XColumn', 'MASK_PANE', 'Maske', 'c', 'MASK_PANE', 22, 'String', 12, NULL),
  ('XColumn', 'MASK_POSITION', 'Maskenposition', 'c', 'MASK_POSITION', 23, 'Integer', 4, NULL),
  ('XKey', 'VIEW_NAME', 'View', 'k', 'VIEW_NAME', 1, 'String', 12, '1'),
  ('XKey', 'COLUMN_SYN', 'Spalte', 'k', 'COLUMN_SYN', 2, 'String', 12, '1'),
  ('XKey', 'TABLE_SYN', 'Tabelle', 'k', 'TABLE_SYN', 3, 'String', 12, '1'),
  ('XKey', 'DB_COLUMN', 'DB-Spalte', 'k', 'DB_COLUMN', 4, 'String', 12, NULL),
  ('XKey', 'RS_INDEX', 'Index', 'k', 'RS_INDEX', 5, 'Integer', 4, NULL),
  ('XKey', 'ID_KEY', 'Id-Schlüssel', 'k', 'ID_KEY', 6, 'Boolean', 1, NULL),
  ('XKey', 'WRITE_KEY', 'Schreib-Schlüssel', 'k', 'WRITE_KEY', 7, 'Boolean', 1, NULL),
  ('XLink', 'MASTER_VIEW', 'Master', 'l', 'MASTER_VIEW', 1, 'String', 12, '1'),
  ('XLink', 'LINK_NAME', 'Link', 'l', 'LINK_NAME', 2, 'String', 12, '1'),
  ('XLink', 'DETAIL_VIEW', 'Detail', 'l', 'DETAIL_VIEW', 3, 'String', 12, NULL),
  ('XLink', 'PANE_POS', 'Position', 'l', 'PANE_POS', 4, 'Integer', 4, NULL),
  ('XLink', 'BUTTON_LABEL', 'Beschriftung', 'l', 'BUTTON_LABEL', 5, 'String', 12, NULL),
  ('XLink', 'HAS_BUTTON', 'Button', 'l', 'HAS_BUTTON', 6, 'Boolean', 1, NULL),
  ('XLinkColumn', 'MASTER_VIEW', 'Master', 'lc', 'MASTER_VIEW', 1, 'String', 12, '1'),
  ('XLinkColumn', 'LINK_NAME', 'Link', 'lc', 'LINK_NAME', 2, 'String', 12, '1'),
  ('XLinkColumn', 'MASTER_COLUMN', 'Master-Spalte', 'lc', 'MASTER_COLUMN', 3, 'String', 12, NULL),
  ('XLinkColumn', 'DETAIL_COLUMN', 'Detail-Spalte', 'lc', 'DETAIL_COLUMN', 4, 'String', 12, '1'),
  ('XLinkColumn', 'KEY_LINK', 'Schlüssel-Link', 'lc', 'KEY_LINK', 5, 'Boolean', 1, NULL),
  ('XViewCap', 'VIEW_NAME', 'View', 'c', 'VIEW_NAME', 1, 'String', 12, '1'),
  ('XViewCap', 'PROFILE_NR', 'Profil', 'c', 'PROFILE_NR', 2, 'Integer', 4, '1'),
  ('XViewCap', 'VIEWABLE', 'Sehen', 'c', 'VIEWABLE', 3, 'Boolean', 1, NULL),
  ('XViewCap', 'EDITABLE', 'Ändern', 'c', 'EDITABLE', 4, 'Boolean', 1, NULL),
  ('XViewCap', 'C_TABLE_RIGHT', 'Tabelle konfigurieren', 'c', 'C_TABLE_RIGHT', 5, 'Boolean', 1, NULL),
  ('XViewCap', 'C_FILTER_RIGHT', 'Filter', 'c', 'C_FILTER_RIGHT', 6, 'Boolean', 1, NULL),
  ('XViewCap', 'LAYOUT_RIGHT', 'Layout', 'c', 'LAYOUT_RIGHT', 7, 'Boolean', 1, NULL),
  ('XColumnCap', 'VIEW_NAME', 'View', 'c', 'VIEW_NAME', 1, 'String', 12, '1'),
  ('XColumnCap', 'COLUMN_NAME', 'Spalte', 'c', 'COLUMN_NAME', 2, 'String', 12, '1'),
  ('XColumnCap', 'PROFILE_NR', 'Profil', 'c', 'PROFILE_NR', 3, 'Integer', 4, '1'),
  ('XColumnCap', 'READABLE', 'Lesen', 'c', 'READABLE', 4, 'Boolean', 1, NULL),
  ('XColumnCap', 'VIEWABLE', 'Sehen', 'c', 'VIEWABLE', 5, 'Boolean', 1, NULL),
  ('XColumnCap', 'EDITABLE', 'Ändern', 'c', 'EDITABLE', 6, 'Boolean', 4, NULL),
  ('XColumnCap', 'WRITEABLE', 'Schreiben', 'c', 'WRITEABLE', 7, 'Boolean', 4, NULL),
  ('XColumnCap', 'DISABLE_MEDIT', 'Kein Mehrfach-Ändern', 'c', 'DISABLE_MEDIT', 8, 'Boolean', 1, NULL),
  ('XCNF_DIP_TEST', 'TEST_NR', 'Test', 't', 'TEST_NR', 1, 'Integer', 4, '1'),
  ('XCNF_DIP_TEST', 'EXPR_NR', 'Ausdruck-Nr.', 't', 'EXPR_NR', 2, 'Long', -5, '1'),
  ('XCNF_DIP_TEST', 'EXPR', 'Ausdruck', 't', 'EXPR', 3, 'String', 12, NULL),
  ('XCNF_DIP_TEST', 'EXPECTED_RES', 'Erwartet', 't', 'EXPECTED_RES', 4, 'String', 12, NULL),
  ('XCNF_DIP_TEST', 'OLD_RES1', 'Alt 1', 't', 'OLD_RES1', 5, 'String', 12, NULL),
  ('XCNF_DIP_TEST', 'OLD_RES2', 'Alt 2', 't', 'OLD_RES2', 6, 'String', 12, NULL),
  ('XCNF_DIP_TEST', 'OLD_SUCCESS', 'Alt ok', 't', 'OLD_SUCCESS', 7, 'Boolean', 1, NULL),
  ('XCNF_DIP_TEST', 'NEW_RES1', 'Neu 1', 't', 'NEW_RES1', 8, 'String', 12, NULL),
  ('XCNF_DIP_TEST', 'NEW_RES2', 'Neu 2', 't', 'NEW_RES2', 9, 'String', 12, NULL),
  ('XCNF_DIP_TEST', 'NEW_SUCCESS', 'Neu ok', 't', 'NEW_SUCCESS', 10, 'Boolean', 1, NULL),
  ('XViewName', 'VIEW_NAME', 'Name', NULL, NULL, 1, 'String', 12, NULL),
  ('XViewName', 'VIEW_TITLE', 'Titel', NULL, NULL, 2, 'String', 12, NULL),
  ('XColumnName', 'VIEW_NAME', 'View', NULL, NULL, 1, 'String', 12, NULL),
  ('XColumnName', 'COLUMN_NAME', 'Spalte', NULL, NULL, 2, 'String', 12, NULL),
  ('XColumnName', 'COLUMN_LABEL', 'Beschriftung', NULL, NULL, 3, 'String', 12, NULL),
  ('XCNF_SL_EDITOR', 'DATA_TYPE', 'Datentyp', NULL, NULL, 1, 'String', 12, NULL),
  ('XCNF_SL_EDITOR', 'TYPE_PARAMS', 'Typ-Parameter', NULL, NULL, 2, 'String', 12, NULL),
  ('XCNF_SL_EDITOR', 'EDITOR_TYPE', 'Editor', NULL, NULL, 3, 'String', 12, NULL),
  ('XCNF_SL_EDITOR', 'EDITOR_PARAMS', 'Editor-Parameter', NULL, NULL, 4, 'String', 12, NULL),
  ('XCNF_SL_PROPERTY', 'PROPERTY_TYPE', 'Typ', NULL, NULL, 1, 'Integer', 4, NULL),
  ('XCNF_SL_PROPERTY', 'PROPERTY_NAME', 'Eigenschaft', NULL, NULL, 2, 'String', 12, NULL),
  ('XCNF_SL_OPTION', 'OPTION_KEY', 'Bit', NULL, NULL, 1, 'Integer', 4, NULL),
  ('XCNF_SL_OPTION', 'OPTION_NAME', 'Option', NULL, NULL, 2, 'String', 12, NULL),
  ('XCNF_SL_COLUMN', 'COLUMN_NAME', 'Spalte', NULL, NULL, 1, 'String', 12, NULL),
  ('XImplementor', 'CLASS_NAME', 'Klasse', NULL, NULL, 1, 'String', 12, NULL);

-- the pick views XCNF_COLUMN, XCNF_LINK and XCNF_LINK_COLUMN have the columns of XColumn, XLink and
-- XLinkColumn (CmdPanelColumn and CmdPanelLink copy between them); XKeylist those of XCNF_KEYLIST
INSERT INTO XCNF_COLUMN (VIEW_NAME, COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, SQL_TYPE, NOT_NULL)
SELECT CASE VIEW_NAME WHEN 'XColumn' THEN 'XCNF_COLUMN' WHEN 'XLink' THEN 'XCNF_LINK' WHEN 'XLinkColumn' THEN 'XCNF_LINK_COLUMN' ELSE 'XKeylist' END,
  COLUMN_NAME, COLUMN_LABEL, TABLE_SYN, DB_COLUMN, RS_INDEX, DATA_TYPE, SQL_TYPE, NOT_NULL
FROM XCNF_COLUMN WHERE VIEW_NAME IN ('XColumn', 'XLink', 'XLinkColumn', 'XCNF_KEYLIST');

-- the view list shows the whole query in VQ1 (and QUERY, which joins VQ2..VQ5 and VQ1, to its model);
-- READABLE as the upgrade writes it ('1': the XML import compares column rights as numbers)
INSERT INTO XCNF_COLUMN_CAP (VIEW_NAME, COLUMN_NAME, PROFILE_NR, READABLE, VIEWABLE)
SELECT 'XView', COLUMN_NAME, 0, '1', NULL FROM XCNF_COLUMN WHERE VIEW_NAME = 'XView' AND COLUMN_NAME IN ('VQ2', 'VQ3', 'VQ4', 'VQ5', 'QUERY');

INSERT INTO XCNF_LINK (MASTER_VIEW, LINK_NAME, DETAIL_VIEW, PANE_POS, HAS_BUTTON) VALUES
  ('XView', 'Spalten', 'XColumn', 1, 'x'), ('XView', 'Schlüssel', 'XKey', 2, 'x'), ('XView', 'Links', 'XLink', 3, 'x'),
  ('XView', 'Schlüssellisten', 'XKeylist', 4, 'x'), ('XView', 'Rechte', 'XViewCap', 5, 'x'), ('XView', 'Spaltenrechte', 'XColumnCap', 6, 'x'),
  ('XLink', 'Link-Columns', 'XLinkColumn', 1, 'x');
INSERT INTO XCNF_LINK_COLUMN (MASTER_VIEW, LINK_NAME, MASTER_COLUMN, DETAIL_COLUMN) VALUES
  ('XView', 'Spalten', 'VIEW_NAME', 'VIEW_NAME'), ('XView', 'Schlüssel', 'VIEW_NAME', 'VIEW_NAME'), ('XView', 'Links', 'VIEW_NAME', 'MASTER_VIEW'),
  ('XView', 'Schlüssellisten', 'VIEW_NAME', 'VIEW_NAME'), ('XView', 'Rechte', 'VIEW_NAME', 'VIEW_NAME'),
  ('XView', 'Spaltenrechte', 'VIEW_NAME', 'VIEW_NAME'), ('XLink', 'Link-Columns', 'MASTER_VIEW', 'MASTER_VIEW'), ('XLink', 'Link-Columns', 'LINK_NAME', 'LINK_NAME');

INSERT INTO XCNF_KEYLIST (SL_NAME, VIEW_NAME, KEY_COLUMN, VALUE_COLUMN) VALUES
  ('XCNF_SL_PROPERTY', 'XCNF_SL_PROPERTY', 'PROPERTY_TYPE', 'PROPERTY_NAME'),
  ('XCNF_SL_OPTION', 'XCNF_SL_OPTION', 'OPTION_KEY', 'OPTION_NAME'),
  ('XCNF_SL_COLUMN', 'XCNF_SL_COLUMN', 'COLUMN_NAME', 'COLUMN_NAME');

UPDATE XCNF_VIEW SET SELECT_FIRST = 'x', STD_BUTTONS = 'x', CONFIG_TABLE = 'x', CONFIG_FILTER = 'x', SAVE_LAYOUT = 'x',
  COLUMN_OPTIMIZED = 'x', SORT_BUTTON = 'x', SELECT_BUTTON = 'x', INSERT_BUTTON = 'x', INSERT_COPY = 'x', DELETE_BUTTON = 'x',
  REFRESH_BUTTON = 'x', SAVE_BUTTON = 'x', EXPORT_BUTTON = 'x'
WHERE VIEW_NAME IN ('XView', 'XColumn', 'XKey', 'XLink', 'XLinkColumn', 'XKeylist', 'XViewCap', 'XColumnCap', 'XCNF_DIP_TEST');
UPDATE XCNF_VIEW SET STD_BUTTONS = 'x', CONFIG_FILTER = 'x', REFRESH_BUTTON = 'x', EXPORT_BUTTON = 'x' WHERE VIEW_NAME = 'XImplementor';

INSERT INTO XCNF_VIEW_CAP (VIEW_NAME, PROFILE_NR, VIEWABLE, EDITABLE, C_TABLE_RIGHT, C_FILTER_RIGHT, LAYOUT_RIGHT)
SELECT VIEW_NAME, 0, 'x', CASE WHEN VIEW_KEYS IS NULL THEN NULL ELSE 'x' END, 'x', 'x', 'x' FROM XCNF_VIEW
WHERE VIEW_NAME IN ('XView', 'XColumn', 'XKey', 'XLink', 'XLinkColumn', 'XKeylist', 'XViewCap', 'XColumnCap', 'XCNF_DIP_TEST', 'XViewName', 'XColumnName', 'XCNF_COLUMN',
  'XCNF_LINK', 'XCNF_LINK_COLUMN', 'XCNF_SL_EDITOR', 'XCNF_SL_PROPERTY', 'XCNF_SL_OPTION', 'XCNF_SL_COLUMN', 'XImplementor');

-- the default access profile: its rights are part of a view's definition (type 1), so the XML
-- export and the copy of a view carry them
INSERT INTO XCNF_PROFILE (PROFILE_NR, TYPE) VALUES (0, 1);

INSERT INTO XCNF_BUTTON (APP_NAME, BUTTON_LABEL, VIEW_NAME, PANE_POS) VALUES
  ('Admin', 'Views', 'XView', 3),
  ('Admin', 'DIP-Test', 'XCNF_DIP_TEST', 4),
  ('Admin', 'Cmd-Panels', 'XImplementor', 5);

-- test rows of the DIP-Test screen: the expression, and its result as "type: value"
INSERT INTO XCNF_DIP_TEST (TEST_NR, EXPR_NR, EXPR, EXPECTED_RES) VALUES
  (1, 1, '1 + 2', 'Integer: 3'),
  (2, 2, 'EXPR_NR * 3', 'Long: 6'),
  (3, 3, '''ab'' + ''c''', 'String: abc'),
  (4, 4, 'TEST_NR > 3 && EXPECTED_RES != null', 'Boolean: true');
