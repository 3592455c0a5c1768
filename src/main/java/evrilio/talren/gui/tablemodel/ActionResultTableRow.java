package evrilio.talren.gui.tablemodel;

/**
 * One row of a table of actions: the action's name, nature and character, its resultants (each
 * of which may be hidden), the point where they apply, and its description.
 */
public interface ActionResultTableRow {
    
    String getActionName();
    String getActionNature();
    String getActionCharacter();
    
    /**
     * Each resultant has a visibility flag. A hidden resultant shows as "-" in the table of
     * actions.
     */
    double getVkValue();
    boolean isVkValueVisible();
    
    double getHkValue();
    boolean isHkValueVisible();
    
    double getMkValue();
    boolean isMkValueVisible();
    
    double getApplicationPointX();
    double getApplicationPointY();
    
    String getActionDescription();
    
}
