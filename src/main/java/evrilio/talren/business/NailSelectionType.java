package evrilio.talren.business;

/**
 * Defines the different ways to select to/from a nail.
 */
public enum NailSelectionType {
    /**
     * To select the whole nail.
     */
    ALL_THE_NAIL,

    /**
     * To select only the top of the nail
     */
    JUST_THE_HEAD,

    /**
     * To select only the tail of the nail
     */
    JUST_THE_TAIL
}
