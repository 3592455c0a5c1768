/*
 * Binds AbstractPrintItem to DataPage, so getPages finds DataPage through the generic superclass
 * and returns a DataPage array; storage and checks live in the superclass.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

/**
 * This is a default PrintItem implementation for data pages.
 */
public class DataPrintItem extends AbstractPrintItem<DataPage>
{
	/**
	 * Uses a NullConfigurationProvider; a null or empty pages array throws
	 * IllegalArgumentException.
	 */
	public DataPrintItem(final Printable<?> printable, final String name, final DataPage[] pages)
	{
		super(printable, name, pages);
	}
	
	public DataPrintItem(final Printable<?> printable, final String name, final DataPage[] pages,
		final ConfigurationProvider configurationProvider)
	{
		super(printable, name, pages, configurationProvider);
	}
}
