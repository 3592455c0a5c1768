/*
 * Reads a situation's binary stability result stream, rebuilds its results on the first read, and
 * fills the isovalue bounds before compiling the isovalues. run() works through these steps in
 * order. It reads the two-int header, decodes the body only when the situation holds no results
 * yet, and then sets the F bounds and compiles the isovalues for ordinary surface analyses. It
 * then selects a result or situation property panel on the Swing event thread and writes an Fmin
 * summary to the whiteboard. Any exception ends the run with an error line and the onError flag.
 */
package evrilio.talren.gui.task;

import java.io.DataInputStream;

import javax.swing.SwingUtilities;

import org.jdom.input.JDOMParseException;

import evrilio.common.Common;
import evrilio.common.LoggedThread;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.file.Config;
import evrilio.talren.file.DecoderException;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.DisplayResultTableType;
import evrilio.talren.gui.propertypanel.EarthPressureResultPropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StabilityResultPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.propertypanel.WallResultPropertyPanel;
import evrilio.talren.kernel.DecodingType;
import evrilio.talren.kernel.DefaultBinaryReader;
import evrilio.talren.kernel.ResultDecoder;

/**
 * Task that reads calculation results from binary file
 */
public class BinaryStabilityResultDecodingTask extends SimpleTask {
    
	/**
	 * Situation whose stability result manager supplies the input stream and receives every
	 * decoded result and bound.
	 */
	private final Situation situation;
	/**
	 * When true, run() recomputes the isovalue and inferior/superior F bounds; when false,
	 * compileIsovalue uses whatever bounds the manager already holds.
	 */
	private final boolean calculateBounds;
	
	private final ResultDecoder resultDecoder;
	
	/**
	 * Stays 0 until run() reads it from the result manager; getResultSize() returns the value
	 * captured at that moment.
	 */
	private long resultSize;
	
	private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");

	public BinaryStabilityResultDecodingTask(Situation situation, boolean calculateBounds) {
		super(false);
		this.situation = situation;
		this.calculateBounds = calculateBounds;
		// The decoder is bound to the project current when the task is built, not when it runs.
		resultDecoder = new ResultDecoder(ProjectUtils.getProject());
		resultSize = 0;
	}
	
	@Override
	public void stop() {
		super.stop();
	}
	
