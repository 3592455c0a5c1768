/*
 * Shows a situation's polygonal surface points in an editable table backed by
 * PolygonalSurfacePointTableModel, with a button row to add, delete, delete all, sort by abscissa
 * and import points. Each change to the points is built as an undo edit, applied through its doo()
 * method, and the result is registered with the main frame's undo manager; the handler then calls
 * MainFrame.updateAll() to refresh the views. A private state set through setCurrentState decides
 * which buttons are enabled. A table selection listener keeps the graphical panel's selected
 * paintable on the selected row's point. A keyboard dispatcher sends TAB from the delete-all
 * button into the table.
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
import java.io.File;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import evrilio.common.DynamicXTable;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.XTable;
import evrilio.talren.business.IndexDeterminationAlgorithms;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPolygonalSurfacePoint;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.SituationPolygonalSurfacePointNotIncreasingError;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.TalrenSubstanceSkin;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.PolygonalSurfacePointTableModel;
import evrilio.talren.gui.undo.PolygonalSurfacePointAdditionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointDeletionEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointOrderModificationEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointsDeletionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.PolygonalSurfacePointImportWorker;

/**
 * The graphical property panel used to edit the polygonal surface points
 * of a situation.
 */
public class PolygonalSurfacePropertyPanel extends AbstractSurfacePropertyPanel
{
    /**
     * Rows are read as indexes into the situation's polygonal surface point list, so row n is
     * taken to be getPolygonalSurfacePoint(n) throughout the handlers.
     */
    private final DynamicXTable table;
    /**
     * The delete handler is the only code that reads this state, and it acts only in
     * LIST_SELECTED; setCurrentState keeps it in step with the button enablement.
     */
    private PolygonalSurfacePropertyPanelState currentState;
    private final JButton addButton;
    private final JButton deleteButton;
    private final JButton deleteAllButton;
    private final JButton sortXButton;
    private final JButton importButton;
    
