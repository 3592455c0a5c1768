/*
 * Print item for reinforcement results over DataPage pages; all behaviour comes from
 * AbstractPrintItem, and this class only fixes the page type.
 */
package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.DataPage;

/**
 * PrintItem for results of the reinforcement calculation.
 */
public class ReinforcementResultsPrintItem extends AbstractPrintItem<DataPage>
{
	/**
	 * Fails with IllegalArgumentException when pages is null or empty; null entries are skipped.
	 */
	public ReinforcementResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages)
	{
		super(printable, name, pages);
	}
	
	/**
	 * The provider's getPrintItem will return this item after construction.
	 */
	public ReinforcementResultsPrintItem(final Printable<?> printable, final String name,
		final DataPage[] pages, final ConfigurationProvider configurationProvider)
	{
		super(printable, name, pages, configurationProvider);
	}
}
