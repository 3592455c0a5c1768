/*
 * Shows strut stresses as a table above a read-only summary text area in a vertical split pane,
 * with buttons below that copy the table to the clipboard or export it to Excel. The table reads
 * its rows from a StrutStressTableModel2, while the selection listener looks up the selected row
 * in the currentStrutStress array, so both must hold the same array. updateTableModel swaps the
 * field before updating the model to keep them in step. Selecting a row fills the text area with
 * that strut's name and an explanatory sentence; clearing the selection empties it.
 */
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
import evrilio.talren.business.result.StrutStress;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Panel showing strut stresses in a table, with a summary of the selected row.
 */
public class StrutStressTabPanel extends JPanel {

	private final StrutStressTableModel2 strutStressTableModel;
	private final XTable table;
	private StrutStress[] currentStrutStress;


	/**
	 * Constructor.
	 * @param situation				Situation the stresses belong to
	 * @param reinforcementStress	Strut stresses to display
	 */
	public StrutStressTabPanel(Situation situation, StrutStress[] reinforcementStress) {
		super(new BorderLayout());

		// Generate table
		currentStrutStress = reinforcementStress;
		strutStressTableModel = new StrutStressTableModel2(reinforcementStress);
		// The renderer override adds a tooltip per column. Columns 2 and 3 hold property codes,
		// which are parsed back from the cell value's text and mapped to their property objects'
		// text. Other columns get a null tooltip, so a reused renderer component does not keep the
		// tooltip from a code cell.
		table = new XTable(strutStressTableModel) {

			@Override
			public Component prepareRenderer(TableCellRenderer defaultRenderer, int rowIndex, int vColIndex) {

				Component c = super.prepareRenderer(defaultRenderer, rowIndex, vColIndex);
				if (c instanceof JComponent) {
					JComponent jc = (JComponent) c;
					Font font = jc.getFont();
					if(vColIndex == 2) {
						int iTP = GraphicalPanel.smartParseInteger(getValueAt(rowIndex, vColIndex).toString());
						String tooltip = ITensileProperty.getITensilePropertyFromCode(iTP).toString();
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
					} else if(vColIndex == 3) {
						int iPTP = GraphicalPanel.smartParseInteger(getValueAt(rowIndex, vColIndex).toString());
						String tooltip = IPTensileProperty.getIPTensilePropertyFromCode(iPTP).toString();
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
					} else {
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
					}
				}

				return c;
			}

		};
		table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(strutStressTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
		table.setDefaultEditor(Double.class, new SmartCellEditor());
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(true);
		table.setRowHeight(20);

		// Generate summary text area
		JTextArea textArea = new JTextArea(generateSummary(null));
		textArea.setEditable(false);
		textArea.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		JScrollPane scrollPaneForTextArea = new JScrollPane(textArea);
		scrollPaneForTextArea.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPaneForTextArea.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		// Generate split pane
		final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		splitPane.setTopComponent(scrollPane);
		splitPane.setBottomComponent(scrollPaneForTextArea);
		// The divider starts at 75 percent of the height, and a resize weight of .5 splits extra
		// space evenly between the table and the summary.
		splitPane.setDividerLocation(.75d);
		splitPane.setResizeWeight(.5d);
		add(splitPane, BorderLayout.CENTER);

		// Add list selection listeners to update the text area content
		table.getSelectionModel().addListSelectionListener(event -> {
			// The selected row is used directly as an index into currentStrutStress. A value of -1
			// means nothing is selected and shows the empty summary.
			final int selectedIndex = table.getSelectedRow();
			if(selectedIndex == -1)
				textArea.setText(generateSummary(null));
			else
				textArea.setText(generateSummary(currentStrutStress[selectedIndex]));
			// Revalidates and repaints so the text area and split pane lay out again for the new
			// text.
			scrollPaneForTextArea.revalidate();
			splitPane.revalidate();
			splitPane.repaint();
		});

		// Add export buttons to central panel
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);
		JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				try {
					// An IOException from the Excel export is logged against the main frame
					// instead of escaping the button handler.
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
				} catch(IOException e2) {
					Common.getLogger().error(e2, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(exportButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Generate the summary String for the current row
	 * @param strutStress	Strut stress where to collect data, may be null
	 * @return				The summary, empty when no strut stress is given
	 */
	private String generateSummary(StrutStress strutStress) {

		// Example result: a first line from the renforcement_nom_ label with %n replaced by the
		// strut's name, then a newline and an indented dash line holding the tensile property's
		// explicit sentence for that reinforcement and its IP property. A null input gives the
		// empty string used when no row is selected.
		if(strutStress == null)
			return "";

		String summary = Resource.getLabel("renforcement_nom_", "%n", strutStress.getReinforcement().getName());
		summary += "\n";
		summary += "  – " + strutStress.getITensileProperty().getExplicitSentence(strutStress.getReinforcement(), strutStress.getIPTensileProperty());

		return summary;
	}

	/**
	 * @param reinforcementStress	New strut stresses to display
	 */
	public void updateTableModel(StrutStress[]reinforcementStress) {

		// The field is set before the model is updated, so any selection callback triggered while
		// the model refreshes already indexes the new array.
		currentStrutStress = reinforcementStress;
		strutStressTableModel.update(reinforcementStress);
	}
}
