/*
 * Edits the ordered list of external groundwater points of one stage through a title bar with a
 * back action to the stage panel, a toolbar and a table. Add, delete, delete-all and sort each
 * wrap their change in an undo edit, apply it with doo(), register it with the main frame's undo
 * manager and then call updateAll. Table selection is mirrored into the graphical panel's selected
 * paintable. The stored panel state decides which buttons are enabled. The table renderer
 * highlights cells when the stage has fewer than two points or a point's abscissa lies outside the
 * project's x bounds. A global key dispatcher wraps Tab from the delete-all button back to the
 * first row.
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
import evrilio.common.XTable;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardExternalGroundwaterPoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.StageExternalGroundwaterPointNotIncreasingError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ExternalGroundwaterPointAdditionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointDeletionEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointOrderModificationEdit;
import evrilio.talren.gui.undo.ExternalGroundwaterPointsDeletionEdit;

/**
 * Panel to edit exterior water table/groundwater properties.
 */
public class ExternalGroundwaterPropertyPanel extends AbstractPropertyPanel {

	/**
	 * Backed by the stage's groundwater table model; its row order matches the stage's point list,
	 * since rows are mapped to points by index.
	 */
	private final XTable table;
	/**
	 * Last state passed to setCurrentState; the delete action reads it as a guard.
	 */
	private ExternalGroundwaterPropertyPanelState currentState;
	private final JButton addButton;
	private final JButton deleteButton;
	private final JButton deleteAllButton;
	private final JButton sortXButton;
	/**
	 * Stage whose points are edited; isCorrect checks that it still belongs to the current
	 * project.
	 */
	private final Stage stage;

	/** Check if the panel is correctly associated
	 * 
	 * @return boolean
	 */
	@Override
	public boolean isCorrect(){

		// Matches by identity, not equals, so the panel stays valid only while this exact stage
		// object is in the project's stage list.
		for(Stage stage1 : ProjectUtils.getProject().getStages()){
			if(stage1 == stage) {
				return true;}
		}
		return false ;
	}

	/**
	 * Set the correct state regarding the property panel.
	 */
	private void setCurrentState(ExternalGroundwaterPropertyPanelState state){

		// Stored before the buttons are updated so later actions see the same state the buttons
		// reflect.
		currentState = state;

		switch (currentState) {
		// With no points there is nothing to delete or sort, so only adding is allowed.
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
            // Sorting is offered only when the abscissae are not already increasing, for example
            // points at x = 5 then x = 2.
            sortXButton.setEnabled(!StageExternalGroundwaterPointNotIncreasingError.areExternalGroundwaterPointAbscissaeIncreasing(stage));
            break;
		case LIST_SELECTED:
            addButton.setEnabled(true);
            deleteButton.setEnabled(true);

            deleteAllButton.setEnabled(true);
            sortXButton.setEnabled(!StageExternalGroundwaterPointNotIncreasingError.areExternalGroundwaterPointAbscissaeIncreasing(stage));
            break;
		default:
			break;
		}
	}

	/**
	 * Creates a new exterior water table/groundwater table panel.
	 *
	 * @param stage
	 *            Stage for which we open an exterior water table/groundwater table
	 *            panel.
	 */
	public ExternalGroundwaterPropertyPanel(Stage stage) {

		// Kept in a field because the listeners, the renderer and isCorrect all read it after
		// construction.
		this.stage = stage;

		// Building the title panel
		final JPanel externalGroundwaterPropPanel = new BackButtonAndTitlePanel(
				GUIFactory.createLabel("nappe_exterieure_titre", "nappe_exterieure"),
				new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(stage)));

