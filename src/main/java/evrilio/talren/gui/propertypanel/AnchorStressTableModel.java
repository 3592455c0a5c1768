/*
 * A read-only table model over an array of AnchorStress results. Each row shows the reinforcement
 * name, Lu, Tr, and the codes of the ITensileProperty and IPTensileProperty. Column names and
 * tooltips are localized once, when the model is built, and the tooltips carry the project's
 * length and force unit strings. update swaps the array and notifies the table that every row may
 * have changed.
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.event.TableModelEvent;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.AnchorStress;

public class AnchorStressTableModel extends ReadOnlyDirectTableModel {
	/**
	 * The order here fixes the column indexes 0 to 4 that getValueAt, getFormatterFor and the tab
	 * panel's renderer rely on.
	 */
	private final String[] columnNames = {Resource.getLabel("nom"), Resource.getLabel("longueur_utile"), Resource.getLabel("tr_pas_unite"), Resource.getLabel("itr"), Resource.getLabel("iptr")};
	/**
	 * The unit strings are read from the project once, when the model is built, so these tooltips
	 * keep the units current at that moment.
	 */
	private final String[] tooltips = {Resource.getLabel("nom"), 
			Resource.getLabel("longueur_utile_tip", "%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()), 
			Resource.getLabel("tr_pas_unite_tip", "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()), 
			Resource.getLabel("itr_tip"), 
			Resource.getLabel("iptr_tip")};
	private AnchorStress[] reinforcementStress;

	public AnchorStressTableModel(AnchorStress[] reinforcementStress) {
		this.reinforcementStress = reinforcementStress;
	}
	
	public void setReinforcementStress(AnchorStress[] reinforcementStress) {
		this.reinforcementStress = reinforcementStress;
	}
	
	public String[] getTooltips() {
		return this.tooltips;
	}
	
	/**
	 * The column is matched by its localized name, not its index. Only columns 1 and 2, Lu and Tr,
	 * get METER_FORMATTER, and every other column gets null.
	 */
	public Formatter getFormatterFor(String columnName) {
		if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2])) {
			return PropertyPanel.METER_FORMATTER;
		} else {
			return null;
		}
	}
	
	public String getStringForRow(int rowIndex) {
		return "";
	}
	
	/**
	 * The array must not be null. An empty array gives zero rows.
	 */
	public int getRowCount() {
		return reinforcementStress.length;
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public Class<?> getColumnClass(int columnIndex) {
		// Column 0 is a String and all others are Double, which decides which default renderer and
		// editor the table uses for each column.
		return (columnIndex == 0)?String.class:Double.class;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex==0) {
			return reinforcementStress[rowIndex].getReinforcement().getName();
		} else if (columnIndex == 1) {
			return reinforcementStress[rowIndex].getLu();
		} else if (columnIndex == 2) {
			return reinforcementStress[rowIndex].getTr();
		} else if (columnIndex == 3) {
			return reinforcementStress[rowIndex].getITensileProperty().getCode();
		} else if (columnIndex == 4) {
			return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
		}
		// Any column index outside 0 to 4 falls through to a zero double.
		return 0d;
	}
	
	public void update(AnchorStress[] reinforcementStress) {
		// The new array is stored before the event fires, so the table reads the new length and
		// values when it reacts.
		setReinforcementStress(reinforcementStress);
		// Signals that all rows may have changed, as the whole array has been replaced.
		fireTableModelChanged(0, Integer.MAX_VALUE, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE);		
	}
	
}
