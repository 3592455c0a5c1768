package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.Wall;

/**
 * The panel permitting to edit walls.
 */
public class WallPropertyPanel extends AbstractPropertyPanel {
   /** Tabbed panel. */
   private final WallTabPanel wallTabPanel;

   /** Empty constructor. */
   public WallPropertyPanel() {
      // No wall is preselected.
      this(null);
   }

   /**
    * Constructor with wall.
    *
    * @param wall The wall to select in list.
    */
   public WallPropertyPanel(Wall wall) {
      // Title panel with back button; the wall tabs fill its centre.
      JPanel wallPropertyPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("murs_titre", "murs"));
      wallTabPanel = new WallTabPanel(this);
      wallPropertyPanel.add(wallTabPanel, "Center");

      setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));

      add(wallPropertyPanel);

      // Selection is applied after the list exists; scrolling to it is requested by the true flag.
      setSelectedWall(wall);
   }

   /**
    * Returns the currently selected wall in list.
    *
    * @return The currently selected wall in list.
    */
   public Wall getSelectedWall() {
      // Returns null when nothing is selected in the list.
      return wallTabPanel.getWallList().getSelectedValue();
   }

   /**
    * Sets the currently selected wall in list.
    *
    * @param wall The new currently selected wall.
    */
   public synchronized void setSelectedWall(Wall wall) {
      wallTabPanel.getWallList().setSelectedValue(wall, true);
   }

   public Project getProject() {
      // Returns the inherited project field.
      return project;
   }

   @Override
   public boolean isCorrect() {
      // This panel never reports invalid input.
      return true;
   }

   @Override
   public void update() {
      wallTabPanel.update();
      repaint();
   }
}
