/*
 * Exposes a sequence of computed slices as a read-only table with one row per slice and thirteen
 * fixed columns: a one-based slice number, geometry, weight, soil layer number, water pressures
 * and base stresses. getValueAt reads each cell straight from the Slice at that row, so the table
 * reflects whatever sequence setSlices last installed. Headers and tooltips come from resource
 * labels. getColumnClass and getFormatterFor together mark columns 0 and 7 as unformatted integers
 * and every other column as a Double shown with the meter formatter.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.Slice;

public class SliceResultTableModel extends ReadOnlyDirectTableModel {
	/**
	 * Backing data read on every cell request; setSlices replaces it as a whole.
	 */
	private Sequence<Slice> slices;

	public SliceResultTableModel(Sequence<Slice> slices) {
		this.slices = slices;
	}

	public Sequence<Slice> getSlices() {
		return slices.cloneSequence();
	}

	public void setSlices(Sequence<Slice> slices) {
		this.slices = slices;
		// Notifies listeners after the swap so the table redraws; the first two entries are the
		// new last row index, e.g. 4 for five slices.
		fireTableModelChanged(new int[] { getRowCount() - 1,
				getRowCount() - 1, -1, 1 });
	}

	/**
	 * The order fixes the column indices used by getValueAt, getColumnClass and getFormatterFor,
	 * and by the panel's selection listener (2 = X, 8 = u, 11 = total stress, 12 = shear stress).
	 */
	private final String[] columnNames = new String[] {
			Resource.getLabel("numero_tranche"), Resource.getLabel("dl"), "X",
			"Y", Resource.getLabel("angle_base_de_la_tranche"),
			Resource.getLabel("gh"), Resource.getLabel("ygs"),
			Resource.getLabel("is"), "u", Resource.getLabel("une"),
			Resource.getLabel("rds"), Resource.getLabel("sig_tot"),
			Resource.getLabel("cisaillement_tau") };
	
	/**
	 * Built once when the model is created, so the unit strings come from the project's unit
	 * system at that moment; each entry lines up with the header at the same index.
	 */
	private final String[] tooltips = new String[] {
			Resource.getLabel("numero_tranche_tip"),
			Resource.getLabel("dl_tip"),
			Resource.getLabel("x_m_result_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), 
			Resource.getLabel("y_m_result_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), 
			Resource.getLabel("angle_base_de_la_tranche_tip"), 
			Resource.getLabel("gh_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}), 
			Resource.getLabel("ygs_tip", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), 
			Resource.getLabel("is_tip"), 
			Resource.getLabel("u_unite_result_tip", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}), 
			Resource.getLabel("une_tip", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}), 
			Resource.getLabel("rds_tip", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}), 
			Resource.getLabel("sig_tot_tip", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}), 
			Resource.getLabel("cisaillement_tau_tip", new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()})
		};

	@Override
	public int getRowCount() {
		return slices.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int col) {
		return columnNames[col];
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Column 0 is computed from the row index, e.g. row 0 shows slice 1. Column 7 is the base
		// soil layer's position in the project's soil layer list plus one, so the first layer
		// shows as 1. An index past 12 returns 0.0.
		if (columnIndex == 0)
			return rowIndex + 1;
		else if (columnIndex == 1)
			return slices.get(rowIndex).getWidth();
		else if (columnIndex == 2)
			return slices.get(rowIndex).getBasePoint().getX();
		else if (columnIndex == 3)
			return slices.get(rowIndex).getBasePoint().getY();
		else if (columnIndex == 4)
			return slices.get(rowIndex).getBaseAngle();
		else if (columnIndex == 5)
			return slices.get(rowIndex).getWeight();
		else if (columnIndex == 6)
			return slices.get(rowIndex).getGravityCenterLevel();
		else if (columnIndex == 7)
			return ProjectUtils.getProject().getSoilLayers().indexOf2(slices.get(rowIndex).getBaseSoilLayer()) + 1;
		else if (columnIndex == 8)
			return slices.get(rowIndex).getBasePorePressure();
		else if (columnIndex == 9)
			return slices.get(rowIndex).getBaseExternalWaterPressure();
		else if (columnIndex == 10)
			return slices.get(rowIndex).getRds();
		else if (columnIndex == 11)
			return slices.get(rowIndex).getBaseTotalStress();
		else if (columnIndex == 12)
			return slices.get(rowIndex).getBaseShearStress();
		else
			return 0.0;
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
		// Matches on header text, so columns 0 and 7 get no formatter. SmartCellEditor also asks
		// this method when a Double cell is edited, and uses the formatter to truncate the entered
		// value.
		if (columnName.equals(columnNames[0]) || columnName.equals(columnNames[7]))
			return null;
		else
			return PropertyPanel.METER_FORMATTER;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}
	
	@Override
	public String[] getTooltips() {
		return tooltips;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Must agree with getValueAt: columns 0 and 7 hold ints boxed as Integer and the rest hold
		// Doubles, which selects the Double renderer and editor the panel installs.
		if (columnIndex == 0 || columnIndex == 7)
			return Integer.class;
		else
			return Double.class;
	}
}
