/*
 * Shows the project's linear loads, both single real loads and load families, in a list beside an
 * editor area that holds one card per load and swaps to the card of the selected load. Selecting
 * an entry calls configureLayoutForLinearLoad, which picks the card and sets the buttons' state,
 * and also updates the main frame's graphical selection and active tool. The add, duplicate,
 * convert and delete buttons apply their change through an edit that is run with doo() and then
 * handed to the main frame's undo manager, followed by updateAll. update() rebuilds the list
 * model, keeps the selected position within range and refreshes every editor card. A global key
 * dispatcher moves focus from the spread base width field to the add button when Tab is pressed.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartCardLayout;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.EdgeDistanceComparator;
import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.Segment;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.LinearLoadModificationTool;
import evrilio.talren.gui.undo.LinearLoadAdditionEdit;
import evrilio.talren.gui.undo.LinearLoadDeletionEdit;
import evrilio.talren.gui.undo.RealLoadToFamilyConversionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.LinearLoadImportWorker;

@SuppressWarnings("serial")
public class LinearLoadTabPanel extends AbstractLoadTabPanel {

  /**
   * Holds RealLinearLoad and LinearLoadFamily entries; its model is rebuilt from this panel in
   * update(), and at most one entry can be selected.
   */
  private final JList<LinearLoad> linearLoadList;
  private final JScrollPane linearLoadListScrollPane;
  private final JButton addLinearLoadButton;
  private final JButton duplicateLinearLoadButton;
  private final JButton transformToFamilyButton;
  private final JButton deleteLinearLoadButton;
  private final JButton deleteAllLinearLoadsButton;
  private final JButton importButton;
  /**
   * Holds one LinearLoadFieldPanel per load, named by the decimal string of the load's hashCode,
   * plus a placeholder card named EMPTY.
   */
  private final JPanel cardLayoutPanel;
  private final SmartCardLayout cardLayout;

  /**
   * Card name of the placeholder shown when no load is selected or the project has none.
   */
  private final static String EMPTY = "empty";

  public LinearLoadTabPanel(final LoadPropertyPanel loadPropertyPanel) {
    super(loadPropertyPanel);

    // Read only to decide whether a first entry can be selected at start.
    final Sequence<LinearLoad> linearLoads = ProjectUtils.getProject().getLoads(
    LinearLoad.class);

    // liste des surcharges lin.
    linearLoadList = new JList<LinearLoad>(new LinearLoadListModel(this));
    linearLoadList.setToolTipText(Resource.getLabel("liste_des_charges_lineaires_du_projet"));
    // Wraps the list's default renderer so the custom renderer can delegate to it.
    linearLoadList.setCellRenderer(new LinearLoadListRenderer(linearLoadList.getCellRenderer(), this));
    linearLoadList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    if (!linearLoads.isEmpty()) {
      // Runs before the selection listener is attached, so it does not build a card; the card for
      // this selection is built explicitly once cardLayout exists.
      linearLoadList.setSelectedIndex(0);
    }
    linearLoadListScrollPane = new JScrollPane(linearLoadList);
    linearLoadListScrollPane.getHorizontalScrollBar().setPreferredSize(
    new Dimension(15, 15));
    linearLoadListScrollPane.getVerticalScrollBar().setPreferredSize(
    new Dimension(15, 15));

    linearLoadListScrollPane.setPreferredSize(new Dimension(200, 80));

    linearLoadListScrollPane.setBorder(BorderFactory.createCompoundBorder(
    BorderFactory.createEmptyBorder(5, 5, 5, 5),
    BorderFactory.createLineBorder(Color.GRAY)));
    // Whenever a new item
    // is selected.
    // selection listener
    linearLoadList.addListSelectionListener(new ListSelectionListener() {

      // A real load becomes the painted selection with the modification tool; a family clears the
      // painted selection and uses the complete selection tool; an empty selection shows the
      // placeholder card.
      public void valueChanged(final ListSelectionEvent e) {
        final LinearLoad linearLoad = linearLoadList.getSelectedValue();
        if (linearLoad != null) {
          configureLayoutForLinearLoad(linearLoad);
          // real load
          if (linearLoad instanceof RealLinearLoad) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            linearLoad);
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
            LinearLoadModificationTool.class);
          }
          // linear load family
          else {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            null);
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
            CompleteSelectionTool.class);
          }
        }
        else {
          // pas de charges à afficher
          configureLayoutForLinearLoad(null);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
          null);
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);
        }
      }
    });

    // boutons du haut
    final JPanel linearLoadButtonsPanel = new JPanel(
    new FlowLayout(FlowLayout.LEFT, 1, 1));
    // ajouter une surcharge linéraire
    addLinearLoadButton = GUIFactory.createButton(Image.getIcon("add_icon.png"),
    Resource.getLabel("ajouter_surcharge_lineaire_tip"));
    // dupliquer une surcharge linéraire
    duplicateLinearLoadButton = GUIFactory.createButton(Image.getIcon(
    "duplicate_icon.png"),
    Resource.getLabel("dupliquer_surcharge_lineaire_tip"));
    // transformer un charge linéraire en une famille de charges linéraires
    transformToFamilyButton = GUIFactory.createButton(Image.getIcon(
    "to_family_icon.png"), Resource.getLabel("transformer_famille"));
    // supprimer la surcharge linéraire séléctionnée
    deleteLinearLoadButton = GUIFactory.createButton(Image.getIcon(
    "delete_trash_icon.png"),
    Resource.getLabel("supprimer_surcharge_lineaire_tip"));
    // supprimer toutes les surcharges linéraires
    deleteAllLinearLoadsButton = GUIFactory.createButton(Image.getIcon(
    "delete_trashes_icon.png"),
    Resource.getLabel("supprimer_tous_surcharge_lineaire_tip"));
    // importer un charges
    importButton = GUIFactory.createButton("", Image.getIcon(
    "general_import_icon.png"), Resource.getLabel("importer_charges_depuis"));
    linearLoadButtonsPanel.add(addLinearLoadButton);
    linearLoadButtonsPanel.add(duplicateLinearLoadButton);
    linearLoadButtonsPanel.add(transformToFamilyButton);
    linearLoadButtonsPanel.add(deleteLinearLoadButton);
    linearLoadButtonsPanel.add(deleteAllLinearLoadsButton);
    linearLoadButtonsPanel.add(importButton);
    // Every toolbar button gets the same shared focus listener from PropertyPanel.
    addLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    duplicateLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    transformToFamilyButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    deleteLinearLoadButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    deleteAllLinearLoadsButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    importButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

    // panneau des surcharges lineaires OK
    cardLayout = new SmartCardLayout();
    cardLayoutPanel = new JPanel(cardLayout);
    // Must run after cardLayout and cardLayoutPanel are created, because it adds and shows cards
    // in them; it also sets the buttons' initial enabled state.
    configureLayoutForLinearLoad(linearLoadList.getSelectedValue());

    // panneau global de la charge
    final JPanel linearLoadButtonPanel = new JPanel(new BorderLayout());
    final JPanel linearLoadPanel = new JPanel(new BorderLayout(1, 5));
    linearLoadPanel.add(linearLoadButtonPanel, BorderLayout.NORTH);
    linearLoadButtonPanel.add(linearLoadButtonsPanel, BorderLayout.EAST);
    linearLoadPanel.add(cardLayoutPanel, BorderLayout.CENTER);
    final JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(
    linearLoadPanel, 20, 30);
    scrollPane.getHorizontalScrollBar().setPreferredSize(
    new Dimension(15, 15));
    scrollPane.getVerticalScrollBar().setPreferredSize(
    new Dimension(15, 15));
    scrollPane.setBorder(BorderFactory.createEmptyBorder());

    // séparateur général
    final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
    true, linearLoadListScrollPane, scrollPane);
    splitPane.setOpaque(false);
    splitPane.setOneTouchExpandable(true);
    // Gives the list side 150 pixels at start; the one-touch arrows can collapse either side.
    splitPane.setDividerLocation(150);

    // A 1x1 grid makes the split pane fill the whole tab.
    setLayout(new GridLayout(1, 1));
    add(splitPane);

    //
    // listeners des boutons de la liste
    //
    addLinearLoadButton.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        // A new popup with two entries is built on each click, one for a single load and one for a
        // family.
        JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem addSingleMenuItem = new JMenuItem(Resource.getLabel(
        "ajouter_surcharge_lineaire_seule"));
        popupMenu.add(addSingleMenuItem);
        addSingleMenuItem.addActionListener(new ActionListener() {

          public void actionPerformed(final ActionEvent e) {
            // The new load gets the next generated name and the placement point from
            // PropertyPanelUtils; doo() applies the addition and its result is registered so the
            // addition can be undone.
            final RealLinearLoad linearLoad = new RealLinearLoad(
            ProjectUtils.getProject(),
            LinearLoadUtils.generateNextLinearLoadName());
            linearLoad.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());
            MainFrame.getMainFrame().getUndoManager().addEdit(
            new LinearLoadAdditionEdit(linearLoad).doo());
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
            LinearLoadModificationTool.class);
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            linearLoad);
            MainFrame.getMainFrame().updateAll();
            // Selecting the new value fires the selection listener, which builds and shows its
            // card; true scrolls it into view.
            linearLoadList.setSelectedValue(linearLoad, true);
          }
        });
        JMenuItem addFamilyMenuItem = new JMenuItem(Resource.getLabel(
        "ajouter_famille_surcharges_lineaires"));
        popupMenu.add(addFamilyMenuItem);
        addFamilyMenuItem.addActionListener(new ActionListener() {

          public void actionPerformed(final ActionEvent e) {
            final LinearLoadFamily linearLoadFamily = new LinearLoadFamily(
            ProjectUtils.getProject());
            // The family's name schema is the next generated family name, a space, then the "%n"
            // token.
            linearLoadFamily.getNameOperator().setSchema(
            LinearLoadUtils.generateNextLinearLoadFamilyName() + " "
            + "%n");
            linearLoadFamily.getPointOperator().setInitialPoint(
            PropertyPanelUtils.getSmartPointForNewObjects());
            MainFrame.getMainFrame().getUndoManager().addEdit(
            new LinearLoadAdditionEdit(linearLoadFamily).doo());
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
            CompleteSelectionTool.class);
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            null);
            MainFrame.getMainFrame().updateAll();
            linearLoadList.setSelectedValue(linearLoadFamily, true);
          }
        });
        // Opens the menu just below the button: x 0, y equal to the button's height.
        popupMenu.show(addLinearLoadButton, 0,
        addLinearLoadButton.getHeight());
      }
    });

    duplicateLinearLoadButton.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        // The button is enabled only while a load is selected, so anything that is not a
        // RealLinearLoad is treated as a family.
        final LinearLoad linearLoad = linearLoadList.getSelectedValue();
        // real load
        if (linearLoad instanceof RealLinearLoad) {
          final RealLinearLoad realLinearLoad = (RealLinearLoad) linearLoad;
          final RealLinearLoad copy = realLinearLoad.cloneLinearLoad(true);
          copy.setName(LinearLoadUtils.generateNextLinearLoadName());
          // The copy is moved one unit right so it does not sit on the original; a load at x 3.0
          // gets a copy at x 4.0.
          copy.setPointX(realLinearLoad.getPointX() + 1);
          MainFrame.getMainFrame().getUndoManager().addEdit(
          new LinearLoadAdditionEdit(copy).doo());
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          LinearLoadModificationTool.class);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
          copy);
          MainFrame.getMainFrame().updateAll();
          linearLoadList.setSelectedValue(copy, true);
        }
        // linear load family
        else {
          final LinearLoadFamily linearLoadFamily = (LinearLoadFamily) linearLoad;
          final LinearLoadFamily copy = linearLoadFamily.cloneLinearLoad(true);
          copy.getNameOperator().setSchema(
          LinearLoadUtils.generateNextLinearLoadFamilyName() + " "
          + "%n");
          // For a family only the initial point moves, by one unit in x; the copy keeps the
          // original's increments.
          copy.getPointOperator().setInitialPointX(
          linearLoadFamily.getPointOperator().getInitialPointX() + 1);
          MainFrame.getMainFrame().getUndoManager().addEdit(
          new LinearLoadAdditionEdit(copy).doo());
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(
          CompleteSelectionTool.class);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
          null);
          MainFrame.getMainFrame().updateAll();
          linearLoadList.setSelectedValue(copy, true);
        }
      }
    });

    transformToFamilyButton.addActionListener(new ActionListener() {

      @SuppressWarnings("unchecked")
      public void actionPerformed(final ActionEvent e) {
        final LinearLoad linearLoad = linearLoadList.getSelectedValue();
        // real load
        if (!(linearLoad instanceof RealLinearLoad)) {
          return;
        }
        final RealLinearLoad realLinearLoad = (RealLinearLoad) linearLoad;
        final LinearLoadFamily linearLoadFamily = (LinearLoadFamily) realLinearLoad.transformToFamily();

        // The project's segments are placed in a SmartList and sorted by EdgeDistanceComparator
        // relative to the family's initial point, so the first one is taken as the nearest
        // segment; with no segments the increments are left as transformToFamily set them.
        final List2<Segment> segments = new SmartList<Segment>(
        ProjectUtils.getProject().getSegments());
        if (!segments.isEmpty()) {
          // tri des segments par distance minimum par rapport à la charge
          Collections.sort(segments, new EdgeDistanceComparator(
          linearLoadFamily.getPointOperator().getInitialPoint()));
          final Segment bestSegment = segments.getFirst();
          // le meilleur point est le plus à droite, ou le plus bas si le
          // segment est vertical
          Point bestPoint = null;
          // Equal x means a vertical segment; there the endpoint with the smaller y is kept,
          // otherwise the endpoint with the larger x; for endpoints (0,0) and (4,3) the x values
          // differ and (4,3) is kept.
          if (bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX()) {
            if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY()) {
              bestPoint = bestSegment.getPoint1();
            }
            else {
              bestPoint = bestSegment.getPoint2();
            }
          }
          else {
            if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX()) {
              bestPoint = bestSegment.getPoint1();
            }
            else {
              bestPoint = bestSegment.getPoint2();
            }
          }
          // The angle runs from the other endpoint to the kept one, so the family steps along the
          // segment towards the kept endpoint.
          final double absoluteAngle = PointUtils.getAbsoluteAngle(
          bestSegment.getOtherPoint(bestPoint), bestPoint);
          // The increments are the cosine and sine of that angle, a step of length one before
          // Tools.truncateValue cuts them with DECIMAL_FORMATTER_000000.
          linearLoadFamily.getPointOperator().setXIncrement(
          Tools.truncateValue(Math.cos(absoluteAngle),
          GUIFactory.DECIMAL_FORMATTER_000000));
          linearLoadFamily.getPointOperator().setYIncrement(
          Tools.truncateValue(Math.sin(absoluteAngle),
          GUIFactory.DECIMAL_FORMATTER_000000));
        }

        // The conversion edit swaps the real load for the family; it is registered so the
        // conversion can be undone.
        MainFrame.getMainFrame().getUndoManager().addEdit(
        new RealLoadToFamilyConversionEdit(realLinearLoad,
        linearLoadFamily).doo());
        MainFrame.getMainFrame().updateAll();
        linearLoadList.setSelectedValue(linearLoadFamily, true);
      }
    });

    deleteLinearLoadButton.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        // Deletes the selected load, which is non-null because the button is disabled with no
        // selection; no new selection is set here.
        final LinearLoad linearLoad = linearLoadList.getSelectedValue();
        MainFrame.getMainFrame().getUndoManager().addEdit(
        new LinearLoadDeletionEdit(linearLoad).doo());
        linearLoadListScrollPane.revalidate();
        MainFrame.getMainFrame().updateAll();
      }
    });

    deleteAllLinearLoadsButton.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        // Any answer other than YES, including closing the dialog, cancels the deletion.
        final int rep = JOptionPane.showConfirmDialog(
        deleteAllLinearLoadsButton, Resource.getLabel(
        "voulez_vous_supprimer_tous_surcharges_lineaires"),
        Resource.getLabel("supprimer_tous_titre"),
        JOptionPane.YES_NO_OPTION);
        if (rep != JOptionPane.YES_OPTION) {
          return;
        }
        // Each load gets its own deletion edit, so the undo manager receives one edit per load.
        for (final LinearLoad linearLoad : ProjectUtils.getProject().getLoads(
        LinearLoad.class)) {
          MainFrame.getMainFrame().getUndoManager().addEdit(
          new LinearLoadDeletionEdit(linearLoad).doo());
        }
        linearLoadListScrollPane.revalidate();
        MainFrame.getMainFrame().updateAll();
      }
    });

    importButton.addActionListener(new ActionListener() {

      public void actionPerformed(final ActionEvent e) {
        // copie depuis le clipboard
        final JPopupMenu popupMenu = new JPopupMenu();
        JMenuItem menuItem;

        menuItem = new JMenuItem(
        Resource.getLabel("importer_charges_depuis_presse_papiers"),
        Image.getIcon("import_from_clipboard_icon.png"));
        menuItem.addActionListener(new ActionListener() {

          public void actionPerformed(final ActionEvent e) {
            // The clipboard wizard is given a LinearLoadImportWorker for the load type.
            new ClipboardImportWizard<LinearLoad>(new LinearLoadImportWorker());
          }
        });
        popupMenu.add(menuItem);

        // copie depuis un fichier texte standard
        menuItem = new JMenuItem(
        Resource.getLabel("importer_charges_depuis_txt"), Image.getIcon(
        "import_from_text_icon.png"));
        menuItem.addActionListener(new ActionListener() {

          public void actionPerformed(final ActionEvent e) {
            // ouverture d'un fichier par l'utilisateur
            final String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
            final File lastDirectoryUsed = lastDirectoryUsedName == null ? null
                                                                         : new File(
            lastDirectoryUsedName);
            final File selectedFile = new FileChooser(MainFrame.getMainFrame(),
            Resource.getLabel("ouvrir_fichier"),
            FileChooserType.OPEN_DIALOG, lastDirectoryUsed,
            new TalrenFileFilter[]{TalrenFileFilter.TXT_FILE_FILTER},
            TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();

            // Nothing is imported when no file is returned by the chooser.
            if (selectedFile != null) {
              new TXTImportWizard<LinearLoad>(new LinearLoadImportWorker(),
              selectedFile);
            }
          }
        });
        popupMenu.add(menuItem);

        // affiche le popup menu
        popupMenu.show(importButton, 0, importButton.getHeight());
      }
    });

    //
    // permet d'activer le bouton d'ajout de charge (en appuyant sur TAB) si le
    // focus est sur le champ de largeur de base de diffusion
    //
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
    new KeyEventDispatcher() {

      // The dispatcher is registered globally, so it removes itself and passes the event on once
      // this panel's project is no longer the current project.
      public boolean dispatchKeyEvent(final KeyEvent e) {
        if (loadPropertyPanel.getProject() != ProjectUtils.getProject()) {
          // la propriété projet du load panel a une durée limitée
          KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(
          this);
          return false;
        }

        // Test for shift down event?
        if (e.isShiftDown()) {
          // Shift-modified keys, including Shift+Tab, pass through untouched so backward focus
          // traversal still works.
          return false;
        }
        // récupère le panneau de la charge linéaire affichée (il n'y en a
        // qu'une)
        LinearLoadFieldPanel linearLoadFieldPanel = null;
        // Only the visible LinearLoadFieldPanel is the editor on screen; a Tab press while its
        // spread base width field has focus moves focus to the add button, and returning true
        // consumes the event.
        for (final Component c : cardLayoutPanel.getComponents()) {
          if (c.isVisible() && c instanceof LinearLoadFieldPanel) {
            linearLoadFieldPanel = (LinearLoadFieldPanel) c;
            // Test for correct event ID and correct component ID
            if (e.getID() == KeyEvent.KEY_PRESSED
                && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == linearLoadFieldPanel.getSpreadBaseWidthField()) {
              // Test for correct key
              if (e.getKeyCode() == KeyEvent.VK_TAB) {
                addLinearLoadButton.requestFocusInWindow();
                return true;
              }
            }
          }
        }
        // Returning false lets the event continue to its normal target.
        return false;
      }
    });
  }

  /**
   * Shows the editor card for the given load, creating it on first use under the load's hashCode,
   * so a load with hashCode 12345 gets card "12345" and later calls reuse it; with null or an
   * empty project the placeholder is shown instead.
   */
  private void configureLayoutForLinearLoad(final LinearLoad linearLoad) {
    // affiche une surcharge OK
    if (linearLoad != null
        && !ProjectUtils.getProject().getLoads(LinearLoad.class).isEmpty()) {
      if (!cardLayout.containsCard("" + linearLoad.hashCode())) {
        cardLayoutPanel.add(new LinearLoadFieldPanel(linearLoad), ""
        + linearLoad.hashCode());
      }
      cardLayout.show(cardLayoutPanel, "" + linearLoad.hashCode());
      deleteLinearLoadButton.setEnabled(true);
      deleteAllLinearLoadsButton.setEnabled(true);
      duplicateLinearLoadButton.setEnabled(true);
      // Conversion to a family is offered only for a real load.
      transformToFamilyButton.setEnabled(linearLoad instanceof RealLinearLoad);
      linearLoadList.setEnabled(true);
      // The list's tooltip shows the selected load's name while one is shown.
      linearLoadList.setToolTipText(linearLoad.getName());
    }
    // aucune charge à afficher
    else {
      // The placeholder prompts the user to create a linear load; it is added under EMPTY and then
      // shown.
      final JPanel empty = new JPanel(new FlowLayout(FlowLayout.CENTER));
      empty.add(new JLabel(Resource.getLabel("veuillez_creer_une_surcharge_lineaire")));
      cardLayoutPanel.add(empty, EMPTY);
      cardLayout.show(cardLayoutPanel, EMPTY);
      deleteLinearLoadButton.setEnabled(false);
      deleteAllLinearLoadsButton.setEnabled(false);
      duplicateLinearLoadButton.setEnabled(false);
      transformToFamilyButton.setEnabled(false);
      // The list stays enabled only while the project still has loads.
      linearLoadList.setEnabled(!ProjectUtils.getProject().getLoads(
      LinearLoad.class).isEmpty());
      linearLoadList.setToolTipText(null);
    }
    // Adding is always possible, whatever is shown.
    addLinearLoadButton.setEnabled(true);
    addLinearLoadButton.setVisible(true);
    deleteLinearLoadButton.setVisible(true);
    deleteAllLinearLoadsButton.setVisible(true);
    // bouton de duplication
    duplicateLinearLoadButton.setVisible(true);
    // conversion en famille de charges
    transformToFamilyButton.setVisible(linearLoad instanceof RealLinearLoad);
  }

  public JList<LinearLoad> getLinearLoadList() {
    return linearLoadList;
  }

  /**
   * Rebuilds the list after project changes and reselects a position in range, then refreshes
   * every editor card.
   */
  public void update() {
    final Sequence<LinearLoad> linearLoads = ProjectUtils.getProject().getLoads(
    LinearLoad.class);
    // vide le cardLayoutPanel
    if (linearLoads.isEmpty()) {
      // With no loads left, every card is dropped, including any placeholder.
      cardLayoutPanel.removeAll();
    }
    // on retient la position séléctionnée courante
    final int newSelectedIndex = Math.min(linearLoadList.getSelectedIndex(),
    linearLoads.size() - 1);
    // image de la liste
    linearLoadList.setModel(new LinearLoadListModel(this));
    linearLoadList.revalidate();
    linearLoadListScrollPane.revalidate();

    // A negative value arises when nothing was selected, min(-1, n-1) = -1, or when the list is
    // empty, size - 1 = -1; the two branches below tell these cases apart.
    if (newSelectedIndex >= 0) {
      linearLoadList.setSelectedIndex(newSelectedIndex);
    }
    // si aucune charge
    else if (linearLoads.isEmpty()) {
      linearLoadList.clearSelection();
    }
    // sinon, sélection du premier élément
    else {
      // Nothing was selected but loads exist, so the first entry is selected.
      linearLoadList.setSelectedIndex(0);
    }
    // valeur de la charge séléctionnée
    configureLayoutForLinearLoad(linearLoadList.getSelectedValue());
    // mise à jour de tout les panneaux
    for (final Component component : cardLayoutPanel.getComponents()) {
      // Every field panel is refreshed, hidden ones too, so switching cards later shows current
      // values.
      if (component instanceof LinearLoadFieldPanel) {
        ((LinearLoadFieldPanel) component).update();
      }
    }
  }
}
