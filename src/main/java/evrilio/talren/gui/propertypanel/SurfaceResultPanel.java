/*
 * Builds the Swing panel that lists a stability situation's failure surfaces in a table and keeps
 * the table's row selection in step with the situation's stability result manager. The constructor
 * picks one of five table models from the display type and wraps it in an XTable. That table
 * highlights the critical surface's row, adds tooltips from FError to the factor columns and marks
 * "peau" cells. Row i is treated as failure surface i. Picking a row stores that surface as the
 * selected one, resets the selected slice and asks the main frame to redraw only the graphics. A
 * button bar exports the table to the clipboard or to Excel, passing the same factor column range
 * that the renderer uses for each type.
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FError;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.UpdateType;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.FoxtaRenderer;
import evrilio.talren.gui.tablemodel.NonPerturbationCircularSurfaceTableModel;
import evrilio.talren.gui.tablemodel.NonPerturbationPolygonalSurfaceTableModel;
import evrilio.talren.gui.tablemodel.PerturbationCircularSurfaceTableModel;
import evrilio.talren.gui.tablemodel.PerturbationPolygonalSurfaceTableModel;
import evrilio.talren.gui.tablemodel.SecurityCoefficientAwareTableModel;
import evrilio.talren.gui.tablemodel.YieldDesignLogarithmicSurfaceTableModel;
import evrilio.talren.gui.wizard.SummaryWizard;

/**
 * Panel showing the detailed results per failure surface.
 */
public class SurfaceResultPanel extends JPanel {

	/**
	 * {@link Situation}.
	 */
	private final Situation situation;

	/**
	 * {@link DisplayResultTableType}.
	 */
	private final DisplayResultTableType displayTableType;
	
	/**
	 * {@link XTable}.
	 */
	private final XTable table;
	
	/**
	 * Index of critical failure surface among failure surfaces.
	 */
	private final int criticalSurfaceIndex;
	
	/**
	 * color of background for critical surface
	 */
	public final static Color CRITICAL_SURFACE_HIGHLIGHT_COLOR = new Color(0xfc, 0x60, 0x60); 

	/**
	 * No selected surface by default.
	 * 
	 * @param type
	 *            {@link DisplayResultTableType}
	 * @param situation
	 *            {@link Situation}
	 */
	public SurfaceResultPanel(DisplayResultTableType type, final Situation situation) {
		// Passing -1 means no row is preselected, so the main constructor clears the selected
		// surface and slice and triggers a graphics redraw instead of selecting a row.
		this(type, situation, -1);
	}

