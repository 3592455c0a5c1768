/*
 * Read-only table model that exposes a StrutStress array as four columns: name, tr value, and the
 * codes of the two tensile properties. Column and tooltip texts are resolved once when the model
 * is built, so the force unit in the tr tooltip is the project's unit at that moment. update()
 * replaces the array and fires a change, while setReinforcementStress only swaps the array without
 * notifying listeners.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.StrutStress;

public class StrutStressTableModel2 extends ReadOnlyDirectTableModel {

	private final String[] columnNames = {
			Resource.getLabel("nom"),
			Resource.getLabel("tr_pas_unite"),
			Resource.getLabel("itr"),
			Resource.getLabel("iptr")
	};
	private final String[] tooltips = {
			Resource.getLabel("nom"),
			Resource.getLabel("tr_pas_unite_tip", "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()),
			Resource.getLabel("itr_tip"),
			Resource.getLabel("iptr_tip")
	};

	private StrutStress[] reinforcementStress;


	/**
	 * Constructor.
	 * @param reinforcementStress	Strut stresses to display
	 */
	public StrutStressTableModel2(StrutStress[] reinforcementStress) {
		super();

		this.reinforcementStress = reinforcementStress;
	}

	public void setReinforcementStress(StrutStress[] reinforcementStress) {

		this.reinforcementStress = reinforcementStress;
	}

	@Override
	public String[] getTooltips() {

		return tooltips;
	}

	@Override
	public Formatter getFormatterFor(String columnName) {

		// Formatters are matched by the localized column title. Only the tr column gets
		// METER_FORMATTER, and every other column gets null.
		if(columnName.equals(columnNames[1])) {
			return PropertyPanel.METER_FORMATTER;
		}

		return null;
	}

	@Override
	public String getStringForRow(int row) {

		return "";// NOOP
	}

	// METADATA

	@Override
	public int getRowCount() {

		return reinforcementStress.length;
	}

	@Override
	public int getColumnCount() {

		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {

		return columnNames[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {

			// Column 0 is text and every other column is declared Double. Under JTable's renderer
			// lookup, this routes those columns to the Double renderer that StrutStressTabPanel
			// installs.
			return columnIndex == 0 ? String.class : Double.class;
	}

	// DATA MANIPULATION

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {

		if(columnIndex == 0) {
			return reinforcementStress[rowIndex].getReinforcement().getName();
		} else if(columnIndex == 1) {
			return reinforcementStress[rowIndex].getTr();
		} else if(columnIndex == 2) {
			return reinforcementStress[rowIndex].getITensileProperty().getCode();
		} else if(columnIndex == 3) {
			return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
		}

		// Any column index beyond 3 falls through to 0.0.
		return 0.0d;
	}

	/**
	 * @param strutStress	New strut stresses to display
	 */
	public void update(StrutStress[] strutStress) {

		setReinforcementStress(strutStress);
		// The array is swapped before the change is fired so listeners read the new rows. The
		// whole array is replaced, so all rows are signalled as changed.
		fireTableModelChanged(new int[] {0, Integer.MAX_VALUE, -1, 0});
	}
}
