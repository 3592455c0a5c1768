/*
 * Presents each compiled nail in the given sequence as one table row of ten columns: a 1-based row
 * number, the name, and calculation settings that show "-" when the nail's calculation rule or its
 * given-TR flag makes them not apply. getValueAt decides which cells show "-". isCellEditable
 * reuses getValueAt, so only non-"-" cells of RealNail rows past the number column can be edited.
 * setValueAt turns each accepted value into an undoable edit, applies it at once, registers it
 * with the main frame's undo manager, and then refreshes everything. The sequence is read on every
 * call, so the table follows it as it changes.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.QsOrigin;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.undo.BooleanEdit;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;

public class NailTableModel3 extends PassiveDirectTableModel {

    /**
     * Row i of the table is element i of this sequence, which the constructor keeps by reference.
     */
    private final Sequence<CompiledNail> compiledNails;

    /**
     * Column headers from resource labels, in the same positions as the indexes used by
     * getValueAt, setValueAt and getColumnClass. getFormatterFor finds a column by comparing
     * against these strings, so two equal labels would get the same formatter.
     */
    private final String[] columnNames = new String[]{"",
            Resource.getLabel("nom"),
            Resource.getLabel("angle_critique_pas_unite"),
            Resource.getLabel("calcul_traction_pas_unite"),
            Resource.getLabel("cisaillement"),
            Resource.getLabel("qs_clous_issus_de"),
            Resource.getLabel("theta_barre"),
            Resource.getLabel("sigma_a"),
            Resource.getLabel("valeur_tr_donnee_pas_unite"),
            Resource.getLabel("rsc_calculee_a_partir_qs_pas_unite")};

    /**
     * Built once when the model is created: entries 2, 6 and 7 pass the current project's angle,
     * length and pressure unit strings with the "%s" placeholder. A later unit-system change is
     * therefore not reflected in this model. Field initializers run before the constructor, so
     * ProjectUtils.getProject() must already return a project at that point.
     */
    private final String[] tooltips = new String[]{"",
            Resource.getLabel("nom"),
            Resource.getLabel("angle_critique_pas_unite_tip",
                    new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
            Resource.getLabel("calcul_traction_tip"),
            Resource.getLabel("cisaillement_tip"),
            Resource.getLabel("qs_clous_issus_de_tip"),
            Resource.getLabel("theta_barre_tip",
                    new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("sigma_e_tip",
                    new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getPressureUnitString()}),
            Resource.getLabel("valeur_tr_donnee_pas_unite_tip"),
            Resource.getLabel("rsc_calculee_a_partir_qs_pas_unite_tip")};

    public NailTableModel3(Sequence<CompiledNail> compiledNails) {
        this.compiledNails = compiledNails;
    }

    public String[] getTooltips() {
        return tooltips;
    }

    /**
     * Picks a formatter by header text rather than by index. The number column gets the integer
     * formatter, and columns 5, 6 and 7 each get their own formatter. Every other header,
     * including an unknown name, falls back to the meter formatter.
     */
    @Override
    public Formatter getFormatterFor(String columnName) {

        if (columnName.equals(columnNames[0])) {
            return GUIFactory.INTEGER_FORMATTER;
        }
        else if (columnName.equals(columnNames[5])) {
            return PropertyPanel.ANGLE_FORMATTER;
        }
        else if (columnName.equals(columnNames[6])) {
            return GUIFactory.DECIMAL_FORMATTER_000;
        }
        else if (columnName.equals(columnNames[7])) {
            return GUIFactory.SCIENTIFIC_FORMATTER_00E00;
        }
        else {
            return PropertyPanel.METER_FORMATTER;
        }

    }

    /**
     * Every row gives an empty string, so rows carry no per-row text.
     */
    public String getStringForRow(int rowIndex) {
        return "";
    }

    public int getRowCount() {
        return compiledNails.size();
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * An empty array means no sorters are offered, so rows stay in sequence order.
     */
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return new DirectTableModel.Sorter<?>[0];
    }

    /**
     * Declares text for columns 1, 3, 4, 5, 8 and 9 and Double for the rest. Even so, getValueAt
     * returns the string "-" in columns 2, 6 and 7 when the setting does not apply.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        if (columnIndex == 1 || columnIndex == 3 || columnIndex == 4 || columnIndex == 5 || columnIndex == 8
                || columnIndex == 9) {
            return String.class;
        }
        else {
            return Double.class;
        }
    }

    /**
     * Reads the nail again for each cell. For example, a nail whose rule is not TCAL_CCAL shows
     * "-" in column 2, and a nail with isTrPrecalculated true shows "-" in columns 6 and 7.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {

        if (columnIndex == 0) {
            // Row numbers are 1-based: row index 0 shows 1.
            return rowIndex + 1;
        }
        else if (columnIndex == 1) {
            return compiledNails.get(rowIndex).getName();
        }
        else if (columnIndex == 2) {
            if (compiledNails.get(rowIndex).getCalculationRule() == NailCalculationRule.TCAL_CCAL) {
                return compiledNails.get(rowIndex).getCriticalAngle();
            }
            else {
                return "-";
            }
        }
        else if (columnIndex == 3) {
            if (compiledNails.get(rowIndex).getCalculationRule().isTensileCalculated()) {
                return compiledNails.get(rowIndex).getTensileCalculationMode();
            }
            else {
                return "-";
            }
        }
        else if (columnIndex == 4) {
            if (compiledNails.get(rowIndex).getCalculationRule().isShearCalculated()) {
                return compiledNails.get(rowIndex).getShearCalculationMode();
            }
            else {
                return "-";
            }
        }
        else if (columnIndex == 5) {
            return compiledNails.get(rowIndex).getQsOrigin();
        }
        else if (columnIndex == 6) {
            if (!compiledNails.get(rowIndex).isTrPrecalculated()) {
                return compiledNails.get(rowIndex).getBarDiameter();
            }
            else {
                return "-";

            }
        }
        else if (columnIndex == 7) {
            if (!compiledNails.get(rowIndex).isTrPrecalculated()) {
                return compiledNails.get(rowIndex).getElasticalLimit();
            }
            else {
                return "-";
            }
        }
        else if (columnIndex == 8) {
            // The flag is shown as the localized yes/no label rather than as true/false.
            // setValueAt casts the incoming value for this column to String and hands it to
            // BooleanEdit.
            return compiledNails.get(rowIndex).isTrPrecalculated() ? Resource.getLabel("oui") : Resource
                    .getLabel("non");
        }
        else if (columnIndex == 9) {
            return compiledNails.get(rowIndex).isRscCalculatedWithQs() ? Resource.getLabel("oui") : Resource
                    .getLabel("non");
        }
        // Columns outside 0–9 fall through to this default.
        return 0.0;
    }

    /**
     * A cell is editable only if it is past the row-number column, its value is not "-", and its
     * row is a RealNail. The RealNail condition keeps the casts in setValueAt valid, so other
     * CompiledNail rows stay read-only. With a given TR, for instance, columns 6 and 7 read "-"
     * and are locked.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex > 0 && !(String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-"))
                && compiledNails.get(rowIndex) instanceof RealNail;
    }

    /**
     * Each branch builds an edit from the nail, the new value, a getter, a setter and a localized
     * description. doo() applies the edit, and its result goes to the undo manager so the change
     * can be undone from there.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Columns 2, 3, 4, 6 and 7 recheck the same condition as getValueAt, so a value arriving
        // for a cell that now reads "-" is dropped.
        if (columnIndex == 2) {
            if (compiledNails.get(rowIndex).getCalculationRule() == NailCalculationRule.TCAL_CCAL) {
                MainFrame.getMainFrame().getUndoManager()
                        .addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails
                                .get(rowIndex), (Double)aValue, RealNail::getCriticalAngle,
                                RealNail::setCriticalAngle,
                                Resource.getLabel("modification_angle_critique")).doo());
            }
        }
        else if (columnIndex == 3) {
            if (compiledNails.get(rowIndex).getCalculationRule().isTensileCalculated()) {
                MainFrame.getMainFrame().getUndoManager()
                        .addEdit(new EnumEdit<RealNail, CalculationMode>((RealNail)compiledNails.get(rowIndex),
                                (CalculationMode)aValue, RealNail::getTensileCalculationMode,
                                RealNail::setTensileCalculationMode,
                                Resource.getLabel("modification_calcul_traction")).doo());
            }
        }
        else if (columnIndex == 4) {
            if (compiledNails.get(rowIndex).getCalculationRule().isShearCalculated()) {
                MainFrame.getMainFrame().getUndoManager()
                        .addEdit(new EnumEdit<RealNail, CalculationMode>((RealNail)compiledNails.get(rowIndex),
                                (CalculationMode)aValue, RealNail::getShearCalculationMode,
                                RealNail::setShearCalculationMode,
                                Resource.getLabel("modification_calcul_cisaillement")).doo());
            }
        }
        else if (columnIndex == 5) {
            // Qs origin has no applicability condition, so any value accepted here becomes an
            // edit; aValue must be a QsOrigin.
            MainFrame.getMainFrame().getUndoManager()
                    .addEdit(new EnumEdit<RealNail, QsOrigin>((RealNail)compiledNails.get(rowIndex),
                            (QsOrigin)aValue, RealNail::getQsOrigin, RealNail::setQsOrigin,
                            Resource.getLabel("modification_qsclous_issue_de")).doo());
        }
        else if (columnIndex == 6) {
            if (!compiledNails.get(rowIndex).isTrPrecalculated()) {
                MainFrame.getMainFrame().getUndoManager()
                        .addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails
                                .get(rowIndex), (Double)aValue, RealNail::getBarDiameter,
                                RealNail::setBarDiameter,
                                Resource.getLabel("modification_diametre_barre")).doo());
            }
        }
        else if (columnIndex == 7) {
            if (!compiledNails.get(rowIndex).isTrPrecalculated()) {
                MainFrame.getMainFrame().getUndoManager()
                        .addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails
                                .get(rowIndex), (Double)aValue, RealNail::getElasticalLimit,
                                RealNail::setElasticalLimit,
                                Resource.getLabel("modification_limite_elastique")).doo());
            }
        }
        else if (columnIndex == 8) {
            // Toggling the given-TR flag switches columns 6 and 7 between their values and "-" on
            // the next read.
            MainFrame.getMainFrame().getUndoManager()
                    .addEdit(new BooleanEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                            (String)aValue, RealNail::isTrPrecalculated, RealNail::setTrPrecalculated,
                            Resource.getLabel("modification_valeur_tr_donnee_checkbox")).doo());
        }
        else if (columnIndex == 9) {
            MainFrame.getMainFrame().getUndoManager()
                    .addEdit(new BooleanEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                            (String)aValue, RealNail::isRscCalculatedWithQs, RealNail::setRscCalculatedWithQs,
                            Resource.getLabel("modification_rsc_calculee_a_partir_qs")).doo());
        }

        // This runs after every call, even when no branch matched or a condition dropped the
        // value, so all views redraw from the current nails.
        MainFrame.getMainFrame().updateAll();
    }
}
