package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.StripStress;

/**
 * A table model displaying the stress by strip for a group of reinforcements.
 */
public class StripStressTableModel2 extends ReadOnlyDirectTableModel
{
	/**
	 * The names of the columns.
	 */
	private final String[] columnNames;
	/**
	 * The tooltips associated with this table model.
	 */
	private final String[] tooltips;
	/**
	 * The reinforcement stress analyzed by this table, which contains all the direct contents of the table.
	 */
	private StripStress[] reinforcementStress;

	/**
	 * Constructor.
	 *
	 * @param reinforcementStress the initial data for this table.
	 */
	public StripStressTableModel2(StripStress[] reinforcementStress)
	{
		super();
		columnNames = new String[]{
			Resource.getLabel("nom"),
			Resource.getLabel("longueur_utile"),
			Resource.getLabel("tr_pas_unite"),
			Resource.getLabel("itr"),
			Resource.getLabel("iptr")};
		tooltips = new String[]{
			Resource.getLabel("nom"),
			Resource.getLabel("longueur_utile_tip", "%s",
				ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
			Resource.getLabel("tr_pas_unite_tip", "%s",
				ProjectUtils.getProject().getUnitSystem().getForceUnitString()),
			Resource.getLabel("itr_tip"),
			Resource.getLabel("iptr_tip")};
		this.reinforcementStress = reinforcementStress;
	}

	/**
	 * Sets a new list of strip stress containing the info to be displayed.
	 *
	 * @param reinforcementStress The list of StripStress to be put into the data structure.
	 */
	public void setReinforcementStress(StripStress[] reinforcementStress)
	{
		this.reinforcementStress = reinforcementStress;
	}

	/**
	 * Return the tooltips of this table model.
	 *
	 * @return the tooltips of this table model.
	 */
	@Override public String[] getTooltips()
	{
		return tooltips;
	}

	/**
	 * Gets a formatter for the table cells of that column.
	 *
	 * @param columnName The name of the column.
	 * @return A formatter for the table cells of that column, or null if none is found.
	 */
	@Override public Formatter getFormatterFor(String columnName)
	{
		// Formatters are looked up by column name, so only the length and Tr columns are
		// formatted; the code columns get none.
		if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]))
			return PropertyPanel.METER_FORMATTER;
		else
			return null;
	}

	/**
	 * Returns the string representation for a whole row, which is always empty for this model.
	 *
	 * @param rowIndex The row index.
	 * @return An empty string.
	 */
	@Override public String getStringForRow(int rowIndex)
	{
		return "";
	}

	/**
	 * Returns the number of rows in the model. A <code>JTable</code> uses this method to determine how many rows it
	 * should create and display. This method should be quick, as it is called frequently during rendering.
	 *
	 * @return the number of rows in the model
	 * @see #getColumnCount
	 * 
	 */
	@Override
	public int getRowCount()
	{
		// The array must not be null, otherwise row counting fails.
		return reinforcementStress.length;
	}

	/**
	 * Returns the number of columns in the model. A <code>JTable</code> uses this method to determine how many columns
	 * it should create and display by default.
	 *
	 * @return the number of columns in the model
	 * @see #getRowCount
	 * 
	 */
	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}

	/**
	 * Returns the name of the column.
	 *
	 * @param columnIndex the column being queried
	 * @return a string containing the name of <code>column</code>
	 * @see #getColumnClass
	 */
	@Override
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	/**
	 * Returns the most specific superclass for all the cell values in the column.
	 *
	 * @param columnIndex the index of the column
	 * @return the common ancestor class of the object values in the model.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		// Every column except the name is reported as Double, including the two integer code
		// columns, so they go through the Double renderer.
		return columnIndex == 0 ? String.class : Double.class;
	}

	/**
	 * Returns the value for the cell at <code>columnIndex</code> and <code>rowIndex</code>.
	 *
	 * @param rowIndex the row whose value is to be queried
	 * @param columnIndex the column whose value is to be queried
	 * @return the value Object at the specified cell
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (columnIndex == 0) // The reinforcement name.
			return reinforcementStress[rowIndex].getReinforcement().getName();
		else if (columnIndex == 1) // Useful length of the reinforcement.
			return reinforcementStress[rowIndex].getLu();
		else if (columnIndex == 2) // Tr value of the reinforcement.
			return reinforcementStress[rowIndex].getTr();
		else if (columnIndex == 3) // ITensile property code.
			return reinforcementStress[rowIndex].getITensileProperty().getCode();
		else if (columnIndex == 4) // IPTensile property code.
			return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
		else
			return 0d;
	}

	/**
	 * Updates this table by changing its values to match the new specified strip stress, and fires the
	 * TableModelEvent to indicate to the view that the table has changed.
	 *
	 * @param reinforcementStress The StripStress parameterizing the information to be displayed.
	 */
	public void update(StripStress[] reinforcementStress)
	{
		setReinforcementStress(reinforcementStress);
		// The whole array is replaced, so all rows are signalled as changed.
		fireTableModelChanged(new int[]{0, Integer.MAX_VALUE, -1, 0});
	}
}
