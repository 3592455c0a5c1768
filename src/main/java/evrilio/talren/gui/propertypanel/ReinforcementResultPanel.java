package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AnchorStress;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.StripStress;
import evrilio.talren.business.result.StrutStress;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.UpdateType;

/**
 * Panel affichant les onglets de résultat détaillé par renforcement par surface.
 */
public class ReinforcementResultPanel extends JPanel {

  /**
   * La situation contenant l'étude d'équilibre limite effectuée.
   */
  private final Situation situation;

  /**
   * Combo Box contenant la liste des surfaces sélectionnables.
   */
  private final GUIFactory.PJComboBox<FailureSurface> failureSurfaceComboBox;

  /**
   * Les onglet permettant d'afficher les informations des différents renforcements.
   */
  private final GUIFactory.PJTabbedPane tabbedPane;

  /**
   * Indice de la surface la plus critique parmi les surfaces potentielles.
   */
  private final int criticalSurfaceIndex;

  /**
   * Constructeur de la classe.
   * 
   * @param situation
   *          la situation
   */
  public ReinforcementResultPanel(Situation situation) {
    super(new BorderLayout());
    this.situation = situation;

    // The index of the critical surface in the full list, so it lines up with the combo box items,
    // which are built from the same sequence in the same order.
    criticalSurfaceIndex =
      situation.getStabilityResultManager().getFailureSurfaces().indexOf2(
        situation.getStabilityResultManager().getCriticalFailureSurface());

    // Panel contenant le label de choix du numéro de surface détaillée.
    JPanel numSurfLabelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    numSurfLabelPanel.add(GUIFactory.createLabel2(Resource.getLabel("surface") + ":", Resource
      .getLabel("num_surf_tip")));

    // La combo box contenant le numéro de la surface détaillée.
    Sequence<FailureSurface> failureSurfaces =
      situation.getStabilityResultManager().getFailureSurfaces();
    failureSurfaceComboBox =
      GUIFactory.createComboBox(failureSurfaces.toArray(new FailureSurface[failureSurfaces
        .size()]));
    failureSurfaceComboBox.setRenderer(new SurfaceNumberComboBoxRenderer(failureSurfaceComboBox
      .getRenderer(), criticalSurfaceIndex));

    // If the critical surface was not found, this index is out of range and the combo box throws.
    // The failure is only logged, and the panel still opens with the default selection.
    try {
      failureSurfaceComboBox.setSelectedIndex(criticalSurfaceIndex);

    }
    catch (Exception e) {
      Common.getLogger().warn(e.toString());
    }
    // The highlight is set before checking the selection, so the box starts in the critical colour
    // even when the selection above failed.
    failureSurfaceComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);

    failureSurfaceComboBox.setToolTipText(SurfaceNumberComboBoxRenderer
      .getDisplayItemForFailureSurface(failureSurfaceComboBox.getSelectedItem2()));

    // Panel contenant les combo box de choix de surface.
    JPanel jPanel_numSurfComboBox = new JPanel(new BorderLayout());
    jPanel_numSurfComboBox.setBorder(BorderFactory.createLineBorder(getBackground()));
    jPanel_numSurfComboBox.add(failureSurfaceComboBox, BorderLayout.CENTER);
    jPanel_numSurfComboBox.add(numSurfLabelPanel, BorderLayout.WEST);

    JPanel separatorPanel = new JPanel(new GridLayout(1, 1));
    separatorPanel.setBorder(BorderFactory.createEmptyBorder(10, 1, 5, 1));
    separatorPanel.add(new JSeparator(JSeparator.HORIZONTAL));

    jPanel_numSurfComboBox.add(separatorPanel, BorderLayout.SOUTH);

    tabbedPane = new GUIFactory.PJTabbedPane();

    // When the selection is null, for example with no surfaces, no tab is created and the tabbed
    // pane stays empty.
    createReinforcementsTabbedPane(tabbedPane, failureSurfaceComboBox.getSelectedItem2());

