/*
 * Supplies, for a given PropertyPanel, an array of tools, an int array of indices and the class of
 * the default tool.
 */
package evrilio.talren.gui.tool;

import evrilio.talren.gui.propertypanel.PropertyPanel;

public interface ToolSet {
   Tool<?>[] getTools( PropertyPanel propertyPanel );
   int[] getSeparatorIndices( PropertyPanel propertyPanel );
   Class< ? extends Tool<?> > getDefaultToolClass( PropertyPanel propertyPanel );
}
