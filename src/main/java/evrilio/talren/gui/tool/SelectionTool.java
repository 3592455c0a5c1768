package evrilio.talren.gui.tool;

/** Marks a {@link Tool} as a selection tool. */
public @interface SelectionTool
{

}
