/*
 * Static helpers for nails in a project: building a default name for a new nail or nail family
 * that no nail already uses, testing whether a nail name is taken, and choosing the hit-test shape
 * for a drawn nail. The overloads without a project work on ProjectUtils.getProject().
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

public final class NailUtils {
    private NailUtils() {}

    public static String generateNextNailName() {
        return generateNextNailName(ProjectUtils.getProject());
    }

    public static String generateNextNailName(ReadOnlyProject project) {
        return generateNextNailNameImpl(project, "nouveau_clou");
    }

    public static String generateNextNailFamilyName() {
        return generateNextNailFamilyName(ProjectUtils.getProject());
    }

    public static String generateNextNailFamilyName(ReadOnlyProject project) {
        return generateNextNailNameImpl(project, "nouvelle_famille_clous");
    }

    private static String generateNextNailNameImpl(ReadOnlyProject project, String defaultStringKey) {
        // The counter starts at the number of Nail reinforcements plus one and rises until the
        // label matches no nail name. Example: nails numbered 1, 2 and 4 give a count of 3, so 4
        // is tried, found taken, and 5 is returned. Family names are counted and checked against
        // nails the same way.
        int nameNumber = project.getReinforcementCount(Nail.class) + 1;
        String name = Resource.getLabel(defaultStringKey, new String[]{"%n", "" + nameNumber});

        while (nailAlreadyExists(name, project)) {
            ++nameNumber;
            name = Resource.getLabel(defaultStringKey, new String[]{"%n", "" + nameNumber});
        }
        return name;
    }

    /**
     * Returns {@code true} if a nail on the project has already this name, {@code false} otherwise
     */
    public static boolean nailAlreadyExists(String name) {
        return nailAlreadyExists(name, ProjectUtils.getProject());
    }

    /**
     * Returns {@code true} if a nail on the given project has already this name, {@code false} otherwise
     */
    public static boolean nailAlreadyExists(String name, ReadOnlyProject project) {
        // Comparison uses String.equals, so it is exact and case-sensitive; the first match ends
        // the scan.
        for (Nail nail : project.getReinforcements(Nail.class)) {
            if (nail.getName().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Returns the correct selection shape for the drawing of the specified nail, according its {@code selectionType} and to
     * the current zoom factor
     */
    public static SelectionBounds getSelectionBounds(CompiledNail nail, PaintInfo paintInfo, NailSelectionType selectionType) {
        // The enabled check runs only when a current stage and situation both exist, and a grouped
        // nail is checked through its group's signature; a disabled nail gets NullSelectionBounds.
        if (ProjectUtils.getProject().getCurrentStage() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
                && !ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(nail.getGroup() == null ? nail.getSignature() : nail.getGroup().getSignature())) {
            return new NullSelectionBounds();
        }

        Point2D head = nail.getPoint();
        Point2D tail = nail.getTailPoint();

        // The radius shrinks as the zoom factor grows: a snap step of 0.5 at zoom 2 gives 0.25.
        double radius = ProjectUtils.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor();

        SelectionBounds headBounds = null;
        SelectionBounds tailBounds = null;

        if (selectionType != NailSelectionType.JUST_THE_TAIL) {
            headBounds = new RoundSelectionBounds(head, radius);
        }

        if (selectionType != NailSelectionType.JUST_THE_HEAD) {
            tailBounds = new RoundSelectionBounds(tail, radius);
        }

        // JUST_THE_HEAD and JUST_THE_TAIL return a single circle; any other value, null included,
        // returns the segment plus both circles.
        if (selectionType == NailSelectionType.JUST_THE_HEAD) {
            return headBounds;
        } else if (selectionType == NailSelectionType.JUST_THE_TAIL) {
            return tailBounds;
        } else {
            return new CompoundSelectionBounds(new SegmentSelectionBounds(head, tail, radius), headBounds, tailBounds);
        }
    }
}
