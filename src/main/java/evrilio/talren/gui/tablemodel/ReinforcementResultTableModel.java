package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Table of the tensile forces of the reinforcements on one failure surface, whatever their kind:
 * one row per reinforcement stress, in the order of the surface, with the reinforcement's name
 * and kind, its force Tr, the codes of the origin of Tr (ITr, IPTr) and the sentence explaining
 * them.
 */
public class ReinforcementResultTableModel extends ReadOnlyDirectTableModel {

    private final Situation situation;
    /**
     * The rows are this sequence, read by index and size on every call.
     */
    private final Sequence<ReinforcementStress<?>> reinforcementStresses;

    private final String[] columnNames = {
            Resource.getLabel("nom"),
            Resource.getLabel("type"),
            Resource.getLabel("tr_pas_unite"),
            Resource.getLabel("itr"),
            Resource.getLabel("iptr"),
            Resource.getLabel("description")};

    /**
     * The first tooltip reuses the name label. The Tr tooltip carries the force unit as it is when
     * the model is built.
     */
    private final String[] tooltips = {
            Resource.getLabel("nom"),
            Resource.getLabel("type_tip"),
            Resource.getLabel("tr_pas_unite_tip", "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()),
            Resource.getLabel("itr_tip"),
            Resource.getLabel("iptr_tip"),
            Resource.getLabel("description_tip")};

    /**
     * @param situation the situation of the results
     * @param reinforcementStresses the stresses of the reinforcements on the failure surface
     */
    public ReinforcementResultTableModel(final Situation situation, final Sequence<ReinforcementStress<?>> reinforcementStresses) {
        this.situation = situation;
        this.reinforcementStresses = reinforcementStresses;
    }

    @Override
    public int getRowCount() {
        return reinforcementStresses.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        return getCellClass(columnIndex);
    }

    /**
     * The class of the cells of a column.
     */
    static Class<?> getCellClass(final int columnIndex) {
        // Shared with ReinforcementStressTableModel, which shifts its columns by one. This method
        // and getCell must stay in step with the headers of both tables.
        if (columnIndex == 2) {
            return Double.class;
        }
        // ITr and IPTr are codes, shown as Integer.
        return columnIndex == 3 || columnIndex == 4 ? Integer.class : String.class;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        return getCell(reinforcementStresses.get(rowIndex), columnIndex);
    }

    /**
     * The cells of a reinforcement stress, by column.
     */
    static Object getCell(final ReinforcementStress<?> stress, final int columnIndex) {
        // Shared with ReinforcementStressTableModel, which passes its column index minus one.
        switch (columnIndex) {
            case 0:
                return stress.getReinforcement().getName();
            case 1:
                return stress.getReinforcement().getClassName();
            case 2:
                return stress.getTr();
            case 3:
                return stress.getITensileProperty().getCode();
            case 4:
                return stress.getIPTensileProperty().getCode();
            case 5:
                // The sentence depends on the Tr property, the reinforcement and the IPTr property
                // together.
                return stress.getITensileProperty().getExplicitSentence(stress.getReinforcement(), stress.getIPTensileProperty());
            default:
                return null;
        }
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(final String columnName) {
        if (columnName.equals(columnNames[2])) {
            // The Tr formatter follows the project's unit system when the formatter is asked for.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject());
        }
        return null;
    }

    @Override
    public String getStringForRow(final int rowIndex) {
        return "";
    }
}