    JPanel centerPanel = new JPanel(new BorderLayout());
    centerPanel.add(jPanel_numSurfComboBox, BorderLayout.NORTH);
    centerPanel.add(tabbedPane, BorderLayout.CENTER);

    add(centerPanel, BorderLayout.CENTER);

    // The listener is attached only after the initial selection and tab build, so setting the
    // critical index above fires no tab update.
    failureSurfaceComboBox.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        // The tabs already built are refreshed in place rather than rebuilt, which keeps the open
        // tab and each table's state.
        updateReinforcementsTabbedPane(tabbedPane, failureSurfaceComboBox.getSelectedItem2());

        // The highlight colour marks the critical surface only. Any other choice falls back to the
        // panel background.
        if (failureSurfaceComboBox.getSelectedIndex() == criticalSurfaceIndex) {
          failureSurfaceComboBox.setBackground(SurfaceResultPanel.CRITICAL_SURFACE_HIGHLIGHT_COLOR);
        }
        else {
          failureSurfaceComboBox.setBackground(getBackground());
        }

        failureSurfaceComboBox.setToolTipText(SurfaceNumberComboBoxRenderer
          .getDisplayItemForFailureSurface(failureSurfaceComboBox.getSelectedItem2()));

        // The stability result manager is looked up by the combo index, which assumes its list
        // order matches the array the box was built from.
        ReinforcementResultPanel.this.situation.getStabilityResultManager()
          .setSelectedFailureSurface(
            ReinforcementResultPanel.this.situation.getStabilityResultManager()
              .getFailureSurface(failureSurfaceComboBox.getSelectedIndex()));
        // The slice index of -1 clears any slice chosen on the previous surface, so the graphics
        // do not show a stale slice.
        ReinforcementResultPanel.this.situation.getStabilityResultManager().setSelectedSliceIndex(
          -1);

        MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);

      }
    });

    // Initialization, on décoche la tranche selectionnée.
    this.situation.getStabilityResultManager().setSelectedFailureSurface(null);
    // On opening, no surface or slice is selected in the graphics, even though the combo shows the
    // critical one. The first selection change sets it.
    this.situation.getStabilityResultManager().setSelectedSliceIndex(-1);

    MainFrame.getMainFrame().updateAll(UpdateType.JUST_GRAPHICS);

  }

  /**
   * Créé le panneau contenant les onglets.
   * 
   * @param tabbedPane
   *          le panneau à onglet
   * @param failureSurfaceSelected
   *          la surface sélectionnée
   */
  private void createReinforcementsTabbedPane(GUIFactory.PJTabbedPane tabbedPane,
    FailureSurface failureSurfaceSelected) {
    if (failureSurfaceSelected != null) {
      // Existing tabs are cleared first, so calling this again does not duplicate tabs. Tab order
      // is nails, anchors, strips, struts, then export.
      tabbedPane.removeAll();
      NailStress[] nailStresses =
        getReinforcementStressFromSurface(failureSurfaceSelected, NailStress.class);
      AnchorStress[] anchorStresses =
        getReinforcementStressFromSurface(failureSurfaceSelected, AnchorStress.class);
      StripStress[] stripStresses =
        getReinforcementStressFromSurface(failureSurfaceSelected, StripStress.class);
      StrutStress[] strutStresses =
        getReinforcementStressFromSurface(failureSurfaceSelected, StrutStress.class);

      tabbedPane.add(Resource.getLabel("clou"), new NailStressTabPanel(situation, nailStresses));
      tabbedPane.add(Resource.getLabel("tirant"),
        new AnchorStressTabPanel(situation, anchorStresses));
      tabbedPane.add(Resource.getLabel("bande"), new StripStressTabPanel(situation, stripStresses));
      tabbedPane.add(Resource.getLabel("buton"), new StrutStressTabPanel(situation, strutStresses));
      tabbedPane.add(Resource.getLabel("exportation"), new ExportTabPanel(situation));
    }
  }

  /**
   * Mise à jour de tous les onglets.<br>
   * 
   * @param tabbedPane
   *          le panneau à onglet
   * @param failureSurfaceSelected
   *          la surface sélectionnée
   */
  private void updateReinforcementsTabbedPane(GUIFactory.PJTabbedPane tabbedPane,
    FailureSurface failureSurfaceSelected) {

    if (failureSurfaceSelected != null) {

      NailStress[] nailStresses =
        getReinforcementStressFromSurface(failureSurfaceSelected, NailStress.class);
      AnchorStress[] anchorStresses =
        getReinforcementStressFromSurface(failureSurfaceSelected, AnchorStress.class);
      StripStress[] stripStresses =
        getReinforcementStressFromSurface(failureSurfaceSelected, StripStress.class);
      StrutStress[] strutStresses =
        getReinforcementStressFromSurface(failureSurfaceSelected, StrutStress.class);

      // Each panel type is found by its class rather than its tab position, and only the first
      // match is updated.
      for (Component c : tabbedPane.getComponents()) {
        if (c instanceof NailStressTabPanel) {
          ((NailStressTabPanel) c).updateTableModel(nailStresses);
          break;
        }
      }

      for (Component c : tabbedPane.getComponents()) {
        if (c instanceof AnchorStressTabPanel) {
          ((AnchorStressTabPanel) c).updateTableModel(anchorStresses);
          break;
        }
      }

      for (Component c : tabbedPane.getComponents()) {
        if (c instanceof StripStressTabPanel) {
          ((StripStressTabPanel) c).updateTableModel(stripStresses);
          break;
        }
      }

      for (Component c : tabbedPane.getComponents()) {
        if (c instanceof StrutStressTabPanel) {
          ((StrutStressTabPanel) c).updateTableModel(strutStresses);
          break;
        }
      }
    }
  }

  /**
   * Renvoie les informations sur les renforcements tirés d'une surface détaillée donnée.
   * 
   * @param <R>
   *          le type du renforcement
   * @param failureSurface
   *          la surface détaillée
   * @param reinforcementStressClass
   *          la classe de la sollicitation demandée
   * @return les sollicitations sur les renforcements de la surface détaillée donnée
   */
  private <R extends ReinforcementStress<?>> R[] getReinforcementStressFromSurface(
    FailureSurface failureSurface, Class<R> reinforcementStressClass) {
    // The stresses are copied into a SmartList, then kept only if they are subtypes of the
    // requested class. The cast to R[] depends on filterSubtype returning an array of that
    // component type.
    return Tools.filterSubtype(new SmartList<ReinforcementStress<?>>(failureSurface
      .getReinforcementStresses()), reinforcementStressClass);
  }

  /**
   * Returns the tooltip depending on the value of the display result table type.
   * 
   * @param type
   *          the display result table type
   * @return the tooltip's resource key
   */
  public static String getTitleTooltip(DisplayResultTableType type) {
    // This returns a resource key, not display text. Unknown types give an empty key.
    switch (type) {
      case NON_PERTURBATIONS_CIRCULAR_SURFACE:
        return "resultat_detaille_par_renforcement_tip_non_perturbation_circulaire";
      case NON_PERTURBATIONS_POLYGONAL_SURFACE:
        return "resultat_detaille_par_renforcement_tip_non_perturbation_quelconque";
      case PERTURBATIONS_CIRCULAR_SURFACE:
        return "resultat_detaille_par_renforcement_tip_perturbation_circulaire";
      case PERTURBATIONS_POLYGONAL_SURFACE:
        return "resultat_detaille_par_renforcement_tip_perturbation_quelconque";
      case YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE:
        return "resultat_detaille_par_renforcement_tip_rupture";
      default:
        return "";
    }
  }
}
