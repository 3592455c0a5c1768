/*
 * Lists, read-only, the project's nails whose head stress is handled for one situation. The
 * constructor keeps the compiled nails that the situation's stage has enabled, keyed by the group
 * signature when the nail has a group and by its own signature otherwise. It further keeps only
 * nails whose tensile stress is calculated in INTERNAL_AND_EXTERNAL mode. getValueAt maps each
 * cell to a nail and a field using ITEMS_PER_ROW and ITEMS_PER_COLUMN. It returns a row number,
 * the name, the head stress process type, or an axial stress that is shown only for manual entry.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;

public class NailHeadStressTableModel extends ReadOnlyDirectTableModel {
    private final Situation situation;
    private final Sequence<CompiledNail> compiledReinforcements;
    
    /**
     * With four columns, columnIndex/ITEMS_PER_COLUMN is 0 and the offset equals the column index,
     * so each row holds one nail.
     */
    public static final int ITEMS_PER_COLUMN = 5;
    public static final int ITEMS_PER_ROW = 1;
    
    private final String[] columnNames = {"", Resource.getLabel("nom_clou"), Resource.getLabel("type"), Resource.getLabel("axial")};
    private final String[] tooltips = {"", Resource.getLabel("nom_clou"), Resource.getLabel("type"), Resource.getLabel("axial")}; 
    
    public NailHeadStressTableModel(Situation situation) {
        this.situation = situation;
        // Every lookup in this model uses the filtered sequence built here.
        compiledReinforcements = ProjectUtils.getProject().getCompiledReinforcements(CompiledNail.class)
            .filter(r -> situation.getStage().isReinforcementEnabled(r.getGroup() == null ? r.getSignature() : r.getGroup().getSignature()))
            .filter(r -> r.getCalculationRule().isTensileCalculated())
            .filter(r -> r.getTensileCalculationMode() == CalculationMode.INTERNAL_AND_EXTERNAL);
    }
    
    @Override
    public String[] getTooltips() {
        return tooltips;
    }
    
    @Override
    public Formatter getFormatterFor(String columnName) {
        return null;
    }
    
    @Override
    public String getStringForRow(int rowIndex) {
        return "";
    }
    
    @Override
    public int getRowCount() {
        // This is a ceiling division of the nail count by ITEMS_PER_ROW. With one per row, 7 nails
        // give 7 rows; with three per row, they would give 2+1 = 3.
        return compiledReinforcements.size()/ITEMS_PER_ROW + (compiledReinforcements.size()%ITEMS_PER_ROW == 0 ? 0 : 1);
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
        return String.class;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        int mod = columnIndex%ITEMS_PER_COLUMN;
        // For row 2, column 3, the index is 2*1 + 0 = 2 and the offset is 3, which gives the third
        // nail's axial cell.
        int index = rowIndex*ITEMS_PER_ROW + columnIndex/ITEMS_PER_COLUMN;
        // Cells past the last nail are blank.
        if (index >= compiledReinforcements.size())
            return "";
        if (mod == 0)
            return compiledReinforcements.indexOf2(compiledReinforcements.get(index))+1;
        if (mod == 1)
            return compiledReinforcements.get(index).getName();
        if (mod == 2)
            return situation.getHeadStressProcessTypeForNail(compiledReinforcements.get(index).getGroup() == null ? compiledReinforcements.get(index).getSignature() : compiledReinforcements.get(index).getGroup().getSignature()).toString();
        // The axial value is shown with two decimals only for MANUAL_ENTRY. Any other process type
        // shows an en dash.
        if (mod == 3)
            if (situation.getHeadStressProcessTypeForNail(compiledReinforcements.get(index).getGroup() == null ? compiledReinforcements.get(index).getSignature() : compiledReinforcements.get(index).getGroup().getSignature()) == NailHeadStressProcessType.MANUAL_ENTRY)
                return GUIFactory.DECIMAL_FORMATTER_00.format(situation.getAxialHeadStressForNail(compiledReinforcements.get(index).getGroup() == null ? compiledReinforcements.get(index).getSignature() : compiledReinforcements.get(index).getGroup().getSignature()));
            else
                return "–";
        // Any other field offset yields an empty string.
        return "";
    }
    
    
}
