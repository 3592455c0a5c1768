package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Table of the tensile forces of all the reinforcements on all the failure surfaces of a
 * situation, for export: one row per reinforcement stress, surface after surface, with the number
 * of the surface and the columns of {@link ReinforcementResultTableModel}.
 * <p>
 * The stresses of the surfaces may still have to be read when the model is made, so the rows are
 * gathered when they are first asked for.
 */
public class ReinforcementStressTableModel extends ReadOnlyDirectTableModel {

    private final Situation situation;
    /**
     * The rows, as (surface, stress) pairs; null until first asked for.
     */
    private List2<Object[]> rows = null;

    private final String[] columnNames = {
            Resource.getLabel("surface"),
            Resource.getLabel("nom"),
            Resource.getLabel("type"),
            Resource.getLabel("tr_pas_unite"),
            Resource.getLabel("itr"),
            Resource.getLabel("iptr"),
            Resource.getLabel("description")};

    private final String[] tooltips = {
            Resource.getLabel("num_surf_tip"),
            Resource.getLabel("nom"),
            Resource.getLabel("type_tip"),
            Resource.getLabel("tr_pas_unite_tip", "%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()),
            Resource.getLabel("itr_tip"),
            Resource.getLabel("iptr_tip"),
            Resource.getLabel("description_tip")};

    public ReinforcementStressTableModel(final Situation situation) {
        this.situation = situation;
    }

    /**
     * Synchronized so that concurrent first calls build the list only once. Once built, it is
     * never rebuilt, so later changes to the surfaces do not show.
     */
    private synchronized List2<Object[]> getRows() {
        if (rows == null) {
            rows = new SmartList<>();
            // Surfaces come in the manager's order and stresses in each surface's order. A surface
            // with no stresses adds no row.
            for (final FailureSurface failureSurface : situation.getStabilityResultManager().getFailureSurfaces()) {
                for (final ReinforcementStress<?> stress : failureSurface.getReinforcementStresses()) {
                    // row[0] is the surface and row[1] the stress. getValueAt casts by this order.
                    rows.add(new Object[] {failureSurface, stress});
                }
            }
        }
        return rows;
    }

    @Override
    public int getRowCount() {
        return getRows().size();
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
        if (columnIndex == 0) {
            return Integer.class;
        }
        // Other columns map to ReinforcementResultTableModel's column minus one. For example,
        // column 3 (Tr) is its column 2, a Double.
        return ReinforcementResultTableModel.getCellClass(columnIndex - 1);
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final Object[] row = getRows().get(rowIndex);
        if (columnIndex == 0) {
            return ((FailureSurface) row[0]).getSurfaceNumber();
        }
        return ReinforcementResultTableModel.getCell((ReinforcementStress<?>) row[1], columnIndex - 1);
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(final String columnName) {
        // Column 3 here is Tr, because column 0 is the surface number.
        if (columnName.equals(columnNames[3])) {
            return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject());
        }
        return null;
    }

    @Override
    public String getStringForRow(final int rowIndex) {
        return "";
    }
}
