package evrilio.talren.gui.tool;

/**
 * Kinds of drag that apply to a linear load: moving the whole load or only changing its tail.
 */
public enum LinearLoadDragType {
    //actions d'édition de surcharge
    MOVE_ALL,
    MODIFY_TAIL;
}
