/*
 * Print item for earth pressure results whose pages are DataPage instances; the superclass stores
 * name, pages and provider, and drops null pages with a warning.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

/**
 * PrintItem for results of the earth pressure calculation.
 */
public class EarthPressureResultsPrintItem extends AbstractPrintItem<DataPage>
{
	/**
	 * Gets a fresh NullConfigurationProvider, so the item reports itself as not configurable.
	 */
	public EarthPressureResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages)
	{
		super(printable, name, pages);
	}
	
	/**
	 * The provider must not be null, since setPrintItem is called on it first.
	 */
	public EarthPressureResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages, final ConfigurationProvider configurationProvider)
	{
		super(printable, name, pages, configurationProvider);
	}
}
