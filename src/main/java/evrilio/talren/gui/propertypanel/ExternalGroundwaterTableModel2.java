/*
 * Shows a stage's external groundwater points as a three-column table: a one-based row number,
 * then x and y. Reads go straight to the stage, so the row count follows the stage's current
 * number of points. When a coordinate is edited and the new value differs from the current one,
 * the model builds an undoable modification edit. That edit holds the point and a new Point2D that
 * keeps the other coordinate unchanged. The edit is applied and added to the main frame's undo
 * manager, and then the whole UI is refreshed. The coordinate headers embed the project's length
 * unit string.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.geom.Point2D;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ExternalGroundwaterPointModificationEdit;

public class ExternalGroundwaterTableModel2 extends PassiveDirectTableModel {

  private final Stage stage;

  /**
   * The headers are resolved once, when the model is built, so a later change of unit system does
   * not alter them. getFormatterFor matches these exact strings.
   */
  private final String[] columnNames = { Resource.getLabel("numero"),
  		Resource.getLabel("x_m", "%m",
  				ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
  		Resource.getLabel("y_m", "%m",
  				ProjectUtils.getProject().getUnitSystem().getLengthUnitString())};

  private final String[] tooltips = {Resource.getLabel("numero_elements_external_groundwater_tip"),
  		Resource.getLabel("x_point_tip"),
    	Resource.getLabel("y_point_tip")};

  public ExternalGroundwaterTableModel2(final Stage stage) {
    super();
    this.stage = stage;
  }

  public int getRowCount() {
    return stage.getExternalGroundwaterPointCount();
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(final int col) {
    return columnNames[col];
  }

  public Object getValueAt(final int rowIndex, final int columnIndex) {
    if (columnIndex == 0) {
      // The number column is one-based, so row index 0 shows 1.
      return rowIndex + 1;
    } else if (columnIndex == 1) {
      return stage.getExternalGroundwaterPoint(rowIndex).getX();
    } else if (columnIndex == 2) {
      return stage.getExternalGroundwaterPoint(rowIndex).getY();
    } else {
      // Any column past 2 reads as 0.0.
      return 0.0D;
    }
  }

  @Override
  public boolean isCellEditable(final int row, final int col) {
    // Only the number column is read-only.
    return col > 0;
  }

  @Override
  public void setValueAt(final Object value, final int row, final int col) {
    if (col == 1) {
      // The cast expects the Double that getColumnClass declares for columns 1 and 2. A value of
      // any other type throws ClassCastException.
      final double x = ((Double) value).doubleValue();
      // An unchanged value creates no edit, so no empty undo entries appear. The comparison is on
      // exact double equality.
      if (x != stage.getExternalGroundwaterPoint(row).getX()) {
        // doo() applies the edit, and its result is what goes to the undo manager, so the change
        // can be undone.
        MainFrame
            .getMainFrame()
            .getUndoManager()
            .addEdit(
                new ExternalGroundwaterPointModificationEdit(stage
                    .getExternalGroundwaterPoint(row), new Point2D.Double(x,
                    stage.getExternalGroundwaterPoint(row).getY())).doo());
        MainFrame.getMainFrame().updateAll();
      }
    } else if (col == 2) {
      final double y = ((Double) value).doubleValue();
      if (y != stage.getExternalGroundwaterPoint(row).getY()) {
        MainFrame
            .getMainFrame()
            .getUndoManager()
            .addEdit(
                new ExternalGroundwaterPointModificationEdit(stage
                    .getExternalGroundwaterPoint(row), new Point2D.Double(stage
                    .getExternalGroundwaterPoint(row).getX(), y)).doo());
        MainFrame.getMainFrame().updateAll();
      }
    }
    // The cell change event fires even when no edit was made. It passes the row as both the first
    // and last row, plus the edited column.
    fireTableModelChanged(new int[] { row, row, col });
  }

  @Override
  public String[] getTooltips() {
  return tooltips;
  }
  
  public Formatter getFormatterFor(final String columnName) {
    // The match is by header text. The x and y headers get the meter formatter, and any other name
    // gets null.
    if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
      return PropertyPanel.METER_FORMATTER;
    }
    return null;
  }

  public String getStringForRow(final int rowIndex) {
    return "";
  }

  @Override
  public DirectTableModel.Sorter<?>[] getAvailableSorters() {
    return new DirectTableModel.Sorter<?>[0];
  }

  @Override
  public Class<?> getColumnClass(final int columnIndex) {
    // Column 0 reports Integer and every other column reports Double. This is what makes the
    // editor hand Double values to setValueAt.
    return (columnIndex == 0) ? Integer.class : Double.class;
  }



}
