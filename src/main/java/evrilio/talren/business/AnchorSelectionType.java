package evrilio.talren.business;

/**
 * Several kinds of selections are possible on an anchor : either a global selection, where several
 * parameters are modified at a time, or a single point selection, giving more flexible access.
 * 
 */

public enum AnchorSelectionType {
    /**
     * A global selection that covers the head, the middle and the tail together with the segment
     * from head to tail.
     */
    ALL_THE_ANCHOR, // Used for global selection
    JUST_THE_HEAD, // Used to select only the head
    JUST_THE_MIDDLE, // Used to select only the middle
    JUST_THE_TAIL; // Used to select only the tail
}
