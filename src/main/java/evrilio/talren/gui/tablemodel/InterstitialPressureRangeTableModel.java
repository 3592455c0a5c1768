/*
 * Exposes the range points of an interstitial pressure profile as an editable table of number, x
 * and y, reading every value straight from the profile. An edit to x or y becomes a point
 * modification edit that is applied at once and stored in the main frame's undo manager. The whole
 * main frame is then refreshed. No sorters are offered, so rows keep profile order.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.geom.Point2D;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.InterstitialPressureRangePointModificationEdit;

/**
 * Special Table Model for handling InterstitialPressureRanges
 *
 */
public class InterstitialPressureRangeTableModel extends PassiveDirectTableModel {

	private final InterstitialPressureProfile interstitialPressureProfile;
	 
	private final String[] headers = {
	          Resource.getLabel("numero"), 
	          Resource.getLabel("x_point"), 
	          Resource.getLabel("y_point")};
	/**
	 * The number column has no tooltip.
	 */
	private final String[] tooltips = {
	    	  null, Resource.getLabel("x_point_tip"), 
	    	  Resource.getLabel("y_point_tip")};

	
	/**
	 * Builds a new Interstitial Pressure Range Table Model
	 */
	public InterstitialPressureRangeTableModel(InterstitialPressureProfile aInterstitialPressureProfile) {
		interstitialPressureProfile = aInterstitialPressureProfile;
	}
	
	@Override
	public int getRowCount() {
		return interstitialPressureProfile.getInterstitialPressureRangePointCount();
	}

	@Override
	public int getColumnCount() {
		return headers.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return headers[columnIndex];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// The number column is derived from the row index, so only the coordinate columns can be
		// edited.
		return  columnIndex > 0;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return rowIndex + 1;
		else if (columnIndex == 1)
			return interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex).getX();
		else if (columnIndex == 2)
			return interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex).getY();
		else return 0D;
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (columnIndex == 1) {
			// The value is cast to Double, so the cell editor must return a Double for the
			// coordinate columns.
			double x = (Double)aValue;
			// If the value is unchanged, no undo step is recorded and the global refresh is
			// skipped.
			if (x != interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex).getX()) {
				// The new position keeps the point's current y. doo applies the edit and returns
				// it, and the returned edit is stored for undo.
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new InterstitialPressureRangePointModificationEdit(interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex),
																	 new Point2D.Double(x, interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex).getY())).doo()
				);
				MainFrame.getMainFrame().updateAll();
			}
		}
		else if (columnIndex == 2) {
			double y = (Double)aValue;
			if (y != interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex).getY()) {
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new InterstitialPressureRangePointModificationEdit(interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex),
																			new Point2D.Double(interstitialPressureProfile.getInterstitialPressureRangePoint(rowIndex).getX(), y)).doo()
				);
				MainFrame.getMainFrame().updateAll();
			}
		}
		// The change event is fired for the edited cell even when nothing was modified.
		fireTableModelChanged(new int[] {
				rowIndex, rowIndex, columnIndex
		});
	}

	@Override
	public String[] getTooltips() {
		return tooltips;
	}
	
	@Override
	public Formatter getFormatterFor(String columnName) {
		return GUIFactory.DECIMAL_FORMATTER_000;
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		return new DirectTableModel.Sorter[0];
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0)
			return Integer.class;
		else
			return Double.class;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}
	

}
