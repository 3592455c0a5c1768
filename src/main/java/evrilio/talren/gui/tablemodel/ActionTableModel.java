/*
 * Lists the wall actions of the situation given by a supplier, keeping only those whose load or
 * load group is enabled in the stage, sorted by identifier. The constructor fills the row list
 * through update(), and every row index in the getters and setters points into that list. Type and
 * name are found by matching the action's load signature first against ungrouped compiled loads,
 * then against load groups. Cell edits are wrapped in undoable edit objects, registered with the
 * main frame's undo manager, and followed by a full frame refresh.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallRelativeLocationCalculator;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.BooleanEdit;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;

public class ActionTableModel extends PassiveDirectTableModel {
    private final Supplier<Situation> situationProvider;
    /**
     * When true, column 0 holds a localized "active"/"inactive" label instead of a Boolean, so it
     * renders as text rather than a check box.
     */
    private final boolean forPrint;

    /**
     * Row order for the table, filled by update() from getCurrentActions.
     */
    private final List2<WallAction> sortedActions;
    private static final String[] HEADERS;
    private static final String[] TOOLTIPS;

    static {
        // This order fixes the column indices used everywhere: 0 enabled, 1 identifier, 2 type, 3
        // name, 4 location, 5 nature, 6 character, 7 to 9 the three psi coefficients; column 0 has
        // an empty header.
        HEADERS = new String[] {"",
                Resource.getLabel("id_"),
                Resource.getLabel("type"),
                Resource.getLabel("nom"),
                Resource.getLabel("localisation"),
                Resource.getLabel("nature"),
                Resource.getLabel("caractere"),
                Resource.getLabel("psi_grec_0"),
                Resource.getLabel("psi_grec_1"),
                Resource.getLabel("psi_grec_2")};

        // One tooltip per header, in the same order, so both arrays have ten entries.
        TOOLTIPS = new String[] {Resource.getLabel("actif_tip"),
                Resource.getLabel("id_tip"),
                Resource.getLabel("type_tip"),
                Resource.getLabel("nom_tip"),
                Resource.getLabel("localisation_tip"),
                Resource.getLabel("nature_tip"),
                Resource.getLabel("caractere_tip"),
                Resource.getLabel("psi_0_tip"),
                Resource.getLabel("psi_1_tip"),
                Resource.getLabel("psi_2_tip")};
    }

    public ActionTableModel(Supplier<Situation> situationProvider) {
        this(situationProvider, false);
    }

    public ActionTableModel(Supplier<Situation> situationProvider, boolean forPrint) {
        this.situationProvider = situationProvider;
        this.forPrint = forPrint;
        // The list must exist before update() runs, since update() clears and refills it.
        sortedActions = new SmartList<>();
        // If the supplier returns null here, the table starts with zero rows.
        update();
    }

    @Override
    public String[] getTooltips() {
        return TOOLTIPS;
    }

    @Override
    public Formatter getFormatterFor(String columnName) {
        // Every column gets the same two-decimal formatter, whatever its name.
        return GUIFactory.DECIMAL_FORMATTER_00;
    }

    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        // No sorters are offered, so rows stay in the identifier order set by getCurrentActions.
        return new DirectTableModel.Sorter[0];
    }

    @Override
    public int getRowCount() {
        return sortedActions.size();
    }

    @Override
    public int getColumnCount() {
        return HEADERS.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return HEADERS[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 0) {
            return forPrint ? String.class : Boolean.class;
        }
        if (columnIndex == 1) {
            return Integer.class;
        }
        if (columnIndex == 2 || columnIndex == 3 || columnIndex == 4) {
            return String.class;
        }
        if (columnIndex == 5) {
            return ActionNature.class;
        }
        if (columnIndex == 6) {
            return ActionCharacter.class;
        }

        // Columns 7 to 9, and any index above them, are typed Double.
        return Double.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Psi columns are editable only for variable actions, the same condition under which
        // getValueAt shows a number instead of "-".
        if(columnIndex >= 7) {
            return sortedActions.get(rowIndex).getActionNature() == ActionNature.VARIABLE;
        }
        // Among columns 0 to 6 only enabled, nature and character can be edited; identifier, type,
        // name and location are derived.
        return columnIndex == 0 || columnIndex >= 5;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return forPrint ? Resource.getLabel(sortedActions.get(rowIndex).isEnabled() ? "actif" : "non_actif") : sortedActions.get(rowIndex).isEnabled();
        }
        if (columnIndex == 1) {
            return sortedActions.get(rowIndex).getIdentifier();
        }
        if (columnIndex == 2 || columnIndex == 3) {
            // Looks for an ungrouped load whose signature equals the action's load; if the action
            // refers to a group signature, this finds nothing and the group search below runs.
            CompiledLoad load = situationProvider.get().getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(sortedActions.get(rowIndex).getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
            if (load != null) {
                if (columnIndex == 2) {
                    return load.getClassName();
                }

                return load.getName();
            }

            // Each grouped load is mapped to its group, so a group shared by several loads can
            // appear several times; findAny returns any matching one.
            ReadOnlyLoadGroup group = situationProvider.get().getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(sortedActions.get(rowIndex).getLoad())).findAny().orElse(null);
            if (group != null) {
                if (columnIndex == 2) {
                    return group.getClassName();
                }

                return group.getName();
            }

            // Shown when the signature matches neither a plain load nor a group.
            return "?";
        }
        if (columnIndex == 4) {
            // The relative location is computed anew on every call, not cached.
            return new WallRelativeLocationCalculator(sortedActions.get(rowIndex)).compute().toString();
        }
        if (columnIndex == 5) {
            return sortedActions.get(rowIndex).getActionNature();
        }
        if (columnIndex == 6) {
            return sortedActions.get(rowIndex).getActionCharacter();
        }
        if (columnIndex == 7) {
            // Non-variable actions show "-" in place of the coefficient.
            return sortedActions.get(rowIndex).getActionNature() == ActionNature.VARIABLE ? sortedActions.get(rowIndex).getPsi0() : "-";
        }
        if (columnIndex == 8) {
            return sortedActions.get(rowIndex).getActionNature() == ActionNature.VARIABLE ? sortedActions.get(rowIndex).getPsi1() : "-";
        }
        if (columnIndex == 9) {
            return sortedActions.get(rowIndex).getActionNature() == ActionNature.VARIABLE ? sortedActions.get(rowIndex).getPsi2() : "-";
        }
        return null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // doo() applies the change and returns the edit, so the undo manager records an edit
            // that has already been applied and can revert it; updateAll then refreshes the whole
            // frame.
            MainFrame.getMainFrame().getUndoManager().addEdit(new BooleanEdit<>(sortedActions.get(rowIndex), (boolean) aValue, ReadOnlyWallAction::isEnabled, WallAction::setEnabled, Resource.getLabel("modification_activation_action")).doo());
            MainFrame.getMainFrame().updateAll();
        }
        else if (columnIndex == 5) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<>(sortedActions.get(rowIndex), (ActionNature) aValue, ReadOnlyWallAction::getActionNature, WallAction::setActionNature, Resource.getLabel("modification_nature_action")).doo());
            MainFrame.getMainFrame().updateAll();
        }
        else if (columnIndex == 6) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<>(sortedActions.get(rowIndex), (ActionCharacter) aValue, ReadOnlyWallAction::getActionCharacter, WallAction::setActionCharacter, Resource.getLabel("modification_caractere_action")).doo());
            MainFrame.getMainFrame().updateAll();
        }
        else if (columnIndex == 7) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(sortedActions.get(rowIndex), (Double) aValue, ReadOnlyWallAction::getPsi0, WallAction::setPsi0, Resource.getLabel("modification_psi0")).doo());
            MainFrame.getMainFrame().updateAll();
        }
        else if (columnIndex == 8) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(sortedActions.get(rowIndex), (Double) aValue, ReadOnlyWallAction::getPsi1, WallAction::setPsi1, Resource.getLabel("modification_psi1")).doo());
            MainFrame.getMainFrame().updateAll();
        }
        else if (columnIndex == 9) {
            MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(sortedActions.get(rowIndex), (Double) aValue, ReadOnlyWallAction::getPsi2, WallAction::setPsi2, Resource.getLabel("modification_psi2")).doo());
            MainFrame.getMainFrame().updateAll();
        }
        // Fired for the given cell whatever the column, including columns where no edit branch
        // ran.
        fireTableModelChanged(rowIndex, rowIndex, columnIndex);
    }

    /**
     * Clears before refilling so rows are not duplicated; a null situation leaves the table empty.
     */
    private void update() {
        sortedActions.clear();
        Situation situation = situationProvider.get();
        if (situation != null) {
            sortedActions.addAll(getCurrentActions(situation));
        }
    }

    /**
     * Returns the backing list itself, so callers see exactly the rows the table indexes.
     */
    public Sequence<WallAction> getActions() {
        return sortedActions;
    }

    /**
     * Static, so the same filtered and sorted list can be built without a model; the load and
     * group matching mirrors getValueAt, but the enabled flag is read from the stage using the
     * matched signature.
     */
    public static Sequence<WallAction> getCurrentActions(Situation situation) {
        List2<WallAction> list = new SmartList<>();
        // Keep only the actions whose load, or load group, is enabled in the stage
        situation.getWallActions().stream().filter(action -> {
            CompiledLoad load = situation.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).filter(aLoad -> aLoad.getGroup() == null).findAny().orElse(null);
            if (load != null) {
                return situation.getStage().isLoadEnabled(load.getSignature());
            }

            ReadOnlyLoadGroup group = situation.getStage().getProject().getCompiledLoads().stream().filter(aLoad -> aLoad.getGroup() != null).map(CompiledLoad::getGroup).filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);

            if (group != null) {
                return situation.getStage().isLoadEnabled(group.getSignature());
            }

            // An action whose load signature matches no load and no group is dropped; survivors
            // are sorted with IDENTIFIER_COMPARATOR before being collected.
            return false;
        }).sorted(WallActionUtils.IDENTIFIER_COMPARATOR).forEach(list::add);

        return list;
    }
}
