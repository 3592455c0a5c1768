package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Table of the unweighted actions on the wall of a local external stability calculation: the
 * eight actions of the wall itself (weight of the wall, of the earths upstream and downstream,
 * water pressures upstream, downstream and under the base, earth pressure and earth resistance),
 * then one row per load torsor, in the order of the results. Rows are built once, from the
 * results present when the model is made.
 */
public class AllActions2TableModel extends ReadOnlyDirectTableModel {

    /**
     * Per model, so the unit strings are read from the project when the model is made.
     */
    private final String[] HEADERS = {Resource.getLabel("type"), Resource.getLabel("action"),
            Resource.getLabel("nature"), Resource.getLabel("caract"),
            Resource.getLabel("resultante_hk", "%u", ProjectUtils.getProject().getUnitSystem().getForcePerLengthUnitString()),
            Resource.getLabel("resultante_vk", "%u", ProjectUtils.getProject().getUnitSystem().getForcePerLengthUnitString()),
            Resource.getLabel("resultante_mk", "%u", ProjectUtils.getProject().getUnitSystem().getMomentPerLengthUnitString()),
            Resource.getLabel("abscisse_application", "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
            Resource.getLabel("ordonnee_application", "%u", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()),
            Resource.getLabel("description") };

    /**
     * This array is static, unlike the headers, because the tips carry no unit. getTooltips hands
     * out this same array, not a copy.
     */
    private static final String[] TOOLTIPS = {Resource.getLabel("type_tip"), Resource.getLabel("action_tip"),
            Resource.getLabel("nature_tip"), Resource.getLabel("caract_tip"), Resource.getLabel("resultante_hk_tip"),
            Resource.getLabel("resultante_vk_tip"), Resource.getLabel("resultante_mk_tip"),
            Resource.getLabel("abscisse_application_tip"), Resource.getLabel("ordonnee_application_tip"),
            Resource.getLabel("description_tip") };

    private final Situation situation;
    private final List2<Line> lines = new SmartList<>();

    public AllActions2TableModel(final Situation situation) {
        this.situation = situation;
        // Rows are read from these results only here. Results computed later need a new model.
        final StabilityResultManager results = situation.getStabilityResultManager();

        // No result: no row. The application points are null until results are read.
        if (results.getWmApplicationPoint() != null) {
            // All eight wall actions are labelled permanent. Only their character label (fav_def,
            // fav or def) differs from row to row.
            final String permanent = Resource.getLabel("perm");
            // The wall rows pass only Vk and Hk, while the torsor rows also pass Mk.
            lines.add(new Line(Resource.getLabel("mur"), WallActionUtils.WALL_WEIGHT_ACTION,
                    new DefaultActionResultTableRow(results, Resource.getLabel("w_m"), permanent, Resource.getLabel("fav_def"),
                            results.getWmVk(), results.getWmHk(), x(results.getWmApplicationPoint()),
                            y(results.getWmApplicationPoint()), Resource.getLabel("wm_poids_mur"))));
            // Only the wall weight's point was tested. Any other point may still be null, in which
            // case x and y give NaN.
            lines.add(new Line(Resource.getLabel("sol2"), WallActionUtils.UPSTREAM_EARTH_WEIGHT_ACTION,
                    new DefaultActionResultTableRow(results, Resource.getLabel("w_s"), permanent, Resource.getLabel("fav_def"),
                            results.getWsVk(), results.getWsHk(), x(results.getWsApplicationPoint()),
                            y(results.getWsApplicationPoint()), Resource.getLabel("ws_poids_terres_amont"))));
            lines.add(new Line(Resource.getLabel("sol2"), WallActionUtils.DOWNSTREAM_EARTH_WEIGHT_ACTION,
                    new DefaultActionResultTableRow(results, Resource.getLabel("w_sa"), permanent, Resource.getLabel("fav_def"),
                            results.getWsaVk(), results.getWsaHk(), x(results.getWsaApplicationPoint()),
                            y(results.getWsaApplicationPoint()), Resource.getLabel("wsa_poids_terres_aval"))));
            lines.add(new Line(Resource.getLabel("eau"), WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION,
                    new DefaultActionResultTableRow(results, Resource.getLabel("p_w"), permanent, Resource.getLabel("def"),
                            results.getPwVk(), results.getPwHk(), x(results.getPwApplicationPoint()),
                            y(results.getPwApplicationPoint()), Resource.getLabel("pw_pression_eau_amont"))));
            lines.add(new Line(Resource.getLabel("eau"), WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION,
                    new DefaultActionResultTableRow(results, Resource.getLabel("p_wa"), permanent, Resource.getLabel("fav"),
                            results.getPwaVk(), results.getPwaHk(), x(results.getPwaApplicationPoint()),
                            y(results.getPwaApplicationPoint()), Resource.getLabel("pwa_pression_eau_aval"))));
            lines.add(new Line(Resource.getLabel("sol2"), WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION,
                    new DefaultActionResultTableRow(results, Resource.getLabel("p_a"), permanent, Resource.getLabel("def"),
                            results.getPaVk(), results.getPaHk(), x(results.getPaApplicationPoint()),
                            y(results.getPaApplicationPoint()), Resource.getLabel("pa_poussee_terres"))));
            lines.add(new Line(Resource.getLabel("sol2"), WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION,
                    new DefaultActionResultTableRow(results, Resource.getLabel("p_b"), permanent, Resource.getLabel("fav"),
                            results.getPbVk(), results.getPbHk(), x(results.getPbApplicationPoint()),
                            y(results.getPbApplicationPoint()), Resource.getLabel("pb_butee_terres"))));
            lines.add(new Line(Resource.getLabel("eau"), WallActionUtils.BASE_WATER_PRESSURE_ACTION,
                    new DefaultActionResultTableRow(results, Resource.getLabel("p_w_base"), permanent, Resource.getLabel("def"),
                            results.getPwbaseVk(), results.getPwbaseHk(), x(results.getPwbaseApplicationPoint()),
                            y(results.getPwbaseApplicationPoint()), Resource.getLabel("pwbase_pression_eau"))));
        }

        // One row per load torsor, with its moment.
        for (final WallLoadTorsor torsor : results.getWallLoadTorsors()) {
            final ReadOnlyWallAction action = torsor.getAction();
            // Any nature other than PERMANENT is labelled var.
            final boolean permanent = action.getActionNature() == ActionNature.PERMANENT;
            // Torsor rows always follow the eight wall rows, and are added even when there are no
            // wall rows, so a table may hold load rows only.
            lines.add(new Line(Resource.getLabel("charge"), action,
                    new DefaultActionResultTableRow(results,
                            Resource.getLabel(permanent ? "g_n" : "q_n", "%n", "" + action.getIdentifier()),
                            Resource.getLabel(permanent ? "perm" : "var"),
                            Resource.getLabel(action.getActionCharacter() == ActionCharacter.FAVORABLE ? "fav" : "def"),
                            torsor.getVk(), torsor.getHk(), torsor.getMk(), torsor.getX(), torsor.getY(),
                            action.getName())));
        }
    }

    private static double x(final ImmutablePoint point) {
        // A missing point becomes NaN, so the cell still holds a double.
        return point == null ? Double.NaN : point.getX();
    }

    private static double y(final ImmutablePoint point) {
        return point == null ? Double.NaN : point.getY();
    }

    /**
     * Returns the action of a row, null for row -1 (no selection).
     */
    public ReadOnlyWallAction getAction(final int row) {
        // Only -1 means no selection, and any other row must be below getRowCount(). Wall rows
        // return the WallActionUtils action of their kind, torsor rows the torsor's own action.
        return row == -1 ? null : lines.get(row).action;
    }

    @Override
    public int getRowCount() {
        return lines.size();
    }

    @Override
    public int getColumnCount() {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(final int columnIndex) {
        return HEADERS[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Column indices here, in getValueAt and in getFormatterFor must stay in step with the
        // order of HEADERS.
        return columnIndex >= 4 && columnIndex <= 8 ? Double.class : String.class;
    }

    /**
     * A value the action does not have (Vk and Hk of a moment, Mk of a force) shows as "-".
     */
    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final Line line = lines.get(rowIndex);
        final ActionResultTableRow row = line.row;
        switch (columnIndex) {
            case 0:
                return line.type;
            case 1:
                return row.getActionName();
            case 2:
                return row.getActionNature();
            case 3:
                return row.getActionCharacter();
            case 4:
                // Hk comes before Vk, as in HEADERS. That is the reverse of the order in which
                // rows receive these values when they are built.
                return row.isHkValueVisible() ? (Object) row.getHkValue() : "-";
            case 5:
                return row.isVkValueVisible() ? (Object) row.getVkValue() : "-";
            case 6:
                return row.isMkValueVisible() ? (Object) row.getMkValue() : "-";
            case 7:
                return row.getApplicationPointX();
            case 8:
                return row.getApplicationPointY();
            case 9:
                return row.getActionDescription();
            default:
                return null;
        }
    }

    @Override
    public String[] getTooltips() {
        return TOOLTIPS;
    }

    @Override
    public Formatter getFormatterFor(final String columnName) {
        // Columns are matched by header text, so two equal headers would get the same formatter.
        // The coordinates use PropertyPanel.METER_FORMATTER, and the resultants use a formatter
        // chosen from the project's unit system.
        if (columnName.equals(HEADERS[7]) || columnName.equals(HEADERS[8])) {
            return PropertyPanel.METER_FORMATTER;
        } else if (columnName.equals(HEADERS[4]) || columnName.equals(HEADERS[5]) || columnName.equals(HEADERS[6])) {
            return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject());
        }
        return null;
    }

    @Override
    public String getStringForRow(final int rowIndex) {
        return "";
    }

    /**
     * A row: the kind of the action, the action, and its values.
     */
    private static final class Line {
        /**
         * type is the label shown in the first column, and action is the one getAction returns for
         * this row.
         */
        private final String type;
        private final ReadOnlyWallAction action;
        private final ActionResultTableRow row;

        private Line(final String type, final ReadOnlyWallAction action, final ActionResultTableRow row) {
            this.type = type;
            this.action = action;
            this.row = row;
        }
    }
}
