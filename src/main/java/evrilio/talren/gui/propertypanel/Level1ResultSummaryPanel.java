/*
 * Builds an HTML summary of one situation's stability results and shows it in a read-only text
 * pane inside a scroll pane. The constructors store the situation and an optional task array, set
 * up the pane, and call updatePanel at once. updatePanel works out the result size and whether a
 * calculation is still running from the tasks' state, then hands both to getTextForSituation,
 * which writes the whole document into one StringBuilder. That document has a critical-surface
 * section and a calculation section, each wrapped in a font element and a left-margin paragraph,
 * and tables are inserted by closing and reopening that paragraph. formatDuration renders
 * millisecond times for the calculation section, and main prints sample durations for it.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultCaret;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.Tools;
import evrilio.common.task.AbstractBoxSelectionActionAssociatedPanel;
import evrilio.common.task.Task;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.XFSearchStatus;
import evrilio.talren.business.result.FError;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.LuedStress;
import evrilio.talren.business.result.NailStress;
import evrilio.talren.business.result.ReinforcementStress;
import evrilio.talren.business.result.SeismicCombination;
import evrilio.talren.business.result.XQValue;
import evrilio.talren.file.Config;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.StabilityResultCompressingTask;
import evrilio.talren.gui.task.StabilityResultDecodingTask;

/**
 * Un JPanel affichant le resume des resultats du calcul.
 */
public class Level1ResultSummaryPanel extends AbstractBoxSelectionActionAssociatedPanel {
  /**
   * La situation concernee.
   */
  private final Situation situation;

  /**
   * Les taches en cours de demande pour l'affichage (seulement pour le cas ou un calcul est
   * en cours).
   */
  private final Task[] tasks;

  /**
   * Le composant pour afficher les resultats.
   */
  private final JTextPane textPane;

  /**
   * Le scrollpane du composant pour afficher les resultats.
   */
  private final JScrollPane textPaneScrollPane;
  
  /**
   * Construit le panel pour une situation terminee.
   * 
   * @param situation la situation dont les resultats seront affiches
   */
  public Level1ResultSummaryPanel(Situation situation) {
    // Passing null tasks sends updatePanel into its finished-calculation branch, so the summary
    // uses the result manager's own result size and never shows waiting messages.
    this(situation, null);
  }
  
