package evrilio.talren.gui.propertypanel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.Sequence;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.Nail;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Strip;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.Strut;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.AnchorModificationTool;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.NailModificationTool;
import evrilio.talren.gui.tool.StripModificationTool;
import evrilio.talren.gui.tool.StrutModificationTool;

/**
 * Listener permettant de changer de tool de modification de renforcements en fonction de l'onglet
 * de renforcements sélectionné (clous, tirants, bandes, butons).
 */
public class ReinforcementTabbedPaneChangeListener implements ChangeListener {
  /**
   * Le panel de l'onglet de renforcements.
   */
  private final ReinforcementPropertyPanel reinforcementPropertyPanel;

  /**
   * Constructeur de la classe.
   * 
   * @param reinforcementPropertyPanel
   *          le panel contenant les onglets de renforcements
   */
  public ReinforcementTabbedPaneChangeListener(ReinforcementPropertyPanel reinforcementPropertyPanel) {
    this.reinforcementPropertyPanel = reinforcementPropertyPanel;
  }

  /**
   * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    // The tab index decides the reinforcement kind: 0 nails, 1 anchors, 2 strips, and any other
    // value struts. The tab order in ReinforcementPropertyPanel must match this.
    if (reinforcementPropertyPanel.getTabbedPane().getSelectedIndex() == 0) {
      Sequence<Nail> nails = ProjectUtils.getProject().getReinforcements(Nail.class);
      // A paintable is selected only when the project holds individual nails. When the first
      // element is a family, or the list is empty, the selection is cleared instead.
      if (!(nails.isEmpty()) && !(nails.getFirst() instanceof NailFamily)) {
        // On se met en mode complete selection tool pour etre capable de recuperer le paintable.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        // The list's selected index is used as an index into the project sequence, so both must
        // share one order. With no selection, -1 falls into the catch and the previous selection
        // is kept.
        try {
          // On selectionne le paintable cloue.
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            (Paintable) nails.get(((NailTabPanel) reinforcementPropertyPanel.getTabbedPane()
              .getComponentAt(0)).getReinforcementList().getSelectedIndex()));
        }
        catch (IndexOutOfBoundsException e1) {
          // Si la selection dans la liste ne peut etre effectuee, on ne fait rien.
        }
        // Enfin, on selectione les outils de modification sur les clous.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(NailModificationTool.class);
      }
      else {
        // The complete selection tool is selected before the selection is cleared, matching the
        // order used in the other branch.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
    }
    else if (reinforcementPropertyPanel.getTabbedPane().getSelectedIndex() == 1) {
      Sequence<Anchor> anchors = ProjectUtils.getProject().getReinforcements(Anchor.class);
      if (!(anchors.isEmpty()) && !(anchors.getFirst() instanceof AnchorFamily)) {
        // On se met en mode complete selection tool pour etre capable de recuperer le paintable.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        try {
          // On selectionne le paintable tirant.
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            (Paintable) anchors.get(((AnchorTabPanel) reinforcementPropertyPanel.getTabbedPane()
              .getComponentAt(1)).getReinforcementList().getSelectedIndex()));
        }
        catch (IndexOutOfBoundsException e1) {
          // Si la selection dans la liste ne peut etre effectuee, on ne fait rien.
        }
        // Enfin, on selectione les outils de modification sur les tirants.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(AnchorModificationTool.class);
      }
      else {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
    }
    else if (reinforcementPropertyPanel.getTabbedPane().getSelectedIndex() == 2) {
      Sequence<Strip> strips = ProjectUtils.getProject().getReinforcements(Strip.class);
      if (!(strips.isEmpty()) && !(strips.getFirst() instanceof StripFamily)) {
        // On se met en mode complete selection tool pour etre capable de recuperer le paintable.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        try {
          // On selectionne le paintable bande.
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            (Paintable) strips.get(((StripTabPanel) reinforcementPropertyPanel.getTabbedPane()
              .getComponentAt(2)).getReinforcementList().getSelectedIndex()));
        }
        catch (IndexOutOfBoundsException e1) {
          // Si la selection dans la liste ne peut etre effectuee, on ne fait rien.
        }
        // Enfin, on selectione les outils de modification sur les bandes.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StripModificationTool.class);
      }
      else {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
    }
    else {// Butons
      // Every index other than 0, 1 and 2 lands here, including -1 when no tab is selected, in
      // which case getComponentAt(3) is still read.
      Sequence<Strut> struts = ProjectUtils.getProject().getReinforcements(Strut.class);
      if (!(struts.isEmpty()) && !(struts.getFirst() instanceof StrutFamily)) {
        // On se met en mode complete selection tool pour etre capable de recuperer le paintable.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        try {
          // On selectionne le paintable buton.
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(
            (Paintable) struts.get(((StrutTabPanel) reinforcementPropertyPanel.getTabbedPane()
              .getComponentAt(3)).getReinforcementList().getSelectedIndex()));
        }
        catch (IndexOutOfBoundsException e1) {
          // Si la selection dans la liste ne peut etre effectuee, on ne fait rien.
        }
        // Enfin, on selectione les outils de modification sur les butons.
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(StrutModificationTool.class);
      }
      else {
        MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
      }
    }
  }
}
