/*
 * Shows the per-leg earth pressure results of one Situation as a table, with buttons that export
 * it to the clipboard or to Excel, and a button that copies the leg pressures as plain text. Below
 * the table, a read-only text area states the resultant force, with its angle and point of
 * application when the force is nonzero. A checkbox toggles whether the resultant is shown, and a
 * second clipboard button copies the raw resultant numbers. All values are read from the
 * situation's stability result manager. The text area is filled once, at construction, while
 * updatePanel only resyncs the checkbox.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.EarthPressureResult1TableModel;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.undo.component.UndoableCheckBox;
import evrilio.talren.gui.wizard.SummaryWizard;

public class EarthPressureResult1Panel extends JPanel {
	/**
	 * Source of every value shown or exported; it is captured by the listeners below, which read
	 * it again on each click.
	 */
	private final Situation situation;
	private final XTable table;

	/**
	 * Kept as a field so updatePanel can pull its state back from the result manager after an
	 * outside change.
	 */
	private final UndoableCheckBox showResultantCheckBox;

	public EarthPressureResult1Panel(final Situation situation) {

		super(new BorderLayout());
		this.situation = situation;

		final JPanel tablePanel = new JPanel(new BorderLayout());
		add(tablePanel, BorderLayout.CENTER);

		final EarthPressureResult1TableModel earthPressureResult1TableModel = new EarthPressureResult1TableModel(situation);
		this.table = new XTable(earthPressureResult1TableModel);
		// Double cells use a renderer built from the same model that feeds the table.
		table.setDefaultRenderer(Double.class,
				new XTable.ColumnedFormattedRenderer(earthPressureResult1TableModel, new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE },
						true, true));
		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// A renderer set on a column takes precedence over the class-based default renderers, so
		// column 0 stays centred whatever its value type.
		table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
		table.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.CENTER));
		final JScrollPane tableScrollPane = new JScrollPane(table);
		tableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		tableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		// The small preferred viewport lets the scroll pane shrink inside the property panel, and
		// filling the viewport height stretches the table over the free space even when it has few
		// rows.
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(true);
		table.setRowHeight(20);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// This panel contains table and associated buttons
		tablePanel.add(tableScrollPane, BorderLayout.CENTER);

		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		final JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The cast requires getDirectTableModel to return a PassiveDirectTableModel; any
				// other model type throws ClassCastException here.
				SummaryWizard.exportToClipboard((PassiveDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);

		final JButton kreaButton = new JButton(Image.getIcon("export_krea_icon.png"));
		kreaButton.setToolTipText(Resource.getLabel("exporter_krea"));
		kreaButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// put data on clipboard
					final StringBuilder stringBuilder = new StringBuilder();
					// The first line is "pa" for active earth pressure and "pb" for any other
					// type.
					stringBuilder.append(situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE ? "pa" : "pb");
					stringBuilder.append("\n");
					// Each leg adds two lines, top then bottom, each holding the point's Y and the
					// horizontal pressure separated by a tab. With 2 legs the text has 1 + 4 = 5
					// lines.
					for (int i = 0; i < situation.getStabilityResultManager().getLegCount(); i++) {
						final double y1 = situation.getStabilityResultManager().getLeg(i).getTopPoint().getY();
						// The smoothed or the raw pressure is chosen by the situation's diagram
						// setting, so the copied text matches the kind of pressure currently
						// shown.
						double q1h = situation.isDiagramSmoothed() ? situation.getStabilityResultManager().getLeg(i)
								.getTopSmoothedSoilHorizontalPressure() : situation.getStabilityResultManager().getLeg(i)
								.getTopRawSoilHorizontalPressure();
						if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
							// For active pressure the sign is flipped: a stored top pressure of
							// 12.5 is written as -12.5.
							q1h = -q1h;
						}
						// Values are written with Double's default text form, not through the
						// table's formatters, so they keep full precision.
						stringBuilder.append(y1 + "\t" + q1h);
						stringBuilder.append("\n");

						final double y2 = situation.getStabilityResultManager().getLeg(i).getBottomPoint().getY();
						double q2h = situation.isDiagramSmoothed() ? situation.getStabilityResultManager().getLeg(i)
								.getBottomSmoothedSoilHorizontalPressure() : situation.getStabilityResultManager().getLeg(i)
								.getBottomRawSoilHorizontalPressure();
						if (situation.getEarthPressureType() == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
							q2h = -q2h;
						}
						stringBuilder.append(y2 + "\t" + q2h);
						stringBuilder.append("\n");
					}
					final StringSelection ss = new StringSelection(stringBuilder.toString());
					// The success dialog is reached only if building the text and setting the
					// clipboard raised nothing. Any exception, including an unavailable clipboard,
					// goes to the logger instead.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);

					JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("donnees_copiees_avec_succes") + " !");
				} catch (Exception ex) {
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(kreaButton);

		final JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The Excel export declares IOException, which is logged against the main
					// frame rather than propagated.
					SummaryWizard.exportToExcel((PassiveDirectTableModel) table.getDirectTableModel(), MainFrame.getMainFrame(), null);
				} catch (IOException ex) {
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}
		});
		buttonPanel.add(exportButton);

		tablePanel.add(buttonPanel, BorderLayout.SOUTH);

		// this retrieves the resultant text
		String resultantString = "";
		// Without a resultant point the text area stays empty.
		if (situation.getStabilityResultManager().getResultantPoint() != null) {
			resultantString = Resource.getLabel("resultante");
			resultantString += " = ";
			// The value uses the project's unit-dependent formatter and force unit. Angle and
			// application point follow only when the value is nonzero, so a zero resultant gives a
			// single line.
			resultantString += PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()).format(
					situation.getStabilityResultManager().getResultantValue());
			resultantString += " " + situation.getStage().getProject().getUnitSystem().getForceUnitString();
			if (situation.getStabilityResultManager().getResultantValue() != 0.0) {
				resultantString += "\n";
				resultantString += Resource.getLabel("angle_horizontale_resultante");
				resultantString += " = ";
				resultantString += GUIFactory.DECIMAL_FORMATTER_0.format(situation.getStabilityResultManager().getResultantAngle());
				resultantString += situation.getStage().getProject().getUnitSystem().getAngleUnitString();
				resultantString += "\n";
				resultantString += Resource.getLabel("point_application");
				resultantString += " (";
				resultantString += GUIFactory.DECIMAL_FORMATTER_000.format(situation.getStabilityResultManager().getResultantPoint().getX());
				resultantString += ";";
				resultantString += GUIFactory.DECIMAL_FORMATTER_000.format(situation.getStabilityResultManager().getResultantPoint().getY());
				resultantString += ")";
			}
		}

		// This panel is the bottom panel. It contains the resultant text, the button of "resultant display" and the button of
		// "clipboard results"
		final JTextArea resultantTextArea = new JTextArea(resultantString);
		// The text is fixed here. Later result changes reach it only when the panel is rebuilt.
		resultantTextArea.setEditable(false);

		// Display resultant checkbox panel
		final JPanel resultantPanel = new JPanel(new GridLayout(2, 1));
		add(resultantPanel, BorderLayout.SOUTH);
		resultantPanel.add(resultantTextArea);

		showResultantCheckBox = new UndoableCheckBox(new UndoableCheckBox.BooleanSource() {
			@Override
			public boolean getValue() {
				// The checkbox reads and writes the show-resultant flag on the result manager, not
				// a local value.
				return situation.getStabilityResultManager().isShowResultant();
			}

			@Override
			public void setValue(final boolean value) {
				situation.getStabilityResultManager().setShowResultant(value);
				// After the flag changes the whole main frame is refreshed so the other views pick
				// up the new setting.
				MainFrame.getMainFrame().updateAll();
			}
		}, Resource.getLabel("afficher_resultante"), Resource.getLabel("modification_afficher_resultante_checkbox"));
		// The checkbox is visible only when a resultant point exists. Its visibility is set once
		// here and not recomputed in updatePanel.
		showResultantCheckBox.setVisible(situation.getStabilityResultManager().getResultantPoint() != null);

		// BoxLayout needs the panel it lays out, so the panel is created first and the layout is
		// attached after.
		final JPanel panel = new JPanel(null);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(showResultantCheckBox);
		// The glue takes the free width, pushing the copy button to the right edge.
		panel.add(Box.createHorizontalGlue());
		final JButton copyButton2 = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton2.setToolTipText(Resource.getLabel("exporter_resultante_presse_papiers"));
		copyButton2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Values are tab-separated in the order value, angle, X, Y. As in the text area,
				// nothing is copied when there is no resultant point, though the button stays
				// visible whatever that point is.
				if (situation.getStabilityResultManager().getResultantPoint() == null) {
					return;
				}
				// Each number is written with Double's default text form, not with the formatters
				// used for the text area.
				final String s = situation.getStabilityResultManager().getResultantValue() + "\t"
						+ situation.getStabilityResultManager().getResultantAngle() + "\t"
						+ situation.getStabilityResultManager().getResultantPoint().getX() + "\t"
						+ situation.getStabilityResultManager().getResultantPoint().getY();
				final StringSelection ss = new StringSelection(s);
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
				JOptionPane.showMessageDialog(MainFrame.getMainFrame(), Resource.getLabel("donnees_copiees_avec_succes") + " !");
			}
		});
		panel.add(copyButton2);
		resultantPanel.add(panel);
	}

	public void updatePanel() {
		// Only the checkbox is resynced. The table and the resultant text are left as built.
		showResultantCheckBox.updateValueFromSource();
	}

}
