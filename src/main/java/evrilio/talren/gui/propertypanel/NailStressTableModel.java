package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.NailStress;

/**
 * <p>
 * Model for the nail stress table
 * </p>
 */
public class NailStressTableModel extends ReadOnlyDirectTableModel
{
    /**
     * Column indexes used below are 0 name, 1 useful length, 2 Tr, 3 ITr code, 4 IPTr code, 5 Tc,
     * 6 ICiS code, 7 IPCi code, 8 Tr0. NailStressTabPanel depends on indexes 3, 4, 6, 7 and 8
     * staying the same.
     */
    private final Situation        situation;
    private final String[]         columnNames          = new String[]{
            Resource.getLabel("nom"),
            Resource.getLabel("longueur_utile"),
            Resource.getLabel("tr_pas_unite"),
            Resource.getLabel("itr"),
            Resource.getLabel("iptr"),
            Resource.getLabel("tc"),
            Resource.getLabel("icis"),
            Resource.getLabel("ipci"),
            Resource.getLabel("tr0")
        };

    /**
     * Labels are resolved once, when the model is built, so a later change to the project's unit
     * system is not reflected until a new model is created.
     */
    private final String[]         tooltips             = new String[]{
            Resource.getLabel("nom"),
            Resource.getLabel("longueur_utile_tip", new String[]{"%s",
                    ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("tr_pas_unite_tip2", new String[]{"%s",
                    ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
            Resource.getLabel("itr_tip"),
            Resource.getLabel("iptr_tip"),
            Resource.getLabel("tc_tip", new String[]{"%s",
                    ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
            Resource.getLabel("icis_tip"),
            Resource.getLabel("ipci_tip"),
            Resource.getLabel("tr0_tip", new String[]{"%u",
                    ProjectUtils.getProject().getUnitSystem().getForceUnitString()})
        };

    private NailStress[] reinforcementStress;

    /**
     * Constructor of new table model
     * 
     * @param situation the situation to use
     * @param nailStress compiled nails for the situation
     */
    public NailStressTableModel(Situation situation, NailStress[] nailStress)
    {
        this.situation           = situation;
        this.reinforcementStress = nailStress;
    }

    /**
     * Setter of the compiled nails
     * 
     * @param nailStress compiled nails for the situation
     */
    public void setReinforcementStress(NailStress[] nailStress)
    {
        this.reinforcementStress = nailStress;
    }

    /**
     * Gives the tooltips of the table columns
     * 
     * @return the tooltips
     */
    @Override
    public String[] getTooltips()
    {
        return tooltips;
    }

    /**
     * This method gives the representation format of the corresponding column
     * (only the columns using specific units receive specific formatters)
     * 
     * @param columnName the name of the analyzed column
     *
     * @return returns the formatter to be used
     */
    @Override
    public Formatter getFormatterFor(String columnName)
    {
        // Columns are matched by their translated label, so two columns sharing the same label
        // text would get the same formatter.
        if (columnName.equals(columnNames[1]) || // Length is expressed in meter
                columnName.equals(columnNames[2]) ||
                columnName.equals(columnNames[5]))
        {
            return PropertyPanel.METER_FORMATTER;
        }

        return null;
    }

    /**
     * Clipboard helper, always returning an empty string for this table
     * 
     * @param line line number
     * 
     * @return copy string
     */
    @Override
    public String getStringForRow(int line)
    {
        return "";
    }

    /**
     * Gives the number of table rows
     */
    public int getRowCount()
    {
        // The array must not be null. An empty array gives an empty table.
        return reinforcementStress.length;
    }

    /**
     * Gives the number of columns of the table
     * 
     * @return the number of columns
     */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     * Gives the name of the requested column
     * 
     * @param columnIndex the number of the column
     * @return the name of the column
     */
    @Override
    public String getColumnName(int columnIndex)
    {
        return columnNames[columnIndex];
    }

    /**
     * Gives the class of objects of a columns
     * 
     * @param columnIndex the number of the column concerned
     * @return the class of the column
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        // Columns 0 and 8 hold strings, and every other column is reported as Double, including
        // the integer code columns 3, 4, 6 and 7.
        return (columnIndex == 0 || columnIndex == 8) ? String.class : Double.class;
    }

    /**
     * Parameterizes or regenerate the value of a cell (row + column) in the table
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // This is the name of the nail
        if (columnIndex == 0)
        {
            return reinforcementStress[rowIndex].getReinforcement().getName();
        }
        // This is the useful length
        else if (columnIndex == 1)
        {
            return reinforcementStress[rowIndex].getLu();
        }
        // This is the Tr value
        else if (columnIndex == 2)
        {
            // Tr is shown after conversion by the nail's stress direction, not as the raw stored
            // value.
            return reinforcementStress[rowIndex].getStressDirection()
                    .convertValue(reinforcementStress[rowIndex].getTr());
        }
        // This is the code for ITr
        else if (columnIndex == 3)
        {
            return reinforcementStress[rowIndex].getITensileProperty().getCode();
        }
        // This is the code for IPTr
        else if (columnIndex == 4)
        {
            return reinforcementStress[rowIndex].getIPTensileProperty().getCode();
        }
        // This is the Tc value
        else if (columnIndex == 5)
        {
            return reinforcementStress[rowIndex].getTc();
        }
        // This is the code for ICiS
        else if (columnIndex == 6)
        {
            return reinforcementStress[rowIndex].getIShearProperty().getCode();
        }
        // This is the code for IPCi
        else if (columnIndex == 7)
        {
            return reinforcementStress[rowIndex].getIPShearProperty().getCode();
        }
        // This is the Tr0 value
        else if (columnIndex == 8)
        {
            // Tr0 shows "-" when the result manager has no head stress for this nail's signature.
            // Otherwise it shows the value formatted as a string.
            if (situation.getStabilityResultManager().containsHeadStressValueForNail(
                    reinforcementStress[rowIndex].getReinforcement().getSignature()))
            {
                return GUIFactory.DECIMAL_FORMATTER_00.format(
                    situation.getStabilityResultManager().getNailHeadStressValueForNail(
                            reinforcementStress[rowIndex].getReinforcement().getSignature()));
            }

            return "-";
        }
        // Should not occur
        else
        {
            // Reached only for an index of 9 or more, which getColumnCount never allows.
            return 0.0d;
        }
    }

    /**
     * Update the nail stress
     * 
     * @param nailStress compiled nails for the situation
     */
    public void update(NailStress[] nailStress)
    {
        setReinforcementStress(nailStress);
        // The whole array is replaced, so all rows are signalled as changed.
        fireTableModelChanged(new int[]{0, Integer.MAX_VALUE, -1, 0});
    }
}