    /**
     * Creates a new PolygonalSurfacePropertyPanel object.
     * 
     * @param situation the situation whose polygonal surface points are represented
     */
    public PolygonalSurfacePropertyPanel(Situation situation)
    {
        // The situation field used by the handlers below, through
        // PolygonalSurfacePropertyPanel.this.situation, is the one given to this superclass
        // constructor.
        super (situation);
        
        // add back button and title
        JPanel polySurfacePropPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("surface_rupture_quelconque_titre", "surface_rupture_quelconque"),
                                                                  new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
        
        // Right alignment puts the buttons at the right edge of the strip that sits above the
        // table.
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        
        // add add, delete, delete all, sort x and import buttons
        addButton = GUIFactory.createButton(null, Image.getIcon("add_icon.png"), "bouton_ajouter_tip");
        deleteButton = GUIFactory.createButton(null, Image.getIcon("delete_trash_icon.png"), "bouton_supprimer_tip");
        deleteAllButton = GUIFactory.createButton(null, Image.getIcon("delete_trashes_icon.png"), "bouton_supprimer_tout_tip");
        sortXButton = GUIFactory.createButton(null, Image.getIcon("sort_x_icon.png"), "trier_abscisses_tip");
        // This first enablement is temporary: the setCurrentState call further down sets it again,
        // and for an empty list it switches the button off.
        sortXButton.setEnabled(!SituationPolygonalSurfacePointNotIncreasingError.arePolygonalSurfacePointAbscissaeIncreasing(situation));
        importButton = GUIFactory.createButton(null, Image.getIcon("general_import_icon.png"), Resource.getLabel("importer_points_depuis"));
        
        buttonPanel.add(addButton);
        buttonPanel.add(deleteButton);
        buttonPanel.add(deleteAllButton);
        buttonPanel.add(sortXButton);
        buttonPanel.add(importButton);
        
        // init editable table with data model
        PolygonalSurfacePointTableModel polygonalSurfacePointTableModel = new PolygonalSurfacePointTableModel(situation);
        // override prepareRenderer to set tooltip
        table = new DynamicXTable(polygonalSurfacePointTableModel)
        {
            // Swing reuses renderer components across cells, so every branch sets both the
            // background and the tooltip. With fewer than two rows, for example a single point,
            // every cell is painted in the highlight colour with the error tooltip. Otherwise
            // column 0 gets the table background back and the tooltip is cleared so that an
            // earlier error tooltip does not stay on the reused component.
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
            {
                Component c = super.prepareRenderer(renderer, row, column);
                if (c instanceof JComponent)
                {
                    JComponent jc = (JComponent) c;
                    if (table.getRowCount() < 2)
                    {
                        // not enough points: cell in error
                        jc.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
                        jc.setToolTipText(Resource.getLabel("polygonal_pas_assez_points_erreur"));
                    }
                    else
                    {
                        // enough points: index column uses the table background
                        if (column == 0)
                        {
                            jc.setBackground(getBackground());
                        }
                        // don't show any tooltip unless the cell is in error
                        jc.setToolTipText(null);
                    }
                }
                return c;
            }
        };
        // force selection on table focus gained if empty
        table.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                try
                {
                    // Focus arriving on a table with rows and no selection selects row 0 at column
                    // 1, the first column after the index column. Because nothing is selected,
                    // toggling that cell selects it.
                    if (table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0)
                    {
                        table.changeSelection(0, 1, true, false);
                    }
                }
                catch (Exception e2)
                {
                }
            }
        });
        // select the matching point in the graphical panel on table focus gained
        table.addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                try
                {
                    // The focused row is pushed to the graphical panel only when its point is not
                    // already the selected paintable, which avoids a redundant selection change. A
                    // row with no matching point index throws IndexOutOfBoundsException, which is
                    // ignored.
                    int index = table.getSelectedRow();
                    if (index > -1)
                    {
                        try
                        {
                            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != 
                                PolygonalSurfacePropertyPanel.this.situation.getPolygonalSurfacePoint(index))
                            {
                                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(PolygonalSurfacePropertyPanel.this.situation.getPolygonalSurfacePoint(index));
                            }
                        }
                        catch (IndexOutOfBoundsException e2)
                        {
                        }
                    }
                }
                catch (Exception e2)
                {
                }
            }
        });
        // zoom to selected point on double click
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                // Only a left-button double click zooms, and the zoom applies to whatever
                // paintable the graphical panel currently has selected.
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                {
                    MainFrame.getMainFrame().getMenuPanel().doZoomToSelectedPaintable();
                }
            }
        });
        // force focus on add button when TAB is pressed on last cell
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), addButton);
        // force focus on import button when SHIFT TAB is pressed
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_TAB, ActionEvent.SHIFT_MASK), importButton);
        // focus handling for ENTER (or SHIFT ENTER)
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
        // These focus actions are not stored; each one is created only for what its constructor
        // attaches to the table for the given keystroke. TAB and SHIFT TAB name the button that
        // receives focus, and the ENTER forms name none.
        new EditableCellFocusAction(table, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, ActionEvent.SHIFT_MASK));
        
        // Double cells use the formatted renderer built on the same table model, with a one-entry
        // colour array so that every row gets the same transparent-white background.
        table.setDefaultRenderer(Double.class,
                                 new XTable.ColumnedFormattedRenderer(polygonalSurfacePointTableModel,
                                                                      new Color[] {TalrenSubstanceSkin.TRANSPARENT_WHITE}, // background always white
                                                                      true,
                                                                      true));
        
        // Double cells are edited with SmartCellEditor, which is paired with the formatted
        // renderer set for the same class.
        table.setDefaultEditor(Double.class,
                               new SmartCellEditor());
                                                      
        JScrollPane scrollPane = new JScrollPane(table);
        
        // Both scrollbars are narrowed to 15 pixels so the compact table keeps most of its width.
        scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
        scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
        
        // The preferred viewport is small at 50 by 70. Filling the viewport height makes the table
        // cover any blank area below the last row.
        table.setPreferredScrollableViewportSize(new Dimension(50, 70));
        table.setFillsViewportHeight(true);
        // don't allow any reordering or resizing of columns
        table.getTableHeader().setReorderingAllowed(false);
        table.getTableHeader().setResizingAllowed(false);
        // Fixed 20-pixel rows, together with the locked header, keep the column layout set by
        // initColumnWidth.
        table.setRowHeight(20);
        
        // centered render for index column
        DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
        // Column 0 gets its own centred renderer, so the Double renderer above applies only to the
        // other columns.
        defaultTableCellRenderer.setHorizontalAlignment(JLabel.CENTER);
        table.getColumnModel().getColumn(0).setCellRenderer(defaultTableCellRenderer);
        
        // manage selections
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            // Any selected row moves the panel to LIST_SELECTED and selects the matching point in
            // the graphical panel. A row with no matching point is skipped through the caught
            // exception. With no row selected, the panel goes to LIST_NOT_SELECTED and the
            // graphical selection is cleared.
            public void valueChanged(ListSelectionEvent e)
            {
                if (table.getSelectedRow() > -1)
                {
                    setCurrentState(PolygonalSurfacePropertyPanelState.LIST_SELECTED);
                    try
                    {
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(PolygonalSurfacePropertyPanel.this.situation.getPolygonalSurfacePoint(table.getSelectedRow()));
                    }
                    catch (IndexOutOfBoundsException e2)
                    {
                    }
                }
                else
                {
                    setCurrentState(PolygonalSurfacePropertyPanelState.LIST_NOT_SELECTED);
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                }
            }
        });
        
        // Column widths can only be set here, after the model is bound, because that is when the
        // table has its columns.
        initColumnWidth(table);
        
        // The starting state depends only on the point count: zero points give LIST_EMPTY, and any
        // other count gives LIST_NOT_SELECTED.
        if (situation.getPolygonalSurfacePointCount() > 0)
        {
            setCurrentState(PolygonalSurfacePropertyPanelState.LIST_NOT_SELECTED);
        }
        else
        {
            setCurrentState(PolygonalSurfacePropertyPanelState.LIST_EMPTY);
        }
        
        JPanel centerPanel = new JPanel(new BorderLayout());
        
        // assemble panel
        centerPanel.add(scrollPane, BorderLayout.CENTER);
        // The buttons sit in the NORTH region, directly above the scrolling table.
        centerPanel.add(buttonPanel, BorderLayout.NORTH);
        
        polySurfacePropPanel.add(centerPanel, BorderLayout.CENTER);
        
        // add button focuses on new point
        addButton.addActionListener(new ActionListener()
        {
            // The insertion index comes from ABSCISSA_ORDER_ALGORITHM applied to the current
            // points. The edit is applied before indexOf2 looks up the new point, so the lookup
            // finds the point at the place the algorithm chose. The final true passed to
            // moveToAndEditCell starts editing at column 1 of the new row.
            public void actionPerformed(ActionEvent e)
            {
                // add new point in table
                PolygonalSurfacePoint newPolygonalSurfacePoint = new StandardPolygonalSurfacePoint(PolygonalSurfacePropertyPanel.this.situation);
                MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointAdditionEdit(newPolygonalSurfacePoint,
                                                                                                        PolygonalSurfacePropertyPanel.this.situation,
                                                                                                        IndexDeterminationAlgorithms.ABSCISSA_ORDER_ALGORITHM.determinateIndex(newPolygonalSurfacePoint, PolygonalSurfacePropertyPanel.this.situation.getPolygonalSurfacePoints())).doo());
                
                // select the new point
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(newPolygonalSurfacePoint);
                setCurrentState(PolygonalSurfacePropertyPanelState.LIST_SELECTED);
                
                // start editing the new row
                PropertyPanelUtils.moveToAndEditCell(table,
                                                     PolygonalSurfacePropertyPanel.this.situation.getPolygonalSurfacePoints().indexOf2(newPolygonalSurfacePoint),
                                                     1,
                                                     true);
                
                MainFrame.getMainFrame().updateAll();
            }
        });
        
        deleteButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The button is only enabled in LIST_SELECTED. This check also ignores any action
                // that reaches the handler while the panel is in another state.
                if (currentState != PolygonalSurfacePropertyPanelState.LIST_SELECTED)
                {
                    return;
                }
                
                int rowToDelete = table.getSelectedRow();
                if (rowToDelete > -1)
                {
                    PolygonalSurfacePoint polygonalSurfacePoint = PolygonalSurfacePropertyPanel.this.situation.getPolygonalSurfacePoint(rowToDelete);
                    
                    // The deletion edit is built from the point at the selected row's index and is
                    // registered with the undo manager only after doo() has removed it.
                    MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointDeletionEdit(polygonalSurfacePoint, PolygonalSurfacePropertyPanel.this.situation).doo());
                    
                    // After the deletion, if any rows remain, row 0 is selected and the state
                    // stays LIST_SELECTED; otherwise the panel goes to LIST_EMPTY.
                    if (table.getRowCount() > 0)
                    {
                        table.setRowSelectionInterval(0, 0);
                        setCurrentState(PolygonalSurfacePropertyPanelState.LIST_SELECTED);
                    }
                    else
                    {
                        setCurrentState(PolygonalSurfacePropertyPanelState.LIST_EMPTY);
                    }
                    
                }
                // This helper receives the deleted row's original index. It runs after the row-0
                // selection above, so any selection it sets is the one that remains.
                PropertyPanelUtils.moveToNextRowAfterDelete(table, rowToDelete);
                
                MainFrame.getMainFrame().updateAll();
            }
        });
        
        deleteAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Only a YES answer removes the points, and it does so through a single edit, so
                // one undo step covers all of them. updateAll still runs after a NO answer.
                int res = JOptionPane.showConfirmDialog(MainFrame.getMainFrame(),
                                                        Resource.getLabel("supprimer_tous"),
                                                        Resource.getLabel("supprimer_tous_titre"),
                                                        JOptionPane.YES_NO_OPTION,
                                                        JOptionPane.QUESTION_MESSAGE);
                
                if (res == JOptionPane.YES_OPTION)
                {
                    MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointsDeletionEdit(PolygonalSurfacePropertyPanel.this.situation).doo());
                    setCurrentState(PolygonalSurfacePropertyPanelState.LIST_EMPTY);
                }
                MainFrame.getMainFrame().updateAll();
            }
        });
        
        sortXButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // sort vertices
                List2<PolygonalSurfacePoint> polygonalSurfacePoints = new SmartList<PolygonalSurfacePoint>(PolygonalSurfacePropertyPanel.this.situation.getPolygonalSurfacePoints());
                // The new list is sorted with VERTEX_ABSCISSA_COMPARATOR. For example, abscissae
                // 5, 1, 3 become 1, 3, 5. Collections.sort is stable, so points with equal
                // abscissae keep their relative order. The sorted order is then passed as an array
                // to the order-modification edit, which applies it through doo().
                Collections.sort(polygonalSurfacePoints, Vertex.VERTEX_ABSCISSA_COMPARATOR);
                
                // add sort edit to undo manager
                MainFrame.getMainFrame().getUndoManager().addEdit(new PolygonalSurfacePointOrderModificationEdit(polygonalSurfacePoints.toArray(new PolygonalSurfacePoint[polygonalSurfacePoints.size()]),
                                                                                                                  PolygonalSurfacePropertyPanel.this.situation).doo());
                
                MainFrame.getMainFrame().updateAll();
            }
        });
        
        importButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // A new popup is built on each click. It has two items, one for clipboard import
                // and one for text-file import, and each item starts a wizard around a new
                // PolygonalSurfacePointImportWorker for the situation.
                JPopupMenu popupMenu = new JPopupMenu();
                
                JMenuItem menuItem = new JMenuItem(Resource.getLabel("importer_points_depuis_presse_papiers"),
                                                   Image.getIcon("import_from_clipboard_icon.png"));
                menuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        new ClipboardImportWizard<>(new PolygonalSurfacePointImportWorker(situation));
                    }
                });
                popupMenu.add(menuItem);
                
                menuItem = new JMenuItem(Resource.getLabel("importer_points_depuis_txt"),
                                         Image.getIcon("import_from_text_icon.png"));
                menuItem.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                        // The chooser opens in the last directory stored in Config when there is
                        // one; otherwise it gets null. Only the text file filter is offered.
                        File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(lastDirectoryUsedName);
                        File selectedFile = new FileChooser(MainFrame.getMainFrame(),
                                                            Resource.getLabel("ouvrir_fichier"),
                                                            FileChooserType.OPEN_DIALOG,
                                                            lastDirectoryUsed,
                                                            new TalrenFileFilter[] {TalrenFileFilter.TXT_FILE_FILTER},
                                                            TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();
                        // A null selection, as returned when the chooser is dismissed, starts no
                        // wizard.
                        if (selectedFile != null)
                        {
                            new TXTImportWizard<>(new PolygonalSurfacePointImportWorker(situation),
                                                  selectedFile);
                        }
                    }
                });
                popupMenu.add(menuItem);
                
                // A y offset equal to the button height opens the menu just below the button's
                // left edge.
                popupMenu.show(importButton,
                               0,
                               importButton.getHeight());
                // The state changes as soon as the menu opens, before any item is picked, and the
                // table's own selection is left as it is.
                setCurrentState(PolygonalSurfacePropertyPanelState.LIST_NOT_SELECTED);
            }
        });
        
        add(polySurfacePropPanel);
        
        // The titled grey border frames the whole panel, including the back-button title area.
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_situation")));
        
        // add a key dispatcher to capture some key events
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher()
        {
            // The dispatcher is registered globally, so it keeps receiving key events after this
            // panel is gone. It removes itself on the first event seen after project stops being
            // the current project. Returning false lets an event continue normally, and returning
            // true consumes it.
            public boolean dispatchKeyEvent(KeyEvent e)
            {
                if (project != ProjectUtils.getProject())
                {
                    // project changed: remove this dispatcher
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
                    return false;
                }
                
                // Events with SHIFT held always pass through, so SHIFT TAB from the delete-all
                // button keeps normal backward focus traversal.
                if (e.isShiftDown())
                {
                    return false;
                }
               
                // press TAB on delete all button
                if (e.getID() == KeyEvent.KEY_PRESSED && // consume on pressed
                    e.getKeyCode() == KeyEvent.VK_TAB &&
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() ==
                        deleteAllButton)
                {
                    // ONLY select first line
                    if (table.getRowCount() > 0)
                    {
                        // Only the KEY_PRESSED event of TAB is consumed while delete all has
                        // focus. Focus therefore jumps from delete all to the table, past the sort
                        // and import buttons. Passing false for toggle replaces any existing
                        // selection with row 0, column 1.
                        table.changeSelection(0, 1, false, false);
                    }
                    // request focus on the table
                    table.requestFocusInWindow();
                    return true;
                }
                
                return false;
            }
        });
    }
    
    @Override
    public boolean isCorrect()
    {
        // The panel is correct only while its situation, compared by identity, is still held by
        // some stage of the current project. For example, once the situation has been deleted, the
        // scan over all stages and their situations finds no match and the method returns false.
        for (Stage stage : ProjectUtils.getProject().getStages())
        {
            for (Situation situation1 : stage.getSituations())
            {
                if (situation1 == situation)
                {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    private void setCurrentState(PolygonalSurfacePropertyPanelState state)
    {
        // The add button is enabled in every state, and delete needs a selected row. Delete all
        // and sort are off when the list is empty. Otherwise sort is enabled only when the
        // abscissae are not already increasing; for example, abscissae 0, 2, 1 enable it.
        currentState = state;
        
        switch (currentState)
        {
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
                sortXButton.setEnabled(!SituationPolygonalSurfacePointNotIncreasingError.arePolygonalSurfacePointAbscissaeIncreasing(situation));
                break;
                
            case LIST_SELECTED:
                addButton.setEnabled(true);
                deleteButton.setEnabled(true);
                deleteAllButton.setEnabled(true);
                sortXButton.setEnabled(!SituationPolygonalSurfacePointNotIncreasingError.arePolygonalSurfacePointAbscissaeIncreasing(situation));
                break;
        }
    }
    
    /**
     * Sets the selected JTable's polygonal surface point row from the provided
     * polygonal surface point.
     * 
     * @param polygonalSurfacePoint the polygonal surface point whose row is to
     * be selected in the JTable
     */
    public void setSelectedPolygonalSurfacePoint(PolygonalSurfacePoint polygonalSurfacePoint)
    {
        // A null point is ignored. The false passed to moveToAndEditCell moves to column 1 of the
        // point's row without starting an edit, unlike the add handler, which passes true.
        if (polygonalSurfacePoint != null)
        {
            PropertyPanelUtils.moveToAndEditCell(table,
                                                 situation.getPolygonalSurfacePoints().indexOf2(polygonalSurfacePoint),
                                                 1,
                                                 false);
        }
    }
    
    /**
     * Column 0 gets a preferred width of 1, so the index column takes as little width as the
     * layout allows. Every other column is sized by sizeWidthToFit, which fits it to its header
     * cell.
     */
    private void initColumnWidth(DynamicXTable table)
    {
        TableColumn column = null;
        for (int i = 0; i < table.getColumnCount(); i++)
        {
            column = table.getColumnModel().getColumn(i);
            if (i == 0)
            {
                column.setPreferredWidth(1);
            }
            else
            {
                column.sizeWidthToFit();
            }
        }
    }
    
    @Override
    public void update()
    {
        // Sort enablement is recomputed from the current point order without consulting
        // currentState. The table is revalidated and the panel repainted so that the values shown
        // and the error highlighting follow the model.
        sortXButton.setEnabled(!SituationPolygonalSurfacePointNotIncreasingError.arePolygonalSurfacePointAbscissaeIncreasing(situation));
        
        table.revalidate();
        repaint();
    }
}
