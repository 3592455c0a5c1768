/*
 * Pairs a table model with one of its column indexes, so a single immutable value can refer to a
 * specific column of a specific table.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.model.DirectTableModel;

public class TableModelPointer {

  private final DirectTableModel tableModel;
  private final int columnIndex;
  
  public TableModelPointer(
      final DirectTableModel tableModel, final int columnIndex) {
    this.tableModel = tableModel;
    this.columnIndex = columnIndex;
  }
  
  public int getColumnIndex() {
    return columnIndex;
  }
  
  public DirectTableModel getTableModel() {
    return tableModel;
  }
}
