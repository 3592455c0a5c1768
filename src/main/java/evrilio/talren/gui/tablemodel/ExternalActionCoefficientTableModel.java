package evrilio.talren.gui.tablemodel;

import java.util.function.Predicate;
import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;

/**
 * Table of the partial factors of the external actions (the loads) on the wall in the current
 * situation: one row per action the filter keeps, in the order of their identifiers. Only the
 * factor the action's character uses can be edited: the upper one for an unfavourable action, the
 * lower one for a favourable one; the other shows as empty.
 */
public class ExternalActionCoefficientTableModel extends PassiveDirectTableModel {

    /**
     * Read on every call, so the table follows whatever situation is current at that moment.
     */
    private final Supplier<Situation> situationProvider;
    private final Predicate<? super WallAction> actionFilter;
    /**
     * Whether the actions are variable ones (gamma Q) rather than permanent ones (gamma G).
     */
    private final boolean variable;

    private final String[] headers;

    private final String[] tooltips;

    /**
     * @param situationProvider gives the situation whose actions are shown
     * @param actionFilter keeps the actions of the table
     * @param variable true for a table of variable actions (gamma Q), false for permanent ones (gamma G)
     */
    public ExternalActionCoefficientTableModel(final Supplier<Situation> situationProvider,
            final Predicate<? super WallAction> actionFilter, final boolean variable) {
        this.situationProvider = situationProvider;
        this.actionFilter = actionFilter;
        this.variable = variable;
        // The two factor headers follow variable: gamma Q labels for variable actions, gamma G
        // labels for permanent ones.
        this.headers = new String[] {
                Resource.getLabel("nom_coefficient"),
                Resource.getLabel("caractere"),
                Resource.getLabel(variable ? "gamma__q_sup" : "gamma__g_sup"),
                Resource.getLabel(variable ? "gamma__q_inf" : "gamma__g_inf"),
                Resource.getLabel("action_sur_laquelle_applique_coefficient")};
        // The last column, the action description, has no tooltip.
        this.tooltips = new String[] {
                Resource.getLabel("nom_coefficient_tip"),
                Resource.getLabel("caractere_tip"),
                Resource.getLabel(variable ? "gamma__q_sup_tip" : "gamma__g_sup_tip"),
                Resource.getLabel(variable ? "gamma__q_inf_tip" : "gamma__g_inf_tip"),
                null};
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }

    @Override
    public Formatter getFormatterFor(final String columnName) {
        return GUIFactory.DECIMAL_FORMATTER_00;
    }

    @Override
    public String getStringForRow(final int rowIndex) {
        // Rows have no search string and no sorters, so they stay in identifier order.
        return "";
    }

    @Override
    public Sorter<?>[] getAvailableSorters() {
        return new Sorter<?>[0];
    }

    @Override
    public int getRowCount() {
        final Situation situation = situationProvider.get();
        // With no situation the table is empty.
        if (situation == null) return 0;
        return getTableRows(situation).size();
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return headers[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Only the two factor columns hold numbers, as Double. The other columns hold text.
        return columnIndex == 2 || columnIndex == 3 ? Double.class : String.class;
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // Rows exist only while the provider gives a situation, so the situation is used without a
        // null check.
        final ExternalActionCoefficientTableRow row = getTableRows(situationProvider.get()).get(rowIndex);
        // && binds tighter than ||. Column 2 is editable when the upper factor is shown, and
        // column 3 when the lower one is.
        return columnIndex == 2 && row.isSupValueVisible() || columnIndex == 3 && row.isInfValueVisible();
    }

    /**
     * A factor the action's character does not use is null (an empty cell).
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // The rows are rebuilt here, so each cell read filters and sorts all the actions again.
        final ExternalActionCoefficientTableRow row = getTableRows(situationProvider.get()).get(rowIndex);
        if (columnIndex == 0) return row.getCoefficientName();
        if (columnIndex == 1) return row.getCharacter();
        if (columnIndex == 2) return row.isSupValueVisible() ? row.getSupValue() : null;
        if (columnIndex == 3) return row.isInfValueVisible() ? row.getInfValue() : null;
        if (columnIndex == 4) return row.getConcernedActionDescription();
        return "";
    }

    /**
     * Column 2 sets the upper factor, column 3 the lower one, whether or not the action's
     * character shows it (so that default values can be given to both).
     */
    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        final ExternalActionCoefficientTableRow row = getTableRows(situationProvider.get()).get(rowIndex);
        if (columnIndex == 2) {
            // The value is cast and unboxed, so it must be a non-null Double, as getColumnClass
            // declares.
            row.setSupValue((Double) aValue);
        } else if (columnIndex == 3) {
            row.setInfValue((Double) aValue);
        }
        // The value is already written to the action before the listeners hear of the change.
        fireTableModelChanged(new int[]{rowIndex, rowIndex, columnIndex});
    }

    /**
     * Builds new row wrappers on each call; they read and write through the actions.
     */
    private Sequence<ExternalActionCoefficientTableRow> getTableRows(final Situation situation) {
        final SmartList<ExternalActionCoefficientTableRow> rows = new SmartList<>();
        // Sorting by identifier makes the same index find the same action from one call to the
        // next while the set of actions is unchanged. The index-based lookups rely on this.
        situation.getWallActions().stream()
                .filter(actionFilter)
                .sorted(WallActionUtils.IDENTIFIER_COMPARATOR)
                .forEach(action -> rows.add(new DefaultExternalActionCoefficientTableRow(action,
                        Resource.getLabel(variable ? "gamma_q_n" : "gamma_g_n", "%n", "" + action.getIdentifier()),
                        action.getActionCharacter().toString(),
                        WallAction::getGammaSup,
                        WallAction::setGammaSup,
                        WallAction::getGammaInf,
                        WallAction::setGammaInf,
                        action.getName())));
        return rows;
    }
}
