/*
 * Builds and drives a property tab that lists the project's moments and moment families and shows
 * an editing panel for the selected one. The constructor assembles a split pane: the list on the
 * left, and on the right a button bar above a card layout that holds one field panel per moment.
 * Button handlers change the project by registering edits with the main frame's undo manager, then
 * refresh the frame and reselect the affected entry. Selection changes go through
 * configureLayoutForMoment, which picks the card, sets which buttons are enabled and visible, and
 * switches the graphical tool. update() rebuilds the list model after project changes while trying
 * to keep the selected index.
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
import evrilio.talren.business.Moment;
import evrilio.talren.business.MomentFamily;
import evrilio.talren.business.MomentUtils;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.Segment;
import evrilio.talren.file.Config;
import evrilio.talren.gui.FileChooser;
import evrilio.talren.gui.FileChooserType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TalrenFileFilter;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.MomentModificationTool;
import evrilio.talren.gui.undo.MomentAdditionEdit;
import evrilio.talren.gui.undo.MomentDeletionEdit;
import evrilio.talren.gui.undo.RealLoadToFamilyConversionEdit;
import evrilio.talren.gui.wizard.ClipboardImportWizard;
import evrilio.talren.gui.wizard.TXTImportWizard;
import evrilio.talren.gui.worker.MomentImportWorker;

/**
 * This class is the property tab panel used to deal with moments and moment
 * families.
 */
public class MomentTabPanel extends AbstractLoadTabPanel {

  /** List of moments and moment families. */
  private final JList<Moment> momentList;

  /** Scroll pane for the list of moments and moment families. */
  private final JScrollPane momentListScrollPane;

  /** Button used to add moments and moment families. */
  private final JButton addMomentButton;

  /** Button used to duplicate moments and moment families. */
  private final JButton duplicateMomentButton;

  /** Button used to transform a real moment to a moment family. */
  private final JButton transformToFamilyButton;

  /** Button used to delete moments and moment families. */
  private final JButton deleteMomentButton;

  /** Button used to delete all moments and moment families. */
  private final JButton deleteAllMomentsButton;

  /** Button used to import moments. */
  private final JButton importButton;

  /** Panel where the cardlayout displaying moment fields is used. */
  private final JPanel cardLayoutPanel;

  /** Cardlayout displaying the fields associated to a moment. */
  private final SmartCardLayout cardLayout;

  /** Constant defining the card associated to no moment. */
  private static final String EMPTY = "empty";

