/*
 * Shows anchor stress results as a table, one row per AnchorStress, above a read-only text area
 * that describes the selected row, with copy and Excel export buttons below. The panel and its
 * AnchorStressTableModel each keep a reference to the current array. updateTableModel replaces
 * both, so the selection listener and the model index the same rows. Selecting a row rebuilds the
 * summary from that array entry, and an empty selection clears the text. The table renderer turns
 * the codes in columns 3 and 4 into tooltips through the two tensile property types.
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AnchorStress;
import evrilio.talren.business.result.IPTensileProperty;
import evrilio.talren.business.result.ITensileProperty;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.wizard.SummaryWizard;

public class AnchorStressTabPanel extends JPanel {
	private final Situation situation;
	/**
	 * This field is not final because updateTableModel swaps it. The selection listener reads it
	 * through AnchorStressTabPanel.this, so it always sees the latest array rather than the one
	 * given to the constructor.
	 */
	private AnchorStress[] reinforcementStress;
	private final AnchorStressTableModel anchorStressTableModel;
	private final XTable table;
	
	public AnchorStressTabPanel(Situation situation, AnchorStress[] reinforcementStress) {
		super(new BorderLayout());
		this.situation = situation;
		this.reinforcementStress = reinforcementStress;
		
		anchorStressTableModel = new AnchorStressTableModel(reinforcementStress);
		
		// Every cell goes through the same tooltip-and-font helper. Columns 3 and 4 get a tooltip
		// naming the property behind their code, and all other columns get null. Swing reuses one
		// renderer component for many cells, so each cell needs its own tooltip value.
		table = new XTable(anchorStressTableModel) {
			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				if (c instanceof JComponent) {
					JComponent jc = (JComponent) c;
					Font font = jc.getFont();
					if (column == 3) {
						//ITensileProperty
						int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
						String tooltip = ITensileProperty.getITensilePropertyFromCode(value).toString();
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
					} else if (column == 4) {
						//IPTensileProperty
						int value = GraphicalPanel.smartParseInteger(getValueAt(row, column).toString());
						String tooltip = IPTensileProperty.getIPTensilePropertyFromCode(value).toString();
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
					} else {
						PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
					}
				}
				return c;
			}
		};
		// The model types every column except 0 as Double, so this renderer formats columns 1 to
		// 4, including the two code columns.
		table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(anchorStressTableModel, new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
		table.setDefaultEditor(Double.class, new SmartCellEditor());
		final JScrollPane scrollPane1 = new JScrollPane(table);
		scrollPane1.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
		scrollPane1.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
		// The small preferred viewport lets the split pane shrink the table freely.
		// fillsViewportHeight stretches the table over any empty area below the last row.
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(true);
		table.setRowHeight(20);
		
		// The text area starts empty because generateSummary(null) returns an empty string.
		final JTextArea textArea = new JTextArea(generateSummary(null));
		textArea.setEditable(false);
		textArea.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		final JScrollPane scrollPane2 = new JScrollPane(textArea);
		scrollPane2.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
		scrollPane2.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
		
		final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true);
		splitPane.setTopComponent(scrollPane1);
		splitPane.setBottomComponent(scrollPane2);
		splitPane.setDividerLocation(0.75);
		// A resize weight of 0.5 shares any extra height equally between the table and the summary
		// when the panel grows or shrinks.
		splitPane.setResizeWeight(0.5);
		add(splitPane, BorderLayout.CENTER);
		
		table.getSelectionModel().addListSelectionListener
		(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent event) {
				// The view row is used directly as an index into the current array of the
				// panel, so this assumes no sorting.
				int selectedIndex = table.getSelectedRow();
				// getSelectedRow gives -1 when nothing is selected, for example after the rows are
				// replaced. In that case the summary is cleared instead of indexing the array.
				if (selectedIndex == -1) {
					textArea.setText(generateSummary(null));
				} else {
					textArea.setText(generateSummary(AnchorStressTabPanel.this.reinforcementStress[selectedIndex]));
				}
				// The text area's preferred size changes with its text. Revalidating lets the
				// scroll pane and split pane recompute the scroll bars before the repaint.
				scrollPane2.revalidate();
				splitPane.revalidate();
				splitPane.repaint();
			}
		});

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);

		JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// An IOException from the Excel export is logged against the main frame
					// instead of escaping the listener. The copy action above declares no checked
					// exception, so it needs no handler.
					SummaryWizard.exportToExcel((ReadOnlyDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
				} catch (IOException ex) {
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(exportButton);
		
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Builds two lines: a localized heading holding the reinforcement name, then an en-dash bullet
	 * with the tensile property's explicit sentence. That sentence is built from the reinforcement
	 * and the IPTensileProperty. A null argument yields an empty string.
	 */
	private String generateSummary(final AnchorStress anchorStress) {
		if (anchorStress == null) {
			return "";
		}
		// The array pairs the placeholder %n with the reinforcement name to fill into the
		// renforcement_nom_ label.
		String string = Resource.getLabel("renforcement_nom_", new String[] {"%n", anchorStress.getReinforcement().getName()});
		string += "\n";
		string += "  \u2013 " + anchorStress.getITensileProperty().getExplicitSentence(anchorStress.getReinforcement(), anchorStress.getIPTensileProperty());
		return string;
	}
	
	/**
	 * Replaces the model's rows and the array read by the selection listener above.
	 */
	public void updateTableModel(AnchorStress[] reinforcementStress) {
		// The array is swapped before the model fires its change event. Any selection callback
		// triggered by that event then indexes the new array, whose length matches the new row
		// count.
		this.reinforcementStress = reinforcementStress;
		anchorStressTableModel.update(reinforcementStress);
	}
	
}
