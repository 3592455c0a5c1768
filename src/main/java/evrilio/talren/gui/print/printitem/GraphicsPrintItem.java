package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.GraphicsPage;

/**
 * This PrintItem implementation is for pages that display something that looks
 * like a picture.
 */
public class GraphicsPrintItem extends AbstractPrintItem<GraphicsPage>
{
	/**
	 * Defaults to NullConfigurationProvider. A null or empty pages array throws
	 * IllegalArgumentException.
	 */
	public GraphicsPrintItem(final Printable<?> printable, final String name, final GraphicsPage[] pages)
	{
		super(printable, name, pages);
	}
	
	public GraphicsPrintItem(final Printable<?> printable, final String name, final GraphicsPage[] pages,
		final ConfigurationProvider configurationProvider)
	{
		super(printable, name, pages, configurationProvider);
	}
}
