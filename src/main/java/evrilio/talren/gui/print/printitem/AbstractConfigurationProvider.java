package evrilio.talren.gui.print.printitem;

/**
 * This is a default implementation of <code>ConfigurationProvider</code> intended to be
 * subclassed by provider implementations.
 */
public abstract class AbstractConfigurationProvider implements ConfigurationProvider
{
	/**
	 * This is the item the provider belongs to. AbstractPrintItem's constructor sets it, and it is
	 * null until then.
	 */
	private PrintItem printItem;
	
	@Override
	public PrintItem getPrintItem()
	{
		return printItem;
	}
	
	@Override
	public void setPrintItem(final PrintItem printItem)
	{
		this.printItem = printItem;
	}
}
