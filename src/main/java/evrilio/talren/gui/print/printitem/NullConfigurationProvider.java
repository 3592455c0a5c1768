package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.printshot.GraphicsConfigurationDialog;

/**
 * This provider provides no configurable items at all. Use it if your items aren't
 * configurable.
 */
public class NullConfigurationProvider extends AbstractConfigurationProvider
{
	/**
	 * Always null here; isConfigurable returns false to tell callers not to ask for it.
	 */
	@Override
	public GraphicsConfigurationDialog getConfigurationDialog()
	{
		return null;
	}

	@Override
	public boolean isConfigurable()
	{
		return false;
	}
}
