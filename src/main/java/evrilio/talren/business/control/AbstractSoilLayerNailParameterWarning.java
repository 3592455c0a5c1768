/*
 * Base for soil-layer warnings about nails, which finds every compiled nail that crosses a polygon
 * assigned to the layer. The lookup is done for the project's own assignment and for each stage in
 * turn. For each stage, a nail is kept when its line crosses an outer or inner edge of such a
 * polygon, or when its head or tail lies inside it. The result maps each nail to the stages where
 * it crosses.
 */
package evrilio.talren.business.control;

import java.awt.geom.Line2D;

import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.Segment;

public abstract class AbstractSoilLayerNailParameterWarning extends AbstractCachedControl<ReadOnlySoilLayer> {

	protected AbstractSoilLayerNailParameterWarning(final ReadOnlySoilLayer soilLayer) {
		super(soilLayer);
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.WARNING;
	}

	protected NailsPassingThroughResult analyzeNailsPassingThrough() {
		return analyzeNailsPassingThrough(controllable);
	}

	/**
	 * A soil layer with no project gives an empty result. Otherwise every nail found is put into
	 * the result once per stage where it crosses.
	 */
	public static NailsPassingThroughResult analyzeNailsPassingThrough(final ReadOnlySoilLayer soilLayer) {
		final NailsPassingThroughResult result = new NailsPassingThroughResult();
		if (soilLayer.getProject() == null)
			return result;
		// Slot 0 stays null and stands for the project's own polygon-to-layer assignment, so with
		// 2 stages the array holds null, stage 0 and stage 1.
		final ReadOnlyStage[] stages = new ReadOnlyStage[soilLayer.getProject().getStageCount() + 1];
		stages[0] = null;
		for (int i = 0, length = soilLayer.getProject().getStageCount(); i < length; i++)
			stages[i + 1] = soilLayer.getProject().getStage(i);
		for (ReadOnlyStage stage : stages)
			for (CompiledNail nail : analyzeNailsPassingThrough(soilLayer, stage))
				result.put(nail, stage);
		return result;
	}

	/**
	 * Renvoie la liste des clous qui traversent les zones actuellement affectées
	 * par la couche de sol.
	 */
	private static Sequence<CompiledNail> analyzeNailsPassingThrough(final ReadOnlySoilLayer soilLayer, final ReadOnlyStage stage) {
		// If there are no compiled nails, the empty project sequence is returned as is, without
		// looking at any polygons.
		final Sequence<CompiledNail> compiledNails = soilLayer.getProject().getCompiledReinforcements(CompiledNail.class);
		if (compiledNails.isEmpty())
			return compiledNails;
		final List2<ReadOnlyPolygon> affectedPolygons = new SmartList<>();
		for (ReadOnlyPolygon polygon : soilLayer.getProject().getPolygons()) {
			// Without a stage, the project's assignment is used; with a stage, a polygon must also
			// be enabled in that stage.
			if (stage == null) {
				if (soilLayer.getProject().getAffectedSoilLayerForPolygon(polygon) == soilLayer)
					affectedPolygons.add(polygon);
			} else {
				if (stage.isPolygonEnabled(polygon) && stage.getAffectedSoilLayerForPolygon(polygon) == soilLayer)
					affectedPolygons.add(polygon);
			}
		}
		if (affectedPolygons.isEmpty())
			return new SmartList<>();
		final List2<CompiledNail> nailsPassingThrough = new SmartList<>();
		for (CompiledNail nail : compiledNails) {
			final Line2D nailLine = new Line2D.Double(nail.getPoint(), nail.getTailPoint());
			for (ReadOnlyPolygon affectedPolygon : affectedPolygons) {
				boolean intersects = false;
				for (Segment polygonSegment : affectedPolygon.getSegments()) {
					if (polygonSegment.intersects(nailLine)) {
						intersects = true;
						break;
					}
				}
				if (!intersects) {
					// Inner segment groups are scanned only when no outer edge is crossed, and the
					// labelled break leaves both loops at the first hit.
					loop : for (Sequence<Segment> polygonInnerSegments : affectedPolygon.getInnerSegments()) {
						for (Segment polygonInnerSegment : polygonInnerSegments) {
							if (polygonInnerSegment.intersects(nailLine)) {
								intersects = true;
								break loop;
							}
						}
					}
				}
				// This catches a nail lying entirely inside a polygon, whose line crosses no edge
				// at all.
				if (!intersects) { // Si le pied ou la tête du clou est dans le polygone
					final SecureArea polygonShape = affectedPolygon.getPolygonArea();
					if (polygonShape.contains(nailLine.getP1()) || polygonShape.contains(nailLine.getP2()))
						intersects = true;
				}
				if (intersects) {
					nailsPassingThrough.add(nail);
					// One matching polygon is enough, so each nail is added at most once per
					// stage.
					break;
				}
			}
		}
		return nailsPassingThrough.cloneSequence();
	}

}