		// Building the buttons panel
		final JPanel buttons_panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));


		addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), "bouton_ajouter_tip");
        deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), "bouton_supprimer_tip");
        deleteAllButton = GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"),
				"bouton_supprimer_tout_tip");
		sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), "trier_abscisses_tip");
        // Initial value only; setCurrentState sets it again later in the constructor.
        sortXButton.setEnabled(!StageExternalGroundwaterPointNotIncreasingError.areExternalGroundwaterPointAbscissaeIncreasing(stage));


		buttons_panel.add(addButton);
		buttons_panel.add(deleteButton);
		buttons_panel.add(deleteAllButton);
		buttons_panel.add(sortXButton);


		


		// table model
		final ExternalGroundwaterTableModel2 externalGroundwaterTableModel=new ExternalGroundwaterTableModel2(stage);
        table = new XTable(externalGroundwaterTableModel) {
            @SuppressWarnings("synthetic-access")
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                // Highlighting below applies to every cell of the row, and a later branch wins
                // over an earlier one only if the earlier condition is false.
                Component c = super.prepareRenderer(renderer, row, column);
                if (c instanceof JComponent) {
                    JComponent jc = (JComponent) c;

                    // With fewer than two points every cell turns red, because the groundwater
                    // line needs at least two points.
                    if (table.getRowCount() < 2) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("nappe_exterieure_au_moins_deux_points_erreur"));
                    } else if (Double.parseDouble(table.getValueAt(row, 1).toString()) < ProjectUtils.getProject()
                            .getXMin()
                            ) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("x_nappe_phreatique_exterieure_inferieur_xmin_erreur"));
                    } else if (Double.parseDouble(table.getValueAt(row, 1).toString()) > ProjectUtils.getProject()
                            .getXMax()
                            ) {
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("x_nappe_phreatique_exterieure_superieur_xmax_erreur"));
                    } else {
                        // Column 0 uses a DefaultTableCellRenderer, which keeps the last
                        // background set on it. Without this reset, a row highlighted once would
                        // stay red after the error is gone.
                        if (column == 0) {
                            jc.setBackground(getBackground());
                        }
                        // Clears any error tooltip left from an earlier render of this component.
                        jc.setToolTipText(null);
                    }
                }
                return c;
            }
        };

		
        // On focus with nothing selected, selects row 0, column 1 so keyboard users land on the
        // first abscissa; any exception is ignored.
        table.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                try {
                    if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0)
                        table.changeSelection(0, 1, true, false);
                } catch (Exception e1) {
                }
            }
        });
        
        // Pushes the selected row's point to the graphical panel on focus, only when it differs
        // from the current selection. A row index beyond the stage's point list is silently
        // ignored.
        table.addFocusListener(new FocusAdapter() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void focusGained(FocusEvent e) {
                try {
                    int index = table.getSelectedRow();
                    if (index > -1) {
                    	 try {
                             if (MainFrame.getMainFrame().getGraphicalPanel()
                                     .getSelectedPaintable() != stage.getExternalGroundwaterPoint(index))
                                 MainFrame.getMainFrame().getGraphicalPanel()
                                         .setSelectedPaintable(stage.getExternalGroundwaterPoint(index));
                         } catch (IndexOutOfBoundsException e1) {
                         }
                    }
                } catch (Exception e1) {
                }
            }
        });
        
        // Mouse listener.
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
            	
                // A left double-click zooms to the paintable that the selection listener has just
                // made current.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                    MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
                }
            }
        });
        
		// Focus custom keys
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("TAB"), addButton);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift TAB"), deleteAllButton);
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("ENTER"));
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke("shift ENTER"));

		// Cell renderers

        table.setDefaultRenderer(Double.class, new XTable.ColumnedFormattedRenderer(externalGroundwaterTableModel,
				new Color[] { TalrenSubstanceSkin.TRANSPARENT_WHITE }, true, true));
		// Double cells are edited with SmartCellEditor and drawn with the columned formatted
		// renderer above.
		table.setDefaultEditor(Double.class, new SmartCellEditor());


				// Table scroll window
				final JScrollPane scrollPane = new JScrollPane(table);
        // Thin 15-pixel scroll bars keep the small table compact.
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));

				// Table layout and rendering parameters
		table.setPreferredScrollableViewportSize(new Dimension(50, 70));
		// Makes the table cover the whole viewport even when it has only a few rows.
		table.setFillsViewportHeight(true);
		table.getTableHeader().setResizingAllowed(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(20);

		// Center align number of the first column
		final DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
		defaultTableCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);

		// Selection handling
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
					
			@Override
			public void valueChanged(ListSelectionEvent e) {

				// Any selected row switches to LIST_SELECTED and selects the matching point in the
				// drawing. Losing the selection switches back and clears the drawing selection.
				if (table.getSelectedRow() > -1) {
					setCurrentState(ExternalGroundwaterPropertyPanelState.LIST_SELECTED);
					try {
					    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
							stage.getExternalGroundwaterPoint(table.getSelectedRow()));
					} catch (IndexOutOfBoundsException e1) {
					}
				} else {
                    setCurrentState(ExternalGroundwaterPropertyPanelState.LIST_NOT_SELECTED);
					MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
				}
			}
		});

		// Column widths
		initColumnWidth(table);

		// Handling visibility
		if (stage.getExternalGroundwaterPointCount() > 0)
		    setCurrentState(ExternalGroundwaterPropertyPanelState.LIST_NOT_SELECTED);
		else
		    setCurrentState(ExternalGroundwaterPropertyPanelState.LIST_EMPTY);

        // The toolbar sits above the scrolling table inside the title panel's centre.
        final JPanel centerPanel = new JPanel(new BorderLayout());
		// Adding contents to the main panel
        centerPanel.add(scrollPane, BorderLayout.CENTER);
		centerPanel.add(buttons_panel, BorderLayout.NORTH);
        externalGroundwaterPropPanel.add(centerPanel, BorderLayout.CENTER);

		// Handling the button actions
		addButton.addActionListener(new ActionListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent e) {
				
				// The new point is inserted at the index chosen by the abscissa-order algorithm.
				// doo() applies the insertion before the edit is registered for undo.
				final ExternalGroundwaterPoint newExternalGroundwaterPoint = new StandardExternalGroundwaterPoint(stage);
				MainFrame
						.getMainFrame()
						.getUndoManager()
						.addEdit(
								new ExternalGroundwaterPointAdditionEdit(newExternalGroundwaterPoint, stage,
										IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM
												.determinateIndex(newExternalGroundwaterPoint, stage
														.getExternalGroundwaterPoints())).doo());
				// Selects the new point in the drawing before the table is moved to it.
				MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newExternalGroundwaterPoint);
				setCurrentState(ExternalGroundwaterPropertyPanelState.LIST_SELECTED);
                // Finds the new point's row by its position in the stage list and opens its
                // abscissa cell for editing.
                PropertyPanelUtils.moveToAndEditCell(table,stage.getExternalGroundwaterPoints().indexOf2(newExternalGroundwaterPoint), 1, true);
				MainFrame.getMainFrame().updateAll();

			}
		});

		deleteButton.addActionListener(new ActionListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent e) {
                // Acts only in LIST_SELECTED, so a click while the stored state says nothing is
                // selected does nothing.
                if(currentState != ExternalGroundwaterPropertyPanelState.LIST_SELECTED){
					return;
				}
				int rowToDelete = table.getSelectedRow();
				if (rowToDelete > -1) {
                    
                    final ExternalGroundwaterPoint externalGroundwaterPoint = stage.getExternalGroundwaterPoint(rowToDelete);

					MainFrame
							.getMainFrame()
							.getUndoManager()
							.addEdit(new ExternalGroundwaterPointDeletionEdit(externalGroundwaterPoint, stage).doo());

                    // After the point is removed, selects row 0 if any rows remain, otherwise
                    // switches to LIST_EMPTY.
                    if (table.getRowCount() > 0) {
						table.setRowSelectionInterval(0, 0);
						setCurrentState(ExternalGroundwaterPropertyPanelState.LIST_SELECTED);
					} else {
						setCurrentState(ExternalGroundwaterPropertyPanelState.LIST_EMPTY);
					}
				}
				

                // Runs with the row index taken before the deletion, so the helper can choose a
                // row relative to where the removed point was.
                PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);

				MainFrame.getMainFrame().updateAll();
			}
		});

		deleteAllButton.addActionListener(new ActionListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent e) {
				// Deletes only on Yes; updateAll still runs when the user declines.
				int res = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(), Resource.getLabel("supprimer_tous"),
						Resource.getLabel("supprimer_tous_titre"), JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);

				if (res == JOptionPane.YES_OPTION) {
					MainFrame.getMainFrame().getUndoManager()
							.addEdit((new ExternalGroundwaterPointsDeletionEdit(stage)).doo());
                    setCurrentState(ExternalGroundwaterPropertyPanelState.LIST_EMPTY);
				}

				MainFrame.getMainFrame().updateAll();
			}
		});

		sortXButton.addActionListener(new ActionListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(ActionEvent e) {
				// Sorts a copy so the stage list changes only through the undoable edit.
				// Collections.sort is stable, so points with equal abscissae keep their relative
				// order.
				final List2<ExternalGroundwaterPoint> externalGroundwaterPoints = new SmartList<ExternalGroundwaterPoint>((Sequence) stage.getExternalGroundwaterPoints());
				Collections.sort(externalGroundwaterPoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);
				MainFrame
						.getMainFrame()
						.getUndoManager()
						.addEdit(
								(new ExternalGroundwaterPointOrderModificationEdit((externalGroundwaterPoints
										.toArray(new ExternalGroundwaterPoint[externalGroundwaterPoints.size()])), stage))
										.doo());
				MainFrame.getMainFrame().updateAll();
			}
		});

		// Handling display
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("propriete_phase")));
		add(externalGroundwaterPropPanel);

		
        // Registered globally once per panel. It removes itself at the first key event after the
        // current project no longer matches the panel's project field.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (project != ProjectUtils.getProject()) {
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                // Shift is ignored so Shift+Tab keeps its normal backward traversal.
                if (e.isShiftDown()) return false;

                // Tab pressed on the delete-all button selects row 0, column 1. Returning false
                // still lets normal dispatch handle the key.
                if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_TAB &&
                        KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == deleteAllButton) {
                	table.changeSelection(0, 1, false, false);
                    return false;
                }

                return false;
            }
        });

	}
	
	/**
	 * A null point is ignored. Otherwise the table moves to the point's row and abscissa cell
	 * without opening an editor, since the last argument is false.
	 */
	public void setSelectedExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint) {
        if (externalGroundwaterPoint != null)
            PropertyPanelUtils
				.moveToAndEditCell(table, stage.getExternalGroundwaterPoints().indexOf2(externalGroundwaterPoint), 1,
						false);

	}

	/**
	 * Adjust the table column widths: the first column is kept narrow, the others fit their content.
	 * 
	 * @param table
	 *            Table to adjust .
	 */
	private void initColumnWidth(XTable table) {
		TableColumn column = null;
		for (int i = 0; i < table.getColumnCount(); i++) {
			column = table.getColumnModel().getColumn(i);
			if (i == 0) {
				column.setPreferredWidth(1);
			} else {
				column.sizeWidthToFit();
			}
		}
	}

	@Override
	public void update() {
	    // Only the sort button is recomputed here; the other buttons keep the state last set by
	    // setCurrentState.
	    sortXButton.setEnabled(!StageExternalGroundwaterPointNotIncreasingError.areExternalGroundwaterPointAbscissaeIncreasing(stage));
		table.revalidate();
		// Repainting reruns prepareRenderer, so the error highlights follow edits made elsewhere.
		repaint();
	}
}