  /**
   * Constructor.
   *
   * @param loadPropertyPanel load PropertyPanel containing this panel
   */
  public MomentTabPanel(final LoadPropertyPanel loadPropertyPanel) {
    super(loadPropertyPanel);

    // Only used to decide below whether an initial selection can be made.
    Sequence<Moment> moments = ProjectUtils.getProject().getLoads(Moment.class);

    // init moments list
    momentList = new JList<Moment>(new MomentListModel(this));
    momentList.setToolTipText(Resource.getLabel("liste_des_moments_du_projet"));
    momentList.setCellRenderer(
        new MomentListRenderer(momentList.getCellRenderer(), this));
    // With single selection, getSelectedValue is the only entry that every handler below works on.
    momentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    if (!moments.isEmpty()) {
      // This selection is made before the listener is attached, so no listener runs for it; the
      // matching card is set up by the explicit call further down, once the card layout exists.
      momentList.setSelectedIndex(0);
    }

    momentListScrollPane = new JScrollPane(momentList);
    momentListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
    momentListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
    momentListScrollPane.setPreferredSize(new Dimension(200, 80));
    momentListScrollPane.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createLineBorder(Color.GRAY)));

    // add listener to the list
    momentList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent e) {

        // get the selected moment
        Moment moment = momentList.getSelectedValue();

        // Real moments are drawn and edited in the graphical panel with the modification tool;
        // families and an empty selection clear the graphical selection and fall back to the
        // complete selection tool.
        if (moment != null) {
          configureLayoutForMoment(moment);

          if (moment instanceof RealMoment) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(moment);
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(MomentModificationTool.class);
          } else {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
          }

        } else { // moment = null
          configureLayoutForMoment(null);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        }
      }
    });

    // buttons panel
    JPanel momentButtonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 1, 1));

    addMomentButton = GUIFactory.createButton(Image.getIcon("add_icon.png"),
        Resource.getLabel(
            "ajouter_moment_tip"));
    duplicateMomentButton = GUIFactory.createButton(Image.getIcon("duplicate_icon.png"), Resource
        .getLabel(
            "dupliquer_moment_tip"));
    transformToFamilyButton = GUIFactory.createButton(Image.getIcon("to_family_icon.png"), Resource
        .getLabel(
            "transformer_famille"));
    deleteMomentButton = GUIFactory.createButton(Image.getIcon("delete_trash_icon.png"), Resource
        .getLabel(
            "supprimer_moment_tip"));
    deleteAllMomentsButton = GUIFactory.createButton(Image.getIcon("delete_trashes_icon.png"),
        Resource
            .getLabel("supprimer_tous_moments_tip"));
    importButton = GUIFactory.createButton("", Image.getIcon("general_import_icon.png"), Resource
        .getLabel(
            "importer_moments_depuis"));

    momentButtonsPanel.add(addMomentButton);
    momentButtonsPanel.add(duplicateMomentButton);
    momentButtonsPanel.add(transformToFamilyButton);
    momentButtonsPanel.add(deleteMomentButton);
    momentButtonsPanel.add(deleteAllMomentsButton);
    momentButtonsPanel.add(importButton);

    // add the visibility focus listener to the buttons
    addMomentButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    duplicateMomentButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    transformToFamilyButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    deleteMomentButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    deleteAllMomentsButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);
    importButton.addFocusListener(PropertyPanel.VISIBILITY_FOCUS_LISTENER);

    cardLayout = new SmartCardLayout();
    cardLayoutPanel = new JPanel(cardLayout);

    // Must run after the buttons and the card panel are built, because configureLayoutForMoment
    // uses all of them; it shows the card for the initial selection, or the empty card when there
    // is none.
    configureLayoutForMoment(momentList.getSelectedValue());

    JPanel momentButtonPanel = new JPanel(new BorderLayout());
    JPanel momentPanel = new JPanel(new BorderLayout(1, 5));
    momentPanel.add(momentButtonPanel, BorderLayout.NORTH);
    momentButtonPanel.add(momentButtonsPanel, BorderLayout.EAST);
    momentPanel.add(cardLayoutPanel, BorderLayout.CENTER);

    // The field panels sit in their own scroll pane so that a tall card can scroll independently
    // of the list on the left.
    JScrollPane scrollPane = GUIFactory.createWheelFastScrollPane(momentPanel, 20, 30);
    scrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
    scrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
    scrollPane.setBorder(BorderFactory.createEmptyBorder());

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, momentListScrollPane,
        scrollPane);
    splitPane.setOpaque(false);
    splitPane.setOneTouchExpandable(true);
    // The divider starts 150 pixels from the left, which is narrower than the list's preferred
    // width of 200.
    splitPane.setDividerLocation(150);
    this.setLayout(new GridLayout(1, 1));
    add(splitPane);

    addMomentButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // A new popup is built on each click and shown just below the button, offering a single
        // moment or a moment family.
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem addSingleMenuItem = new JMenuItem(Resource.getLabel("ajouter_moment_seul"));
        popupMenu.add(addSingleMenuItem);
        addSingleMenuItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(final ActionEvent e) {
            // create a new RealMoment
            RealMoment moment = new RealMoment(ProjectUtils.getProject(), MomentUtils
                .generateNextMomentName());
            // The new moment is placed at the point returned by getSmartPointForNewObjects; its
            // name comes from generateNextMomentName.
            moment.setPoint(PropertyPanelUtils.getSmartPointForNewObjects());

            // add RealMoment
            MainFrame.getMainFrame().getUndoManager().addEdit(new MomentAdditionEdit(moment).doo());
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(MomentModificationTool.class);
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(moment);
            MainFrame.getMainFrame().updateAll();
            // Selection happens last, after the frame-wide refresh, so the list can show and
            // scroll to the new entry.
            momentList.setSelectedValue(moment, true);
          }
        });

        JMenuItem addFamilyMenuItem = new JMenuItem(Resource.getLabel("ajouter_famille_moments"));
        popupMenu.add(addFamilyMenuItem);
        addFamilyMenuItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(final ActionEvent e) {
            // create a new MomentFamily
            MomentFamily momentFamily = new MomentFamily(ProjectUtils.getProject());

            // The family name schema is the next generated family name followed by a space and
            // "%n".
            momentFamily.getNameOperator().setSchema(
                MomentUtils.generateNextMomentFamilyName() + " " + "%n");
            momentFamily.getPointOperator().setInitialPoint(
                PropertyPanelUtils.getSmartPointForNewObjects());

            // add MomentFamily
            MainFrame.getMainFrame().getUndoManager().addEdit(
                new MomentAdditionEdit(momentFamily).doo());
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            MainFrame.getMainFrame().updateAll();
            momentList.setSelectedValue(momentFamily, true);
          }
        });

        popupMenu.show(addMomentButton, 0, addMomentButton.getHeight());
      }
    });

    duplicateMomentButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The button is disabled while nothing is selected, so the value here is either a
        // RealMoment or, in the else branch, cast to MomentFamily.
        Moment moment = momentList.getSelectedValue();

        if (moment instanceof RealMoment) {
          RealMoment realMoment = (RealMoment) moment;
          // Without the one-unit shift on X below, the copy would sit at exactly the same point as
          // the original; for example, an original at X = 12 gives a copy at X = 13.
          RealMoment copy = realMoment.cloneMoment(true);

          // update the name
          copy.setName(MomentUtils.generateNextMomentName());

          // increment the point of the moment copy
          copy.setPointX(realMoment.getPointX() + 1);

          // add a MomentAdditionEdit to the undomanager
          MainFrame.getMainFrame().getUndoManager().addEdit(new MomentAdditionEdit(copy).doo());

          // show the copied moment
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(MomentModificationTool.class);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(copy);
          MainFrame.getMainFrame().updateAll();
          momentList.setSelectedValue(copy, true);
        } else {
          // For a family the shift applies to its initial point only; the copy keeps the
          // increments it got from cloneMoment.
          MomentFamily momentFamily = (MomentFamily) moment;
          MomentFamily copy = momentFamily.cloneMoment(true);

          // update the name
          copy.getNameOperator().setSchema(
              MomentUtils.generateNextMomentFamilyName() + " " + "%n");

          // increment the point of the moment copy
          copy.getPointOperator().setInitialPointX(
              momentFamily.getPointOperator().getInitialPointX() + 1);

          // add a MomentAdditionEdit to the undomanager
          MainFrame.getMainFrame().getUndoManager().addEdit(new MomentAdditionEdit(copy).doo());

          // show the copied moment
          MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
          MainFrame.getMainFrame().updateAll();
          momentList.setSelectedValue(copy, true);
        }
      }
    });

    // Only real moments can be converted; the button is also hidden and disabled for families, and
    // any other selection does nothing.
    transformToFamilyButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        Moment moment = momentList.getSelectedValue();

        if (moment instanceof RealMoment) {

          RealMoment realMoment = (RealMoment) moment;
          // transformToFamily yields the family that replaces the real moment; its point
          // increments are then derived from the nearest segment when the project has any.
          MomentFamily momentFamily = (MomentFamily) realMoment.transformToFamily();

          // finding the closest segment for next moment increment computation
          List2<Segment> segments = new SmartList<Segment>(ProjectUtils.getProject().getSegments());

          // With no segments, the increments are left as transformToFamily set them.
          if (!segments.isEmpty()) {
            // The segments are a copy of the project's list, sorted by EdgeDistanceComparator
            // around the family's initial point, and the first one after sorting is used.
            Collections.sort(segments, new EdgeDistanceComparator(momentFamily.getPointOperator()
                .getInitialPoint()));
            Segment bestSegment = segments.getFirst();
            Point bestPoint = null;

            // For a vertical segment (equal X), the end with the smaller Y is chosen; otherwise
            // the end with the larger X is chosen. For example, in a segment from (0, 0) to (3, 4)
            // the end (3, 4) is chosen.
            if (bestSegment.getPoint1().getX() == bestSegment.getPoint2().getX()) {
              if (bestSegment.getPoint1().getY() < bestSegment.getPoint2().getY()) {
                bestPoint = bestSegment.getPoint1();
              } else {
                bestPoint = bestSegment.getPoint2();
              }
            } else {
              if (bestSegment.getPoint1().getX() > bestSegment.getPoint2().getX()) {
                bestPoint = bestSegment.getPoint1();
              } else {
                bestPoint = bestSegment.getPoint2();
              }
            }

            // The angle is taken from the other end towards the chosen end, so the step follows
            // the segment's direction towards that end.
            double absoluteAngle = PointUtils.getAbsoluteAngle(bestSegment
                .getOtherPoint(bestPoint), bestPoint);

            // setting dx and dy
            momentFamily.getPointOperator().setXIncrement(
                Tools.truncateValue(Math.cos(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
            momentFamily.getPointOperator().setYIncrement(
                Tools.truncateValue(Math.sin(absoluteAngle), GUIFactory.DECIMAL_FORMATTER_000000));
          }

          // add edit
          MainFrame
              .getMainFrame()
              .getUndoManager()
              .addEdit(
                  new RealLoadToFamilyConversionEdit(realMoment, momentFamily).doo());

          // The family is selected after the refresh, which also brings up its field card through
          // the selection listener.
          MainFrame.getMainFrame().updateAll();
          momentList.setSelectedValue(momentFamily, true);
        }
      }
    });

    deleteMomentButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The button is disabled when nothing is selected, so a moment is always passed to the
        // deletion edit here.
        Moment moment = momentList.getSelectedValue();

        MainFrame.getMainFrame().getUndoManager().addEdit(new MomentDeletionEdit(moment).doo());
        momentListScrollPane.revalidate();
        MainFrame.getMainFrame().updateAll();
      }
    });

    deleteAllMomentsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {

        // warn the user
        int rep = JOptionPane.showConfirmDialog(deleteAllMomentsButton, Resource.getLabel(
            "voulez_vous_supprimer_tous_moments"), Resource.getLabel("supprimer_tous_titre"),
            JOptionPane.YES_NO_OPTION);

        // Anything other than an explicit Yes, including closing the dialog, leaves the moments
        // untouched.
        if (rep != JOptionPane.YES_OPTION) {
          return;
        }

        // Each moment gets its own deletion edit on the undo manager, so every deletion is undone
        // as a separate step.
        for (Moment moment : ProjectUtils.getProject().getLoads(Moment.class)) {
          MainFrame.getMainFrame().getUndoManager().addEdit(new MomentDeletionEdit(moment).doo());
        }

        momentListScrollPane.revalidate();
        MainFrame.getMainFrame().updateAll();
      }
    });

    importButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // As with the add button, a fresh popup is shown below the import button, with one entry
        // for clipboard import and one for text file import.
        JPopupMenu popupMenu = new JPopupMenu();

        JMenuItem menuItem = new JMenuItem(Resource.getLabel(
            "importer_moments_depuis_presse_papiers"), Image
            .getIcon("import_from_clipboard_icon.png"));

        menuItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(final ActionEvent event) {
            new ClipboardImportWizard<Moment>(new MomentImportWorker());
          }
        });

        popupMenu.add(menuItem);

        menuItem = new JMenuItem(Resource.getLabel("importer_moments_depuis_txt"), Image
            .getIcon("import_from_text_icon.png"));

        menuItem.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(final ActionEvent event) {
            String lastDirectoryUsedName = Config.getConfig().getLastDirectoryUsed();
            // The chooser opens in the last directory recorded in the config, or with no start
            // directory when none is recorded.
            File lastDirectoryUsed = lastDirectoryUsedName == null ? null : new File(
                lastDirectoryUsedName);
            File selectedFile =
                new FileChooser(MainFrame.getMainFrame(), Resource.getLabel("ouvrir_fichier"),
                    FileChooserType.OPEN_DIALOG, lastDirectoryUsed, new TalrenFileFilter[] { TalrenFileFilter.TXT_FILE_FILTER }, TalrenFileFilter.TXT_FILE_FILTER).getSelectedFile();

            // Cancelling the chooser yields null, and no wizard is started.
            if (selectedFile != null) {
              new TXTImportWizard<Moment>(new MomentImportWorker(), selectedFile);
            }
          }
        });

        popupMenu.add(menuItem);

        popupMenu.show(importButton, 0, importButton.getHeight());
      }
    });

    // add a key event dispatcher to the keyboard manager
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(
        new KeyEventDispatcher() {
          @Override
          public boolean dispatchKeyEvent(final KeyEvent e) {
            // remove this dispatcher once the project has been changed
            if (loadPropertyPanel.getProject() != ProjectUtils.getProject()) {
              // Each panel registers its own global dispatcher; once the project differs from the
              // panel's own project, the dispatcher unregisters itself and lets the event through.
              KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(this);
              return false;
            }

            // With Shift held, focus traversal is left to Swing, so Shift+Tab keeps its normal
            // behaviour.
            if (e.isShiftDown()) {
              return false;
            }

            // Only the visible field panel in the card layout is checked, which is the card for
            // the current selection.
            for (Component c : cardLayoutPanel.getComponents()) {
              if (c.isVisible() && c instanceof MomentFieldPanel) {
                MomentFieldPanel momentFieldPanel = (MomentFieldPanel) c;

                if (e.getID() == KeyEvent.KEY_PRESSED
                    && KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() == momentFieldPanel
                        .getMField()
                    && e.getKeyCode() == KeyEvent.VK_TAB) {
                  // Tab pressed in that panel's M field sends focus back to the add button, and
                  // returning true consumes the event so no other traversal follows.
                  addMomentButton.requestFocusInWindow();
                  return true;
                }
              }
            }

            // Returning false passes every other key event on to normal dispatch.
            return false;
          }
        });
  }

  /**
   * To give access to the moment list.
   *
   * @return the momentList
   */
  public JList<Moment> getMomentList() {
    return momentList;
  }

  /**
   * Configures its layout for a moment.
   *
   * @param moment the selected moment, can be null
   */
  private void configureLayoutForMoment(final Moment moment) {
    // The empty card is used when nothing is selected, and also when the project holds no moments
    // even if a stale value is passed.
    if (moment == null || ProjectUtils.getProject().getLoads(Moment.class).isEmpty()) {
      JPanel empty = new JPanel(new FlowLayout(FlowLayout.CENTER));
      empty.add(new JLabel(Resource.getLabel("veuillez_creer_un_moment")));
      // A new empty panel is added under the same EMPTY name on each call, and that name is the
      // card shown.
      cardLayoutPanel.add(empty, EMPTY);
      cardLayout.show(cardLayoutPanel, EMPTY);
      deleteMomentButton.setEnabled(false);
      deleteAllMomentsButton.setEnabled(false);
      duplicateMomentButton.setEnabled(false);
      transformToFamilyButton.setEnabled(false);
      // The list is disabled only when the project has no moments; with moments but no selection
      // it stays usable.
      momentList.setEnabled(!ProjectUtils.getProject().getLoads(Moment.class).isEmpty());
      momentList.setToolTipText(null);
    } else {
      // Field panels are cached under the moment's hash code as a string, so reselecting a moment
      // reuses its panel and its state instead of building a new one.
      if (!cardLayout.containsCard(moment.hashCode() + "")) {
        cardLayoutPanel.add(new MomentFieldPanel(moment), moment.hashCode() + "");
      }

      cardLayout.show(cardLayoutPanel, moment.hashCode() + "");
      deleteMomentButton.setEnabled(true);
      deleteAllMomentsButton.setEnabled(true);
      duplicateMomentButton.setEnabled(true);
      // Conversion to a family applies only to real moments, so the button is enabled here and
      // made visible below only for them.
      transformToFamilyButton.setEnabled(moment instanceof RealMoment);
      momentList.setEnabled(true);
      momentList.setToolTipText(moment.getName());
    }

    addMomentButton.setEnabled(true);
    addMomentButton.setVisible(true);

    deleteMomentButton.setVisible(true);
    deleteAllMomentsButton.setVisible(true);
    duplicateMomentButton.setVisible(true);
    // For a null selection this test is false, so the conversion button is hidden along with the
    // empty card.
    transformToFamilyButton.setVisible(moment instanceof RealMoment);
  }

  /**
   * Resynchronises the tab with the project: it rebuilds the list model, restores a valid
   * selection, shows the matching card and refreshes every cached field panel.
   */
  public void update() {
    Sequence<Moment> moments = ProjectUtils.getProject().getLoads(Moment.class);

    if (moments.isEmpty()) {
      // When the last moment is gone, every cached field panel is dropped, so later moments get
      // freshly built panels.
      cardLayoutPanel.removeAll();
    }

    // try to keep selectedIndex
    int newSelectedIndex = Math.min(momentList.getSelectedIndex(), moments.size() - 1);

    // update moment list
    momentList.setModel(new MomentListModel(this));
    momentList.revalidate();
    momentListScrollPane.revalidate();

    // A clamped index of zero or more is kept; otherwise the first moment is selected, or the
    // selection is cleared when there are none.
    if (newSelectedIndex >= 0) {
      momentList.setSelectedIndex(newSelectedIndex);
    } else {
      if (moments.isEmpty()) {
        momentList.clearSelection();
      } else {
        momentList.setSelectedIndex(0);
      }
    }

    // Called explicitly so the card and buttons match the selection even when setting the index
    // did not change the list's selection.
    configureLayoutForMoment(momentList.getSelectedValue());

    // update all moments
    for (Component component : cardLayoutPanel.getComponents()) {
      if (component instanceof MomentFieldPanel) {
        ((MomentFieldPanel) component).update();
      }
    }
  }
}
