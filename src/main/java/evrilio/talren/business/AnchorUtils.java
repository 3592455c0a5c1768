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
 * Utility methods for anchors : generation of default anchor names and computation of anchor
 * selection bounds.
 * 
 */

public final class AnchorUtils {

    // not instantiable

    private AnchorUtils() {
    }

    /**
     * Returns the default name of the next anchor that should be created in the current project.
     * 
     * @return The default name of the anchor that should be created right after this method is
     *         called.
     */

    public static String generateNextAnchorName() {
        // Uses the current project of ProjectUtils.
        return generateNextAnchorName(ProjectUtils.getProject());
    }

    /**
     * Returns the default name of the next anchor that should be created on the specified
     * {@code project}.
     * 
     * @param project The project the anchor will be created on.
     * @return The default name of the anchor that should be created on the specified project right
     *         after this method is invoked.
     */

    public static String generateNextAnchorName(ReadOnlyProject project) {
        // Anchors and anchor families share one count and one name check, because both count as
        // Anchor reinforcements.
        return generateNextAnchorNameImpl(project, "nouveau_tirant");
    }

    /**
     * Returns the default name of the next anchor family that should be created in the current
     * project.
     * 
     * @return The default name of the anchor family that should be created right after this method is
     *         called.
     */

    public static String generateNextAnchorFamilyName() {
        return generateNextAnchorFamilyName(ProjectUtils.getProject());
    }

    /**
     * Returns the default name of the next anchor family that should be created on the specified
     * {@code project}.
     * 
     * @param project The project the anchor family will be created on.
     * @return The default name of the anchor family that should be created on the specified project
     *         right after this method is invoked.
     */

    public static String generateNextAnchorFamilyName(ReadOnlyProject project) {
        return generateNextAnchorNameImpl(project, "nouvelle_famille_tirants");
    }

    /**
     * Returns the default name of the next anchor generated on the specified {@code project}. The
     * number in that name follows the anchor count of the project and skips names already in use.
     * 
     * @param project          The project the anchor will be created on.
     * @param defaultStringKey Label key of the name, whose {@code %n} is replaced by the number.
     * @return The default name of the anchor that should be created on the specified project.
     */

    private static String generateNextAnchorNameImpl(ReadOnlyProject project, final String
            defaultStringKey) {
        // start right after the anchor count, then skip the names already taken
        int number = project.getReinforcementCount(Anchor.class) + 1;
        // The count includes every Anchor reinforcement. For example, with 3 anchors the first
        // candidate number is 4.
        String name = Resource.getLabel(defaultStringKey, "%n", "" + number);
        // The loop keeps going until a name is free. If the name for 4 is taken, it tries 5, then
        // 6, and so on, so the result is never a name already in use.
        while (anchorAlreadyExists(name, project)) {
            // The number is incremented before it is formatted, so the same number is never tried
            // twice.
            name = Resource.getLabel(defaultStringKey, "%n", "" + ++number);
        }
        return name;
    }

    /**
     * Returns {@code true} if the {@code name} corresponds to the name of an anchor already in the
     * current project ; returns false otherwise.
     * 
     * @param name The name to look for.
     * @return {@code true} if the {@code name} corresponds to the name of an anchor already in the
     *         current project ; false otherwise.
     */

    public static boolean anchorAlreadyExists(String name) {
        return anchorAlreadyExists(name, ProjectUtils.getProject());
    }

    /**
     * Returns {@code true} if the {@code name} corresponds to the name of an anchor already in the
     * specified project ; returns false otherwise.
     * 
     * @param name    The name to look for.
     * @param project The project whose anchors are examined.
     * @return {@code true} if the {@code name} corresponds to the name of an anchor already in the
     *         specified project ; false otherwise.
     */

    public static boolean anchorAlreadyExists(String name, ReadOnlyProject project) {
        for (Anchor anchor : project.getReinforcements(Anchor.class)) {
            // Names must match exactly, case included. A name that differs only in case counts as
            // free.
            if (anchor.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the selection bounds of the specified anchor : a round area around its head, middle or
     * tail depending on {@code selectionType}, or, for the whole anchor, all of them together with the
     * segment from head to tail. A {@link NullSelectionBounds} is returned when the anchor is
     * disabled in the current stage.
     * 
     * @param anchor        The anchor to select.
     * @param paintInfo     Gives the zoom factor used to size the bounds.
     * @param selectionType Which point of the anchor should be selected.
     * @return The selection bounds of the {@code anchor}.
     */

    public static SelectionBounds getSelectionBounds(CompiledAnchor anchor, PaintInfo
            paintInfo, AnchorSelectionType selectionType) {

        // if reinforcement is deactivated, return a nullSelectionBounds
        if (ProjectUtils.getProject().getCurrentStage() != null && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
                && !ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled (anchor.getGroup() == null ? anchor.getSignature() : 
                anchor.getGroup().getSignature ())) {
            // A disabled reinforcement cannot be selected. The check uses the group's signature
            // when the anchor is in a group, and the anchor's own signature otherwise.
            return new NullSelectionBounds();
        }

        Point2D start = anchor.getPoint();
        Point2D end = anchor.getMiddlePoint();
        Point2D tail = anchor.getTailPoint();
        // The diameter is the snap step in screen terms. For example, a step of 10 at zoom factor
        // 2 gives a diameter of 5.
        double diameter = ((double) ProjectUtils.getProject().getSnapToGeometryStep()) / paintInfo.getZoomFactor();

        SelectionBounds firstSelectionBounds = null, secondSelectionBounds = null, thirdSelectionBounds = null;
        // The head area is built only for HEAD or ALL. The middle and tail areas below follow the
        // same pattern, and any area not built stays null.
        if (selectionType != AnchorSelectionType.JUST_THE_TAIL && selectionType != AnchorSelectionType.JUST_THE_MIDDLE) {
            firstSelectionBounds = new RoundSelectionBounds(start, diameter);
        }
        if (selectionType != AnchorSelectionType.JUST_THE_HEAD && selectionType != AnchorSelectionType.JUST_THE_TAIL) {
            secondSelectionBounds = new RoundSelectionBounds(end, diameter);
        }
        if (selectionType != AnchorSelectionType.JUST_THE_HEAD && selectionType != AnchorSelectionType.JUST_THE_MIDDLE) {
            thirdSelectionBounds = new RoundSelectionBounds(tail, diameter);
        }

        // A single-point selection returns just that one area.
        if (selectionType == AnchorSelectionType.JUST_THE_HEAD) {
            return firstSelectionBounds;
        } else if (selectionType == AnchorSelectionType.JUST_THE_MIDDLE) {
            return secondSelectionBounds;
        } else if (selectionType == AnchorSelectionType.JUST_THE_TAIL) {
            return thirdSelectionBounds;
        }

        // Only ALL_THE_ANCHOR reaches this point, so all three areas are non-null. The segment
        // from head to tail lets the whole length of the anchor be picked.
        return new CompoundSelectionBounds(new SegmentSelectionBounds(start, tail, diameter), firstSelectionBounds,
                secondSelectionBounds, thirdSelectionBounds);
    }
}
