/*
 * Presents the given compiled nails as a four-column table. The columns are a 1-based row number,
 * the name, a localized yes/no variable-shear flag, and the nail material. The flag shows only
 * when the nail's rule imposes shear, and the material only when its rule calculates shear with
 * the wizard. Cells that do not apply read "-", and isCellEditable locks them along with the
 * number column and any row that is not a RealNail. setValueAt records accepted changes as
 * undoable edits and then refreshes the main frame.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailMaterial;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.undo.BooleanEdit;
import evrilio.talren.gui.undo.EnumEdit;

public class NailTableModel4 extends PassiveDirectTableModel {

    private final Sequence<CompiledNail> compiledNails;

    private final String[] columnNames = new String[]{"", Resource.getLabel("nom"),
            Resource.getLabel("cisaillement_variable_pas_unite"), Resource.getLabel("materiau_clou")};

    private final String[] tooltips = new String[]{"", Resource.getLabel("nom"),
            Resource.getLabel("cisaillement_variable_pas_unite_tip"), Resource.getLabel("materiau_clou_tip")};

    public NailTableModel4(Sequence<CompiledNail> compiledNails) {
        this.compiledNails = compiledNails;
    }

    public String[] getTooltips() {
        return tooltips;
    }

    /**
     * Every column, whatever its name, uses the meter formatter.
     */
    @Override
    public Formatter getFormatterFor(String columnName) {
        return PropertyPanel.METER_FORMATTER;
    }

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

    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        return new DirectTableModel.Sorter<?>[0];
    }

    /**
     * All columns are declared as text, although column 0 returns an Integer row number.
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return rowIndex + 1;
        }
        else if (columnIndex == 1) {
            return compiledNails.get(rowIndex).getName();
        }
        else if (columnIndex == 2) {
            if (compiledNails.get(rowIndex).getCalculationRule().isShearImposed()) {
                return compiledNails.get(rowIndex).isVariableShear() ? Resource.getLabel("oui") : Resource
                        .getLabel("non");
            }
            else {
                return "-";
            }
        }
        else if (columnIndex == 3) {
            // Shows the material's toString text. setValueAt, however, casts the incoming value to
            // NailMaterial, so the editor for this column must return a NailMaterial object and
            // not this text.
            if (compiledNails.get(rowIndex).getCalculationRule().isShearCalculatedWithWizard()) {
                return compiledNails.get(rowIndex).getMaterial().toString();
            }
            else {
                return "-";
            }
        }
        // Columns beyond 3 fall through to this default.
        return 0.0;
    }

    /**
     * A cell is editable only if it is past column 0, its value is not "-", and its row is a
     * RealNail, which keeps the RealNail casts in setValueAt valid.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return columnIndex > 0 && !(String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-"))
                && compiledNails.get(rowIndex) instanceof RealNail;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The variable-shear flag is rechecked against isShearImposed, and the yes/no label string
        // is handed to BooleanEdit.
        if (columnIndex == 2) {
            if (compiledNails.get(rowIndex).getCalculationRule().isShearImposed()) {
                MainFrame.getMainFrame().getUndoManager()
                        .addEdit(new BooleanEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                                (String)aValue, RealNail::isVariableShear, RealNail::setVariableShear,
                                Resource.getLabel("modification_cisaillement_variable_checkbox")).doo());
            }
        }
        else if (columnIndex == 3) {
            // No condition is checked here; this relies on isCellEditable having locked rows whose
            // rule does not use the wizard.
            MainFrame.getMainFrame().getUndoManager()
                    .addEdit(new EnumEdit<RealNail, NailMaterial>((RealNail)compiledNails.get(rowIndex),
                            (NailMaterial)aValue, RealNail::getMaterial, RealNail::setMaterial, Resource
                                    .getLabel("modification_materiau_clou")).doo());
        }
        // Refreshes all views after every call, including calls that recorded no edit.
        MainFrame.getMainFrame().updateAll();
    }
}
