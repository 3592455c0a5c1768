package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.Sequence;

/**
 * Utilities class for walls.
 */
public final class WallUtils {

    // -------------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------------

    /**
     * Private utilities constructor.
     */
    private WallUtils() {
    }

    // -------------------------------------------------------------------------------------------
    // Methods
    // -------------------------------------------------------------------------------------------

    /**
     * Generates a new wall name, for the current project.
     * <p>
     * The walls' list is consulted to make sure that the generated name can't be conflicting with an existing
     * wall's name.
     * @return a new unique wall name.
     */
    public static String generateNextWallName() {
        // Resolves the current project through ProjectUtils on each call.
        return generateNextWallName(ProjectUtils.getProject());
    }

    /**
     * Generates a new wall name, for the project passed as argument.
     * <p>
     * The walls' list is consulted to make sure that the generated name can't be conflicting with an existing
     * wall's name.
     * @param project The project for which is generated the new wall's name.
     * @return a new unique wall name.
     */
    public static String generateNextWallName(ReadOnlyProject project) {
        Sequence<? extends ReadOnlyWall> walls = project.getWalls();
        // Numbering starts at the wall count plus one and counts up until a name is free. With
        // walls "1" and "3" out of 2, it tries 3 and then settles on 4.
        int nameNumber = walls.size() + 1;
        // The label template replaces the "%n" token with the number, so the bundle entry must
        // contain it.
        var name = Resource.getLabel("nouveau_mur", new String[] { "%n", "" + nameNumber });
        while(wallAlreadyExists(name, project)) {
            ++nameNumber;
            name = Resource.getLabel("nouveau_mur", new String[] { "%n", "" + nameNumber });
        }

        return name;
    }

    /**
     * Tells if a wall name already exists in the current project.
     * <p>
     * The names list is consulted to make sure that the wall's name can't be conflicting with an existing wall's name.
     * @param name The name which has to be tested.
     * @return if the name being tested is already in use in the current project.
     */
    public static boolean wallAlreadyExists(String name) {
        return wallAlreadyExists(name, ProjectUtils.getProject());
    }
    
    /**
     * Tells if a wall name already exists in the project passed as argument.
     * <p>
     * The names list is consulted to make sure that the wall's name can't be conflicting with an existing wall's name.
     * @param name The name which has to be tested.
     * @param project The project in which the name is tested.
     * @return if the name being tested is already in use in the project passed as argument.
     */
    public static boolean wallAlreadyExists(String name, ReadOnlyProject project) {
        // Comparison is exact and case sensitive. A wall with a null name would throw here.
        for(var wall: project.getWalls())
            if (wall.getName().equals(name))
                return true;

        return false;
    }
}
