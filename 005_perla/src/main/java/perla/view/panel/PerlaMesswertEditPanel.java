/*
 * Edit panel for measured values that keeps its table columns in a fixed order and, after each
 * insert, opens an editor on the first editable cell of the new row.
 */
package perla.view.panel;

import java.awt.event.MouseEvent;
import java.util.stream.IntStream;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import wfis.perla.view.panel.BasePerlaViewPanel;

import xcnf.core.keylist.KeylistEditor;
import xcnf.core.view.column.editor.LovEditor;

public final class PerlaMesswertEditPanel extends BasePerlaViewPanel {
   private static final long serialVersionUID = 1L;

   @Override
   public void init() {
      super.init();
      //Kein Umordnen
      getJTable().getTableHeader().setReorderingAllowed(false);
   }

   @Override
   public int doInsert() {
      int newRow = super.doInsert();
      // The returned row index is used as is to start editing, so the row must already be visible
      // in the table.
      activateFirstEditableCell(newRow);
      return newRow;
   }

   /**
    * Neue Zeile, erste editierbare Zelle aktivieren
    * @param newRow neue Zeile
    */
   private void activateFirstEditableCell(int newRow) {
      JTable table = getJTable();
      IntStream.range(0, table.getColumnCount())
      .filter(column->table.isCellEditable(newRow, column))
      .findFirst()
      .ifPresent(firstEditableColumn->{
         // The synthetic event carries a click count of two, so editors that start only on a
         // double click also accept it; if no column is editable, nothing happens.
         table.editCellAt(newRow, firstEditableColumn, new MouseEvent(table, 0, System.currentTimeMillis(), 0, 0, 0, 2, false));
         TableCellEditor cellEditor = table.getCellEditor(newRow, firstEditableColumn);
         // Keylist and LOV editors are started through their own startCellEditing; any other
         // editor just gets keyboard focus.
         if (cellEditor instanceof KeylistEditor)
            ((KeylistEditor)cellEditor).startCellEditing();
         else if (cellEditor instanceof LovEditor)
            ((LovEditor)cellEditor).startCellEditing();
         else
            table.getEditorComponent().requestFocus();
      });
   }
}
