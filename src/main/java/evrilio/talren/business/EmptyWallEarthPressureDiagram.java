/*
 * Describes a wall earth pressure diagram with no legs. getLegCount returns 0, and each per-leg
 * accessor returns null, NaN or -1, so callers that loop from 0 to getLegCount never read them.
 * Only the situation is stored, and the project is reached through its stage. Painting and
 * selection get fixed empty bounds.
 */
package evrilio.talren.business;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Diagramme de poussée du sol sur le voile vide (class de dessin)
 */
public class EmptyWallEarthPressureDiagram implements ReadOnlyWallEarthPressureDiagram {
	// ===============================================================================
	// Propriétés
	// ===============================================================================	
	private final ReadOnlySituation situation;
	
	// ===============================================================================
	// Accesseurs
	// ===============================================================================
	/**
	 * Constructeur
	 * @param situation situation
	 */
	public EmptyWallEarthPressureDiagram(ReadOnlySituation situation) {
		// The situation is not checked here; getProject dereferences it and its stage, so a null
		// situation fails only when the project is requested.
		this.situation = situation;
	}
	@Override public ReadOnlySituation getSituation()							{ return situation; }
	// accesseurs de caractéristiques
	@Override public ReadOnlyWallAction getAction()								{ return null; }
	/**
	 * With zero legs, the index-based accessors below have no valid index; they return null, NaN
	 * or -1 for any index instead of throwing.
	 */
	@Override public int getLegCount()											{ return 0; }
	@Override public Vertex getTopPoint(int index) 								{ return null; }
	@Override public double getTopQ(int index) 									{ return Double.NaN; }
	@Override public Vertex getBottomPoint(int index) 							{ return null; }
	@Override public double getBottomQ(int index) 								{ return Double.NaN; }
	@Override public double getInclination(int index)							{ return Double.NaN; }
	@Override public Sequence<FailureSpiral> getFailureSpirals(int index)		{ return null; }
	/**
	 * -1 tells callers there is no critical spiral, which matches the null spiral sequence
	 * returned just above.
	 */
	@Override public int getCriticalFailureSpiralIndex(int index)				{ return -1; }
	/**
	 * A new bounds object is built on each call, so no instance is shared between callers.
	 */
	@Override public GraphicalBounds getGraphicalBounds(PaintInfo info)			{ return new DefaultGraphicalBounds(true); }
	@Override public SelectionBounds getSelectionBounds(PaintInfo info)			{ return new NullSelectionBounds(); }
	/**
	 * The paint name follows getName, so changing the label there changes both.
	 */
	@Override public String getPaintName()										{ return getName(); }

	// ===============================================================================
	// Autres
	// ===============================================================================
	// contrôles
	@Override public ControlSet getControls(ControlSet controls) 				{ return controls; }
	@Override public ReadOnlyProject getProject() 								{ return situation.getStage().getProject(); }
	@Override public String getName() 											{ return Resource.getLabel(""); }
	/**
	 * This uses the same label lookup as getName, so the name and the class name are identical.
	 */
	@Override public String getClassName() 										{ return Resource.getLabel(""); }
}
