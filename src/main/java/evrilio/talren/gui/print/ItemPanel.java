package evrilio.talren.gui.print;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import evrilio.talren.gui.print.printitem.PrintItem;

/**
 * Line of the print wizard's list of things to print: one check box that adds the pages of its
 * print items to the report or takes them out, all together.
 */
public class ItemPanel extends JPanel
{
	private final PrintItem<?>[] printItems;
	private final JCheckBox checkBox;
	
	/**
	 * A line for one print item, labelled with its name.
	 */
	public ItemPanel(final PrintWizard printWizard, final PrintItem<?> printItem)
	{
		this(printWizard, new PrintItem<?>[] { printItem });
	}
	
	/**
	 * A line for a group of print items, labelled with the name of the first one (the items of a
	 * group are the same print of several situations and share their name).
	 */
	public ItemPanel(final PrintWizard printWizard, final PrintItem<?>[] printItems)
	{
		// The array needs at least one item; an empty one throws here.
		this(printWizard, printItems, printItems[0].getName());
	}
	
	/**
	 * A line for a group of print items with its own label.
	 */
	public ItemPanel(final PrintWizard printWizard, final PrintItem<?>[] printItems, final String label)
	{
		super(new BorderLayout());
		// Copied so that later changes to the caller's array do not change the line; the items
		// themselves are shared.
		this.printItems = printItems.clone();
		
		checkBox = new JCheckBox("  " + label, true);
		checkBox.setOpaque(false);
		// Checking or unchecking rebuilds the wizard's pages from the checked lines.
		checkBox.addItemListener(event ->
		{
			// Runs on every change of the check box, whether the user or code changes it.
			printWizard.updatePages();
			printWizard.resizeAndRefresh();
			printWizard.updatePrintWizard();
		});
		
		add(checkBox, BorderLayout.CENTER);
	}
	
	/**
	 * Tells whether the pages of the line's print items are printed.
	 */
	public boolean isChecked()
	{
		return checkBox.isSelected();
	}
	
	public PrintItem<?>[] getPrintItems()
	{
		// Each call returns a new copy of the array, so callers cannot change the line's items.
		return printItems.clone();
	}
}
