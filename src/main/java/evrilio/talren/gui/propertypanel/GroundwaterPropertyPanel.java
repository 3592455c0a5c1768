/*
 * Shows and edits the groundwater points of one stage as a table, with buttons to add, delete,
 * delete all and sort by abscissa. Every change to the points goes through an undoable edit: the
 * edit runs with doo(), is registered with the main frame's undo manager, and is followed by
 * updateAll(). Table selection and canvas selection are kept in step in both directions. Selecting
 * a row selects the matching point on the graphical panel, and setSelectedGroundwaterPoint moves
 * the table to a point chosen elsewhere. setCurrentState decides which buttons are enabled;
 * selection changes and the button handlers drive it.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.XTable;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.StageGroundwaterPointNotIncreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.GroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.GroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.GroundwaterPointOrderModificationEdit;
import evrilio.talren.gui.undo.GroundwaterPointsDeletionEdit;

public class GroundwaterPropertyPanel extends AbstractPropertyPanel {

	private final XTable table;
	/**
	 * Holds the last state passed to setCurrentState. The delete handler acts only while it is
	 * LIST_SELECTED.
	 */
	private GroundwaterPropertyPanelState currentState;
	private final JButton addButton;
	private final JButton deleteButton;
	private final JButton deleteAllButton;
	private final JButton sortXButton;
	private final Stage stage;

	/**
	 * Returns true only while this panel's stage is still one of the current project's stages,
	 * compared by identity. Once the stage is removed from the project, or another project becomes
	 * current, the panel reports false.
	 */
	@Override
	public boolean isCorrect() {
		for (Stage projectStage : ProjectUtils.getProject().getStages()) {
			if (projectStage == stage) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Enables the buttons for the given state. Add is always enabled, delete needs a selected row
	 * and delete-all needs at least one point. Sort is offered only when the points' abscissae are
	 * not already increasing.
	 */
	private void setCurrentState(GroundwaterPropertyPanelState state) {
		this.currentState = state;
		switch (this.currentState) {
		case LIST_EMPTY:
			addButton.setEnabled(true);
			deleteButton.setEnabled(false);
			deleteAllButton.setEnabled(false);
			sortXButton.setEnabled(false);
			break;
		case LIST_NOT_SELECTED:
			addButton.setEnabled(true);
			deleteButton.setEnabled(false);
			deleteAllButton.setEnabled(true);
			sortXButton.setEnabled(!StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing(stage));
			break;
		case LIST_SELECTED:
			addButton.setEnabled(true);
			deleteButton.setEnabled(true);
			deleteAllButton.setEnabled(true);
			sortXButton.setEnabled(!StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing(stage));
		default:
			break;
		}
	}

	/**
	 * Builds the widgets, wires the listeners and picks the first state from the stage's point
	 * count. The back button leads to the stage's own property panel.
	 */
	public GroundwaterPropertyPanel(final Stage stage) {
		this.stage = stage;
		final JPanel groundWaterPropPanel =
				new BackButtonAndTitlePanel(
						GUIFactory.createLabel("nappe_toit_titre",
								"nappe_toit"),
						new UnconditionalPropertyPanelChangeAction(
								new StagePropertyPanel(stage)));
		final JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		addButton = GUIFactory.createButton(null,
				Image.getIcon("add_icon.png"),
				"bouton_ajouter_tip");
		deleteButton = GUIFactory.createButton(null,
				Image.getIcon("delete_trash_icon.png"),
				"bouton_supprimer_tip");
		deleteAllButton = GUIFactory.createButton(null,
				Image.getIcon("delete_trashes_icon.png"),
				"bouton_supprimer_tout_tip");
		this.sortXButton = GUIFactory.createButton(null,
				Image.getIcon("sort_x_icon.png"),
				"trier_abscisses_tip");
		sortXButton.setEnabled(!StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing(stage));

		buttons_panel.add(addButton);
		buttons_panel.add(deleteButton);
		buttons_panel.add(deleteAllButton);
		buttons_panel.add(sortXButton);

		final GroundwaterTableModel2 groundwaterTableModel =
				new GroundwaterTableModel2(stage);
		// This renderer marks cells with the critical highlight colour and a tooltip that explains
		// the broken rule. The checks run in order and the first one that fails decides the
		// message.
		table = new XTable(groundwaterTableModel) {

			@Override
			public Component prepareRenderer(
					TableCellRenderer renderer,
					int row,
					int column) {
				Component c = super.prepareRenderer(renderer, row, column);
				if (c instanceof JComponent) {
					JComponent jc = (JComponent) c;
					// With fewer than two points every cell is flagged, so a single point never
					// reaches the xMin and xMax checks below.
					if (table.getRowCount() < 2) {
						jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText(
								Resource.getLabel(
								"nappe_au_moins_deux_points_erreur"));
					} else if (row == 0
							&& !Tools.areApproximatelyEqual(
							Double.parseDouble(
							table.getValueAt(row, 1).toString()),
							ProjectUtils.getProject().getXMin(), 0.001)) {
						// Reached when the first point's X differs from the project's xMin by more
						// than 0.001. With xMin 0, an X of 0.0005 passes but 0.01 is flagged.
						jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText(
								Resource.getLabel(
								"nappe_xmin_erreur"));
					} else if (row > 0
							&& row == table.getRowCount() - 1
							&& !Tools.areApproximatelyEqual(
							Double.parseDouble(
							table.getValueAt(row, 1).toString()),
							ProjectUtils.getProject().getXMax(), 0.001)) {
						// The last point must likewise lie within 0.001 of xMax. The row > 0 test
						// keeps this check off row 0.
						jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText(
								Resource.getLabel(
								"nappe_xmax_erreur"));
					} else if (Double.parseDouble(
							table.getValueAt(row, 1).toString()) < ProjectUtils.getProject().getXMin()) {
						// Any other row whose X lies outside [xMin, xMax] is flagged here or in
						// the next branch. With xMin 0 and xMax 50, a middle point at X 60 gets
						// the tooltip for exceeding xMax.
						jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText(
								Resource.getLabel(
								"x_toit_nappe_phreatique_inferieur_xmin_erreur"));
					} else if (Double.parseDouble(
							table.getValueAt(row, 1).toString()) > ProjectUtils.getProject().getXMax()) {
						jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
						jc.setToolTipText(
								Resource.getLabel(
								"x_toit_nappe_phreatique_superieur_xmax_erreur"));
					} else {
						// Only the number column's background is reset here. Tooltips are cleared
						// for every column, so an error that has been fixed stops showing.
						if (column == 0) {
							jc.setBackground(getBackground());
						}
						jc.setToolTipText(null);
					}
				}
				return c;
			}
		};

		table.addFocusListener(
				new FocusAdapter() {

					@Override
					public void focusGained(FocusEvent e) {
						// When the table gains focus with nothing selected, row 0 column 1 is
						// selected, which in turn fires the selection listener below. Any
						// exception is swallowed, so this focus handling cannot fail.
						try {
							//si aucun point de nappe n'est selectionné
							if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0) {
								//on sélectionne le premier
								table.changeSelection(0, 1, true, false);
							}
						} catch (Exception e1) {
						}
					}
				});
		table.addFocusListener(
				new FocusAdapter() {

					@Override
					public void focusGained(FocusEvent e) {
						try {
							final int index = table.getSelectedRow();

							// Makes the canvas selection match the selected row. An index past the
							// stage's points raises IndexOutOfBoundsException, which is ignored.
							if (index > -1) {
								try {
									//si le point de nappe sélectionné dans la table n'est pas le point selectionné du canvas
									if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != stage.getGroundwaterPoint(index)) {
										//on le rend le point de nappe selectionné du canvas
										MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(stage.getGroundwaterPoint(index));
									}
								} catch (IndexOutOfBoundsException e1) {
								}
							}
						} catch (Exception e1) {
						}
					}
				});

		table.addMouseListener(
				new MouseAdapter() {

					@Override
					public void mouseClicked(MouseEvent e) {
						// A left double-click zooms the graphical view to the selected paintable,
						// which the selection listener has set to this row's point.
						if (e.getClickCount() == 2
								&& SwingUtilities.isLeftMouseButton(e)) {
							MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
						}
					}
				});

		// TAB and shift TAB go to EditableCellFocusAction with the add and delete-all buttons as
		// targets. The ENTER variants pass no button.
		new EditableCellFocusAction(
				table,
				KeyStroke.getKeyStroke("TAB"),
				addButton);
		new EditableCellFocusAction(
				table,
				KeyStroke.getKeyStroke("shift TAB"),
				deleteAllButton);
		new EditableCellFocusAction(
				table,
				KeyStroke.getKeyStroke("ENTER"));
		new EditableCellFocusAction(
				table,
				KeyStroke.getKeyStroke("shift ENTER"));
		// The Double columns use the columned formatted renderer and SmartCellEditor. The model's
		// setValueAt casts edited values to Double.
		table.setDefaultRenderer(Double.class,
				new XTable.ColumnedFormattedRenderer(groundwaterTableModel, new Color[]{TalrenSubstanceSkin.TRANSPARENT_WHITE}, true, true));
		table.setDefaultEditor(Double.class, new SmartCellEditor());
		final JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		table.setFillsViewportHeight(true);
		table.getTableHeader().setReorderingAllowed(false);
		table.getTableHeader().setResizingAllowed(false);
		table.setRowHeight(20);
		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		// Gives the number column a plain centred renderer, which takes the place of the
		// class-based default.
		table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
		table.getSelectionModel().
				addListSelectionListener(new ListSelectionListener() {

					@Override
					public void valueChanged(ListSelectionEvent e) {
						// Each selection change recomputes the button state and copies the
						// selection onto the canvas. Clearing the table selection clears the
						// canvas selection too.
						if (table.getSelectedRow() > -1) {
							setCurrentState(GroundwaterPropertyPanelState.LIST_SELECTED);
							try {
								MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(stage.getGroundwaterPoint(table.getSelectedRow()));
							} catch (IndexOutOfBoundsException e1) {
							}
						} else {
							setCurrentState(GroundwaterPropertyPanelState.LIST_NOT_SELECTED);
							MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
						}
					}
				});

		initColumnWidth(table);

		// The panel never starts in LIST_SELECTED, because no row is selected yet.
		if (stage.getGroundwaterPointCount() > 0) {
			setCurrentState(GroundwaterPropertyPanelState.LIST_NOT_SELECTED);
		} else {
			setCurrentState(GroundwaterPropertyPanelState.LIST_EMPTY);
		}
		final JPanel centerPanel = new JPanel(new BorderLayout());

		centerPanel.add(scrollPane, BorderLayout.CENTER);
		centerPanel.add(buttons_panel, BorderLayout.NORTH);
		groundWaterPropPanel.add(centerPanel, BorderLayout.CENTER);
		addButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The new point is inserted at the index that keeps abscissa order. It is then
				// selected on the canvas, and its X cell is opened for editing.
				final GroundwaterPoint newGroundwaterPoint =
						new StandardGroundwaterPoint(stage);

				MainFrame.getMainFrame().getUndoManager().addEdit(
						new GroundwaterPointAdditionEdit(
						newGroundwaterPoint,
						stage,
						IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(
						newGroundwaterPoint,
						stage.getGroundwaterPoints()
						)).doo());
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newGroundwaterPoint);
				setCurrentState(GroundwaterPropertyPanelState.LIST_SELECTED);
				// The row is looked up after the edit has run, because the insertion index decides
				// where the point now sits.
				PropertyPanelUtils.moveToAndEditCell(
						table,
						stage.getGroundwaterPoints().indexOf2(newGroundwaterPoint),
						1,
						true);
				MainFrame.getMainFrame().updateAll();
			}
		});
		deleteButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Ignores the click unless the current state is LIST_SELECTED.
				if (currentState != GroundwaterPropertyPanelState.LIST_SELECTED) {
					return;
				}
				final int rowToDelete = table.getSelectedRow();
				if (rowToDelete > -1) {
					final GroundwaterPoint groundwaterPoint =
							stage.getGroundwaterPoint(rowToDelete);
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new GroundwaterPointDeletionEdit(
							groundwaterPoint,
							stage).doo());
					// After the deletion the first row is selected if any rows remain. Otherwise
					// the panel goes to LIST_EMPTY.
					if (table.getRowCount() > 0) {
						table.setRowSelectionInterval(
								0, 0);
						setCurrentState(GroundwaterPropertyPanelState.LIST_SELECTED);
					} else {
						setCurrentState(GroundwaterPropertyPanelState.LIST_EMPTY);
					}
				}
				// Runs after the state update and receives the index that the deleted row had.
				PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
				MainFrame.getMainFrame().updateAll();
			}
		});
		deleteAllButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Deleting all points needs a Yes in the confirmation dialog. updateAll runs
				// whether or not the user confirmed.
				final int res = JOptionPane.showConfirmDialog(
						MainFrame.getMainFrame(),
						Resource.getLabel("supprimer_tous"),
						Resource.getLabel("supprimer_tous_titre"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);

				if (res == JOptionPane.YES_OPTION) {
					MainFrame.getMainFrame().getUndoManager().addEdit(
							new GroundwaterPointsDeletionEdit(stage).doo());
					setCurrentState(GroundwaterPropertyPanelState.LIST_EMPTY);
				}

				MainFrame.getMainFrame().updateAll();

			}
		});

		sortXButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Sorts a SmartList built from the stage's points by abscissa. The sorted array
				// then goes to an order-modification edit, so the undo manager records the new
				// order.
				final List2<GroundwaterPoint> groundwaterPoints =
						new SmartList((Sequence) stage.getGroundwaterPoints());

				Collections.sort(groundwaterPoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new GroundwaterPointOrderModificationEdit(
						groundwaterPoints.toArray(new GroundwaterPoint[groundwaterPoints.size()]),
						stage).doo());
				MainFrame.getMainFrame().updateAll();
			}
		});

		setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_phase")));
		add(groundWaterPropPanel);

		// A global key dispatcher: a TAB press while delete-all has focus moves the table
		// selection to row 0, X column. It always returns false, so every key event is still
		// delivered as usual.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
				new KeyEventDispatcher() {

					@Override
					public boolean dispatchKeyEvent(KeyEvent e) {
						// As soon as ProjectUtils reports a different project than the panel's
						// project field, the dispatcher removes itself and does nothing more.
						if (project != ProjectUtils.getProject()) {
							KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
							return false;
						}
						// Shift combinations are ignored, so only a plain TAB wraps from
						// delete-all back into the table.
						if (e.isShiftDown()) {
							return false;
						}
						if (e.getID() == KeyEvent.KEY_PRESSED
								&& e.getKeyCode() == KeyEvent.VK_TAB
								&& KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()
								== deleteAllButton) {
							table.changeSelection(0, 1, false, false);
							return false;
						}
						return false;
					}
				});
	}

	/**
	 * Moves the table to the given point's row in the X column without starting an edit. A null
	 * point does nothing.
	 */
	public void setSelectedGroundwaterPoint(GroundwaterPoint groundwaterPoint) {
		if (groundwaterPoint != null) {
			PropertyPanelUtils.moveToAndEditCell(table, stage.getGroundwaterPoints().indexOf2(groundwaterPoint), 1, false);
		}
	}

	private void initColumnWidth(XTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				// The number column gets a minimal preferred width, and the other columns are
				// sized to fit their headers.
				column.setPreferredWidth(1);
			} else {
				column.sizeWidthToFit();
			}
		}
	}

	@Override
	public void update() {
		// Rechecks the sort button, because edits made elsewhere can change whether the abscissae
		// increase, then refreshes the table.
		sortXButton.setEnabled(!StageGroundwaterPointNotIncreasingError.areGroundwaterPointAbscissaeIncreasing(stage));
		table.revalidate();
		repaint();
	}
}
