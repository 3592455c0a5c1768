/*
 * Reads a situation's stability calculation results and then switches the main window to the
 * matching result panel. When KernelManager selects the old kernel, an RRPDecoder created in the
 * constructor parses the results and reports percentage progress through updateMessages.
 * RENDecoder then adds reinforcement stresses to the critical surface. With the new kernel nothing
 * is decoded here; the result manager's own data is used. Either way, run updates the cartouche
 * panel, queues the panel choice on the Swing thread and prints the minimum safety factor.
 */
package evrilio.talren.gui.task;

import javax.swing.SwingUtilities;

import org.jdom.input.JDOMParseException;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.file.CRIDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.RENDecoder;
import evrilio.talren.file.RRPDecoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.DisplayResultTableType;
import evrilio.talren.gui.propertypanel.EarthPressureResultPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StabilityResultPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.WallResultPropertyPanel;
import evrilio.talren.kernel.KernelManager;

public class StabilityResultDecodingTask extends SimpleTask {
	private final Situation situation;
	private final RRPDecoder rrpDecoder;
	/**
	 * Stays 0 unless the old-kernel path of run executes.
	 */
	private long resultSize;
	
	public StabilityResultDecodingTask(Situation situation, boolean calculateExtremumCoordinates) {
		super(false);
		this.situation = situation;
		// rrpDecoder is non-null exactly when the old kernel is chosen here; run and
		// updateMessages ask KernelManager again and rely on the same answer.
		if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation)) {
			this.rrpDecoder = new RRPDecoder(calculateExtremumCoordinates, situation.getStabilityResultManager(), true);
		} else {
			this.rrpDecoder = null;
		}
		resultSize = 0;
	}
	
	public void stop() {
		// The decoder is stopped too, so a decode in progress can end.
		super.stop();
		if (rrpDecoder!=null)
			rrpDecoder.stop();
	}

	public void run() {
		try {
			if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation)) {
				resultSize = situation.getStabilityResultManager().getResultSize();
				MainFrame.getMainFrame().getCartouchePanel().update();
				// This VariableText keyed by READING_KEY is the line whose value updateMessages
				// later replaces with the decode percentage.
				whiteboard.addContent(new VariableText(Resource.getLabel(situation.isCompatibleWithIsovalue()?"depouillement_resultats2":"depouillement_resultats")+"...", Styles.NORMAL_STYLE, READING_KEY));
	
				rrpDecoder.decode(whiteboard);
				
				CRIDecoder criDecoder = rrpDecoder.getCRIDecoder();
				// Without a CRIDecoder there is no critical surface number, so the task ends here
				// with no panel switch and no Fmin message.
				if (criDecoder==null) {
					finished = true;
					return;
				}
					
				// A failure reading reinforcement stresses is logged; the task ends with an error
				// flag and without updating the panels.
				try {
					RENDecoder renDecoder = new RENDecoder(situation.getStabilityResultManager(), criDecoder.getCriticalSurfaceNumber());
					renDecoder.decode();
					situation.getStabilityResultManager().getCriticalFailureSurface().setReinforcementStresses(renDecoder.getReinforcementStresses());
					situation.getStabilityResultManager().setXQValues(null);
				} catch (DecoderException | NullPointerException t) {
					Common.getLogger().warn(this.getClass().getSimpleName()+" try/catch interne "+t.toString());
					onError = true;
					finished = true;
					return;
				}
			}
			
			MainFrame.getMainFrame().getCartouchePanel().update();
			
			// invokeLater only queues the panel choice, so the Fmin message below can appear
			// before the panel changes; the owner is an open task dialog or the main frame.
			SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), this.getClass().getSimpleName()+"Thread") {
				public void run2() {
					// Order of checks: wall calculation first, then earth pressure analysis, then
					// the type of failure surface 0; a result panel is set only when results are
					// loaded.
					if (situation.getStage().getProject().getStabilityCalculationType()==StabilityCalculationType.WALL_CALCULATION &&
							situation.getWallStabilityCalculationType().isWallCalculation()) {
						if (situation.getStabilityResultManager().areResultsLoaded())
							MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new WallResultPropertyPanel(situation)));
					} else if (situation.getParametricalAnalysis()==ParametricalAnalysis.EARTH_PRESSURE) {
						if (situation.getStabilityResultManager().areResultsLoaded())
							MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new EarthPressureResultPropertyPanel(situation)));
					} else {
						if (situation.getStabilityResultManager().areResultsLoaded()) {
							// Circle and polyline tables also depend on the calculation method;
							// spirals have one layout, and any other surface type leaves the panel
							// as it is.
							if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailureCircle)
								if (situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
									MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE, situation)));
								else
									MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE, situation)));
							else if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailurePolyline)
								if (situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
									MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE, situation)));
								else
									MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE, situation)));
							else if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailureSpiral)
								MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE, situation)));
						} else {
							// With no loaded results in the general branch, the result files are
							// removed and the situation panel is shown instead.
							situation.removeResultFiles();
							MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
						}
					}
					
					// Redrawn in every branch, even when no panel was set.
					MainFrame.getMainFrame().getGraphicalPanel().update(true);
				}
			});
			
			if (stopped.get()) return;
			
			if (!situation.getStabilityResultManager().areResultsLoaded())
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats")+".", Styles.ERROR_STYLE));
			else {
				// Old kernel: Fmin comes from the RRP decoder; new kernel: from the critical
				// surface's total F.
				String fmin = PropertyPanelUtils.formatSafetyCoefficient(rrpDecoder!=null?rrpDecoder.getFMin():(situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF()));
				// Yield design methods also show XF next to Fmin.
				if (situation.getCalculationMethod().isYieldDesign())
					whiteboard.addContent(new Text("Fmin="+fmin+" (XF="+PropertyPanelUtils.formatSafetyCoefficient(situation.getXF())+")", Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
				else
					whiteboard.addContent(new Text("Fmin="+fmin, Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
			}
			
		} catch (Exception t) {
			Common.getLogger().warn(this.getClass().getSimpleName()+" try/catch principal "+t.toString());
			// A decoder failure caused by a JDOM parse error is reported as the plain no-results
			// message rather than as the raw exception text.
			if (t instanceof DecoderException && ((DecoderException)t).getCause() instanceof JDOMParseException)
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats")+".", Styles.ERROR_STYLE));
			else
				whiteboard.addContent(new Text(t.toString(), Styles.ERROR_STYLE));
			t.printStackTrace();
			onError = true;
		}
		finished = true;
	}
	
	private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("reading"); 
	public void updateMessages() {
		// Does nothing while the whiteboard is not yet set.
		if (whiteboard==null)
			return;
		if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation)) {
			// Only the old-kernel path has a percentage to show.
			whiteboard.setVariableText(READING_KEY, Tools.formatValue(rrpDecoder.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0)+"%");
		}
	}
	
	/**
	 * Size recorded by run; 0 before run and on the new-kernel path.
	 */
	public long getResultSize() {
		return resultSize;
	}
}
