package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.Page;

/**
 * A named group of pages belonging to a printable, with an associated
 * configuration provider.
 */
public interface PrintItem<P extends Page>
{
	/**
	 * The printable these pages belong to. It may be null, as toString allows.
	 */
	Printable<?> getPrintable();
	
	/**
	 * Returns all pages of this item.
	 */
	P[] getPages();
	
	/**
	 * Replaces pages this item can display with given array. The array should have
	 * non-null elements and must not be <code>null</code>.
	 * @param pages
	 *            Array of pages to be used.
	 */
	void setPages(final P[] pages);
	
	/**
	 * Replaces pages this item can display with given array of any page type.
	 */
	void setPagesSpecial(final Page[] pages);
	
	/**
	 * Gets the name of this item.
	 */
	String getName();
	
	/**
	 * Counts only stored non-null pages, which can be fewer than the length of the array passed
	 * in.
	 */
	int getPageCount();
	
	ConfigurationProvider getConfigurationProvider();
}
