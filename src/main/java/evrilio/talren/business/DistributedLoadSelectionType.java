package evrilio.talren.business;

/**
 * Identifies which part of a distributed load is selected: the whole load, or one of its heads or
 * tails on either side.
 */
public enum DistributedLoadSelectionType {

    /**
     * Indicates the whole distributed load is selected.
     */
    ALL_THE_DISTRIBUTED_LOAD,

    /**
     * Indicates the left head is selected.
     */
    JUST_THE_LEFT_HEAD,

    /**
     * Indicates the right head is selected.
     */
    JUST_THE_RIGHT_HEAD,

    /**
     * Indicates the left tail is selected.
     */
    JUST_THE_LEFT_TAIL,

    /**
     * Indicates the right tail is selected.
     */
    JUST_THE_RIGHT_TAIL
}
