/*
 * Builds a Swing tab that lists a stage's mesh triangles in a table, with a toolbar to delete them
 * all, import, copy to the clipboard and export to Excel. Table editing, delete-all and import are
 * enabled only when the stage's hydraulic condition type is INTERSTITIAL_PRESSURES_MESH. A small
 * state value kept in currentState drives the delete-all button. The constructor sets it once the
 * buttons exist, and the button listeners update it afterwards. Delete-all clears the triangles
 * and limit conditions, reruns the isovalue compilation in a task dialog and refreshes the main
 * frame. Import opens a popup that feeds a triangle import worker from the clipboard or from a
 * text file.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.common.task.EndMode;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tablemodel.BridgePassiveDirectTableModel;
import evrilio.talren.gui.tablemodel.MeshTriangleTableModel;
import evrilio.talren.gui.task.InterstitialPressureMeshIsovalueCompilationTask;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.SummaryWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.MeshTriangleImportWorker;

@SuppressWarnings("serial")
public class MeshTriangleTabPanel extends JPanel {
    private final Stage stage;
    private final XTable table;
    /**
     * Read by the delete-all listener and written only through setCurrentState, which also updates
     * the delete-all button; it is assigned before any listener can run.
     */
    private MeshNodeAndMeshTrianglePropertyPanelState currentState;
    private final MeshTriangleTableModel meshTriangleTableModel;

    private final JButton deleteAllButton;
    private final JButton importButton;
    private final JButton copyButton;
    private final JButton exportButton;

    public MeshTriangleTabPanel(Stage stage) {
        // initialisation du panel
        super( new BorderLayout() );
        this.stage = stage;
        // This model is bound to the stage for display and editing, while copy and export build
        // their own models at click time.
        meshTriangleTableModel = new MeshTriangleTableModel( stage );
        table = new XTable( meshTriangleTableModel );
        // Cells can be edited only for the mesh hydraulic condition type; for any other type the
        // table is read-only.
        table.setEditable( stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH );

        // édition/rendu des valeurs entières
        table.setDefaultRenderer( Integer.class, new XTable.ColumnedFormattedRenderer( meshTriangleTableModel ) );
        // Integer cells share one formatted renderer driven by the model's column formats and use
        // SmartCellEditor for editing.
        table.setDefaultEditor( Integer.class, new SmartCellEditor() );

        // barre bouton
        JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        deleteAllButton = GUIFactory.createButton( null, Image.getIcon( "delete_trashes_icon.png" ), Resource
                .getLabel( "bouton_supprimer_tout_tip" ) );
        // This is only a first value: setCurrentState in the constructor recomputes it, and it
        // disables the button when the stage has no triangles.
        deleteAllButton.setEnabled( stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH );
        importButton = GUIFactory.createButton( null, Image.getIcon( "general_import_icon.png" ), Resource
                .getLabel( "importer_triangles_depuis" ) );
        importButton.setEnabled( stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH );
        copyButton = new JButton( Image.getIcon( "export_clipboard_icon.png" ) );
        copyButton.setToolTipText( Resource.getLabel( "exporter_presse_papiers" ) );
        copyButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // A new MeshTriangleTableModel wrapped in a BridgePassiveDirectTableModel is built
                // on each click, so the copy holds the stage's triangles at that moment.
                SummaryWizard.exportToClipboard(
                        new BridgePassiveDirectTableModel( new MeshTriangleTableModel( MeshTriangleTabPanel.this.stage ) ),
                        MainFrame.getMainFrame(),
                        null );
            }
        } );
        exportButton = new JButton( Image.getIcon( "export_excel_icon.png" ) );
        exportButton.setToolTipText( Resource.getLabel( "exporter_excel" ) );
        exportButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent evt ) {
                try {
                    SummaryWizard.exportToExcel(
                            new BridgePassiveDirectTableModel( new MeshTriangleTableModel( MeshTriangleTabPanel.this.stage ) ),
                            MainFrame.getMainFrame(),
                            null );
                }
                catch ( IOException ex ) {
                    // Only the IOException from the export is caught; it is logged with the main
                    // frame as parent, and nothing else is done.
                    Common.getLogger().error( ex, MainFrame.getMainFrame() );
                }
            }
        } );
        buttonPanel.add( deleteAllButton );
        buttonPanel.add( importButton );
        buttonPanel.add( copyButton );
        buttonPanel.add( exportButton );

        // sélection de la première ligne à la prise de focus
        table.addFocusListener( new FocusAdapter() {
            @Override
            public void focusGained( FocusEvent evt ) {
                try {
                    // Row 0 is selected only when nothing is selected yet and the model has rows,
                    // so focusing an empty table or one that already has a selection leaves it as
                    // it is. With toggle true and extend false on an empty selection, the call
                    // selects the first cell.
                    if ( table.getSelectionModel().isSelectionEmpty() && table.getModel().getRowCount() > 0 ) {
                        table.changeSelection( 0, 0, true, false );
                    }
                }
                catch ( Exception ex ) {
                    // erreur de sélection ignorée
                }
            }
        } );
        // Tab and Shift+Tab are both bound on the table with the import button passed as the
        // target component.
        new NonEditableCellFocusAction( table, KeyStroke.getKeyStroke( "TAB" ), importButton );
        new NonEditableCellFocusAction( table, KeyStroke.getKeyStroke( "shift TAB" ), importButton );

        JScrollPane scrollPane = new JScrollPane( table );
        // Both scroll bars are set to 15 pixels, and the 50 by 70 viewport keeps the panel's
        // preferred size small. Filling the viewport height makes the table area span the whole
        // viewport even when it has few rows.
        scrollPane.getHorizontalScrollBar().setPreferredSize( new Dimension( 15, 15 ) );
		scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension( 15, 15 ) );
        table.setPreferredScrollableViewportSize( new Dimension( 50, 70 ) );
		table.setFillsViewportHeight(true);
        // Columns keep their widths because the user cannot resize them from the header.
        table.getTableHeader().setResizingAllowed( false );
        table.setRowHeight( 20 );

        // composants
        add( scrollPane, BorderLayout.CENTER );
        add( buttonPanel, BorderLayout.NORTH );

        // contrôle des actions possible pour l'état initial
        if ( stage.getMeshTriangleCount() > 0 ) {
            setCurrentState( MeshNodeAndMeshTrianglePropertyPanelState.LIST_NOT_SELECTED );
        }
        else {
            setCurrentState( MeshNodeAndMeshTrianglePropertyPanelState.LIST_EMPTY );
        }

        // gestion des actions possibles suivant l'état
        deleteAllButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed( ActionEvent evt ) {
                        // All three listed states take the same path. LIST_EMPTY is included even
                        // though the button is disabled in that state.
                        switch ( currentState ) {
                            case LIST_EMPTY  :
                            case LIST_NOT_SELECTED :
                            case LIST_SELECTED :
                                stage.removeMeshTriangles();
                                // The limit conditions are set to null together with the
                                // triangles, so no limit conditions remain on the stage once its
                                // mesh triangles are removed.
                                stage.setLimitConditions( null );
                                setCurrentState( MeshNodeAndMeshTrianglePropertyPanelState.LIST_EMPTY );
                                // After the mesh is cleared, the isovalue compilation task for
                                // this stage runs in a TaskDialog with EndMode.ALWAYS_CLOSE.
                                new TaskDialog( EndMode.ALWAYS_CLOSE, new InterstitialPressureMeshIsovalueCompilationTask( stage ) );
                            break;
                            default    : break;
                        }
                        // The main frame is refreshed after every click, whatever the state was.
                        MainFrame.getMainFrame().updateAll();
                    }
                } );

        importButton.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        // A new popup with two items is built on each click, so each item's
                        // listener works on the stage at the time of the click.
                        JPopupMenu popupMenu = new JPopupMenu();

                        JMenuItem menuItem = new JMenuItem( Resource.getLabel( "importer_triangles_depuis_presse_papiers" ),
                                                            Image.getIcon( "import_from_clipboard_icon.png" ) );
                        menuItem.addActionListener( new ActionListener() {
                            @Override
                            public void actionPerformed( ActionEvent evt ) {
                                new ClipboardImportWizard<>( new MeshTriangleImportWorker( stage ) );
                            }
                        } );
                        popupMenu.add( menuItem );

                        menuItem = new JMenuItem( Resource.getLabel( "importer_triangles_depuis_txt" ),
                                Image.getIcon( "import_from_text_icon.png" ) );
                        menuItem.addActionListener( new ActionListener() {
                            @Override
                            public void actionPerformed( ActionEvent evt ) {
                                String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
                                // If no last directory is stored, null is passed as the chooser's
                                // starting directory.
                                File lastDirectoryUsed = ( lastDirectoryUsedName == null ) ? null : new File( lastDirectoryUsedName );
                                FileChooser chooser = new FileChooser( MainFrame.getMainFrame(), Resource.getLabel( "ouvrir_fichier" ),
                                                                       FileChooserType.OPEN_DIALOG, lastDirectoryUsed,
                                                                       new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER },
                                                                       TalrenFileFilter.TXT_FILE_FILTER );
                                File file = chooser.getSelectedFile();
                                // The text import wizard starts only when the chooser returns a
                                // file, so a null result ends the action without importing.
                                if ( file != null ) {
                                    new TXTImportWizard<>( new MeshTriangleImportWorker( stage ), file );
                                }
                            }
                        } );
                        popupMenu.add( menuItem );

                        popupMenu.show( importButton, 0, importButton.getHeight() );
                        // The state changes to LIST_NOT_SELECTED as soon as the popup is shown,
                        // before any menu item is chosen. For the mesh type, this re-enables
                        // delete-all.
                        setCurrentState( MeshNodeAndMeshTrianglePropertyPanelState.LIST_NOT_SELECTED );
                    }
                } );
    }

    public MeshNodeAndMeshTrianglePropertyPanelState getCurrentState() {
        return currentState;
    }

    /**
     * Stores the state, then sets delete-all: it is always disabled for LIST_EMPTY. For
     * LIST_NOT_SELECTED and LIST_SELECTED it is enabled only for the mesh type, so with any other
     * type it stays disabled in all three states.
     */
    public void setCurrentState( MeshNodeAndMeshTrianglePropertyPanelState currentState ) {
        this.currentState = currentState;

        // gestion des actions possibles suivant l'état
        switch ( this.currentState ) {
            case LIST_EMPTY  :
                deleteAllButton.setEnabled( false );
            break;
            case LIST_NOT_SELECTED :
                deleteAllButton.setEnabled( stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH );
            break;
            case LIST_SELECTED :
                deleteAllButton.setEnabled( stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH );
            break;
            default    : break;
        }
    }

    /**
     * Gives callers the table itself, the same instance that holds this panel's model, listeners
     * and key bindings.
     */
    public XTable getTable() {
        return table;
    }

}
