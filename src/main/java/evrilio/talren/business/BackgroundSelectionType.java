package evrilio.talren.business;

/**
 * Several kinds of selection are possible on a background : either on the corners, on the edges, or
 * on the whole background.
 * 
 */

public enum BackgroundSelectionType {
    
    /** Used to select the entire background. */
    ALL_THE_BACKGROUND, 
    
    /** Used to select only the upper-left corner. */
    UPPER_LEFT_CORNER, 
    /** Used to select only the upper-right corner. */
    UPPER_RIGHT_CORNER, 
    /** Used to select only the lower-left corner. */
    LOWER_LEFT_CORNER, 
    /** Used to select only the lower-right corner. */
    LOWER_RIGHT_CORNER,
    
    /** Used to select only the upper edge. */
    UPPER_EDGE, 
    /** Used to select only the lower edge. */
    LOWER_EDGE, 
    /** Used to select only the left edge. */
    LEFT_EDGE, 
    /** Used to select only the right edge. */
    RIGHT_EDGE;
}
