/*
 * Shows the wall-module settings of one situation in nested tabs: external actions, a soil
 * sub-pane, a water sub-pane, combinations and security. Each sub-panel gets a lambda that reads
 * the current situation field. setSituation therefore only replaces that field and calls update.
 * update refreshes the title border, shows or hides the optional tabs, then asks every sub-panel
 * to refresh itself.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.gui.tablemodel.ActionTableModel;

public class WallPanel extends JPanel {
   /** The associated situation. */
   private Situation situation = null;

   /**
    * Hidden until a situation is set; update toggles its visibility.
    */
   private final GUIFactory.PJTabbedPane mainTabbedPane = new GUIFactory.PJTabbedPane();

   private final GUIFactory.PJTabbedPane soilTabbedPane;

   private final GUIFactory.PJTabbedPane waterTabbedPane;

   private final ActiveAndPassiveEarthPressurePanel activeAndPassiveEarthPressurePanel;

   private final SubsoilPanel subsoilPanel;

   private final UpstreamWaterPanel upstreamWaterPanel;

   private final DownstreamWaterPanel downstreamWaterPanel;

   private final WallBaseWaterPanel wallBaseWaterPanel;

   private final ActionPanel actionPanel;

   private final CombinationPanel combinationPanel;

   private final SecurityPanel securityPanel;

   public WallPanel() {
      super(new BorderLayout());

      mainTabbedPane.setVisible(false);
      add(mainTabbedPane, BorderLayout.CENTER);

      // Panneau Actions extérieures
      soilTabbedPane = new GUIFactory.PJTabbedPane();
      // The actions panel must stay the first tab, because update removes it from index 0 or
      // reinserts it there depending on whether the situation has current actions.
      mainTabbedPane.addTab(Resource.getLabel("actions_exterieures"), actionPanel = new ActionPanel(() -> situation));

      // Soil tab
      mainTabbedPane.addTab(Resource.getLabel("sol2"), soilTabbedPane);

      // Panneau Poussée - Butée
      soilTabbedPane.addTab(Resource.getLabel("poussee_butee"), activeAndPassiveEarthPressurePanel = new ActiveAndPassiveEarthPressurePanel(() -> situation));
      // Panneau Sol support
      soilTabbedPane.addTab(Resource.getLabel("sol_support"), subsoilPanel = new SubsoilPanel(() -> situation));

      // Water tab
      waterTabbedPane = new GUIFactory.PJTabbedPane();
      mainTabbedPane.addTab(Resource.getLabel("eau"), waterTabbedPane);

      // Panneau Eau amont
      waterTabbedPane.addTab(Resource.getLabel("eau_amont"), upstreamWaterPanel = new UpstreamWaterPanel(() -> situation));
      // Panneau Eau aval
      waterTabbedPane.addTab(Resource.getLabel("eau_aval"), downstreamWaterPanel = new DownstreamWaterPanel(() -> situation));
      // Eau base mur
      waterTabbedPane.addTab(Resource.getLabel("eau_base_mur"), wallBaseWaterPanel = new WallBaseWaterPanel(() -> situation));
      // Index 2 is the wall-base water tab, the third one added; it is built but stays disabled.
      waterTabbedPane.setEnabledAt(2, false);

      // Combinaisons
      mainTabbedPane.addTab(Resource.getLabel("combinaisons"), combinationPanel = new CombinationPanel(() -> situation));
      // Panneau Sécurité
      mainTabbedPane.addTab(Resource.getLabel("securite"), securityPanel = new SecurityPanel(() -> situation));
   }

   /**
    * The sub-panels' lambdas read this field, so it must be assigned before update runs.
    */
   public void setSituation(Situation situation) {
      this.situation = situation;
      update();
   }

   public void update() {
      // With no situation the tabs are hidden, but every sub-panel is still updated below.
      mainTabbedPane.setVisible(situation != null);
      if (situation != null && situation.getSelectedWall() != null) {
         // Panneau principal
         this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("module_mur") +
            ", " + Resource.getLabel("situation2") + " \"" + situation.getName() +
            "\", " + Resource.getLabel("mur2") + " \"" + situation.getSelectedWall().getName() + "\""));

         // Panneau Actions extérieures
         if (ActionTableModel.getCurrentActions(situation).isEmpty()) {
            // Removing only when index 0 really holds the actions panel means repeated updates
            // without actions never drop the soil tab that has moved into that slot.
            if (mainTabbedPane.getComponentAt(0) == actionPanel) {
               mainTabbedPane.remove(0);
            }
         } else {
            // Inserts only when absent, so repeated updates never add the tab twice.
            if (mainTabbedPane.getComponentAt(0) != actionPanel) {
               mainTabbedPane.insertTab(Resource.getLabel("actions_exterieures"), null, actionPanel, null, 0);
            }
         }

         // An internal calculation drops the subsoil tab at index 1 of the soil pane; any other
         // type restores it after the earth-pressure tab.
         if (situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION) {
            // A count of 2 means the subsoil tab is still present.
            if (soilTabbedPane.getTabCount() == 2) {
               soilTabbedPane.remove(1);
            }
         } else {
            if (soilTabbedPane.getTabCount() == 1) {
               soilTabbedPane.insertTab(Resource.getLabel("sol_support"), null, subsoilPanel, null,
                  1);
            }
         }
      } else {
         // With no situation or no selected wall only the title is cleared; the tab layout from
         // the previous update is kept.
         this.setBorder(null);
      }
      // Panneau Poussée - Butée
      activeAndPassiveEarthPressurePanel.update();
      // Panneau Sol support
      subsoilPanel.update();

      // Panneau Eau amont
      upstreamWaterPanel.update();
      // Panneau Eau aval
      downstreamWaterPanel.update();
      // Eau base mur
      wallBaseWaterPanel.update();

      // Panneau Actions extérieures
      actionPanel.update();

      // Combinaisons
      combinationPanel.update();
      // Panneau Sécurité
      securityPanel.update();

      // Tabs may have been added or removed, so the layout is recomputed.
      revalidate();
   }
}
