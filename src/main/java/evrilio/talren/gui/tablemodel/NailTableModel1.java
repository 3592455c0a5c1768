/*
 * Presents each CompiledNail in a shared sequence as one row of an eleven-column grid: a 1-based
 * row number, then name, position, spacing, inclination, spread geometry, tr, length and rsc.
 * getValueAt reads every cell straight from the sequence and puts the text "-" where a value does
 * not apply. isCellEditable then uses that "-" text, together with a RealNail type check, to
 * decide what may change. setValueAt turns each accepted change into an undoable edit registered
 * with the main frame's undo manager and finishes by asking the main frame to refresh. All these
 * methods rely on the same column positions, so inserting a column means renumbering each of them
 * together.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class NailTableModel1 extends PassiveDirectTableModel{

    /**
     * Held by reference, so the row count and cell values follow any later change to the sequence.
     */
    private final Sequence<CompiledNail> compiledNails;
    /**
     * Header labels indexed by column position; getFormatterFor compares incoming names against
     * these entries, so their order must match getValueAt and setValueAt.
     */
    private final String[] columnNames = new String[]{
        "",
        Resource.getLabel("nom"),
        Resource.getLabel("x"),
        Resource.getLabel("y"),
        Resource.getLabel("espace_horizontale_clou"),
        Resource.getLabel("inclinaison_horizontal"),
        Resource.getLabel("largeur_base_diffusion"),
        Resource.getLabel("angle_diffusion"),
        Resource.getLabel("tr_pas_unite"),
        Resource.getLabel("longueur"),
        Resource.getLabel("rsc"),
    };
    
        /**
         * Built once when the model is created, so the unit strings reflect the project's unit
         * system at that moment; a null project from ProjectUtils would make construction throw.
         * Each entry lines up with the header of the same index, and the row-number column has
         * none.
         */
        private final String[] tooltips = new String[]{
            null,
            Resource.getLabel("nom"),
            Resource.getLabel("x_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("y_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("espace_horizontale_clou_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("inclinaison_horizontal_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
            Resource.getLabel("largeur_base_diffusion_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("angle_diffusion_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
            Resource.getLabel("tr_pas_unite_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
            Resource.getLabel("longueur_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
            Resource.getLabel("rsc_tip", new String[]{"%s", ProjectUtils.getProject().getUnitSystem().getForcePerLinearLengthUnitString()}),
        };

    
    public NailTableModel1(Sequence<CompiledNail> compiledNails) {
        this.compiledNails = compiledNails;
    }
    
        @Override
    public String[] getTooltips() {
        return tooltips;
    }
        
    @Override
    public Formatter getFormatterFor(String columnName) {
        // The column is matched by its header text, not its index: tr and rsc use the project's
        // unit-dependent formatter, the row number the integer formatter, the two angle columns
        // the angle formatter, and every other column, name included, falls through to the meter
        // formatter.
        if(columnName.equals(columnNames[8]) || columnName.equals(columnNames[10])){
            return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
        }else if(columnName.equals(columnNames[0])){
            return GUIFactory.INTEGER_FORMATTER;
        }else if(columnName.equals(columnNames[5]) || columnName.equals(columnNames[7])){
            return PropertyPanel.ANGLE_FORMATTER;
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
         // One row per nail; an empty sequence gives an empty table.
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
        // Only the name column reports String; all other columns report Double.
        return columnIndex==1 ? String.class : Double.class;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if(columnIndex == 0){
            // Row numbers are 1-based for display, so row index 0 shows 1.
            return rowIndex+1;
        }else if(columnIndex == 1){
            return compiledNails.get(rowIndex).getName();
        }else if(columnIndex == 2){
            return compiledNails.get(rowIndex).getPointX();
        }else if(columnIndex == 3){
            return compiledNails.get(rowIndex).getPointY();
        }else if(columnIndex == 4){
            return compiledNails.get(rowIndex).getHorizontalSpacing();
        }else if(columnIndex == 5){
            return compiledNails.get(rowIndex).getAngle();
        }else if(columnIndex == 6){
            return compiledNails.get(rowIndex).getSpreadBaseWidth();
        }else if(columnIndex == 7){
            return compiledNails.get(rowIndex).getSpreadAngle();
        }else if(columnIndex == 8){
            // Tr is shown only when it is precalculated; otherwise the cell holds "-", which
            // isCellEditable treats as read-only.
            return compiledNails.get(rowIndex).isTrPrecalculated() ? compiledNails.get(rowIndex).getTr() : "-";
        }else if(columnIndex == 9){
            return compiledNails.get(rowIndex).getLength();
        }else if(columnIndex == 10){
            // The rsc condition runs the other way round: "-" appears when rsc is calculated with
            // qs, and the stored value otherwise.
            return compiledNails.get(rowIndex).isRscCalculatedWithQs() ? "-" : compiledNails.get(rowIndex).getRsc();
        }else{
            // Indices past the last column yield 0.0.
            return 0.0;
        }
        
       }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
            // All three conditions must hold: the column is not the row number, the displayed
            // value is not "-", and the row's nail is a RealNail. For example, a RealNail whose tr
            // is not precalculated shows "-" in column 8 and stays read-only there, while its
            // other columns remain editable.
            return columnIndex > 0 
               && !String.valueOf(
                    getValueAt(rowIndex, columnIndex))
                    .equals("-")
               && compiledNails.get(rowIndex) instanceof RealNail;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        if(columnIndex == 1){
           // Every branch casts the row to RealNail, relying on isCellEditable to have filtered
           // out other nail types. Each edit gets the target nail, the new value, a getter, a
           // setter and a label for the undo history, and the result of doo() is what gets
           // registered.
           MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<>((RealNail)compiledNails.get(rowIndex),
                   (String)aValue, 
                   RealReinforcement::getName, 
                   RealReinforcement::setName,
                   Resource.getLabel("modification_nom_clous"))
                   .doo());
       }else if(columnIndex == 2){
           MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealReinforcement::getPointX, 
                   RealReinforcement::setPointX,
                   Resource.getLabel("modification_x_clou"))
                   .doo());
       }else if(columnIndex == 3){
           MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealReinforcement::getPointY, 
                   RealReinforcement::setPointY,
                   Resource.getLabel("modification_y_clou"))
                   .doo());
       }else if(columnIndex == 4){
           MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealReinforcement::getHorizontalSpacing, 
                   RealReinforcement::setHorizontalSpacing,
                   Resource.getLabel("modification_espace_horizontal_clou"))
                   .doo());
       }else if(columnIndex == 5){
           MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealReinforcement::getAngle, 
                   RealReinforcement::setAngle,
                   Resource.getLabel("modification_angle_clou"))
                   .doo());
       }else if(columnIndex == 6){
           MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealReinforcement::getSpreadBaseWidth, 
                   RealReinforcement::setSpreadBaseWidth,
                   Resource.getLabel("modification_largeur_base_diffusion_clou"))
                   .doo());
       }else if(columnIndex == 7){
           MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealReinforcement::getSpreadAngle, 
                   RealReinforcement::setSpreadAngle,
                   Resource.getLabel("modification_angle_diffusion_clou"))
                   .doo());
       }else if(columnIndex == 8){
           // Repeats the condition used in getValueAt, so a cell showing "-" is not written even
           // if this method is called directly.
           if(compiledNails.get(rowIndex).isTrPrecalculated()){
               MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealReinforcement::getTr, 
                   RealReinforcement::setTr,
                   Resource.getLabel("modification_tr_clou"))
                   .doo());
           }
       }else if(columnIndex == 9){
           // Length and rsc are reached through RealNail accessors, whereas the earlier columns
           // use the RealReinforcement ones.
           MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealNail::getLength, 
                   RealNail::setLength,
                   Resource.getLabel("modification_longueur_clou"))
                   .doo());
       }else if(columnIndex == 10){
           // Writes rsc only when it is not calculated with qs, the same rule that decides the "-"
           // in getValueAt.
           if(!compiledNails.get(rowIndex).isRscCalculatedWithQs()){
               MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealNail>((RealNail)compiledNails.get(rowIndex),
                   (Double)aValue, 
                   RealNail::getRsc, 
                   RealNail::setRsc,
                   Resource.getLabel("modification_rsc"))
                   .doo());
           }
       }
       
       // Runs after every call, including columns with no branch, so the rest of the interface is
       // refreshed once any edit is in place.
       MainFrame.getMainFrame().updateAll();
    }

    @Override
    public DirectTableModel.Sorter<?>[] getAvailableSorters() {
        // An empty array offers no sort options for this table.
        return new DirectTableModel.Sorter<?>[0];
    }
    
}
