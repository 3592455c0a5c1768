/*
 * Shows one stage's groundwater bottom points as a three-column table: a 1-based row number, then
 * X and Y. Every read goes straight to the stage, so nothing is cached here. An X or Y edit is
 * wrapped in an undoable point modification, applied at once, and registered with the main frame's
 * undo manager. The whole application is then refreshed and a table change is fired.
 */
package evrilio.talren.gui.propertypanel;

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

public class GroundwaterBottomTableModel2 extends PassiveDirectTableModel {

	private final Stage stage;
	/**
	 * Headers are resolved once, when the model is built, with the project's length unit passed
	 * for the "%m" argument; later unit changes reach neither these labels nor the formatter
	 * lookup.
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
	
	public GroundwaterBottomTableModel2 (Stage s) {
		stage = s;
	}	
	
	public int getRowCount( ) {return stage.getGroundwaterBottomPointCount(); }

	public int getColumnCount() {return columnNames.length; }	
	
	public String getColumnName(int col) { return columnNames[col]; }

	public Class<?> getColumnClass(int columnIndex){
		return (columnIndex == 0) ? Integer.class : Double.class;
	}
	
	
	/**
	 * Column 0 is derived from the index (row 0 shows 1); any column past 2 yields 0.0.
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
	 * The cast unboxes a Double, so a null or non-Double value throws before anything changes; the
	 * other coordinate is re-read so only one axis moves.
	 */
	public void setValueAt (Object value, int row, int col){
		if (col == 1){
			double newx =  (Double) value;
			// Exact equality skips no-op edits: retyping the same number adds no undo entry and no
			// refresh.
			if (newx != stage.getGroundwaterBottomPoint(row).getX()) {
				// doo() applies the change before its result is handed to the undo manager.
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
		
		// This fires on every call, including unchanged values and column 0, passing the row as
		// both start and end plus the column.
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
		// The match is by header text: both coordinate columns get DECIMAL_FORMATTER_00, and the
		// number column gets null.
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
