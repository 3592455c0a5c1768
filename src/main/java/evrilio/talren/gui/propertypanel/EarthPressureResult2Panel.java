/*
 * Shows the results of one Situation as a table built from EarthPressureResult2TableModel, with
 * buttons below it that export the table to the clipboard or to Excel. Rendering and scrolling
 * match the table setup in EarthPressureResult1Panel. All the work is done in the constructor, and
 * the export listeners read the table's model again each time they are clicked.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.EarthPressureResult2TableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.wizard.SummaryWizard;

public class EarthPressureResult2Panel extends JPanel {
	private final Situation situation;
	private final XTable table;

	public EarthPressureResult2Panel(final Situation situation) {
		super(new BorderLayout());
		this.situation = situation;

		final EarthPressureResult2TableModel earthPressureResult2TableModel = new EarthPressureResult2TableModel(situation);
		this.table = new XTable(earthPressureResult2TableModel);
		// Double cells use a renderer built from the same model that feeds the table.
		table.setDefaultRenderer(Double.class,
				new XTable.ColumnedFormattedRenderer(earthPressureResult2TableModel, new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE },
						true, true));
		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// A renderer set on a column takes precedence over the class-based defaults, so column 0
		// is centred whatever its value type.
		table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
		table.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.CENTER));
		final JScrollPane tableScrollPane = new JScrollPane(table);
		tableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		tableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// The small preferred viewport lets the scroll pane shrink inside the property panel, and
		// filling the viewport height stretches the table even when it has few rows.
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(true);
		table.setRowHeight(20);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		add(tableScrollPane, BorderLayout.CENTER);

		// Despite its name this panel holds only the export buttons, right-aligned under the
		// table.
		final JPanel tablePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The cast requires getDirectTableModel to return a PassiveDirectTableModel,
				// otherwise ClassCastException is thrown.
				SummaryWizard.exportToClipboard((PassiveDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
		});
		tablePanel.add(copyButton);

		final JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					SummaryWizard.exportToExcel((PassiveDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
				} catch (IOException ex) {
					// IOException from the Excel export is logged against the main frame and not
					// propagated.
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		tablePanel.add(exportButton);

		add(tablePanel, BorderLayout.SOUTH);
	}

	/**
	 * EarthPressureResultPropertyPanel.update calls this while the panel is shown. Its body is
	 * empty, so nothing here is refreshed after construction.
	 */
	public void updatePanel() {

	}
}
