package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listener mémorisant la source de modification des propriétés du projet affichées dans le panneau
 * (ici la base de données des renforcements).
 */
public class ReinforcementsFromDatabaseMouseListener extends MouseAdapter {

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
  public ReinforcementsFromDatabaseMouseListener(AbstractReinforcementTabPanel<?, ?> reinforcementTabPanel) {
    this.reinforcementTabPanel = reinforcementTabPanel;
  }

  /**
   * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  @Override
  public void mousePressed(MouseEvent e) {
    // This state decides how mouseExited colours the database panel, and it stays in effect until
    // the project panel is pressed.
    reinforcementTabPanel.setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_DATABASE_SELECTED);
  }

  /**
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseEntered(MouseEvent e) {
    // The database colour is shown on hover whatever the current state is.
    reinforcementTabPanel.getReinforcementsFromDatabasePanel().setBackground(
      AbstractReinforcementTabPanel.REINFORCEMENT_DATABASE_COLOR);
  }

  /**
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  @Override
  public void mouseExited(MouseEvent e) {
    // The colour stays on after the cursor leaves only when the database is the chosen source. Any
    // other state changes nothing.
    switch (reinforcementTabPanel.getCurrentState()) {
    // Si les renforcements du projet sont actuellement selectionne,
    // on decolore les renforcements de la base de donnees a la sortie du curseur.
      case REINFORCEMENT_PROJECT_SELECTED:
        reinforcementTabPanel.getReinforcementsFromDatabasePanel().setBackground(
          reinforcementTabPanel.getBackground());
        break;
      // Si les renforcements de la base de donnee sont deja selectionnes,
      // on colore les renforcements de la base de donnees méme si le curseur est en dehors.
      case REINFORCEMENT_DATABASE_SELECTED:
        reinforcementTabPanel.getReinforcementsFromDatabasePanel().setBackground(
          AbstractReinforcementTabPanel.REINFORCEMENT_DATABASE_COLOR);
        break;
      default:
        break;
    }
  }
}
