/*
 * Holds failure surface result pages as DataPage instances; because DataPage is the direct type
 * argument, getPages can build a DataPage array despite erasure.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

/**
 * PrintItem for results of the failure surface calculation.
 */
public class FailureSurfaceResultsPrintItem extends AbstractPrintItem<DataPage>
{
	/**
	 * Delegates to the superclass, which replaces a null name with an empty string.
	 */
	public FailureSurfaceResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages)
	{
		super(printable, name, pages);
	}
	
	/**
	 * The provider is linked to this item before the pages are checked.
	 */
	public FailureSurfaceResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages,	final ConfigurationProvider configurationProvider)
	{
		super(printable, name, pages, configurationProvider);
	}
}
