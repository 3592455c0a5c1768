package evrilio.talren.gui.print.printitem;

import java.lang.reflect.Array;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.Page;

/**
 * This is a default implementation of <code>PrintItem</code> intended to be subclassed
 * by specific Items.
 * It provides data storage for all constructor's parameters. Subclasses must only
 * provide constructors calling the constructors of this item.
 */
public abstract class AbstractPrintItem<P extends Page> implements PrintItem<P>
{
	/**
	 * Never null, because a null name is stored as an empty string.
	 */
	private String	name;
	/**
	 * Holds only non-null pages, since null entries are dropped on every set.
	 */
	private List2<P>	pages;
	private final ConfigurationProvider configurationProvider;
	private final Printable<?> printable;
	
	/**
	 * This constructor initializes a PrintItem with its name and pages. The
	 * default configuration provider <code>NullConfigurationProvider</code> is used.
	 * 
	 * @param name		Name of the PrintItem.
	 * @param pages		Pages this PrintItem can display.
	 * @throws IllegalArgumentException
	 * 					If the <code>pages</code> array is <code>null</code> or empty.
	 * @see				NullConfigurationProvider
	 */
	protected AbstractPrintItem(final Printable<?> printable, final String name, final P[] pages)
	{
		this(printable, name, pages, new NullConfigurationProvider());
	}
	
	/**
	 * This constructor initializes a PrintItem with its name, pages and a configuration
	 * provider.
	 * 
	 * @param name
	 *            Name of the PrintItem.
	 * @param pages
	 *            Pages this PrintItem can display.
	 * @param configurationProvider
	 *            Configuration provider for this PrintItem.
	 * @throws IllegalArgumentException
	 *             If the <code>pages</code> array is <code>null</code> or empty.
	 */
	protected AbstractPrintItem(final Printable<?> printable, final String name,
		final P[] pages, final ConfigurationProvider configurationProvider)
	{
		this.printable = printable;
		this.configurationProvider = configurationProvider;
		// The provider is linked to this item before the page check, so it keeps this reference
		// even when the constructor then throws.
		configurationProvider.setPrintItem(this);
		this.name = (name != null) ? name : "";
		
		// Only the array itself is checked. An array holding only null entries passes and leaves
		// the item with zero pages.
		if (pages == null || pages.length == 0)
		{
			throw new IllegalArgumentException("<PrintItem> Pages are null and it's wrong!");
		}
		
		this.pages = new SmartList<P>();
		setPages(pages);
	}
	
	@Override
	public Printable<?> getPrintable()
	{
		return printable;
	}
	
	@Override
	public P[] getPages()
	{
		try
		{
			// P is erased at run time, so the element type is read by reflection from getPages on
			// the concrete class, or from the type argument given to this class when getPages is
			// not overridden. Any reflection failure yields null instead of an exception.
			return pages.toArray((P[]) Array.newInstance(getPageClass(), pages.size()));
		}
		catch (final Exception e)
		{
			return null;
		}
	}
	
	private Class<?> getPageClass() throws NoSuchMethodException
	{
		final Class<?> type = this.getClass().getMethod("getPages").getReturnType().getComponentType();
		for (Class<?> c = getClass(); type == Page.class && c != AbstractPrintItem.class; c = c.getSuperclass())
		{
			final Type t = c.getGenericSuperclass();
			if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == AbstractPrintItem.class
				&& ((ParameterizedType) t).getActualTypeArguments()[0] instanceof Class)
			{
				return (Class<?>) ((ParameterizedType) t).getActualTypeArguments()[0];
			}
		}
		return type;
	}
	
	@Override
	public void setPages(final P[] pages)
	{
		this.pages.clear();
		
		// Null entries are skipped and logged with a 1-based position; index 2 is reported as page
		// #3. A null array throws NullPointerException after the list has already been cleared.
		for (int i = 0; i < pages.length; i++)
		{
			if (pages[i] == null)
			{
				Common.getLogger().warn(
					"<PrintItem> The page #" + (i + 1)
						+ " is null. It will be removed from this item.");
			}
			else
			{
				this.pages.add(pages[i]);
			}
		}
	}
	
	@Override
	public void setPagesSpecial(final Page[] pages)
	{
		this.pages.clear();
		
		for (int i = 0; i < pages.length; i++)
		{
			if (pages[i] == null)
			{
				Common.getLogger().warn(
					"<PrintItem> The page #" + (i + 1)
						+ " is null. It will be removed from this item.");
			}
			else
			{
				// The cast is unchecked, so a page of the wrong type is only detected later, when
				// it is used as P.
				this.pages.add((P) pages[i]);
			}
		}
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	@Override
	public int getPageCount()
	{
		return pages.size();
	}
	
	@Override
	public String toString()
	{
		// Example output: "[DataPrintItem] Name, printable=null, 2 page(s)".
		String s = "[" + getClass().getSimpleName() + "] " + getName() + ", printable=";
		
		if (printable == null)
		{
			s += "null";
		}
		else
		{
			s += "[" + printable.getClass().getSimpleName() + "] " + printable.getName();
		}
		
		s += ", " + getPageCount() + " page(s)";
		return s;
	}
	
	@Override
	public ConfigurationProvider getConfigurationProvider()
	{
		return configurationProvider;
	}
}
