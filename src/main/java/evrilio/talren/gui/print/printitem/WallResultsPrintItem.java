/*
 * Print item for wall calculation results over DataPage pages; the superclass holds all state, and
 * this class only fixes the page type.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

/**
 * PrintItem for results of the wall calculation.
 */
public class WallResultsPrintItem extends AbstractPrintItem<DataPage>
{
	/**
	 * Rejects a null or empty pages array with IllegalArgumentException.
	 */
	public WallResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages)
	{
		super(printable, name, pages);
	}
	
	/**
	 * The provider must be non-null, since it is linked first.
	 */
	public WallResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages, final ConfigurationProvider configurationProvider)
	{
		super(printable, name, pages, configurationProvider);
	}
}
