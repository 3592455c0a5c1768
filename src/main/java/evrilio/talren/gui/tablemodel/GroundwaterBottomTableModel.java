/*
 * Backs an editable table of the groundwater bottom points of a single stage, with columns for the
 * row number, X and Y. The point count and coordinates are fetched from the stage on each call.
 * Editing X or Y builds a point modification edit, runs it immediately, and records it with the
 * main frame's undo manager. It then triggers an application-wide update before notifying table
 * listeners.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.geom.Point2D;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.GroundwaterBottomPointModificationEdit;

public class GroundwaterBottomTableModel extends PassiveDirectTableModel {

	private final Stage stage;
	/**
	 * Built once per model from the project's length unit string; a unit switch afterwards leaves
	 * these labels, and the name comparison in getFormatterFor, unchanged.
	 */
	private final String columnNames[] = {
		Resource.getLabel("numero"),
		Resource.getLabel("x_m", new String [] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
		Resource.getLabel("y_m", new String [] {"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() })};
	
	protected final String[] tooltips = {
			Resource.getLabel("numero_elements_groundwaterbottom_tip"),
			Resource.getLabel("x_point_tip"),
			Resource.getLabel("y_point_tip")
	};
	
	public GroundwaterBottomTableModel (Stage s) {
		stage = s;
	}	
	
	/**
	 * The count comes from the stage on every call, so outside additions or removals show up on
	 * the next query.
	 */
	public int getRowCount( ) {return stage.getGroundwaterBottomPointCount(); }
	public int getColumnCount() {return columnNames.length; }	
	public String getColumnName(int col) { return columnNames[col]; }
	public Class<?> getColumnClass(int columnIndex){
		return (columnIndex == 0) ? Integer.class : Double.class;
	}
	
	
	/**
	 * The number column is computed, not stored: index 2 displays 3. Columns beyond 2 return 0.0.
	 */
	public Object getValueAt(int rowIndex, int columnIndex){
		if (columnIndex == 0)
	          return rowIndex+1; // element number
		else if (columnIndex == 1)
	  		  return stage.getGroundwaterBottomPoint(rowIndex).getX();
		else if (columnIndex == 2)
	  		  return stage.getGroundwaterBottomPoint(rowIndex).getY();
		else 
			return 0.0;		
	}

	 public boolean isCellEditable(int row, int col) { return col > 0; }
	
	/**
	 * The value is cast to Double, so null or another type throws with the stage untouched; only
	 * the edited axis changes, the other is copied from the current point.
	 */
	public void setValueAt (Object value, int row, int col){
		if (col == 1){
			double newx =  (Double) value;
			// Exact comparison means an unchanged value produces neither an undo entry nor an
			// update.
			if (newx != stage.getGroundwaterBottomPoint(row).getX()) {
				// The edit is executed through doo() first, and what it returns is registered.
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new GroundwaterBottomPointModificationEdit(
								stage.getGroundwaterBottomPoint(row), 
								new Point2D.Double (newx,
											  		stage.getGroundwaterBottomPoint(row).getY())).doo());
				MainFrame.getMainFrame().updateAll();
			}

		} else if (col == 2){
			double newy =  (Double) value;
			if (newy != stage.getGroundwaterBottomPoint(row).getY()) {
				MainFrame.getMainFrame().getUndoManager().addEdit(
				 new GroundwaterBottomPointModificationEdit(stage.getGroundwaterBottomPoint(row), 
										 new Point2D.Double (
										 stage.getGroundwaterBottomPoint(row).getX(),
										 newy)).doo());
				MainFrame.getMainFrame().updateAll();
			}
		}
		
		// The notification is sent even when nothing changed, with row repeated as range start and
		// end, then the column.
		fireTableModelChanged(new int[]{row,row,col});
	}	
	
	
	/**
	 * @see evrilio.common.model.DirectTableModel#getTooltips()
	 */
	public String[] getTooltips() {
		return tooltips;
	}

	/**
	 * @see evrilio.common.model.DirectTableModel#getFormatterFor(java.lang.String)
	 */
	public Formatter getFormatterFor(String columnName) {
		// Formatters are chosen by header string: X and Y use DECIMAL_FORMATTER_00, and anything
		// else gets null.
		if (columnName.equals(columnNames[1]) || (columnName.equals(columnNames[2])))
				return GUIFactory.DECIMAL_FORMATTER_00;
		else
			return null;
	}

	/**
	 * @see evrilio.common.model.DirectTableModel#getStringForRow(int)
	 */
	public String getStringForRow(int rowIndex) {
		return "";
	}
	/**
	 * @see evrilio.common.model.DirectTableModel#getAvailableSorters()
	 */
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		return new DirectTableModel.Sorter<?>[] {	};
	}	
}
