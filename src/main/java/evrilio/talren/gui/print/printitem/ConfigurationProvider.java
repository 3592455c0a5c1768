package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.printshot.GraphicsConfigurationDialog;

/**
 * Objects implementing this interface can provide configurable elements for
 * PrintItems and are associated with them.
 */
public interface ConfigurationProvider
{
	/**
	 * The item this provider serves. AbstractPrintItem sets it while the item is being
	 * constructed.
	 */
	PrintItem getPrintItem();
	
	void setPrintItem(final PrintItem printItem);
	
	boolean isConfigurable();
	
	/**
	 * May be null for providers that are not configurable, so check isConfigurable first.
	 */
	GraphicsConfigurationDialog getConfigurationDialog();
}
