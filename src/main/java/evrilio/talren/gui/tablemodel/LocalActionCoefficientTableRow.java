/*
 * One row of the coefficient table: name, character label, upper and lower values with setters,
 * and the action it applies to.
 */
package evrilio.talren.gui.tablemodel;

public interface LocalActionCoefficientTableRow {
    
    String getCoefficientName();
    String getCharacter();
    
    double getSupValue();
    void setSupValue(double value);
    
    double getInfValue();
    void setInfValue(double value);
    
    String getConcernedActionDescription();
    
}