  /**
   * Construit le panel pour une situation en cours de calcul.
   * 
   * @param situation la situation dont les resultats seront affiches
   * @param tasks les taches demandees (type KernelTask, StabilityResultDecodingTask,
   *        StabilityResultCompressingTask)
   */
  public Level1ResultSummaryPanel(Situation situation, Task[] tasks) {
    // The array is kept by reference. updatePanel reads slots 1, 2 and 3 as KernelTask,
    // StabilityResultDecodingTask and StabilityResultCompressingTask, so a non-null array needs at
    // least four slots holding those types.
    this.situation = situation;
    this.tasks = tasks;

    // With the HTML content type the pane renders the markup from getTextForSituation. Each
    // setText call replaces the whole document, so no earlier text is kept.
    textPane = new JTextPane();
    textPane.setContentType("text/html");
    textPane.setEditable(false);
    textPane.setBackground(Color.WHITE);
    // le curseur ne suit pas les changements de texte, la position de defilement est conservee
    ((DefaultCaret)textPane.getCaret()).setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

    // The pane scrolls as a whole, and the summary grows vertically with each optional row and
    // table.
    textPaneScrollPane = new JScrollPane(textPane);
    // Both scrollbars are given a 15-pixel preferred thickness, and one arrow click on the
    // vertical bar moves the view by 8 pixels.
    textPaneScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15, 15));
    textPaneScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15, 15));
    textPaneScrollPane.getVerticalScrollBar().setUnitIncrement(8);
    add(textPaneScrollPane);

    // Filling the pane here means a new panel is never empty. updatePanel is public, so the same
    // text can be rebuilt later as the tasks progress.
    updatePanel();
  }

  /**
   * Rebuilds the whole HTML text. When a task array is given whose slot 2 is not a
   * StabilityResultDecodingTask, it does nothing and the panel keeps its previous text. Otherwise
   * the size source follows the stage: while the kernel runs its own result size is used, once it
   * ends and until compression finishes the decoding task's size is used, and after that the
   * result manager's size.
   */
  public void updatePanel() {
    if (tasks == null || tasks[2] instanceof StabilityResultDecodingTask) {
      if (tasks != null) {
        // cas ou un calcul est en cours
        KernelTask kernelTask = (KernelTask) tasks[1];
        StabilityResultDecodingTask stabilityResultDecodingTask = (StabilityResultDecodingTask) tasks[2];
        StabilityResultCompressingTask stabilityResultCompressingTask = (StabilityResultCompressingTask) tasks[3];

        // le calcul n'est pas forcement complet : on teste le noyau et la compression des
        // resultats
        if (!kernelTask.isFinished()) {
          // Passes true as currentlyCalculating whenever compression is unfinished.
          // getTextForSituation then shows waiting labels and leaves out the XQ, XT, XA and
          // reinforcement parts.
          textPane.setText("<html>"
              + getTextForSituation(situation, getFont(), kernelTask.getResultSize(), !stabilityResultCompressingTask.isFinished())
              + "</html>");
        }
        else if (!stabilityResultCompressingTask.isFinished()) {
          // The kernel has finished here, but the decoded size is still the running figure until
          // compression completes.
          textPane.setText("<html>"
              + getTextForSituation(situation, getFont(), stabilityResultDecodingTask.getResultSize(), !stabilityResultCompressingTask.isFinished())
              + "</html>");
        }
        else {
          // This branch is reached only once compression is finished, so the flag passed here is
          // always false and the full summary is written.
          textPane.setText("<html>"
              + getTextForSituation(situation, getFont(), situation.getStabilityResultManager().getResultSize(), !stabilityResultCompressingTask.isFinished())
              + "</html>");
        }
      }
      else {
        // cas ou un calcul est termine
        textPane.setText("<html>"
            + getTextForSituation(situation, getFont(), situation.getStabilityResultManager().getResultSize(), false)
            + "</html>");
      }
      // Revalidating the scroll pane and then the panel lets the layout follow the new text
      // height, and repaint redraws the result.
      textPaneScrollPane.revalidate();
      revalidate();
      repaint();
    }
  }
  
  /**
   * Retourne le texte qui resume les resultats de la situation.
   * 
   * @param situation la situation dont les resultats seront resumes
   * @param font la police avec laquelle le texte est ecrit
   * @param resultSize la taille en octets qu'occupent les resultats
   * @param currentlyCalculating vrai si le calcul est en cours, faux sinon
   */
  private static String getTextForSituation(Situation situation, Font font, long resultSize, boolean currentlyCalculating) {
    // Markup fragments are reused for every row: a line break, a dash followed by a non-breaking
    // space that starts each label, and fifteen non-breaking spaces that indent each value under
    // its label.
    String br = "<br/>";
    String hyphenSpace = "-&nbsp;";
    String bigTabulation = "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";

    // la taille de police originale de la fonte est en points, et la taille affichee est en
    // pixels
    int fontSize = font.getSize();
    // Example: a 12 pt font gives 12 * 0.7501 = 9.0012, which the int cast truncates to 9. That
    // value is used as the pixel size of the body text, while the table style keeps the unreduced
    // size in points.
    int reducedFontSize = (int) (fontSize * 0.7501);
    
    // The style sheet defines the table.sample class once. Every table written below (XQ, XT and
    // reinforcements) uses it for the gray one-pixel borders and three-pixel padding.
    StringBuilder buffer = new StringBuilder();
    buffer.append("<style type='text/css'>");
    buffer.append("table.sample {");
    buffer.append("font-family:" + font.getName() + ";");
    buffer.append("font-size:" + fontSize + "pt;");
    buffer.append("}");
    buffer.append("table.sample th {");
    buffer.append("border-width: 1px;");
    buffer.append("padding: 3px;");
    buffer.append("border-style: solid;");
    buffer.append("border-color: gray;");
    buffer.append("}");
    buffer.append("table.sample td {");
    buffer.append("border-width: 1px;");
    buffer.append("padding: 3px;");
    buffer.append("border-style: solid;");
    buffer.append("border-color: gray;");
    buffer.append("border-collapse: collapse;");
    buffer.append("}");
    buffer.append("</style>");
    
    // The font wrapper opened here and the paragraph opened just after stay open through the whole
    // critical-surface section. Each table block closes and reopens both so the closing tags at
    // the end of the section still balance.
    buffer.append("<font face='" + font.getName() + "' style='font-size:" + reducedFontSize + "px;'>");
    buffer.append("<b><u>");
    buffer.append(Resource.getLabel("surface_critique") + " :");
    buffer.append("</u></b>");

    // petite marge gauche
    buffer.append("<p style=\"margin-left:10px;\">");
    buffer.append(hyphenSpace);
    buffer.append(Resource.getLabel("type_surface") + " :");

    buffer.append(br);
    buffer.append(bigTabulation);
    // les affichages des differents types de resultats sont regroupes ensemble
    DisplayResultTableType displayTableType;
    // The yield-design test runs first, so a yield-design situation always gets the spiral display
    // type whatever its failure surface type. Only the other methods consult whether the surface
    // is circular.
    if (situation.getCalculationMethod().isYieldDesign()) {
      displayTableType = DisplayResultTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE;
    }
    else if (situation.getCalculationMethod() == CalculationMethod.PERTURBATIONS) {
      // les surfaces circulaires n'ont pas les memes proprietes que les surfaces polygonales,
      // et ont leurs differents types de tableaux de resultats associes
      if (situation.getFailureSurfaceType().isCircular()) {
        displayTableType = DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE;
      }
      else {
        displayTableType = DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE;
      }
    }
    else {
      // les surfaces circulaires n'ont pas les memes proprietes que les surfaces polygonales,
      // et ont leurs differents types de tableaux de resultats associes
      if (situation.getFailureSurfaceType().isCircular()) {
        displayTableType = DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE;
      }
      else {
        displayTableType = DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE;
      }
    }
    // Both circular types share one label and both polygonal types share another. The remaining
    // case, reached only through yield design, gets the logarithmic label.
    if (displayTableType == DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE
        || displayTableType == DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE) {
      buffer.append(Resource.getLabel("surface_critique_souligne_circulaire"));
    }
    else if (displayTableType == DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE
        || displayTableType == DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE) {
      buffer.append(Resource.getLabel("surface_critique_souligne_quelconque"));
    }
    else {
      buffer.append(Resource.getLabel("surface_critique_souligne_logarithmique"));
    }
    buffer.append(br);
    
    // s'il n'existe aucune surface critique, on affiche que le type de la surface en plus du
    // message
    int criticalSurfaceIndex = situation.getStabilityResultManager().getFailureSurfaces().indexOf2(situation.getStabilityResultManager().getCriticalFailureSurface());
  
    // An index of -1 means the manager's critical surface is not found among its failure surfaces.
    // Then only the surface number row is written, holding a waiting or no-critical-surface
    // message, and every later row of this section is skipped.
    if (criticalSurfaceIndex == -1) {
      // s'il n'y a pas de surface critique et qu'on n'est pas en cours de calcul, c'est qu'il n'y
      // a pas de surface OK
      buffer.append(hyphenSpace);
      buffer.append(Resource.getLabel("numero_surface") + " :");
      buffer.append(br);
      buffer.append(bigTabulation);
      if (currentlyCalculating) {
        buffer.append(Resource.getLabel("veuillez_patienter") + "...");
      }
      else {
        buffer.append(Resource.getLabel("pas_de_surface_critique"));
      }
    }
    else {
      // The critical surface is read once and reused. The rows after its number depend on its
      // runtime class, and a surface that is none of circle, polyline or spiral gets only the
      // shared rows further down.
      FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
  
      buffer.append(hyphenSpace);
      buffer.append(Resource.getLabel("numero_surface") + " :");
      buffer.append(br);
      buffer.append(bigTabulation);
      buffer.append("N\u00b0 = ");
      buffer.append(criticalFailureSurface.getSurfaceNumber());
      
      // puis, on affiche les informations propres au type de surface
      if (criticalFailureSurface instanceof FailureCircle) {
        // Circle rows give the centre abscissa, the centre ordinate and the radius, each formatted
        // with DECIMAL_FORMATTER_00 and followed by the project's length unit.
        FailureCircle failureCircle = (FailureCircle) criticalFailureSurface;

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("abscisse_du_centre_du_cercle"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("X<sub>0</sub>");
        buffer.append(" = ");
        buffer.append(Tools.formatValue(failureCircle.getCenter().getX(), GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("cote_du_centre_du_cercle"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("Y<sub>0</sub>");
        buffer.append(" = ");
        buffer.append(Tools.formatValue(failureCircle.getCenter().getY(), GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("rayon_du_cercle"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append(Resource.getLabel("rayon_sans_unite"));
        buffer.append(" = ");
        buffer.append(Tools.formatValue(failureCircle.getRadius(), GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());
        // Non-perturbation circles add the driving moment as an integer with the force unit.
        // Perturbation circles instead add lambda and mu with three decimals and the relevance as
        // a percentage.
        if (displayTableType == DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE) {
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("moment_moteur"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append(Resource.getLabel("mmot_2"));
          buffer.append(" = ");
          buffer.append(Tools.formatValue(failureCircle.getDrivingMoment(), GUIFactory.INTEGER_FORMATTER));
          buffer.append(" ");
          buffer.append(ProjectUtils.getProject().getUnitSystem().getForceUnitString());
        }
        else if (displayTableType == DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE) {
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("lambda_resume_de_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("&lambda; = ");
          buffer.append(Tools.formatValue(failureCircle.getLambda(), GUIFactory.DECIMAL_FORMATTER_000));

          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("mu_resume_de_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("&mu; = ");
          buffer.append(Tools.formatValue(failureCircle.getMu(), GUIFactory.DECIMAL_FORMATTER_000));

          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("pertinence_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("Q<sub>cal</sub> = ");
          // Relevance is multiplied by 100 before formatting. For example, 0.875 becomes 87.5,
          // which is passed to DECIMAL_FORMATTER_0 and followed by a percent sign.
          buffer.append(Tools.formatValue(failureCircle.getRelevance() * 100, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
      }
      else if (criticalFailureSurface instanceof FailurePolyline) {
        // Polylines get extra rows only with the perturbations method. With any other method the
        // section goes straight from the surface number to the shared seismic and Fmin rows.
        FailurePolyline failurePolyline = (FailurePolyline) criticalFailureSurface;
        
        if (displayTableType == DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE) {
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("lambda_resume_de_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("&lambda; = ");
          buffer.append(Tools.formatValue(failurePolyline.getLambda(), GUIFactory.DECIMAL_FORMATTER_000));

          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("mu_resume_de_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("&mu; = ");
          buffer.append(Tools.formatValue(failurePolyline.getMu(), GUIFactory.DECIMAL_FORMATTER_000));

          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("pertinence_resultat"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("Q<sub>cal</sub> = ");
          buffer.append(Tools.formatValue(failurePolyline.getRelevance() * 100, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
      }
      else if (criticalFailureSurface instanceof FailureSpiral) {
        // Spiral rows give the pole coordinates with the length unit, the centre angle with the
        // angle unit appended without a space, and the driving moment as an integer with the force
        // unit.
        FailureSpiral failureSpiral = (FailureSpiral) criticalFailureSurface;

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("abscisse_de_pole"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("X = ");
        buffer.append(Tools.formatValue(failureSpiral.getPole().getX(), GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("cote_de_pole"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("Y = ");
        buffer.append(Tools.formatValue(failureSpiral.getPole().getY(), GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getLengthUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("angle_au_centre2"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("&alpha; = ");
        buffer.append(Tools.formatValue(failureSpiral.getCenterAngle(), GUIFactory.DECIMAL_FORMATTER_00));
        buffer.append(ProjectUtils.getProject().getUnitSystem().getAngleUnitString());

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("moment_moteur"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append(Resource.getLabel("mmot_2"));
        buffer.append(" = ");
        buffer.append(Tools.formatValue(failureSpiral.getDrivingMoment(), GUIFactory.INTEGER_FORMATTER));
        buffer.append(" ");
        buffer.append(ProjectUtils.getProject().getUnitSystem().getForceUnitString());

        // statut et coefficient XF
        if (failureSpiral.getStabilityResultManager().getSituation().getXFSearchType().isAutomatic()
            && failureSpiral.getStabilityResultManager().getXFSearchStatus() != null) {
          // The XF status row appears only for an automatic XF search that has produced a status.
          // A manual search or a null status skips it.
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("statut_xf"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append(failureSpiral.getStabilityResultManager().getXFSearchStatus().toString());
        }
        
        if ((failureSpiral.getStabilityResultManager().getSituation().getXFSearchType().isAutomatic()
            && failureSpiral.getStabilityResultManager().getXFSearchStatus() != null
            && failureSpiral.getStabilityResultManager().getXFSearchStatus().isFollowedByXFValue())
            || !failureSpiral.getStabilityResultManager().getSituation().getXFSearchType().isAutomatic()) {
          // The XF value row appears for a manual search, or for an automatic search whose status
          // reports that a value follows. An automatic search with a null status shows no XF row
          // at all. The bound checks below are separate tests, so a status that reports a
          // following value and also matches a bound would produce both rows.
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("coefficient_xf"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("<b>");
          buffer.append("XF = ");
          // The XF value shown is the situation's, not a value stored on the spiral, and it is
          // written through the shared safety-coefficient formatter.
          buffer.append(PropertyPanelUtils.formatSafetyCoefficient(failureSpiral.getStabilityResultManager().getSituation().getXF()));
          
          if (failureSpiral.getStabilityResultManager().getSituation().getXFSearchType().isAutomatic()
              && failureSpiral.getStabilityResultManager().getXFSearchStatus() != null
              && failureSpiral.getStabilityResultManager().getXFSearchStatus() == XFSearchStatus.APPROXIMATED_XF_VALUE) {
            // The approximation note is added inside the bold span, right after the value, only
            // when the status is APPROXIMATED_XF_VALUE.
            buffer.append(" " + Resource.getLabel("valeur_approchee"));
          }
          buffer.append("</b>");
        }
        
        if (failureSpiral.getStabilityResultManager().getSituation().getXFSearchType().isAutomatic()
            && failureSpiral.getStabilityResultManager().getXFSearchStatus() != null
            && failureSpiral.getStabilityResultManager().getXFSearchStatus() == XFSearchStatus.XF_BELOW_LOWER_BOUND) {
          // When the search ended below its lower bound, only the bound is known, so the row shows
          // XF less than or equal to the situation's lower bound.
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("coefficient_xf"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("<b>");
          buffer.append("XF &le; ");
          buffer.append(PropertyPanelUtils.formatSafetyCoefficient(failureSpiral.getStabilityResultManager().getSituation().getXFLowerBound()));
          buffer.append("</b>");
        }
        
        if (failureSpiral.getStabilityResultManager().getSituation().getXFSearchType().isAutomatic()
            && failureSpiral.getStabilityResultManager().getXFSearchStatus() != null
            && failureSpiral.getStabilityResultManager().getXFSearchStatus() == XFSearchStatus.XF_ABOVE_UPPER_BOUND) {
          // The mirror case: the search ended above its upper bound, so XF greater than or equal
          // to the upper bound is shown.
          buffer.append(br);
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("coefficient_xf"));
          buffer.append(br);
          buffer.append(bigTabulation);
          buffer.append("<b>");
          buffer.append("XF &ge; ");
          buffer.append(PropertyPanelUtils.formatSafetyCoefficient(failureSpiral.getStabilityResultManager().getSituation().getXFUpperBound()));
          buffer.append("</b>");
        }
      }
      
      if ((situation.getStabilityResultManager().getSelectedSeismicCombination() != null)
          && (situation.getStabilityResultManager().getSelectedSeismicCombination() != SeismicCombination.NO_SEISMIC_CHARACTERISTICS_DEFINED_OR_MANUAL_COMBINATION)) {
        // The seismic row is written only when a combination is selected and it is not the value
        // meaning no seismic characteristics or a manual combination. Its values come from scaling
        // the combination by the situation's coefficients.
        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("combinaison_sismique_la_plus_defavorable"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("a<sub>h</sub>/g = ");
        // calcul des valeurs reelles de la combinaison sismique avec la valeur du coefficient
        // globale
        double ahg = situation.getStabilityResultManager().getSelectedSeismicCombination().getRelativeAhgValue(situation.getAhgCoefficient());
        // A plus sign is prepended only for strictly positive values. Zero and negative values get
        // no added prefix, so 0 shows unsigned.
        buffer.append((ahg > 0 ? "+" : "") + Tools.formatValue(ahg, GUIFactory.DECIMAL_FORMATTER_000));
        buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;a<sub>v</sub>/g = ");
        // The vertical component uses the situation's avg coefficient, follows the same sign rule,
        // and sits on the same line after four non-breaking spaces.
        double avg = situation.getStabilityResultManager().getSelectedSeismicCombination().getRelativeAvgValue(situation.getAvgCoefficient());
        buffer.append((avg > 0 ? "+" : "") + Tools.formatValue(avg, GUIFactory.DECIMAL_FORMATTER_000));
      }

      buffer.append(br);
      buffer.append(hyphenSpace);
      buffer.append(Resource.getLabel("coefficient_global_obtenu"));
      buffer.append(br);
      buffer.append(bigTabulation);
      buffer.append("<b>");
      buffer.append("F<sub>min</sub> = ");
      // Fmin is the critical surface's total F, shown in bold. When FError returns a description
      // for that value, it follows in parentheses.
      buffer.append(PropertyPanelUtils.formatSafetyCoefficient(situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF()));
      // Only NullPointerException is caught, so the F value already written stays in the text. Any
      // other exception from the lookup propagates out of getTextForSituation.
      try {
        String string = FError.getString(situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF());
        if (string != null) {
          buffer.append(" (" + string + ")");
        }
      }
      catch (NullPointerException e) {
        // tant pis pour le message d'erreur, mais au moins on affiche le F quand meme
      }
      buffer.append("</b>");
      
      // XQ
      if (!currentlyCalculating && situation.getStabilityResultManager().getXQValueCount() > 0) {
        // XQ values are skipped while calculating or when the manager holds none.
        Sequence<XQValue> xqValues = situation.getStabilityResultManager().getXQValues();
        
        // une seule valeur XQ sans surcharge associee : affichage d'une valeur unique
        if (xqValues.size() == 1 && xqValues.getFirst().getLoad() == null) {
          // A single XQ value without a load is shown only for an XQ parametrical analysis with a
          // yield-design method. In every other case this branch writes nothing.
          if (situation.getParametricalAnalysis() == ParametricalAnalysis.XQ
              && situation.getCalculationMethod().isYieldDesign()) {
            buffer.append(br);
            buffer.append(hyphenSpace);
            buffer.append(Resource.getLabel("valeur_xq"));
            buffer.append(" :");
            buffer.append(br);
            buffer.append(bigTabulation);
            buffer.append("<b>XQ = ");
            buffer.append(Tools.formatValue(xqValues.getFirst().getXQ(), GUIFactory.DECIMAL_FORMATTER_000));
            buffer.append("</b>");
          }
        }
        else {
          // on ferme le paragraphe et l'enveloppe font, et on ouvre un nouveau paragraphe
          buffer.append("</p>");
          // Tables are placed outside any paragraph. The heading goes into a fresh wrapper and
          // paragraph, which is closed again before the table starts.
          buffer.append("</font>");
          buffer.append("<font face='" + font.getName() + "' style='font-size:" + reducedFontSize + "px;'>");
          // petite marge gauche
          buffer.append("<p style=\"margin-left:10px;\">");
          
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("valeurs_xq"));
          buffer.append(" :");
          
          buffer.append("</p>");
          
          buffer.append("<table class=sample style=\"margin-left:55px;\">");
          
          buffer.append("<tr><th>");
          buffer.append(Resource.getLabel("nom"));
          buffer.append("</th><th>");
          buffer.append(Resource.getLabel("xq"));
          buffer.append("</th></tr>");

          // One row is written per XQ value, named after its load and with the XQ value given
          // three decimals.
          for (XQValue xqValue : xqValues) {
            buffer.append("<tr align=\"center\"><td>");
            buffer.append(xqValue.getLoad().getName());
            buffer.append("</td><td>");
            buffer.append(Tools.formatValue(xqValue.getXQ(), GUIFactory.DECIMAL_FORMATTER_000));
            buffer.append("</td></tr>");
          }
          
          buffer.append("</table>");
          // Reopening the left-margin paragraph after the table keeps the open tags matched with
          // the closing tags written at the end of the section.
          buffer.append("<p style=\"margin-left:10px;\">");
        }
      }
      
      // XT
      if (!currentlyCalculating) {
        // XT rows list the head-stressed nails from the result manager. Each nail's status and
        // head-stress value are looked up by its signature, and nothing is written when the
        // sequence is empty.
        Sequence<CompiledNail> nails = situation.getStabilityResultManager().getHeadStressedNails();

        if (!nails.isEmpty()) {
          buffer.append("</p>");
          buffer.append("</font>");
          buffer.append("<font face='" + font.getName() + "' style='font-size:" + reducedFontSize + "px;'>");
          // petite marge gauche
          buffer.append("<p style=\"margin-left:10px;\">");
          
          buffer.append(hyphenSpace);
          buffer.append(Resource.getLabel("valeurs_xt"));
          buffer.append(" :");
          
          buffer.append("</p>");
          
          buffer.append("<table class=sample style=\"margin-left:55px;\">");
          
          buffer.append("<tr><th>");
          buffer.append(Resource.getLabel("nom"));
          buffer.append("</th><th>");
          buffer.append(Resource.getLabel("statut"));
          buffer.append("</th><th>");
          // The project's force unit string is passed together with the %u token for the xt header
          // label.
          buffer.append(Resource.getLabel("xt", new String[]{ "%u", situation.getStage().getProject().getUnitSystem().getForceUnitString() }));
          buffer.append("</th></tr>");
          
          for (CompiledNail nail : nails) {
            buffer.append("<tr align=\"center\"><td>");
            buffer.append(nail.getName());
            buffer.append("</td><td>");
            buffer.append(situation.getStabilityResultManager().getXTProcessStatusForNail(nail.getSignature()));
            buffer.append("</td><td>");
            // Head stress values are formatted with two decimals, while the XQ and reinforcement
            // tables use three.
            buffer.append(Tools.formatValue(situation.getStabilityResultManager().getNailHeadStressValueForNail(nail.getSignature()), GUIFactory.DECIMAL_FORMATTER_00));
            buffer.append("</td></tr>");
          }

          buffer.append("</table>");
          buffer.append("<p style=\"margin-left:10px;\">");
        }
      }
      // XA
      if (!currentlyCalculating && !Double.isNaN(situation.getStabilityResultManager().getXA())) {
        // XA rows appear only after the calculation and when XA is not NaN, so NaN marks an absent
        // XA. The coefficient and then its search status are written.
        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("coefficient_xa"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append("<b>");
        buffer.append("XA = ");
        buffer.append(PropertyPanelUtils.formatSafetyCoefficient(situation.getStabilityResultManager().getXA()));
        buffer.append("</b>");

        buffer.append(br);
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("statut_xa"));
        buffer.append(br);
        buffer.append(bigTabulation);
        buffer.append(situation.getStabilityResultManager().getXASearchStatus().toString());
      }
      
      // renforcements dans la surface critique
      if (!currentlyCalculating && criticalFailureSurface != null && criticalFailureSurface.getReinforcementStressCount() > 0) {
        // The reinforcement table is written only after the calculation and when the critical
        // surface carries reinforcement stresses. It has four columns: name, useful length,
        // maximum resistance and shear resistance.
        buffer.append("</p>");
        buffer.append("</font>");
        buffer.append("<font face='" + font.getName() + "' style='font-size:" + reducedFontSize + "px;'>");
        // petite marge gauche
        buffer.append("<p style=\"margin-left:10px;\">");
        buffer.append(hyphenSpace);
        buffer.append(Resource.getLabel("effort_dans_les_renforcements"));
        buffer.append(" :");
        
        buffer.append("</p>");
        
        buffer.append("<table class=sample style=\"margin-left:55px;\">");
        
        buffer.append("<tr><th>");
        buffer.append(Resource.getLabel("nom"));
        buffer.append("</th><th>");
        buffer.append(Resource.getLabel("longueur_utile_avec_unite", new String[]{ "%u", situation.getStage().getProject().getUnitSystem().getLengthUnitString() }));
        buffer.append("</th><th>");
        buffer.append(Resource.getLabel("resistance_maximale_avec_unite", new String[]{ "%u", situation.getStage().getProject().getUnitSystem().getForceUnitString() }));
        buffer.append("</th><th>");
        buffer.append(Resource.getLabel("resistance_cisaillement_avec_unite", new String[]{ "%u", situation.getStage().getProject().getUnitSystem().getForceUnitString() }));
        buffer.append("</th></tr>");

        for (ReinforcementStress<?> stress : criticalFailureSurface.getReinforcementStresses()) {
          buffer.append("<tr align=\"center\"><td>");
          buffer.append(stress.getReinforcement().getName());
          buffer.append("</td><td>");
          String lu;
          // Useful length exists only for LuedStress values, which use the meter formatter; every
          // other stress shows a dash.
          if (stress instanceof LuedStress) {
            lu = Tools.formatValue(((LuedStress) stress).getLu(), PropertyPanel.METER_FORMATTER);
          }
          else {
            lu = "-";
          }
          buffer.append(lu);
          buffer.append("</td><td>");
          String tr;
          // Nail stresses whose direction is verbose get the direction text after Tr in
          // parentheses. All other stresses show the Tr value alone with three decimals.
          if (stress instanceof NailStress && ((NailStress) stress).getStressDirection().isVerbose()) {
            tr = Tools.formatValue(stress.getTr(), GUIFactory.DECIMAL_FORMATTER_000) + " " + "(" + ((NailStress) stress).getStressDirection().toString() + ")";
          }
          else {
            tr = Tools.formatValue(stress.getTr(), GUIFactory.DECIMAL_FORMATTER_000);
          }
          buffer.append(tr);
          buffer.append("</td><td>");
          String tc;
          // Shear resistance comes only from NailStress, so other reinforcement types show a dash
          // in this column.
          if (stress instanceof NailStress) {
            tc = Tools.formatValue(((NailStress) stress).getTc(), GUIFactory.DECIMAL_FORMATTER_000);
          }
          else {
            tc = "-";
          }
          buffer.append(tc);
          buffer.append("</td></tr>");
        }
        
        buffer.append("</table>");
        buffer.append("<p style=\"margin-left:10px;\">");
      }
    }

    // Closes the critical-surface section. Every path above leaves exactly one paragraph and one
    // font wrapper open, including the no-critical-surface path, so this pair balances them.
    buffer.append(br);
    buffer.append("</p>");
    buffer.append("</font>");
    
    // The calculation section repeats the same wrapper, underlined heading and margin paragraph
    // pattern as the first section.
    buffer.append("<font face='" + font.getName() + "' style='font-size:" + reducedFontSize + "px;'>");
    buffer.append("<b><u>");
    buffer.append(Resource.getLabel("calcul") + " :");
    buffer.append("</u></b>");

    // petite marge gauche
    buffer.append("<p style=\"margin-left:10px;\">");
    buffer.append(hyphenSpace);
    buffer.append(Resource.getLabel("nombre_surfaces_calcules") + " :");

    buffer.append(br);
    buffer.append(bigTabulation);
    // While calculating, the surface count is replaced by the in-progress label, because the
    // manager's count is not final yet.
    if (currentlyCalculating) {
      buffer.append(Resource.getLabel("calcul_en_cours") + "...");
    }
    else {
      buffer.append(situation.getStabilityResultManager().getFailureSurfaceCount());
    }
    
    // A zero time is treated as not recorded and the row is left out. The total execution time
    // below follows the same rule, taking its value from the project rather than from the result
    // manager.
    if (situation.getStabilityResultManager().getLastCalculationTime() != 0) {
      buffer.append(br);
      buffer.append(hyphenSpace);
      buffer.append(Resource.getLabel("temps_de_calcul") + " :");
      buffer.append(br);
      buffer.append(bigTabulation);
      buffer.append(formatDuration(situation.getStabilityResultManager().getLastCalculationTime()));
    }
    if (situation.getStage().getProject().getLastTotalExecutionTime() != 0) {
      buffer.append(br);
      buffer.append(hyphenSpace);
      buffer.append(Resource.getLabel("temps_d_execution_total") + " :");
      buffer.append(br);
      buffer.append(bigTabulation);
      buffer.append(formatDuration(situation.getStage().getProject().getLastTotalExecutionTime()));
    }
    
    buffer.append(br);
    buffer.append(hyphenSpace);
    buffer.append(Resource.getLabel("taille_resultats") + " :");
    buffer.append(br);
    buffer.append(bigTabulation);
    // resultSize comes from updatePanel and depends on the calculation stage, so this row can
    // change from one refresh to the next while tasks run.
    buffer.append(StabilityResultCompressingTask.formatByteSize(resultSize));
    buffer.append(br);
    buffer.append(hyphenSpace);
    buffer.append(Resource.getLabel("date_calcul") + " :");
    buffer.append(br);
    buffer.append(bigTabulation);

    // la date de calcul peut etre absente ou nulle
    if (situation.getStabilityResultManager().getResultDate() != null && situation.getStabilityResultManager().getResultDate().getTime() != 0) {
      // A date at epoch time 0 counts as absent, just like null. A present date is written with
      // the long date style and the medium time style in the configured language's locale.
      buffer.append(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(situation.getStabilityResultManager().getResultDate()));
    }
    else if (currentlyCalculating) {
      buffer.append(Resource.getLabel("calcul_en_cours") + "...");
    }
    else {
      // The unknown-date label is reached only when there is no usable date and no calculation is
      // running.
      buffer.append(Resource.getLabel("date_inconnue"));
    }
    
    buffer.append("</p>");
    buffer.append("</font>");
    
    // The returned string has no html root; updatePanel wraps it before setting it on the pane.
    return buffer.toString();
  }
  
  /**
   * Formate une duree.
   *  
   * @param duration la duree a formater (en millisecondes)
   */
  public static String formatDuration(int duration) {
    // Below 100 ms the value is printed as whole milliseconds; for example, 30 gives 30 ms.
    if (duration < 100) {
      return GUIFactory.INTEGER_FORMATTER.format(duration) + " ms";
    }
    else if (duration < 60000) {
      // From 100 ms up to just under a minute, the value is shown in seconds with a fraction. For
      // example, 1100 gives 1100 / 1000. = 1.1, formatted with DECIMAL_FORMATTER_0 and followed by
      // s, so even 100 is shown in seconds rather than milliseconds.
      return GUIFactory.DECIMAL_FORMATTER_0.format(duration / 1000.) + " s";
    }
    else if (duration < 3600000) {
      // Under an hour, integer division gives whole minutes and the remainder becomes seconds as a
      // double. For example, 65100 gives 1 min and 5100 / 1000. = 5.1, which is then passed to
      // INTEGER_FORMATTER.
      int duration1 = duration / 60000;
      double duration2 = (duration - duration1 * 60000) / 1000.;
      return GUIFactory.INTEGER_FORMATTER.format(duration1) + " min " + Resource.getLabel("et") + " " + GUIFactory.INTEGER_FORMATTER.format(duration2) + " s";
    }
    else {
      // From one hour up, 7625100 gives 2 h, then 425100 / 60000 = 7 min, then 5100 / 1000. = 5.1
      // s, and 3625100 gives 1 h, 0 min and 25.1 s. Each product such as duration1 * 3600000 is at
      // most duration, so it stays within int range.
      int duration1 = duration / 3600000;
      int duration2 = (duration - duration1 * 3600000) / 60000;
      double duration3 = (duration - duration1 * 3600000 - duration2 * 60000) / 1000.;
      return GUIFactory.INTEGER_FORMATTER.format(duration1) + " h, " + GUIFactory.INTEGER_FORMATTER.format(duration2) + " min " + Resource.getLabel("et") + " " + GUIFactory.INTEGER_FORMATTER.format(duration3) + " s";
    }
  }
  
  /**
   * Pour test de la fonction formatDuration().
   */
  public static void main(String[] args) {
    // The samples straddle each threshold: 30, 50 and 60 stay in milliseconds, 100 is the first
    // seconds case, 59100 is the last, 60100 starts the minutes case, 3525100 is just under an
    // hour, and 3625100 and 7625100 use hours.
    System.out.println(formatDuration(30));
    System.out.println(formatDuration(50));
    System.out.println(formatDuration(60));
    System.out.println(formatDuration(100));
    System.out.println(formatDuration(900));
    System.out.println(formatDuration(1100));
    System.out.println(formatDuration(59100));
    System.out.println(formatDuration(60100));
    System.out.println(formatDuration(65100));
    System.out.println(formatDuration(125100));
    System.out.println(formatDuration(3525100));
    System.out.println(formatDuration(3625100));
    System.out.println(formatDuration(7625100));
  }
}
