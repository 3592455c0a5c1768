/*
 * Shows, as a read-only table, the actions on one block of a wall result, one row per action: the
 * cumulated torsor when present, the block weight, the soil above the block, the earth pressure on
 * it, each load torsor, and the soil reaction when present. The constructor reads the BlockResult
 * through the supplier and builds a list of row objects, each an IntFunction that turns a column
 * index into a cell value; getValueAt only forwards to them. There are two row kinds: FixedLine
 * reads numbers through bound getters and TorsorLine reads a WallLoadTorsor. The column layout is
 * chosen again on every call from the supplier's current result: identifier 0 gives the
 * eight-column "max" layout, and anything else, including no result, gives the ten-column one.
 * getAction maps a row back to its action by repeating the row order the constructor used.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.DoubleSupplier;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Nameable;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.WallLoadTorsor;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class AllActions4TableModel extends ReadOnlyDirectTableModel {

    /**
     * Gives access to the project, through its stage, for the unit-dependent formatter and for the
     * list of compiled loads that TorsorLine searches.
     */
    private final Situation situation;
    /**
     * Queried again on each layout decision, so the column count, names, tooltips and the
     * layout-dependent cells follow whatever result it returns at that moment. The row list itself
     * is fixed at construction.
     */
    private final Supplier<BlockResult> blockResultSupplier;
    /**
     * Holds one entry per table row, in display order. Its size is the row count, and getAction
     * relies on its last index for the soil reaction row.
     */
    private final Sequence<IntFunction<Object>> lines;

    /**
     * Built with each model from the current project, so the unit strings follow a change of unit
     * system.
     */
    private final String[] HEADERS = {Resource.getLabel("type"), Resource.getLabel("action"),
            Resource.getLabel("nature"), Resource.getLabel("caract"), Resource
            .getLabel("resultante_hk", new String[] {"%u", ProjectUtils.getProject().getUnitSystem()
                    .getForcePerLengthUnitString()}), Resource.getLabel("resultante_vk", new String[] {"%u",
            ProjectUtils.getProject().getUnitSystem().getForcePerLengthUnitString()}), Resource
                    .getLabel("resultante_mk", new String[] {"%u", ProjectUtils.getProject().getUnitSystem()
                            .getMomentPerLengthUnitString()}), Resource.getLabel(
                                    "abscisse_application", new String[] {"%u", ProjectUtils.getProject()
                                            .getUnitSystem().getLengthUnitString()}), Resource
                                                    .getLabel("ordonnee_application", new String[] {"%u",
            ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}), Resource.getLabel(
                    "description") };

    /**
     * Layout used for identifier 0. It has eight labels, with the max variants of the three
     * resultants and without the two application coordinates, so the description moves to column
     * 7.
     */
    private final String[] HEADERS_MAX = {Resource.getLabel("type"), Resource.getLabel(
            "action"), Resource.getLabel("nature"), Resource.getLabel("caract"), Resource
                    .getLabel("resultante_hk_max", new String[] {"%u", ProjectUtils.getProject().getUnitSystem()
                            .getForcePerLengthUnitString()}), Resource.getLabel("resultante_vk_max",
            new String[] {"%u", ProjectUtils.getProject().getUnitSystem().getForcePerLengthUnitString()}),
            Resource.getLabel("resultante_mk_max", new String[] {"%u", ProjectUtils.getProject().getUnitSystem()
                    .getMomentPerLengthUnitString()}), Resource.getLabel("description") };

    /**
     * Static, so built once when the class loads; these labels carry no unit string. They sit in
     * the same ten positions as HEADERS.
     */
    private static final String[] TOOLTIPS = {Resource.getLabel("type_tip"), Resource.getLabel(
            "action_tip"), Resource.getLabel("nature_tip"), Resource.getLabel("caract_tip"),
            Resource.getLabel("resultante_hk_tip"), Resource.getLabel("resultante_vk_tip"),
            Resource.getLabel("resultante_mk_tip"), Resource.getLabel("abscisse_application_tip"),
            Resource.getLabel("ordonnee_application_tip"), Resource.getLabel("description_tip") };

    /**
     * Has eight entries, matching HEADERS_MAX position by position.
     */
    private static final String[] TOOLTIPS_MAX = {Resource.getLabel("type_tip"), Resource.getLabel(
            "action_tip"), Resource.getLabel("nature_tip"), Resource.getLabel("caract_tip"),
            Resource.getLabel("resultante_hk_max_tip"), Resource.getLabel("resultante_vk_max_tip"),
            Resource.getLabel("resultante_mk_max_tip"), Resource.getLabel("description_tip") };

    /**
     * Each bound method reference such as blockResultSupplier.get()::getTcumHk fixes its receiver
     * when it is created. The fixed rows therefore keep reading the BlockResult returned during
     * construction, while their numbers are read anew on every cell request.
     */
    public AllActions4TableModel(final Situation situation,
            final Supplier<BlockResult> blockResultSupplier) {
        this.situation = situation;
        this.blockResultSupplier = blockResultSupplier;

        List2<IntFunction<Object>> list = new SmartList<IntFunction<Object>>();
        // A null result leaves the table without rows. Identifier 0 (the summary of the blocks)
        // gets the same rows, shown in the "max" layout.
        if (blockResultSupplier.get() != null) {
            // Torsor cumulated
            if (!Double.isNaN(blockResultSupplier.get().getTcumHk())) {
                // Uses the nine-argument FixedLine, so a moment is shown. A NaN from getTcumHk
                // counts as no cumulated torsor; the row is then left out, and every later row
                // moves up by one.
                list.add(new FixedLine(Resource.getLabel("mur"), Resource.getLabel("t_cum"),
                        Resource.getLabel("fav_def"), blockResultSupplier.get()::getTcumHk,
                        blockResultSupplier.get()::getTcumVk, blockResultSupplier.get()::getTcumMk,
                        blockResultSupplier.get()::getTcumX, blockResultSupplier.get()::getTcumY,
                        Resource.getLabel("torseur_cumule")));
            }
            // Wall weight block
            list.add(new FixedLine(Resource.getLabel("mur"), Resource.getLabel("w_bloc"), Resource
                    .getLabel("fav_def"), blockResultSupplier.get()::getWblockHk,
                    blockResultSupplier.get()::getWblockVk, blockResultSupplier.get()::getWblockX,
                    blockResultSupplier.get()::getWblockY, Resource.getLabel("poids_bloc")));
            // Soil above block
            list.add(new FixedLine(Resource.getLabel("sol2"), Resource.getLabel("ws_bloc"),
                    Resource.getLabel("fav"), blockResultSupplier.get()::getWsblockHk,
                    blockResultSupplier.get()::getWsblockVk, blockResultSupplier.get()::getWsblockX,
                    blockResultSupplier.get()::getWsblockY, Resource.getLabel(
                            "poids_sol_entre_bloc_plan_fictif")));
            // Pressure soil on wall block
            list.add(new FixedLine(Resource.getLabel("sol2"), Resource.getLabel("p_a_bloc"),
                    Resource.getLabel("def"), blockResultSupplier.get()::getPablockHk,
                    blockResultSupplier.get()::getPablockVk, blockResultSupplier.get()::getPablockX,
                    blockResultSupplier.get()::getPablockY, Resource.getLabel(
                            "poussee_terres_amont_bloc")));
            // Load torsors on the block
            for (int i = 0; i < blockResultSupplier.get().getBlockTorsorCount(); ++i) {
                // Adds one TorsorLine per block torsor, in the result's index order, placed after
                // the fixed rows and before the soil reaction.
                list.add(new TorsorLine(blockResultSupplier.get().getBlockTorsor(i)));
            }
            // Soil reaction if any
            if (blockResultSupplier.get().isRsoilPresent()) {
                // Added last, so getAction can recognise it as the final row.
                list.add(new FixedLine(Resource.getLabel("sol2"), Resource.getLabel("r_sol"),
                        Resource.getLabel("def"), blockResultSupplier.get()::getRsoilHk,
                        blockResultSupplier.get()::getRsoilVk, blockResultSupplier.get()::getRsoilMk,
                        blockResultSupplier.get()::getRsoilX, blockResultSupplier.get()::getRsoilY,
                        Resource.getLabel("reaction_sol_arriere_bloc")));
            }
        }
        // Empty when there is no result. getRowCount then returns 0.
        this.lines = list;
    }

    /**
     * Row -1, the value JTable.getSelectedRow gives when nothing is selected, returns null. Other
     * rows follow the constructor's order. Example: with a cumulated torsor, two block torsors and
     * a soil reaction, lines holds seven rows. Rows 0 to 3 are the fixed actions, rows 4 and 5 the
     * torsors' own actions, and row 6, equal to lines.size() - 1, is the soil reaction. Without
     * the cumulated torsor, every fixed index is one lower.
     */
    public ReadOnlyWallAction getAction(final int row) {
        if (row == -1) {
            return null;
        }
        // The current result is used without a null check, so for any row other than -1 the
        // supplier must return a result. Its NaN state must also match the one seen by the
        // constructor, or the indices no longer line up with the rows.
        final boolean withTcum = !Double.isNaN(blockResultSupplier.get().getTcumHk());
        if (withTcum && (row == 0)) {
            return WallActionUtils.BLOCK_CUMULATED_TORSOR_ACTION;
        } else {
            if ((withTcum && (row == 1)) || (!withTcum && (row == 0))) {
                return WallActionUtils.BLOCK_WEIGHT_ACTION;
            } else {
                if ((withTcum && (row == 2)) || (!withTcum && (row == 1))) {
                    return WallActionUtils.BLOCK_UPSTREAM_EARTH_WEIGHT_ACTION;
                } else {
                    if ((withTcum && (row == 3)) || (!withTcum && (row == 2))) {
                        return WallActionUtils.BLOCK_UPSTREAM_EARTH_PRESSURE_ACTION;
                    } else {
                        final boolean withRsoil = blockResultSupplier.get().isRsoilPresent();
                        if (withRsoil && (row == lines.size() - 1)) {
                            return WallActionUtils.BLOCK_SOIL_REACTION_ACTION;
                        } else {
                            // Any row that reaches this point lies between the fixed rows and the
                            // soil reaction, so it was built as a TorsorLine; the cast depends on
                            // that.
                            return ((TorsorLine) lines.get(row)).torsor.getAction();
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getRowCount() {
        // Zero when the supplier gave no result at construction.
        return lines.size();
    }

    @Override
    public int getColumnCount() {
        // A null result falls to the ten-column layout.
        if ((blockResultSupplier.get() != null) && (blockResultSupplier.get().getIdentifier() == 0)) {
            return HEADERS_MAX.length;
        } else {
            return HEADERS.length;
        }
    }

    @Override
    public String getColumnName(final int col) {
        if ((blockResultSupplier.get() != null) && (blockResultSupplier.get().getIdentifier() == 0)) {
            return HEADERS_MAX[col];
        } else {
            return HEADERS[col];
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        // Each row object handles its own columns. Both row kinds return null for an index above
        // 9.
        return lines.get(rowIndex).apply(columnIndex);
    }

    @Override
    public Formatter getFormatterFor(final String columnName) {
        // Columns are recognised by their header text in the ten-column layout. The application
        // abscissa and ordinate get the meter formatter, the three resultants get the project's
        // unit-system formatter, and any other name gets null.
        if (columnName.equals(HEADERS[7]) || columnName.equals(HEADERS[8])) {
            return PropertyPanel.METER_FORMATTER;
        } else if (columnName.equals(HEADERS[4]) || columnName.equals(HEADERS[5])
                || columnName.equals(HEADERS[6])) {
            return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage()
                    .getProject());
        }
        return null;
    }

    @Override
    public String getStringForRow(final int rowIndex) {
        // Gives the empty string for every row.
        return "";
    }

    @Override
    public String[] getTooltips() {
        // Chosen with the same identifier test as the headers, so tooltips and column names stay
        // aligned.
        if ((blockResultSupplier.get() != null) && (blockResultSupplier.get().getIdentifier() == 0)) {
            return TOOLTIPS_MAX;
        }
        return TOOLTIPS;
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        // Columns 4 to 8 hold text already formatted in the project's unit system, or the
        // description in the "max" layout, so they are declared as String.
        if ((columnIndex <= 3) || (columnIndex == 9)) {
            return String.class;
        } else if ((columnIndex == 4) || (columnIndex == 5) || (columnIndex == 6)
                || (columnIndex == 7) || (columnIndex == 8)) {
            return String.class;
        } else {
            return Double.class;
        }
    }

    /**
     * Row for one load torsor on the block. The labels come from torsor.getAction() and the
     * compiled loads of the project; the numbers come from the torsor's own getters.
     */
    private class TorsorLine implements IntFunction<Object> {

        private final WallLoadTorsor torsor;

        public TorsorLine(final WallLoadTorsor torsor) {
            super();
            this.torsor = torsor;
        }

        @Override
        public Object apply(final int columnIndex) {
            if (columnIndex == 0) {
                return Resource.getLabel("charge");
            } else if (columnIndex == 1) {
                // Looks for a compiled load outside any group whose signature equals the action's
                // load; findAny may return any one of several matches. When none is found, no
                // instanceof test succeeds and the group label is used.
                final CompiledLoad associatedLoad =
                        situation.getStage().getProject().getCompiledLoads().stream()
                                .filter(load -> load.getSignature().equals(torsor.getAction().getLoad()))
                                .filter(load -> load.getGroup() == null).findAny().orElse(null);
                // The label picked by the load kind has "%i" replaced by the action identifier.
                // For example, identifier 3 with a distributed load compiles q_i_bloc with 3 in
                // place of %i.
                return Resource
                        .getLabel2(associatedLoad instanceof CompiledDistributedLoad ? "q_i_bloc"
                                : (associatedLoad instanceof CompiledLinearLoad ? "f_i_bloc"
                                        : (associatedLoad instanceof CompiledMoment ? "m_i_bloc"
                                                : "groupe_i_bloc"))).withString("%i")
                        .replacedBy("" + torsor.getAction().getIdentifier()).compiled();
            } else if (columnIndex == 2) {
                // Any nature other than PERMANENT gets the "var" label.
                if (torsor.getAction().getActionNature() == ActionNature.PERMANENT) {
                    return Resource.getLabel("perm");
                } else {
                    return Resource.getLabel("var");
                }
            } else if (columnIndex == 3) {
                // Any character other than FAVORABLE gets the "def" label.
                if (torsor.getAction().getActionCharacter() == ActionCharacter.FAVORABLE) {
                    return Resource.getLabel("fav");
                } else {
                    return Resource.getLabel("def");
                }
            } else if (columnIndex == 4) {
                // The three resultants share the project's unit-dependent formatter, which is
                // fetched again for each cell.
                return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage()
                        .getProject()).format(torsor.getHk());
            } else if (columnIndex == 5) {
                return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage()
                        .getProject()).format(torsor.getVk());
            } else if (columnIndex == 6) {
                return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage()
                        .getProject()).format(torsor.getMk());
            } else if (columnIndex == 7) {
                // In the max layout, column 7 holds the description built from the load name;
                // otherwise it holds the abscissa.
                if ((blockResultSupplier.get() != null)
                        && (blockResultSupplier.get().getIdentifier() == 0)) {
                    // Looks first for an ungrouped load with the action's signature, then for the
                    // group of a grouped load whose own signature matches. As a last resort it
                    // uses a placeholder named "?", so nameable is never null when the label is
                    // built.
                    Nameable nameable =
                            situation.getStage().getProject().getCompiledLoads().stream()
                                    .filter(load -> load.getSignature().equals(torsor.getAction()
                                            .getLoad())).filter(load -> load.getGroup() == null)
                                    .findAny().orElse(null);
                    if (nameable == null) {
                        nameable =
                                situation
                                        .getStage()
                                        .getProject()
                                        .getCompiledLoads()
                                        .stream()
                                        .filter(load -> load.getGroup() != null)
                                        .map(CompiledLoad::getGroup)
                                        .filter(group -> group.getSignature().equals(torsor.getAction()
                                                .getLoad())).findAny().orElse(null);
                        if (nameable == null) {
                            nameable = new Nameable() {

                                @Override
                                public String getName() {
                                    return "?";
                                }

                                @Override
                                public String getClassName() {
                                    return "?";
                                }

                            };
                        }
                    }
                    // The key is picked by the kind of nameable; a group or the placeholder gets
                    // groupe_i_sur_bloc_n. Only "%n" is replaced, by the found name.
                    return Resource
                            .getLabel2(nameable instanceof CompiledDistributedLoad ? "surcharge_repartie_i_sur_bloc_n"
                                    : (nameable instanceof CompiledLinearLoad ? "force_lineique_i_sur_bloc_n"
                                            : (nameable instanceof CompiledMoment ? "moment_lineique_i_sur_bloc_n"
                                                    : "groupe_i_sur_bloc_n"))).withString("%n")
                            .replacedBy(nameable.getName()).compiled();
                } else {
                    // Outside the max layout, the abscissa is always shown in meters, whatever the
                    // project unit system.
                    return PropertyPanel.METER_FORMATTER.format(torsor.getX());
                }
            } else if (columnIndex == 8) {
                if ((blockResultSupplier.get() != null)
                        && (blockResultSupplier.get().getIdentifier() == 0)) {
                    // Column 8 is beyond the eight columns of the max layout, so it has no value
                    // there.
                    return null;
                } else {
                    return PropertyPanel.METER_FORMATTER.format(torsor.getY());
                }
            } else if (columnIndex == 9) {
                if ((blockResultSupplier.get() != null)
                        && (blockResultSupplier.get().getIdentifier() == 0)) {
                    return null;
                } else {
                    // In the ten-column layout the description sits in column 9 and uses the same
                    // lookup and label choice as column 7 in the max layout.
                    Nameable nameable =
                            situation.getStage().getProject().getCompiledLoads().stream()
                                    .filter(load -> load.getSignature().equals(torsor.getAction()
                                            .getLoad())).filter(load -> load.getGroup() == null)
                                    .findAny().orElse(null);
                    if (nameable == null) {
                        nameable =
                                situation
                                        .getStage()
                                        .getProject()
                                        .getCompiledLoads()
                                        .stream()
                                        .filter(load -> load.getGroup() != null)
                                        .map(CompiledLoad::getGroup)
                                        .filter(group -> group.getSignature().equals(torsor.getAction()
                                                .getLoad())).findAny().orElse(null);
                        if (nameable == null) {
                            nameable = new Nameable() {

                                @Override
                                public String getName() {
                                    return "?";
                                }

                                @Override
                                public String getClassName() {
                                    return "?";
                                }

                            };
                        }
                    }
                    return Resource
                            .getLabel2(nameable instanceof CompiledDistributedLoad ? "surcharge_repartie_i_sur_bloc_n"
                                    : (nameable instanceof CompiledLinearLoad ? "force_lineique_i_sur_bloc_n"
                                            : (nameable instanceof CompiledMoment ? "moment_lineique_i_sur_bloc_n"
                                                    : "groupe_i_sur_bloc_n"))).withString("%n")
                            .replacedBy(nameable.getName()).compiled();
                }
            } else {
                // Any index past 9 gives null.
                return null;
            }
        }
    }

    /**
     * Row with fixed text labels and numbers read through DoubleSupplier at each cell request; the
     * nature column always shows the "perm" label.
     */
    private class FixedLine implements IntFunction<Object> {

        private final String type;
        private final String action;
        private final String caract;
        private final DoubleSupplier hkSupplier;
        private final DoubleSupplier vkSupplier;
        private final DoubleSupplier mkSupplier;
        private final DoubleSupplier xSupplier;
        private final DoubleSupplier ySupplier;
        private final String description;

        /**
         * The eight-argument form is used for the block weight, the soil above the block and the
         * earth pressure. It stores no moment supplier, so column 6 shows "-".
         */
        private FixedLine(final String type, final String action, final String caract,
                final DoubleSupplier hkSupplier, final DoubleSupplier vkSupplier,
                final DoubleSupplier xSupplier, final DoubleSupplier ySupplier,
                final String description) {
            super();
            this.type = type;
            this.action = action;
            this.caract = caract;
            this.hkSupplier = hkSupplier;
            this.vkSupplier = vkSupplier;
            this.mkSupplier = null;
            this.xSupplier = xSupplier;
            this.ySupplier = ySupplier;
            this.description = description;
        }

        /**
         * The nine-argument form is used for the cumulated torsor and the soil reaction, which
         * both carry a moment.
         */
        private FixedLine(final String type, final String action, final String caract,
                final DoubleSupplier hkSupplier, final DoubleSupplier vkSupplier,
                final DoubleSupplier mkSupplier, final DoubleSupplier xSupplier,
                final DoubleSupplier ySupplier, final String description) {
            super();
            this.type = type;
            this.action = action;
            this.caract = caract;
            this.hkSupplier = hkSupplier;
            this.vkSupplier = vkSupplier;
            this.mkSupplier = mkSupplier;
            this.xSupplier = xSupplier;
            this.ySupplier = ySupplier;
            this.description = description;
        }

        @Override
        public Object apply(final int columnIndex) {
            // Columns 7 to 9 depend on the current result's layout. In the max layout, column 7
            // holds the description and columns 8 and 9 are null; otherwise they hold x, y and the
            // description.
            if (columnIndex == 0) {
                return type;
            } else if (columnIndex == 1) {
                return action;
            } else if (columnIndex == 2) {
                return Resource.getLabel("perm");
            } else if (columnIndex == 3) {
                return caract;
            } else if (columnIndex == 4) {
                return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage()
                        .getProject()).format(hkSupplier.getAsDouble());
            } else if (columnIndex == 5) {
                return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage()
                        .getProject()).format(vkSupplier.getAsDouble());
            } else if (columnIndex == 6) {
                // Null only when the row was built through the eight-argument constructor.
                if (mkSupplier == null) {
                    return "-";
                } else {
                    return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage()
                            .getProject()).format(mkSupplier.getAsDouble());
                }
            } else if (columnIndex == 7) {
                if ((blockResultSupplier.get() != null)
                        && (blockResultSupplier.get().getIdentifier() == 0)) {
                    return description;
                } else {
                    return PropertyPanel.METER_FORMATTER.format(xSupplier.getAsDouble());
                }
            } else if (columnIndex == 8) {
                if ((blockResultSupplier.get() != null)
                        && (blockResultSupplier.get().getIdentifier() == 0)) {
                    return null;
                } else {
                    return PropertyPanel.METER_FORMATTER.format(ySupplier.getAsDouble());
                }
            } else if (columnIndex == 9) {
                if ((blockResultSupplier.get() != null)
                        && (blockResultSupplier.get().getIdentifier() == 0)) {
                    return null;
                } else {
                    return description;
                }
            } else {
                return null;
            }
        }

    }

}
