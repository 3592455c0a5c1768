/*
 * Presents a situation's sequence of interstitial pressure legs through the read-only wall-earth
 * pressure diagram interface. Each leg index maps its begin point and pressure to the top values
 * and its end point and pressure to the bottom values. Points are wrapped in a new VertexPoint on
 * each call. The display, naming and failure-spiral members return fixed results: null or empty
 * objects, an empty name and -1 as the critical spiral index.
 */
package evrilio.talren.business;

import evrilio.common.GraphicalBounds;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Abstract base class implementing {@link ReadOnlyWallEarthPressureDiagram}
 * on top of a sequence of {@link InterstitialPressureDiagramLeg}s.
 */
public abstract class AbstractWaterPressureDiagram implements ReadOnlyWallEarthPressureDiagram {
	/**
	 * {@link ReadOnlySituation} that holds this pressure diagram
	 */
	private final ReadOnlySituation situation;
	/**
	 * the diagram Legs
	 */
	private final Sequence<InterstitialPressureDiagramLeg> diagram;

	/**
	 * constructor
	 * 
	 * @param situation
	 *            the situation holding this diagram
	 * @param diagram
	 *            the diagram Legs
	 */
	protected AbstractWaterPressureDiagram(ReadOnlySituation situation,
			Sequence<InterstitialPressureDiagramLeg> diagram) {
		this.situation = situation;
		this.diagram = diagram;
	}

	@Override
	public int getLegCount() {
		return diagram.size();
	}

	@Override
	public Vertex getTopPoint(int index) {
		// The index goes straight to the sequence, so valid indexes run from 0 to getLegCount() -
		// 1.
		return new VertexPoint(diagram.get(index).getBeginPoint());
	}

	@Override
	public double getTopQ(int index) {
		return diagram.get(index).getBeginPressure();
	}

	@Override
	public Vertex getBottomPoint(int index) {
		return new VertexPoint(diagram.get(index).getEndPoint());
	}

	@Override
	public double getBottomQ(int index) {
		return diagram.get(index).getEndPressure();
	}

	@Override
	public ReadOnlySituation getSituation() {
		return situation;
	}

	/**
	 * No spirals are computed for these diagrams, so this is a new list with nothing added,
	 * matching the -1 critical index below.
	 */
	@Override
	public Sequence<FailureSpiral> getFailureSpirals(int index) {
		return new SmartList<FailureSpiral>(0);
	}

	@Override
	public int getCriticalFailureSpiralIndex(int index) {
		return -1;
	}

	@Override
	public ReadOnlyProject getProject() {
		return null;
	}

	@Override
	public String getName() {
		return "";
	}

	/**
	 * Class name and paint name both defer to getName, so overriding getName changes all three.
	 */
	@Override
	public String getClassName() {
		return getName();
	}

	@Override
	public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
		return null;
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
		return null;
	}

	@Override
	public String getPaintName() {
		return getName();
	}

	@Override
	public ControlSet getControls(ControlSet controlSet) {
		return null;
	}
}
