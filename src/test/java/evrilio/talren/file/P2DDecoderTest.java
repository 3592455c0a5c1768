package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Project;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;

/**
 * Import of a .p2d project: the geometry file of its folder goes through the converter ("cbin", its stand-in on the
 * PATH) as XML, its materials file as tables.
 */
class P2DDecoderTest {

    @Test
    void downwardLoadsComeInVertical(@TempDir Path folder) throws Exception {
        // Geometry and materials are read from the folder named after the project with ".p2dat";
        // the .p2d file itself is left empty.
        final Path data = Files.createDirectory(folder.resolve("site.p2dat"));
        // A 10 x 5 rectangle loaded downward on its top and at a point above it.
        Files.writeString(data.resolve("data.geo0.plx1.plxml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<geometry><world><min><x>0</x><y>0</y></min><max><x>10</x><y>5</y></max></world><points>"
                + point(0, 0, "<geometricpoint/>") + point(10, 0, "<geometricpoint/>") + point(10, 5, "<geometricpoint/>")
                + point(0, 5, "<geometricpoint/>") + point(5, 8, load(-10)) + "</points><lines>"
                + line(0, 1, "") + line(1, 2, "") + line(2, 3, load(-20)) + line(3, 0, "")
                + "</lines><clusters><cluster/></clusters></geometry>\n");
        // No material: the blocks the import reads, empty.
        final ByteArrayOutputStream materials = new ByteArrayOutputStream();
        // Each block is written with a size of 0.
        for (final String name : new String[] { "DBASEIDI", "SOILNAMT", "GUIDS__T", "NAMES__T" })
            P2DXDecoderTest.block(materials, name, new byte[0]);
        Files.write(data.resolve("data.plxmat"), materials.toByteArray());
        final File file = Files.createFile(folder.resolve("site.p2d")).toFile();

        final Project project = new P2DDecoder(file).getProject();

        // The point at (5, 8) carries only a load, so the four sides are the only segments.
        assertEquals(4, project.getSegmentCount());
        final RealLinearLoad point = project.getLoads(RealLinearLoad.class).getFirst();
        // A vertical component of -10 gives a load of 10 at 90 degrees, and the distributed -20 on
        // the top side also comes in at 90.
        assertEquals(10.0, point.getQ());
        assertEquals(90.0, point.getAngle());
        assertEquals(90.0, project.getLoads(RealDistributedLoad.class).getFirst().getAngle());
    }

    @Test
    void rightwardPointLoadComesInAt180Degrees(@TempDir Path folder) throws Exception {
        final Path data = Files.createDirectory(folder.resolve("site.p2dat"));
        // A 10 x 5 rectangle with a point load pushing to the right (+x) above it.
        Files.writeString(data.resolve("data.geo0.plx1.plxml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<geometry><world><min><x>0</x><y>0</y></min><max><x>10</x><y>5</y></max></world><points>"
                + point(0, 0, "<geometricpoint/>") + point(10, 0, "<geometricpoint/>") + point(10, 5, "<geometricpoint/>")
                + point(0, 5, "<geometricpoint/>")
                + point(5, 8, "<lineloada><startvalue><x>10</x><y>0</y></startvalue><endvalue><x>0</x><y>0</y></endvalue></lineloada>")
                + "</points><lines>" + line(0, 1, "") + line(1, 2, "") + line(2, 3, "") + line(3, 0, "")
                + "</lines><clusters><cluster/></clusters></geometry>\n");
        final ByteArrayOutputStream materials = new ByteArrayOutputStream();
        for (final String name : new String[] { "DBASEIDI", "SOILNAMT", "GUIDS__T", "NAMES__T" })
            P2DXDecoderTest.block(materials, name, new byte[0]);
        Files.write(data.resolve("data.plxmat"), materials.toByteArray());
        final File file = Files.createFile(folder.resolve("site.p2d")).toFile();

        final RealLinearLoad point = new P2DDecoder(file).getProject().getLoads(RealLinearLoad.class).getFirst();

        // As for the downward load (0, -10) read as 90: the tail of the load to the left of its point.
        assertEquals(10.0, point.getQ());
        assertEquals(180.0, point.getAngle());
    }

    private static String point(final double x, final double y, final String features) {
        return "<point><x>" + x + "</x><y>" + y + "</y><userfeatures>" + features + "</userfeatures></point>";
    }

    /**
     * first and second are positions in the points list counted from 0, so line(3, 0) closes the
     * rectangle back to (0, 0).
     */
    private static String line(final int first, final int second, final String features) {
        // Every line is marked geometric, and a load, when given, follows that mark.
        return "<line><first>" + first + "</first><second>" + second + "</second><userfeatures><geometricline/>" + features
                + "</userfeatures></line>";
    }

    /** A load of the given vertical component at both ends (for a point, its moment is 0). */
    private static String load(final double y) {
        return "<lineloada><startvalue><x>0</x><y>" + y + "</y></startvalue><endvalue><x>0</x><y>" + y
                + "</y></endvalue></lineloada>";
    }
}
