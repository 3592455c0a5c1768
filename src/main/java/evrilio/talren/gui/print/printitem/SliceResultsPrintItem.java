/*
 * Groups slice result pages as DataPage instances; the superclass keeps them in a list and copies
 * them into a DataPage array on each getPages call.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

/**
 * PrintItem for slice results.
 */
public class SliceResultsPrintItem extends AbstractPrintItem<DataPage>
{
	/**
	 * No provider is given, so a NullConfigurationProvider is used.
	 */
	public SliceResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages)
	{
		super(printable, name, pages);
	}
	
	/**
	 * A null provider fails immediately on setPrintItem.
	 */
	public SliceResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages,	final ConfigurationProvider configurationProvider)
	{
		super(printable, name, pages, configurationProvider);
	}
}
