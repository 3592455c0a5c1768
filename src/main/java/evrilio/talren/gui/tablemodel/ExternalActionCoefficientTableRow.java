package evrilio.talren.gui.tablemodel;

/**
 * One editable row of the external action coefficient table, holding a factor's upper and lower
 * values, only one of which is shown, depending on the character of the action.
 */
public interface ExternalActionCoefficientTableRow {
    
    String getCoefficientName();
    String getCharacter();
    
    /**
     * Only the visible factor is shown and editable. The hidden one keeps its value.
     */
    boolean isSupValueVisible();
    double getSupValue();
    void setSupValue(double value);
    
    boolean isInfValueVisible();
    double getInfValue();
    void setInfValue(double value);
    
    String getConcernedActionDescription();
    
}
