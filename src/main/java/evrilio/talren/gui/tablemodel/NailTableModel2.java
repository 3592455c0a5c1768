/*
 * Shows a second, seven-column view of a CompiledNail sequence that covers the shear-related
 * properties: equivalent radius, calculation rule, imposed shear, plasticization moment and EI.
 * Whether the last three hold a number depends on the nail's calculation rule, and cells that do
 * not apply show "-". isCellEditable refuses the row-number column, any "-" cell and any nail that
 * is not a RealNail. setValueAt records each accepted change as an undoable edit and then
 * refreshes the main frame.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;

public class NailTableModel2 extends PassiveDirectTableModel{

    /**
     * Held by reference, so every read reflects later changes to the sequence.
     */
    private final Sequence<CompiledNail> compiledNails;
    private final String[] columnNames = new String[]{
        "",
        Resource.getLabel("nom"),
        Resource.getLabel("rayon_equivalent_pas_unite"),
        Resource.getLabel("regle_calcul"),
        Resource.getLabel("rcis"),
        Resource.getLabel("moment_plastification_pas_unite"),
        Resource.getLabel("ei_pas_unite"),
    };
    /**
     * Evaluated once per instance with the project's unit system at construction; entries line up
     * with columnNames by index, and the calculation-rule tooltip carries no unit.
     */
    private final String[] tooltips = new String[]{
        null,
        Resource.getLabel("nom"),
        Resource.getLabel("rayon_equivalent_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
        Resource.getLabel("regle_calcul_tip"),
        Resource.getLabel("rcis_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
        Resource.getLabel("moment_plastification_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getMomentUnitString()}),
        Resource.getLabel("ei_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getStiffnessUnitString()}),
    };
    
    public NailTableModel2(Sequence<CompiledNail> compiledNails) {
        this.compiledNails = compiledNails;
    }

    @Override
    public String[] getTooltips() {
        return tooltips;
    }
    
    @Override
    public Formatter getFormatterFor(String columnName) {
        // Matched by header text: rcis, moment and EI take the project's unit-dependent formatter,
        // the row number the integer formatter, the equivalent radius DECIMAL_FORMATTER_000, and
        // the remaining columns the meter formatter.
        if(columnName.equals(columnNames[4]) || columnName.equals(columnNames[5]) || columnName.equals(columnNames[6])){
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
        }else if(columnName.equals(columnNames[0])){
            return GUIFactory.INTEGER_FORMATTER;
        }else if(columnName.equals(columnNames[2])){
            return GUIFactory.DECIMAL_FORMATTER_000;
        }else{
            return PropertyPanel.METER_FORMATTER;
        }
    }
    
    /**
     * Returns an empty string for every row index.
     */
    public String getStringForRow(int rowIndex){ return "";}

    @Override
    public int getRowCount() {
         return compiledNails.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

      @Override
    public String getColumnName(int columnIndex) {
         return columnNames[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Name and calculation rule report String; every other column reports Double.
        return columnIndex==1 || columnIndex == 3 ? String.class : Double.class;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(columnIndex == 0){
            // 1-based, so row index 0 displays 1.
            return rowIndex+1;
        }else if(columnIndex == 1){
            return compiledNails.get(rowIndex).getName();
        }else if(columnIndex == 2){
            return compiledNails.get(rowIndex).getEquivalentRadius();
        }else if(columnIndex == 3){
            // The rule is displayed through toShortString, so the cell holds text rather than the
            // NailCalculationRule itself.
            return compiledNails.get(rowIndex).getCalculationRule().toShortString();
        }else if(columnIndex == 4){
            // A shear value shows only when the rule imposes shear and the shear is not variable;
            // if either condition fails the cell shows "-". For example, a rule that imposes shear
            // on a nail with variable shear still shows "-".
            return compiledNails.get(rowIndex).getCalculationRule().isShearImposed() ?
                    (compiledNails.get(rowIndex).isVariableShear() ? "-" : compiledNails.get(rowIndex).getImposedShear()) 
                    : "-";
        }else if(columnIndex == 5){
            // Moment and EI share one condition: both show numbers only when the rule calculates
            // shear.
            return compiledNails.get(rowIndex).getCalculationRule().isShearCalculated() ? compiledNails.get(rowIndex).getPlasticizationMoment() : "-";
        }else if(columnIndex == 6){
            return compiledNails.get(rowIndex).getCalculationRule().isShearCalculated() ? compiledNails.get(rowIndex).getEi() : "-";
        }else{
            // Out-of-range columns yield 0.0.
            return 0.0;
        }
        
       }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // A cell is editable only past the row-number column, when its displayed text is not "-",
        // and when the row is a RealNail. Changing a nail's rule can therefore lock or unlock
        // columns 4 to 6.
        return columnIndex > 0
               && !String.valueOf(
                    getValueAt(rowIndex, columnIndex))
                    .equals("-") 
                && compiledNails.get(rowIndex) instanceof RealNail;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      
        // Each branch casts the row to RealNail, relying on isCellEditable to have filtered out
        // other nail types.
        if(columnIndex == 2){
           MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealNail::getEquivalentRadius, 
                   RealNail::setEquivalentRadius,
                   Resource.getLabel("modification_rayon_equivalent"))
                   .doo());
       }else if(columnIndex == 3){
            // The incoming value is cast to NailCalculationRule, so the editor for this column
            // must supply the enum value rather than the short text that getValueAt shows.
            MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<RealNail, NailCalculationRule>((RealNail)compiledNails.get(rowIndex),
                   (NailCalculationRule)aValue, 
                   RealNail::getCalculationRule, 
                   RealNail::setCalculationRule,
                   Resource.getLabel("modification_regle_calcul_clou"))
                   .doo());
       }else if(columnIndex == 4){
            // Re-checks the same pair of conditions as getValueAt, so an imposed shear is not
            // written while the cell shows "-".
            if(compiledNails.get(rowIndex).getCalculationRule().isShearImposed() 
                    && !compiledNails.get(rowIndex).isVariableShear()){
                MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealNail::getImposedShear, 
                   RealNail::setImposedShear, 
                   Resource.getLabel("modification_rcis"))
                   .doo());
            }
       }else if(columnIndex == 5){
            // Moment and EI writes are guarded by the same rule check that decides whether they
            // are displayed.
            if(compiledNails.get(rowIndex).getCalculationRule().isShearCalculated()){
                MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealNail::getPlasticizationMoment, 
                   RealNail::setPlasticizationMoment,
                   Resource.getLabel("modification_moment_plastification"))
                   .doo());
            }
       }else if(columnIndex == 6){
            if(compiledNails.get(rowIndex).getCalculationRule().isShearCalculated()){
                MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealNail::getEi,
                   RealNail::setEi,
                   Resource.getLabel("modification_ei"))
                   .doo());
            }
       }
       
       // Refreshes the main frame after every call, whether or not an edit was added.
       MainFrame.getMainFrame().updateAll();
       
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        // No sort options are offered for this table.
        return new DirectTableModel.Sorter<?>[0];
    }
    
}
