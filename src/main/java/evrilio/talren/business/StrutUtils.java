/*
 * Generates unique default names for struts and strut families, and builds the hit-test shapes
 * used to select a compiled strut. The naming helpers start numbering just past the project's
 * strut count and step forward until no strut carries that name. Their no-argument forms use the
 * current project from ProjectUtils. Selection bounds depend on the current stage, the snap step
 * and the zoom factor.
 */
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
 * {@link Strut} helper methods.
 */
public final class StrutUtils {
    private StrutUtils() {
    }

    public static String generateNextStrutName() {
        return generateNextStrutName(ProjectUtils.getProject());
    }

    public static String generateNextStrutName(ReadOnlyProject project) {
        return generateNextStrutNameImpl(project, "nouveau_buton");
    }

    public static String generateNextStrutFamilyName() {
        return generateNextStrutFamilyName(ProjectUtils.getProject());
    }

    public static String generateNextStrutFamilyName(ReadOnlyProject project) {
        return generateNextStrutNameImpl(project,
                "nouvelle_famille_butons");
    }

    /**
     * Starts at the number of Strut reinforcements plus one and increments until the label is
     * unused among Strut names. For example, with three struts and one already named with 4, it
     * tries 4 and returns the label with 5. Family names use the same count and check.
     */
    private static String generateNextStrutNameImpl(ReadOnlyProject project,
                                                    String defaultStringKey) {
        int nameNumber = project.getReinforcementCount(Strut.class) + 1;

        String name = Resource.getLabel(defaultStringKey, "%n", "" + nameNumber);

        while (strutAlreadyExists(name, project)) {
            name = Resource.getLabel(defaultStringKey,
                    "%n", "" + ++nameNumber);
        }

        return name;
    }

	public static boolean strutAlreadyExists(String name) {
		return strutAlreadyExists(name, ProjectUtils.getProject());
	}
	
	public static boolean strutAlreadyExists(String name, ReadOnlyProject project) {
		// Exact, case-sensitive comparison over every Strut reinforcement; a project without
		// struts yields false.
		for (Strut strut : project.getReinforcements(Strut.class)) {
			if (strut.getName().equals(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Retrieves the selection bounds for the given compiled strut.
	 * @param strut The strut for which to compute the selection bounds.
	 * @param paintInfo The paint information providing the zoom factor.
	 * @param type The type of selection.
	 * @return The selection bounds for the strut.
	 */
	public static SelectionBounds getSelectionBounds(
			CompiledStrut strut,
			PaintInfo paintInfo,
			StrutSelectionType type)
	{
		// Returns a NullSelectionBounds when a stage and situation are current and this
		// reinforcement is disabled there. A grouped strut is checked by its group's signature, an
		// ungrouped one by its own.
		if (ProjectUtils.getProject().getCurrentStage() != null
				&& ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
				&& !ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(strut.getGroup() == null ? strut.getSignature() : strut.getGroup().getSignature())) {
			return new NullSelectionBounds();
		}

		Point2D head = strut.getPoint();
		Point2D tail = strut.getTailPoint();
		// Dividing by the zoom keeps the pick radius constant on screen: doubling the zoom halves
		// it in model units.
		double radius
			= ProjectUtils.getProject().getSnapToGeometryStep()
				/ paintInfo.getZoomFactor();

		SelectionBounds headBounds = null;
		SelectionBounds tailBounds = null;

		// JUST_THE_TAIL leaves headBounds null and JUST_THE_HEAD leaves tailBounds null; the other
		// two types build both circles.
		if (type != StrutSelectionType.JUST_THE_TAIL) {
			headBounds = new RoundSelectionBounds(head, radius);
		}
		if (type != StrutSelectionType.JUST_THE_HEAD) {
			tailBounds = new RoundSelectionBounds(tail, radius);
		}

		if (type == StrutSelectionType.JUST_THE_HEAD) {
			return headBounds;
		} else if (type == StrutSelectionType.JUST_THE_TAIL) {
			return tailBounds;
		} else {
			SelectionBounds tailEdgeBounds;
			if (type == StrutSelectionType.ALL_THE_STRUT) {
				// The tail edge is a segment of length 2 centred on the tail, along the directions
				// minus the angle plus and minus 90 degrees. With an angle of 0, tempAngle is 90
				// then -90, giving tail points offset by -1 and +1 in Y.
				double tempAngle = -strut.getAngle() + 90;
				Point2D tailPoint1 = new Point2D.Double(
						tail.getX() + 1 * Math.cos(tempAngle / 180 * Math.PI),
						tail.getY() - 1 * Math.sin(tempAngle / 180 * Math.PI));
				tempAngle = -strut.getAngle() - 90;
				Point2D tailPoint2 = new Point2D.Double(
						tail.getX() + 1 * Math.cos(tempAngle / 180 * Math.PI),
						tail.getY() - 1 * Math.sin(tempAngle / 180 * Math.PI));
				tailEdgeBounds = new CompoundSelectionBounds(
						new SegmentSelectionBounds(tailPoint1, tailPoint2, radius),
						new RoundSelectionBounds(tailPoint1, radius),
						new RoundSelectionBounds(tailPoint2, radius));
			} else {
				// ALL_THE_STRUT_WITHOUT_TAIL_LINE drops that edge but keeps the head-to-tail
				// segment and both end circles.
				tailEdgeBounds = new NullSelectionBounds();
			}

			return new CompoundSelectionBounds(
					new SegmentSelectionBounds(head, tail, radius),
					tailEdgeBounds,
					headBounds, tailBounds);
		}
	}
}
