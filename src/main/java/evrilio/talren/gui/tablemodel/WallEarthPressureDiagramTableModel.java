/*
 * Shows, as a read-only table, the pressure diagram for the wall action the user has selected, and
 * for cellular walls the selected block result, with two rows per leg of the diagram. The two
 * suppliers are read in the constructor, on each getRowCount and on each cell read past column 0.
 * getDiagram compares their results with the last ones by reference and calls getDiagramImpl only
 * when one of them changed, so the table follows the selection without being rebuilt.
 * getDiagramImpl chooses where the diagram comes from using the situation's calculation type, the
 * wall type and the action. Column headers include unit strings from the current project, and
 * getFormatterFor picks a number format by matching those header strings.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.BaseWaterPressureDiagram;
import evrilio.talren.business.DownstreamWaterPressureDiagram;
import evrilio.talren.business.EmptyWallEarthPressureDiagram;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.Situation;
import evrilio.talren.business.UpstreamWaterPressureDiagram;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class WallEarthPressureDiagramTableModel extends ReadOnlyDirectTableModel {

    /**
     * Gives the calculation type, the selected wall and the stored earth pressure diagrams, and is
     * the input for each new water pressure diagram; its stage's project also supplies the
     * pressure formatter.
     */
    private final Situation situation;
    /**
     * Null when the two-argument constructor is used, and getDiagram then treats the block result
     * as null each time. The cellular branch of getDiagramImpl reads from the block result, so
     * that branch needs this supplier.
     */
    private final Supplier<BlockResult> selectedBlockResultSupplier;
    private final Supplier<ReadOnlyWallAction> selectedActionSupplier;
    /**
     * The last block result, action and diagram seen; the three form a cache that getDiagram
     * replaces together inside its synchronized body.
     */
    private BlockResult currentBlockResult;
    private ReadOnlyWallAction currentAction;
    private ReadOnlyWallEarthPressureDiagram currentDiagram;

    /**
     * For tables with no block-result selection; passes a null block supplier to the main
     * constructor.
     */
    public WallEarthPressureDiagramTableModel(Situation situation,
            Supplier<ReadOnlyWallAction> selectedActionSupplier) {
        this(situation, null, selectedActionSupplier);
    }

    public WallEarthPressureDiagramTableModel(Situation situation,
            Supplier<BlockResult> selectedBlockResultSupplier,
            Supplier<ReadOnlyWallAction> selectedActionSupplier) {
        this.situation = situation;
        this.selectedBlockResultSupplier = selectedBlockResultSupplier;
        this.selectedActionSupplier = selectedActionSupplier;
        currentBlockResult = (selectedBlockResultSupplier == null ? null
                : selectedBlockResultSupplier.get());
        currentAction = selectedActionSupplier.get();
        // Builds the first diagram at once, so currentDiagram already matches the two snapshots
        // before the first table call.
        currentDiagram = getDiagramImpl(currentBlockResult, currentAction);
    }

    /**
     * Returns the cached diagram unless a supplier now returns a different object. It is
     * synchronized so the three cached fields are checked and replaced in one step.
     */
    private synchronized ReadOnlyWallEarthPressureDiagram getDiagram() {
        BlockResult newBlockResult = (selectedBlockResultSupplier == null ? null
                : selectedBlockResultSupplier.get());
        ReadOnlyWallAction newAction = selectedActionSupplier.get();
        // The comparison is by reference. An action or result that is equal in content but is a
        // separate object still forces a rebuild, and an object changed in place does not.
        if (newBlockResult != currentBlockResult || newAction != currentAction) {
            currentBlockResult = newBlockResult;
            currentAction = newAction;
            currentDiagram = getDiagramImpl(currentBlockResult, currentAction);
        }
        return currentDiagram;
    }

    /**
     * With no action, the table gets an empty diagram. For a local external calculation or a
     * non-cellular wall, the fixed wall-level actions map to the situation's active or passive
     * diagram (called with a null action) or to a new water pressure diagram. Any other action
     * goes by its computed position relative to the wall. Otherwise the block result supplies the
     * diagram. An action that matches no case yields null, which the table shows as zero rows.
     */
    private ReadOnlyWallEarthPressureDiagram getDiagramImpl(
            BlockResult selectedBlockResult,
            ReadOnlyWallAction selectedAction) {
        if (selectedAction == null) {
            return new EmptyWallEarthPressureDiagram(situation);
        } else if (situation.getWallStabilityCalculationType() ==
                WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION ||
                !situation.getSelectedWall().getWallType().isCellular()) {
            // Identity checks against the shared constants in WallActionUtils; because they come
            // first, these constants never reach WallRelativeLocationCalculator.
            if (selectedAction == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION) {
                return situation.getWallActiveEarthPressureDiagramForAction(null);
            } else if (selectedAction == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION) {
                return situation.getWallPassiveEarthPressureDiagramForAction(null);
            } else if (selectedAction == WallActionUtils.UPSTREAM_WATER_PRESSURE_ACTION) {
                return new UpstreamWaterPressureDiagram(situation);
            } else if (selectedAction == WallActionUtils.DOWNSTREAM_WATER_PRESSURE_ACTION) {
                return new DownstreamWaterPressureDiagram(situation);
            } else if (selectedAction == WallActionUtils.BASE_WATER_PRESSURE_ACTION) {
                return new BaseWaterPressureDiagram(situation);
            } else {
                WallRelativeLocation location = new WallRelativeLocationCalculator(
                        selectedAction).compute();
                // An upstream action reads the active diagram for that action, and a downstream
                // action reads the passive one.
                if (location.isUpstream()) {
                    return situation.getWallActiveEarthPressureDiagramForAction(selectedAction);
                } else if (location.isDownstream()) {
                    return situation.getWallPassiveEarthPressureDiagramForAction(selectedAction);
                } else {
                    return null;
                }
            }
        } else {
            // Cellular wall under another calculation type. The fixed block-level upstream action
            // asks the block for its diagram with null, and any other action has a block diagram
            // only when it lies upstream.
            if (selectedAction == WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION) {
                return selectedBlockResult.getBlockEarthPressureDiagram(null);
            } else {
                WallRelativeLocation location = new WallRelativeLocationCalculator(
                        selectedAction).compute();
                if (location.isUpstream()) {
                    return selectedBlockResult.getBlockEarthPressureDiagram(selectedAction);
                } else {
                    return null;
                }
            }
        }
    }

    @Override
    public int getRowCount() {
        ReadOnlyWallEarthPressureDiagram diagram = getDiagram();
        // Two rows per leg: a diagram with 3 legs gives 6 rows, and a null diagram gives none.
        return (diagram == null ? 0 : diagram.getLegCount() * 2);
    }

    @Override
    public int getColumnCount() {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(int col) {
        return HEADERS[col];
    }

    /**
     * Built with each model from the current project, so unit strings follow a unit-system
     * change. getFormatterFor matches column names against these exact strings.
     */
    private final String[] HEADERS = { Resource.getLabel("numero_troncon"),
            Resource.getLabel("x_troncon",
                    new String[] { "%u", ProjectUtils.getProject().getUnitSystem()
                            .getLengthUnitString() }),
            Resource.getLabel("y_troncon",
                    new String[] { "%u", ProjectUtils.getProject().getUnitSystem()
                            .getLengthUnitString() }),
            Resource.getLabel("pression_troncon",
                    new String[] { "%u", ProjectUtils.getProject().getUnitSystem()
                            .getPressureUnitString() }),
            Resource.getLabel("angle_horizontale2",
                    new String[] { "%u", ProjectUtils.getProject().getUnitSystem()
                            .getAngleUnitString() }) };

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Each leg spans two rows: its top point, then its bottom point
        int sectorIndex = rowIndex / 2;
        // Example: row 5 gives sector 2 with bottom true, so column 0 shows leg 3 and the value
        // columns read that leg's bottom point.
        boolean bottom = (rowIndex % 2) == 1;
        if (columnIndex == 0) {
            // The leg number comes from the row alone, so this column never fetches the diagram.
            return sectorIndex + 1;
        } else {
            // Fetched for each cell, so a change of selection shows on the next cell read. The
            // null checks below cover the null that getDiagramImpl can return.
            ReadOnlyWallEarthPressureDiagram diagram = getDiagram();
            if (columnIndex == 1) {
                if (bottom) {
                    return (diagram == null ? null : diagram.getBottomPoint(sectorIndex).getX());
                } else {
                    return (diagram == null ? null : diagram.getTopPoint(sectorIndex).getX());
                }
            } else if (columnIndex == 2) {
                if (bottom) {
                    return (diagram == null ? null : diagram.getBottomPoint(sectorIndex).getY());
                } else {
                    return (diagram == null ? null : diagram.getTopPoint(sectorIndex).getY());
                }
            } else if (columnIndex == 3) {
                if (bottom) {
                    return (diagram == null ? null : diagram.getBottomQ(sectorIndex));
                } else {
                    return (diagram == null ? null : diagram.getTopQ(sectorIndex));
                }
            } else if (columnIndex == 4) {
                // Inclination belongs to the whole leg, so the leg's top and bottom rows show the
                // same value.
                return (diagram == null ? null : diagram.getInclination(sectorIndex));
            } else {
                // Any column index past the five headers gives 0.0.
                return 0.0d;
            }
        }
    }

    /**
     * Static and built once, unlike the per-instance HEADERS, since tooltips hold no unit string.
     */
    private static final String[] TOOLTIPS = { Resource.getLabel("numero_troncon_tip"),
            Resource.getLabel("x_troncon_tip"),
            Resource.getLabel("y_troncon_tip"),
            Resource.getLabel("pression_troncon_tip"),
            Resource.getLabel("angle_horizontale2_tip") };

    @Override
    public String[] getTooltips() {
        return TOOLTIPS;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Matches getValueAt: the leg number is boxed as an Integer, and every other column is
        // declared Double.
        return (columnIndex == 0 ? Integer.class : Double.class);
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // Matching is by header text, so a column name must come from getColumnName of this same
        // instance; any other name gets null.
        if (columnName.equals(HEADERS[1]) || columnName.equals(HEADERS[2])) {
            return PropertyPanel.METER_FORMATTER;
        } else if (columnName.equals(HEADERS[3])) {
            // The pressure format depends on the unit system of the situation's project, which is
            // looked up on each call.
            return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage()
                    .getProject());
        } else if (columnName.equals(HEADERS[4])) {
            return PropertyPanel.ANGLE_FORMATTER;
        } else {
            return null;
        }
    }

    @Override
    public String getStringForRow(int rowIndex) {
        // No summary text is given for any row.
        return "";
    }

}
