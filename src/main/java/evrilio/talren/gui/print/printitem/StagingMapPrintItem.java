/*
 * Print item for the staging map, whose pages are ThumbnailPage instances, so getPages yields a
 * ThumbnailPage array resolved from this class's type argument.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.ThumbnailPage;

/**
 * PrintItem for the staging map, made of thumbnail pages.
 */
public class StagingMapPrintItem extends AbstractPrintItem<ThumbnailPage>
{
	/**
	 * Pages must be non-null and non-empty; null elements are logged and left out.
	 */
	public StagingMapPrintItem(final Printable<?> printable, final String name,
		final ThumbnailPage[] pages)
	{
		super(printable, name, pages);
	}
	
	/**
	 * The provider is attached to this item before the pages are stored.
	 */
	public StagingMapPrintItem(final Printable<?> printable, final String name,
		final ThumbnailPage[] pages, final ConfigurationProvider configurationProvider)
	{
		super(printable, name, pages, configurationProvider);
	}
}
