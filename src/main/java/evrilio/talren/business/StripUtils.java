package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Resource;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.CompoundSelectionBounds;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.RoundSelectionBounds;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Useful static methods for strips.
 */
public final class StripUtils {
	private StripUtils() {
		// nothing
	}

    // STRIP NAME FACTORY //////////////////////////////////////////////////
    
    /** @see #generateNextStripName(ReadOnlyProject) */
    public static String generateNextStripName() {
    	return generateNextStripName(ProjectUtils.getProject());
    }
    
    /**
     * Generate a next default strip name.
     * The form is "New strip _n_" where _n_ is a number. Generated name is
     * not empty and not already used in the current project.
     */
    public static String generateNextStripName(ReadOnlyProject project) {
        return generateNextStripNameImpl(project, "nouvelle_bande");
    }
    
    /** @see #generateNextStripFamilyName(ReadOnlyProject) */
    public static String generateNextStripFamilyName() {
    	return generateNextStripFamilyName(ProjectUtils.getProject());
    }
    
    /**
     * Generate a next default strip family name.
     * The form is "New strip family _n_" where _n_ is a number. Generated
     * name is not empty and not already used in the current project.
     */
    public static String generateNextStripFamilyName(ReadOnlyProject project) {
        return generateNextStripNameImpl(project, "nouvelle_famille_bandes");
    }
    
    private static String generateNextStripNameImpl(ReadOnlyProject project, String defaultStringKey) {
        // Counting starts at the number of strips plus one and goes up until the name is unused.
        // For example, with 3 strips whose names already include "4", the candidates are 4 and
        // then 5.
        int nameNumber = project.getReinforcementCount(Strip.class) + 1;
        String name = Resource.getLabel(defaultStringKey, "%n", "" + nameNumber);
        while (stripAlreadyExists(name, project))
            name = Resource.getLabel(defaultStringKey, "%n", "" + (++nameNumber));
        return name;
    }

    // STRIP NAME VALIDATION ///////////////////////////////////////////////

    /**
     * Checks if a name is currently used in current project by another
     * strip.
     * @return <code>true</code> if a strip have the same name
     */
	public static boolean stripAlreadyExists(String name) {
		return stripAlreadyExists(name, ProjectUtils.getProject());
	}

	/**
     * Checks if a name is currently used in the specified project by
     * another strip.
     * @return <code>true</code> if a strip have the same name
     */
    public static boolean stripAlreadyExists(String name, ReadOnlyProject project) {
    	// The comparison is case-sensitive, and it throws if any strip has a null name.
    	for (Strip strip: project.getReinforcements(Strip.class)) {
    		if (strip.getName().equals(name))
    			return true;
    	}
        return false;
    }

	// Selection bounds ////////////////////////////////////////////////////
	
    /** Selection bounds obtained on a compiled strip. */
    public static SelectionBounds getSelectionBounds(
        CompiledStrip strip,
        PaintInfo paintInfo,
        StripSelectionType selectionType)
    {
        // return NullSelectionBounds if the strip is disabled in the current stage
        if (
            ProjectUtils.getProject().getCurrentStage() != null &&
            ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null &&
            !ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(
                    strip.getGroup() == null ? strip.getSignature() : strip.getGroup().getSignature()
            )
        )
            return new NullSelectionBounds();
        // Selection is ignored for a strip that is disabled in the current stage. The strip's
        // group signature is used when the strip has a group, and its own signature otherwise. The
        // check applies only when both a current stage and a current situation exist.
        Point2D head = strip.getPoint();
        Point2D tail = strip.getTailPoint();
        // compute SelectionBounds around each selectable vertex
        double radius = ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();
        // The radius is the snap step divided by the zoom factor, so it is constant on screen. For
        // example, a step of 0.5 at zoom 2 gives a radius of 0.25.
        SelectionBounds headBounds = null, tailBounds = null;
        if (selectionType != StripSelectionType.JUST_THE_TAIL)
            headBounds = new RoundSelectionBounds(head, radius);
        if (selectionType != StripSelectionType.JUST_THE_HEAD)
            tailBounds = new RoundSelectionBounds(tail, radius);
        // compute SelectionBounds
        if (selectionType == StripSelectionType.JUST_THE_HEAD)
            return headBounds;
        if (selectionType == StripSelectionType.JUST_THE_TAIL)
            return tailBounds;
        // For ALL_THE_STRIP, the segment bounds and both end bounds are combined, so the body and
        // either end can be picked.
        return new CompoundSelectionBounds(
            new SegmentSelectionBounds(head, tail, radius), headBounds, tailBounds);
    }
}
