package evrilio.talren.gui.tool;

/**
 * Distributed load drag type
 */
public enum DistributedLoadDragType
{
    /**
     * Selects which part of a distributed load a drag changes: the whole load, or one end of its
     * head or tail.
     */
    MOVE_ALL,
    MODIFY_LEFT_HEAD,
    MODIFY_RIGHT_HEAD,
    MODIFY_LEFT_TAIL,
    MODIFY_RIGHT_TAIL;
}
