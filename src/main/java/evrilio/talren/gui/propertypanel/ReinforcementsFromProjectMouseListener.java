package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener mémorisant la source de modification des propriétés du projet affichées dans le panneau
 * (ici le projet).
 */
public class ReinforcementsFromProjectMouseListener extends MouseAdapter {

  /**
   * Le panneau d'onglets de renforcements.
   */
  private final AbstractReinforcementTabPanel<?, ?> reinforcementTabPanel;

  /**
   * Constructeur de la classe.
   * 
   * @param reinforcementTabPanel
   *          le panneau contenant les informations à mémoriser
   */
  public ReinforcementsFromProjectMouseListener(AbstractReinforcementTabPanel<?, ?> reinforcementTabPanel) {
    this.reinforcementTabPanel = reinforcementTabPanel;
  }

  /**
   * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  @Override
  public void mousePressed(MouseEvent e) {
    // This state decides how mouseExited colours the project panel, and it stays in effect until
    // the database panel is pressed.
    reinforcementTabPanel.setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED);
  }

  /**
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseEntered(MouseEvent e) {
    reinforcementTabPanel.getReinforcementsFromProjectPanel().setBackground(
      AbstractReinforcementTabPanel.REINFORCEMENT_PROJECT_COLOR);
  }

  /**
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseExited(MouseEvent e) {
    // The colour stays on after the cursor leaves only when the project is the chosen source. The
    // database state restores the tab panel's background.
    switch (reinforcementTabPanel.getCurrentState()) {
      // Si les renforcements du projet sont deja selectionnes,
      // on colore les renforcements du projet méme si le curseur est en dehors.
      case REINFORCEMENT_PROJECT_SELECTED:
        reinforcementTabPanel.getReinforcementsFromProjectPanel().setBackground(
          AbstractReinforcementTabPanel.REINFORCEMENT_PROJECT_COLOR);
        break;
      // Si les renforcements de la base de donnee sont actuellement selectionnes,
      // on decolore les renforcements du projet a la sortie du curseur.
      case REINFORCEMENT_DATABASE_SELECTED:
        reinforcementTabPanel.getReinforcementsFromProjectPanel().setBackground(
          reinforcementTabPanel.getBackground());
        break;
      default:
        break;
    }
  }

}
