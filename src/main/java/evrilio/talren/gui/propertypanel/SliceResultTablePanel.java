/*
 * Builds a panel that shows a failure surface's slices in a table and links row selection to the
 * stress chart and to the stability result manager. Selecting a row records the chosen surface and
 * slice index. It then redraws the chart with the surface's total stress, shear stress and pore
 * pressure curves, plus a vertical marker at the selected slice's X. Clearing the selection resets
 * the slice index to -1, and both paths end by asking the main frame to repaint graphics. Buttons
 * below the table copy or export the model's contents, and updateInfoLabel explains when a surface
 * has no slices to show.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.Slice;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.curve.Curve;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.wizard.SummaryWizard;

public class SliceResultTablePanel extends JPanel {
	private final SliceResultTableModel sliceResultTableModel;
	private final XTable table;
	private final JPanel southPanel;
	private final JLabel infoLabel;
	/**
	 * Two-pixel stroke for the three stress curves drawn when a slice is selected.
	 */
	public static final BasicStroke BOLDED = new BasicStroke(2);

	public SliceResultTablePanel(final SliceResultPanel sliceResultPanel,
			Sequence<Slice> slices) {
		setLayout(new BorderLayout());
		// The panel keeps this model for its lifetime; new data goes through the model's
		// setSlices, reached via getSliceResultTableModel.
		sliceResultTableModel = new SliceResultTableModel(slices);
		table = new XTable(sliceResultTableModel);
		// Double columns are drawn through the model's per-column formatters, and edits to them
		// would go through SmartCellEditor.
		table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(
				sliceResultTableModel, new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE },
				true, true));
		table.setDefaultEditor(Double.class, new SmartCellEditor());
		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getHorizontalScrollBar().setPreferredSize(
				new Dimension(15, 15));
		scrollPane.getVerticalScrollBar()
				.setPreferredSize(new Dimension(15, 15));
		table.setPreferredScrollableViewportSize(new Dimension(50, 140));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(true);
		table.setRowHeight(20);
		table.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent e) {
						int sel = table.getSelectedRow();
						// The surface in the combo box is recorded on every selection event before
						// the row check, so it is set even when the selection becomes empty.
						sliceResultPanel.getSituation()
								.getStabilityResultManager()
								.setSelectedFailureSurface(
										(FailureSurface) sliceResultPanel
												.getFailureSurfaceComboBox()
												.getSelectedItem2());
						// Guards against no selection (-1) and against an index left over after
						// the model was given fewer slices.
						if (sel > -1
								&& sel < table.getModel().getRowCount()) {
							sliceResultPanel.getSituation()
									.getStabilityResultManager()
									.setSelectedSliceIndex(sel);
							// Values are read back through the table and parsed from their string
							// form; column 2 is X, 11 total stress, 12 shear stress and 8 pore
							// pressure, matching the model's column order.
							double x = Double.parseDouble(table
									.getValueAt(sel, 2).toString());
							double sig_tot = Double.parseDouble(table
									.getValueAt(sel, 11).toString());
							double tau = Double.parseDouble(table
									.getValueAt(sel, 12).toString());
							double u = Double.parseDouble(table.getValueAt(sel,
									8).toString());
							// Marker curve: all three points share the selected X, so it draws as
							// a vertical segment, e.g. x = 12.5 gives (12.5, u), (12.5, tau),
							// (12.5, sig_tot).
							Curve aCurve = new Curve(Resource
									.getLabel("ligne_selectionnee"),
									new Point2D[] {
											new Point2D.Double(x, u),
											new Point2D.Double(x, tau),
											new Point2D.Double(x, sig_tot) }, "", "");
							SlicedFailureSurface slicedFailureSurface = sliceResultPanel
									.getFailureSurfaceComboBox()
									.getSelectedItem2();
							// Appending the marker last makes it the fourth series, after total
							// stress, shear stress and pore pressure.
							List2<Curve> curves = createSlicesCurveOfSurface(slicedFailureSurface);
							curves.add(aCurve);
							sliceResultPanel
									.getCurvePanel()
									.setChart(
											Resource.getLabel("courbe_tranches"),
											"X",
											ProjectUtils.getProject()
													.getUnitSystem().getPressureUnitString(),
											curves.toArray(new Curve[curves.size()]),
											sliceResultPanel.getChartInfo());
							// Paints and strokes are passed in the same order as the four curves:
							// pink, orange and blue bold for the stresses, red dashed for the
							// marker. Reordering the curves in createSlicesCurveOfSurface changes
							// which style each curve gets.
							sliceResultPanel.getCurvePanel().setSeriesPaints(
									Color.PINK, Color.ORANGE, Color.BLUE,
									Color.RED);
							sliceResultPanel.getCurvePanel().setSeriesStrokes(
									BOLDED, BOLDED, BOLDED,
									QsNailPropertyPanel.DASHED);
						} else {
							// Stores -1 as the selected slice index when no valid row is selected.
							sliceResultPanel.getSituation()
									.getStabilityResultManager()
									.setSelectedSliceIndex(-1);
						}
						// Runs on both branches, so graphics follow the new selection or its
						// absence.
						MainFrame.getMainFrame().updateAll(
								UpdateType.JUST_GRAPHICS);
					}
				});

		DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// Only column 0, the slice number, is centered; this replaces the default renderer for
		// that column alone.
		table.getColumnModel().getColumn(0)
				.setCellRenderer(defaultTableCellRenderer);
		add(scrollPane, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton copyButton = new JButton(Image.getIcon(new String[] { "export_clipboard_icon.png" }));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Both buttons hand the table's model to SummaryWizard; only the Excel export
				// declares an IOException, which is logged against the main frame.
				SummaryWizard.exportToClipboard((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame
						.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);
		JButton exportButton = new JButton(Image.getIcon(new String[] { "export_excel_icon.png" }));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel"));
		exportButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
				SummaryWizard.exportToExcel((ReadOnlyDirectTableModel)table.getDirectTableModel(), MainFrame
						.getMainFrame(), null);
				} catch(IOException ex) {
					Common.getLogger().error(ex, MainFrame
							.getMainFrame());
				}
			}
		});
		buttonPanel.add(exportButton);
		
		southPanel = new JPanel(new BorderLayout());
		southPanel.add(buttonPanel, BorderLayout.EAST);
		infoLabel = new JLabel();
		infoLabel.setFont(infoLabel.getFont().deriveFont(Font.BOLD));
		southPanel.add(infoLabel, BorderLayout.CENTER);
		// A 20-pixel left inset keeps the info text off the panel's edge, while the buttons sit to
		// the east.
		southPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
		add(southPanel, BorderLayout.SOUTH);
	}

	/**
	 * Skin surfaces are checked first, so they show their own message even with zero slices. A
	 * surface that has slices clears the label, and a null argument fails on the first check.
	 */
	public void updateInfoLabel(SlicedFailureSurface failureSurface) {
		if (failureSurface.isSkinSurface()) {
			infoLabel.setText(Resource.getLabel("surface_peau_pas_tranches"));
		} else if (failureSurface.getSliceCount() == 0) {
			infoLabel
					.setText(Resource.getLabel("tranches_non_disponibles_recalculer"));
		} else {
			infoLabel.setText("");
		}
		// Revalidates so the south panel lays out again after the label text changes length.
		southPanel.revalidate();
	}

	public SliceResultTableModel getSliceResultTableModel() {
		return sliceResultTableModel;
	}

	/**
	 * Builds one point per slice at the slice's base X for each quantity and returns the curves as
	 * total stress, shear stress, pore pressure; the selection listener relies on this order for
	 * its styles. A null surface yields an empty list, so the chart then shows only the marker.
	 */
	public static List2<Curve> createSlicesCurveOfSurface(SlicedFailureSurface slicedFailureSurface) {
		if (slicedFailureSurface != null) {
			List2<Point2D> uList = new SmartList<Point2D>();
			List2<Point2D> tauList = new SmartList<Point2D>();
			List2<Point2D> sigTotList = new SmartList<Point2D>();
			for (Slice slice : slicedFailureSurface.getSlices()) {
				uList.add(new Point2D.Double(slice.getBasePoint().getX(), slice
						.getBasePorePressure()));
				tauList.add(new Point2D.Double(slice.getBasePoint().getX(),
						slice.getBaseShearStress()));
				sigTotList.add(new Point2D.Double(slice.getBasePoint().getX(),
						slice.getBaseTotalStress()));
			}
			Curve uCurve = new Curve("u", uList, "X", "u");
			Curve tauCurve = new Curve("TAU", tauList, "X", "TAU");
			Curve sigTotCurve = new Curve("SIG-TOT", sigTotList, "X", "SIG-TOT");
			return new SmartList<Curve>(new Curve[] { sigTotCurve, tauCurve,
					uCurve });
		}
		return new SmartList<Curve>();

	}
}