	/**
	 * Class constructor.
	 * 
	 * @param type
	 *            {@link DisplayResultTableType}
	 * @param situation
	 *            {@link Situation}
	 * @param selectedSurfaceIndex selected surface
	 */
	public SurfaceResultPanel(DisplayResultTableType type, final Situation situation, final int selectedSurfaceIndex) {
		// The BorderLayout holds the scrolled table in CENTER and the export buttons in SOUTH.
		super(new BorderLayout());

		this.situation = situation;
		this.displayTableType = type;
		// Renderers compare each row index with this value, and the selection listener maps row i
		// to getFailureSurface(i), so table row order is assumed to match the failure surface
		// list. A value that equals no row index, such as -1, leaves every row without the
		// highlight.
		criticalSurfaceIndex = situation.getStabilityResultManager().getFailureSurfaces().indexOf2(
				situation.getStabilityResultManager().getCriticalFailureSurface());
		
		// Initializations
		if (displayTableType.equals(DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE)) {
			
			// Creates the SurfaceTableModel
			final PerturbationCircularSurfaceTableModel perturbationCircularSurfaceTableModel = 
					new PerturbationCircularSurfaceTableModel(situation);

			// Creates the table
			table = new XTable(perturbationCircularSurfaceTableModel) {

				// Columns that take the factor tooltip are chosen by index, here only column 4.
				// Those indices must match the minFIndex/maxFIndex range the export buttons use
				// for this type, which is 4 to 4. For the critical row, a factor tooltip from
				// FError takes precedence over the "critical surface" tooltip.
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component c = super.prepareRenderer(renderer, row, column);
					if (c instanceof JComponent) {
						JComponent jc = (JComponent) c;
						Font font = jc.getFont();
						Object value = getValueAt(row, column);
						// Gestion du tooltip pour l'affichage F
						if (column == 4) {
							// The cell value is parsed from its displayed text, so formatted
							// numbers go through smartParseDouble rather than being cast to a
							// Double.
							double f_value = GraphicalPanel.smartParseDouble(value.toString());
							String tooltip = FError.getString(f_value);
							if (tooltip != null) {
								// Wrapping the text in html tags makes Swing render the FError
								// message as HTML in the tooltip.
								tooltip = "<html>" + tooltip + "</html>";
							}
							PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								// Only the critical row's background is changed here; every other
								// row keeps the background set by super.prepareRenderer.
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								if (tooltip == null) {
									jc.setToolTipText(Resource.getLabel("surface_critique"));
								}
							}
						} else {
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
								// The helper runs first with a null tooltip, and then the
								// critical-surface label is set, so this label is the tooltip that
								// remains on critical cells outside the factor columns.
								jc.setToolTipText(Resource.getLabel("surface_critique"));
							} else {
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
							}
						}
						// Gestion du tooltip pour la peau
						if (value instanceof String && value.toString().equals(Resource.getLabel("peau"))) {
							// This check runs last, so for a "peau" cell it replaces any critical
							// or FError tooltip set above.
							jc.setToolTipText(Resource.getLabel("surface_peau"));
						}
					}
					return c;
				}
			};
			
			/* Mise en place des renderers numériques et de celui 
			 * de la première colonne */
			table.setDefaultRenderer(Double.class, 
					new XTable.ColumnedFormattedRenderer(perturbationCircularSurfaceTableModel, 
							new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));

			// A renderer set on column 0 takes precedence over the class-based default renderers
			// in JTable. The first column is therefore centred whatever its value class.
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER); 
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

		}else if (displayTableType.equals(DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE)){
			
			// Creates the SurfaceTableModel
			final NonPerturbationCircularSurfaceTableModel nonPerturbationCircularSurfaceTableModel = 
					new NonPerturbationCircularSurfaceTableModel(situation);
			
			// Creates the table
			table = new XTable(nonPerturbationCircularSurfaceTableModel) {
	        	
				// Works like the perturbation circular renderer, but the factor tooltip covers
				// columns 5 to 7. These match the export buttons' fallback range of 5 to 7, which
				// this type reaches because it is not named there.
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component c = super.prepareRenderer(renderer, row, column);
					if (c instanceof JComponent) {
						JComponent jc = (JComponent) c;
						Font font = jc.getFont();
						Object value = getValueAt(row, column);
						// Gestion du tooltip pour l'affichage F
						if ((column == 5) ||
								(column == 6) ||
								(column == 7)) {
							double f_value = GraphicalPanel.smartParseDouble(value.toString());
							String tooltip = FError.getString(f_value);
							if (tooltip != null) {
								tooltip = "<html>" + tooltip + "</html>";
							}
							PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								if (tooltip == null) {
									jc.setToolTipText(Resource.getLabel("surface_critique"));
								}
							}
						} else {
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
								jc.setToolTipText(Resource.getLabel("surface_critique"));
							} else {
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
							}
						}
						// Gestion du tooltip pour la peau
						if (value instanceof String && value.toString().equals(Resource.getLabel("peau"))) {
							jc.setToolTipText(Resource.getLabel("surface_peau"));
						}
					}
					return c;
				}
			};
			
			/* Mise en place des renderers numériques et de celui 
			 * de la première colonne */
			table.setDefaultRenderer(Double.class, 
					new XTable.ColumnedFormattedRenderer(nonPerturbationCircularSurfaceTableModel, 
							new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));

			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER); 
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
			
		}else if (displayTableType.equals(DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE)){
			
			// Creates the SurfaceTableModel
			final PerturbationPolygonalSurfaceTableModel perturbationPolygonalSurfaceTableModel = 
					new PerturbationPolygonalSurfaceTableModel(situation);
			
			// Creates the table
			table = new XTable(perturbationPolygonalSurfaceTableModel) {
	        	
				// Works like the other renderers, with the factor tooltip on columns 2 to 4. This
				// matches the polygonal range of 2 to 4 in both export buttons.
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component c = super.prepareRenderer(renderer, row, column);
					if (c instanceof JComponent) {
						JComponent jc = (JComponent) c;
						Font font = jc.getFont();
						Object value = getValueAt(row, column);
						// Gestion du tooltip pour l'affichage F
						if ((column == 2) ||
								(column == 3) ||
								(column == 4)) {
							double f_value = GraphicalPanel.smartParseDouble(value.toString());
							String tooltip = FError.getString(f_value);
							if (tooltip != null) {
								tooltip = "<html>" + tooltip + "</html>";
							}
							PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								if (tooltip == null) {
									jc.setToolTipText(Resource.getLabel("surface_critique"));
								}
							} 
						} else {
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
								jc.setToolTipText(Resource.getLabel("surface_critique"));
							} else {
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
							}
						}
						// Gestion du tooltip pour la peau
						if (value instanceof String && value.toString().equals(Resource.getLabel("peau"))) {
							jc.setToolTipText(Resource.getLabel("surface_peau"));
						}
					}
					return c;
				}
			}; 
			
			/* Mise en place des renderers numériques et de celui 
			 * de la première colonne */
			table.setDefaultRenderer(Double.class, 
					new XTable.ColumnedFormattedRenderer(
							perturbationPolygonalSurfaceTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
			
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER); 
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
			
		}else if (displayTableType.equals(DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE)){
			
			// Creates the SurfaceTableModel
			final NonPerturbationPolygonalSurfaceTableModel nonPerturbationPolygonalSurfaceTableModel = 
					new NonPerturbationPolygonalSurfaceTableModel(situation);
			
			// Creates the table
			table = new XTable(nonPerturbationPolygonalSurfaceTableModel) {
	        	
				// Identical to the perturbation polygonal renderer. Columns 2 to 4 carry the
				// factor tooltip, matching the shared polygonal export range.
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component c = super.prepareRenderer(renderer, row, column);
					if (c instanceof JComponent) {
						JComponent jc = (JComponent) c;
						Font font = jc.getFont();
						Object value = getValueAt(row, column);
						// Gestion du tooltip pour l'affichage F
						if ((column == 2) ||
								(column == 3) ||
								(column == 4)){
							double f_value = GraphicalPanel.smartParseDouble(value.toString());
							String tooltip = FError.getString(f_value);
							if (tooltip != null) {
								tooltip = "<html>" + tooltip + "</html>";
							}
							PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								if (tooltip == null) {
									jc.setToolTipText(Resource.getLabel("surface_critique"));
								}
							} 
						} else {
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
								jc.setToolTipText(Resource.getLabel("surface_critique"));
							} else {
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
							}
						}
						// Gestion du tooltip pour la peau
						if (value instanceof String && value.toString().equals(Resource.getLabel("peau"))) {
							jc.setToolTipText(Resource.getLabel("surface_peau"));
						}
					}
					return c;
				}
			}; 
			
			/* Mise en place des renderers numériques et de celui 
			 * de la première colonne */
			table.setDefaultRenderer(Double.class, 
					new XTable.ColumnedFormattedRenderer(
							nonPerturbationPolygonalSurfaceTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
			
			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER); 
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
			
		} else {
			// Creates the SurfaceTableModel
			final YieldDesignLogarithmicSurfaceTableModel yieldDesignLogarithmicSurfaceTableModel = 
					new YieldDesignLogarithmicSurfaceTableModel(situation);
			
			// Creates the table
			table = new XTable(yieldDesignLogarithmicSurfaceTableModel) {
	        	
				// This branch is reached by every type not handled above, not only the yield
				// design one. It uses factor columns 5 to 7, which match the export buttons' else
				// range.
				@Override
				public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
					Component c = super.prepareRenderer(renderer, row, column);
					if (c instanceof JComponent) {
						JComponent jc = (JComponent) c;
						Font font = jc.getFont();
						Object value = getValueAt(row, column);
						// Gestion du tooltip pour l'affichage F
						if ((column == 5) ||
								(column == 6) ||
								(column == 7)) {
							double f_value = GraphicalPanel.smartParseDouble(value.toString());
							String tooltip = FError.getString(f_value);
							if (tooltip != null) {
								tooltip = "<html>" + tooltip + "</html>";
							}
							PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, tooltip, font);
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								if (tooltip == null) {
									jc.setToolTipText(Resource.getLabel("surface_critique"));
								}
							}
						} else {
							// couleur de fond
							if (row == criticalSurfaceIndex) {
								jc.setBackground(CRITICAL_SURFACE_HIGHLIGHT_COLOR);
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
								jc.setToolTipText(Resource.getLabel("surface_critique"));
							} else {
								PropertyPanelUtils.setTooltipAndFontStyleForCellTable(jc, null, font);
							}
						}
						// Gestion du tooltip pour la peau
						if (value instanceof String && value.toString().equals(Resource.getLabel("peau"))) {
							jc.setToolTipText(Resource.getLabel("surface_peau"));
						}
					}
					return c;
				}
			}; 
			
			/* Mise en place des renderers numériques et de celui 
			 * de la première colonne */
			table.setDefaultRenderer(Double.class, 
					new XTable.ColumnedFormattedRenderer(
							yieldDesignLogarithmicSurfaceTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));

			final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
			defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER); 
			table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
		}

		// Mise en place du renderer pour les String
		table.setDefaultRenderer(String.class, new FoxtaRenderer(SwingConstants.CENTER) {

			// FoxtaRenderer is built as centred, but each call resets the alignment. Cells whose
			// text equals the "peau" label are centred and every other String cell is
			// right-aligned. Because the renderer is reused across cells, the alignment has to be
			// set on every call.
			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				final JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				// Cellules "peau" centrées, les autres alignées à droite
				if (label.getText().equals(Resource.getLabel("peau"))) {
					label.setHorizontalAlignment(SwingConstants.CENTER); 
				} else {
					label.setHorizontalAlignment(SwingConstants.RIGHT); 
				}

				return label;
			}
		});
		
		final JScrollPane scrollPane = new JScrollPane(table);
		// A 15 pixel preferred size makes both scroll bars thinner than the look and feel's
		// default.
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

		// A small preferred viewport lets the surrounding layout shrink the panel.
		// setFillsViewportHeight makes the table paint the whole viewport even when it has few
		// rows.
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(true);
		table.setRowHeight(20);
		// With single selection, the lead selection index read by the listener is the only
		// selected row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		if (selectedSurfaceIndex > -1){
			// This runs before the listener is added, so the initial selection does not write to
			// the result manager or trigger a redraw. JTable throws IllegalArgumentException if
			// selectedSurfaceIndex is not below the row count.
			table.setRowSelectionInterval(selectedSurfaceIndex, selectedSurfaceIndex);
		} else {
			// Reset des resultat affiches si que pas de surface selectionnees
			situation.getStabilityResultManager().setSelectedFailureSurface(null);
			// The slice index refers to slices of the previously selected surface, so it is
			// cleared together with the surface.
			situation.getStabilityResultManager().setSelectedSliceIndex(-1); // Reset de la tranche
			// The graphics are redrawn so that views showing the selected surface drop the old
			// highlight.
			MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
		}

		// Every selection change, including a clear, rewrites the selected surface and resets the
		// slice before the graphics are redrawn.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void valueChanged(ListSelectionEvent e) {
				/* Mise à jour de la surface selectionnee */
				if (table.getSelectedRowCount() > 0 &&
						table.getSelectionModel().getLeadSelectionIndex() != -1) {
					// Both conditions are required because during a clear the lead index can be -1
					// or no rows are selected. In either case the else branch stores null.
					situation.getStabilityResultManager().setSelectedFailureSurface(
							situation.getStabilityResultManager().getFailureSurface(
									table.getSelectionModel().getLeadSelectionIndex()));
				} else {
					situation.getStabilityResultManager().setSelectedFailureSurface(null);
				}
				// Runs after either branch, so switching between two surfaces also discards the
				// slice chosen on the first one.
				situation.getStabilityResultManager().setSelectedSliceIndex(-1); // Reset de la tranche
				// Mise à jour de l'affichage des surfaces correspondantes
				MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);
			}
		});

		/* set the initial scroll whitch center the current row */
		if (selectedSurfaceIndex > -1){
			// Centres the preselected row if there is one; otherwise it centres the critical
			// surface row.
			SurfaceResultPanel.scrollToCenter(table, selectedSurfaceIndex);
		} else {
			SurfaceResultPanel.scrollToCenter(table, criticalSurfaceIndex);
		}
		
		// Add components to the content pane.
		add(scrollPane, BorderLayout.CENTER);
		
		// Set buttons panel
		final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));		
		
		// The copy action and the Excel action build the same SecurityCoefficientAwareTableModel
		// and differ only in their destination.
		final JButton copyButton = new JButton(Image.getIcon("export_clipboard_icon.png"));
		copyButton.setToolTipText(Resource.getLabel("exporter_presse_papiers"));
		copyButton.addActionListener(new ActionListener() {

			/**
			 * {@inheritDoc}
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// add taux de securité column
				int minFIndex;
				int maxFIndex;
				// Picks the inclusive column range that holds the factor values for each type. For
				// example, NON_PERTURBATIONS_CIRCULAR_SURFACE matches neither named case and gets
				// 5 to 7, the same columns its renderer treats as factor columns. A type whose
				// columns change needs matching edits here, in the Excel action and in the
				// renderer.
				if (displayTableType == DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE || 
						displayTableType == DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE) {
					minFIndex = 2;
					maxFIndex = 4;
				} else if (displayTableType == DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE) {
					minFIndex = 4; 
					maxFIndex = 4;
				} else {
					minFIndex = 5;
					maxFIndex = 7;
				}
				// The table's direct model is cast to ReadOnlyDirectTableModel, so each model used
				// above has to be one for this cast to succeed.
				SummaryWizard.exportToClipboard(new SecurityCoefficientAwareTableModel((ReadOnlyDirectTableModel) table.getDirectTableModel(),
																					   minFIndex, maxFIndex), MainFrame.getMainFrame(), null);
			}
		});
		buttonPanel.add(copyButton);
		
		final JButton exportButton = new JButton(Image.getIcon("export_excel_icon.png"));
		exportButton.setToolTipText(Resource.getLabel("exporter_excel"));		
		exportButton.addActionListener(new ActionListener() {
			
			/**
			 * {@inheritDoc}
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				int minFIndex;
				int maxFIndex;
				// add taux de securité column
				if (displayTableType == DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE || 
						displayTableType == DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE) {
					// The same range table as in the copy action; keep the two in step with each
					// other and with the renderers' column checks.
					minFIndex = 2;
					maxFIndex = 4;
				} else if (displayTableType == DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE) {
					minFIndex = 4; 
					maxFIndex = 4;
				} else {
					minFIndex = 5;
					maxFIndex = 7;
				}
                
				try {
					// Only the Excel export declares IOException. It is passed to the common
					// logger together with the main frame instead of being thrown out of the Swing
					// event handler.
					SummaryWizard.exportToExcel(new SecurityCoefficientAwareTableModel((ReadOnlyDirectTableModel) table.getDirectTableModel(), 
																					   minFIndex, maxFIndex), MainFrame.getMainFrame(), null);
				} catch (IOException ex) {
					Common.getLogger().error(ex, MainFrame.getMainFrame());
				}
			}			
		});
		buttonPanel.add(exportButton);
		
		add(buttonPanel, BorderLayout.SOUTH);
	}	
	
	/**
	 * Scrolls so that the given row ends up near the center of the table view.
	 */
	private static void scrollToCenter(XTable table, int rowIndex) {
		// Asks the table to show rowIndex and then each of the five rows above it, six calls in
		// all. For rowIndex 3 the requested rows are 3, 2, 1, 0, -1 and -2. The first exception
		// ends the loop and keeps the scroll position from the last call that succeeded.
		for (int i = 0; i <= 5; i++) {
			try {
				table.scrollRowToVisible(rowIndex -i);
			} 
			catch (Exception e) 
			{
				break;
			}
		}
	}
	
	/**
	 * Returns the resource key of the tooltip for the title of this panel.
	 */
	public static String getTitleTooltip(DisplayResultTableType type) {
		// Returns a resource key, not display text; callers have to resolve it through the
		// resource labels.
		switch (type) {
			case NON_PERTURBATIONS_CIRCULAR_SURFACE:
				return "resultat_detaille_par_surface_tip_non_perturbation_circulaire";
			case NON_PERTURBATIONS_POLYGONAL_SURFACE :
				return "resultat_detaille_par_surface_tip_non_perturbation_quelconque";
			case PERTURBATIONS_CIRCULAR_SURFACE :
				return "resultat_detaille_par_surface_tip_perturbation_circulaire";
			case PERTURBATIONS_POLYGONAL_SURFACE :
				return "resultat_detaille_par_surface_tip_perturbation_quelconque";
			case YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE :
				return "resultat_detaille_par_surface_tip_rupture";
		}
		// Reached only by a type that none of the cases above handle.
		return "";
	}
}
