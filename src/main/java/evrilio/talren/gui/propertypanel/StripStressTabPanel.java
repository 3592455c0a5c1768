package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.IPTensileProperty;
import evrilio.talren.business.result.ITensileProperty;
import evrilio.talren.business.result.StripStress;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * A table displaying the stress by strip with detailed columns.
 */
public class StripStressTabPanel extends JPanel
{
	/**
	 * The model of the table in which the StripStress objects are written.
	 */
	private final StripStressTableModel2 stripStressTableModel;
	/**
	 * The table in which the StripStress objects are written, using the strip stress model.
	 */
	private final XTable table;
	/**
	 * The strip stresses currently displayed in the table.
	 */
	private StripStress[] displayedStripStresses;

	/**
	 * Constructor.
	 *
	 * @param situation The situation containing the info whose XTable must be depicted.
	 * @param reinforcementStress The stress for each strip.
	 */
	public StripStressTabPanel(Situation situation, StripStress[] reinforcementStress)
	{
		super(new BorderLayout());

		displayedStripStresses = reinforcementStress;
		stripStressTableModel = new StripStressTableModel2(reinforcementStress);

		table = new XTable(stripStressTableModel)
		{
			/**
			 * Puts tooltips on the property code columns.
			 */
			@Override public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
			{
				Component c = super.prepareRenderer(renderer, row, column);
				if (c instanceof JComponent)
				{
					JComponent jc = (JComponent) c;
					Font font = jc.getFont();
					// Columns 3 and 4 hold property codes; the tooltip shows the property they
					// decode to, matching the column order of StripStressTableModel2.
					if (column == 3)
					{
						int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
						String tooltip = ITensileProperty.getITensilePropertyFromCode(value).toString();
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
					}
					else if (column == 4)
					{
						int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
						String tooltip = IPTensileProperty.getIPTensilePropertyFromCode(value).toString();
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
					}
					else
					{
						// Other columns clear the tooltip, since the renderer component is reused
						// across cells.
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
					}
				}
				return c;
			}
		};

		// The table.
		table.setDefaultRenderer(Double.class,
			new XTable.ColumnedFormattedRenderer(
				stripStressTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
		// Double is the class of every column but the first in the model.
		table.setDefaultEditor(Double.class, new SmartCellEditor());
		JScrollPane scrollPane1 = new JScrollPane(table);
		scrollPane1.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane1.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// A small preferred viewport keeps the table from forcing a large minimum size; the split
		// pane decides the real height.
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(true);
		table.setRowHeight(20);

		// Empty summary until a row is selected.
		final JTextArea textArea = new JTextArea(generateSummary(null));
		textArea.setEditable(false);
		textArea.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		JScrollPane scrollPane2 = new JScrollPane(textArea);
		scrollPane2.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane2.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		splitPane.setTopComponent(scrollPane1);
		splitPane.setBottomComponent(scrollPane2);
		// The divider starts at three quarters of the height; extra space on resize is shared
		// equally between both sides.
		splitPane.setDividerLocation(0.75);
		splitPane.setResizeWeight(0.5f);
		add(splitPane, BorderLayout.CENTER);

		table.getSelectionModel().addListSelectionListener(event ->
		{
			int selectedIndex = table.getSelectedRow();
			// The view row is converted to a model row so the summary stays correct when the table
			// is sorted.
			if (selectedIndex != -1)
				selectedIndex = table.convertRowIndexToModel(selectedIndex);
			if (selectedIndex == -1)
				textArea.setText(generateSummary(null));
			else
				textArea.setText(generateSummary(displayedStripStresses[selectedIndex]));
			scrollPane2.revalidate();
			splitPane.revalidate();
			splitPane.repaint();
		});

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		final JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				// The cast assumes the table's model is the read-only model built above.
				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(),
					MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);
		final JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.addActionListener(new ActionListener()
		{
			@Override public void actionPerformed(ActionEvent e)
			{
				try
				{
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(),
						MainFrame.getMainFrame(), null);
				}
				catch (IOException ex) { Common.getLogger().error(ex, MainFrame.getMainFrame()); }
			}
		});
		buttonPanel.add(exportButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Returns a multilined summary for the selected strip stress.
	 *
	 * @param stripStress The strip stress used to generate the summary
	 * @return A multilined summary for the selected strip stress, or an empty string if none.
	 */
	private String generateSummary(StripStress stripStress)
	{
		if (stripStress == null)
			return "";
		// The reinforcement name replaces the placeholder in the label.
		String string = Resource.getLabel("renforcement_nom_", "%n", stripStress.getReinforcement().getName());
		string += "\n";
		string += "  \u2013 " + stripStress.getITensileProperty().getExplicitSentence(stripStress.getReinforcement(),
			stripStress.getIPTensileProperty());
		return string;
	}

	/**
	 * Updates the strip stresses displayed in the table.
	 *
	 * @param reinforcementStress The StripStress[] containing the info allowing to update the model and the
	 * table.
	 */
	public void updateTableModel(StripStress[] reinforcementStress)
	{
		// The summary area is not refreshed here; it changes only on the next selection event.
		displayedStripStresses = reinforcementStress;
		stripStressTableModel.update(reinforcementStress);
	}
}