	@Override
	public void run() {
		try {
			
			resultSize = situation.getStabilityResultManager().getResultSize();
			
			// The cartouche panel is refreshed here and again after decoding, so it shows the
			// state both before and after reading.
			MainFrame.getMainFrame().getCartouchePanel().update();

			whiteboard.addContent(new VariableText(Resource.getLabel(situation.isCompatibleWithIsovalue() ? "depouillement_resultats2" : "depouillement_resultats") + "...", Styles.NORMAL_STYLE, READING_KEY));
			
			// Both conditions must hold: the project must use wall calculation and the situation's
			// own wall type must say so too; otherwise the surface or earth-pressure branches
			// apply.
			boolean wallCalculation = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION && situation.getWallStabilityCalculationType().isWallCalculation();
			boolean shouldLoadResults;
			if(wallCalculation){
				// Each branch tests the counters for its kind of result, so a situation that
				// already holds any combination or block result is not decoded again.
				shouldLoadResults = situation.getStabilityResultManager().getCombinationResultCount() == 0 && situation.getStabilityResultManager().getBlockResultCount() == 0;
			} else if(situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE){
				shouldLoadResults = situation.getStabilityResultManager().getLegCount() == 0;
			} else {
				shouldLoadResults = situation.getStabilityResultManager().getFailureSurfaceCount() == 0;
			}
			
			/*
			  We rebuild all results only in case of first reading.
			*/
			try(DataInputStream inputStream = new DataInputStream(situation.getStabilityResultManager().getResultFileInputStream(StabilityResultFileExtension.OUT))){
				/* header section */
				int protocolVersion = inputStream.readInt();
				// The header is two big-endian ints read in this order: the protocol version,
				// which is passed on to the decoder, and the message type.
				int messageType = inputStream.readInt();
				
				if (messageType == 1) {
					/* stability calculation successfully done => normal result reading
					 */
					if(shouldLoadResults){
						// Decoding continues from the current stream position, just after the
						// header, and writes its progress to the same whiteboard.
						resultDecoder.decode(
								new DefaultBinaryReader(inputStream),
								protocolVersion,
								DecodingType.ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES,
								whiteboard);
					}
					// Earth-pressure and wall analyses have no failure-surface isovalues, so
					// bounds and compilation are skipped for them.
					if(situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE && !wallCalculation) {
						if (calculateBounds) {
							double fMin = situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF();
							// An infinite critical F is replaced by 0 so that the isovalue range
							// stays finite.
							if (Double.isInfinite(fMin))
								fMin = 0;

							situation.getStabilityResultManager().setIsovalueFMin(fMin);

							double fMax = 0;

							// fMax starts at 0, so it becomes the largest centre Fmin, or stays 0
							// when there are no centres or all values are negative.
							for(Center center : situation.getStabilityResultManager().getFMinForCenters().getCenters())
								if (center.getFMin() > fMax)
									fMax = center.getFMin();

							if (Double.isInfinite(fMax))
								fMax = 1e3;

							// With the force-a-fifth option, the upper isovalue is cut to one
							// fifth of the range: fMin 1.2 and fMax 3.2 give 1.2 + 2.0/5 = 1.6.
							if (Config.getConfig().isForceAFifth())
								situation.getStabilityResultManager().setIsovalueFMax(fMin + (fMax - fMin) / 5.0);
							else
								situation.getStabilityResultManager().setIsovalueFMax(fMax);


							situation.getStabilityResultManager().setInferiorBoundFValue(fMin);

							// fMax is reset because the superior bound is taken over all failure
							// surfaces, not over the centres used just above.
							fMax = 0;

							for(FailureSurface failureSurface : situation.getStabilityResultManager().getFailureSurfaces())
								if (failureSurface.getTotalF() > fMax)
									fMax = failureSurface.getTotalF();

							if (Double.isInfinite(fMax))
								fMax = 1e3;

							situation.getStabilityResultManager().setSuperiorBoundFValue(fMax);
						}

						// The progress monitor is built on the task's stopped flag.
						situation.getStabilityResultManager().compileIsovalue(new ProgressMonitor(stopped), whiteboard);
					}
					
				} else {
					// A message type other than 1 leaves the manager as it is; the panel choice
					// and summary below still run on whatever results it already holds.
					System.out.println("No results to read because message type is " + messageType);
				}
			}
			
			MainFrame.getMainFrame().getCartouchePanel().update();
			// Swing components must be changed on the event thread, so the panel choice is queued
			// there and may run after the rest of run() has finished.
			SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), this.getClass().getSimpleName()+"Thread") {
				public void run2() {
					if (wallCalculation) {
						if (situation.getStabilityResultManager().areResultsLoaded())
							MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new WallResultPropertyPanel(situation)));
						else
							MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
					} else if (situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
						if (situation.getStabilityResultManager().areResultsLoaded()) {
							MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new EarthPressureResultPropertyPanel(situation)));
						} else {
							MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
						}
					} else {
						if (situation.getStabilityResultManager().areResultsLoaded()) {
							// The panel type depends on the class of the first failure surface. If
							// it is none of circle, polyline or spiral, the panel is left
							// unchanged, but the graphical panel is still refreshed.
							if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailureCircle){
								if(situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
									MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE, situation)));
								else
									MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE, situation)));
							}
							else if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailurePolyline){
								if(situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
									MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE, situation)));
								else
									MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE, situation)));
							}
							else if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailureSpiral){
								MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StabilityResultPropertyPanel(DisplayResultTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE, situation)));
							}
						} else {
							MainFrame.getMainFrame().setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SituationPropertyPanel(situation)));
						}
					}
					MainFrame.getMainFrame().getGraphicalPanel().update(true);
				}
			});
			
			// After a stop request, run() returns here without writing the Fmin or no-results
			// summary.
			if (stopped.get()) {
				return;
			}
			if(!situation.getStabilityResultManager().areResultsLoaded()) {
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
			} else if(situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE && !wallCalculation) {
				// Displays fMin
				String fMin = PropertyPanelUtils.formatSafetyCoefficient(situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF());
				// For yield design with a non-automatic XF search, the XF value is shown next to
				// Fmin, e.g. "Fmin=1.35 (XF=0.80)".
				if (situation.getCalculationMethod().isYieldDesign() && !situation.getXFSearchType().isAutomatic())
					whiteboard.addContent(new Text("Fmin=" + fMin + " (XF=" + PropertyPanelUtils.formatSafetyCoefficient(situation.getXF()) + ")", Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
				else
					whiteboard.addContent(new Text("Fmin=" + fMin, Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
			}
			
		} catch (Exception e) {
			Common.getLogger().warn(this.getClass().getSimpleName() + " try/catch principal " + e.toString());
			
			// A decoder failure caused by an XML parse error is reported as "no results"; any
			// other exception is shown as its own text.
			if (e instanceof DecoderException && (e.getCause() instanceof JDOMParseException)) {
				whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
			} else {
				// otherwise we display the exception
				whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			}
			e.printStackTrace();
			// onError marks the task as failed; finished is still set just below.
			onError = true;
		}

		finished = true;
	}
	
	@Override
	public void updateMessages() {
		// Only the null check is done; the reading line keeps the text it was added with.
		if (whiteboard == null) {
			return;
		}
	}

	public long getResultSize() {
		return resultSize;
	}
	
	
}
