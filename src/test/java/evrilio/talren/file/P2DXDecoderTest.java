package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.SoilLayer;

/**
 * Import of a .p2dx project: its data file goes through the converter ("cbin_2022", its stand-in
 * on the PATH), its lines through the mesher ("mesher.exe", handing on to Triangle), which splits
 * them where a point lies on them, and its materials through the converter's tables.
 */
class P2DXDecoderTest {

    @Test
    void importBuildsGeometryLayersAndLoadsThroughConverterAndMesher(@TempDir Path folder) throws Exception {
        // Data and materials are read from the folder named after the project with ".p2dxdat"; the
        // .p2dx file itself is empty.
        Path data = Files.createDirectory(folder.resolve("site.p2dxdat"));
        // Two layers in a 20 x 10 rectangle: the layer border ends on the two sides, which are
        // each given as one line.
        Files.writeString(data.resolve("data.plxml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<project name=\"A12\"><title>Cutting</title><model><geometry><points>"
                + point(1, 0, 0) + point(2, 20, 0) + point(3, 20, 5) + point(4, 0, 5) + point(5, 20, 10) + point(6, 0, 10)
                + "<point id=\"7\"><x>10</x><y>10</y><userfeatures><pointload><f>50</f><fx>0</fx><fy>-50</fy><m>0</m>"
                + "</pointload></userfeatures></point></points><lines>"
                + line(1, 2) + line(2, 5) + line(5, 6) + line(6, 1) + line(4, 3) + "</lines><soils>"
                + borehole("L1", 0, 0, 20, 0, 20, 5, 0, 5) + borehole("L2", 0, 5, 20, 5, 20, 10, 0, 10)
                + "</soils></geometry><soilmodel><layers>" + layer("L1", "M1") + layer("L2", "M2")
                + "</layers></soilmodel></model></project>\n");
        ByteArrayOutputStream materials = new ByteArrayOutputStream();
        block(materials, "PROLAYSI", ints(1, 1));
        // Ten groups of two values: the sine of the friction angle in group 2, cohesion in 3,
        // cohesion increase in 6, unit weight in 9.
        double[] properties = new double[20];
        // Value 2g belongs to the first soil and 2g + 1 to the second. A sine of 0.5 gives Sand
        // its 30 degrees, and Clay gets 20.
        properties[4] = 0.5;
        properties[5] = Math.sin(Math.toRadians(20));
        properties[6] = 2;
        // Cohesion is 2 for Sand and 15 for Clay.
        properties[7] = 15;
        // Unit weight is 19 for Sand and 17 for Clay.
        properties[18] = 19;
        properties[19] = 17;
        block(materials, "PROLAYSR", doubles(properties));
        block(materials, "COLOURSI", ints(255, 65280));
        block(materials, "SOILNAMT", texts("Sand", "Clay"));
        // These ids tie each name and its properties to a layer's material: L1 takes M1, Sand, and
        // L2 takes M2, Clay.
        block(materials, "SOILXIDT", texts("M1", "M2"));
        Files.write(data.resolve("data.plxmat"), materials.toByteArray());
        File file = Files.createFile(folder.resolve("site.p2dx")).toFile();

        Project project = new P2DXDecoder(file).getProject();

        assertEquals("A12", project.getBusinessNumber());
        // Point 7 carries only the point load and is not counted as a geometry point.
        assertEquals(6, project.getPointCount());
        // The mesher split the two sides at the ends of the layer border.
        assertEquals(7, project.getSegmentCount());
        assertEquals(2, project.getSoilLayerCount());
        SoilLayer sand = project.getSoilLayer(0);
        assertEquals("Sand", sand.getName());
        assertEquals(30.0, sand.getFrictionAngle(), 1E-3);
        assertEquals(19.0, sand.getVolumicWeight());
        assertEquals(15.0, project.getSoilLayer(1).getCohesion());
        // Besides the substratum, the polygons of the two layers, each given its layer.
        assertEquals(sand, layerAt(project, 10, 2));
        assertEquals(project.getSoilLayer(1), layerAt(project, 10, 8));
        RealLinearLoad load = project.getLoads(RealLinearLoad.class).getFirst();
        // The point load of 50 pushing straight down, fy -50, comes in as 50 at 90 degrees.
        assertEquals(50.0, load.getQ());
        assertEquals(90.0, load.getAngle(), 1E-9);
    }

    /**
     * Returns null when no polygon contains the point.
     */
    private static SoilLayer layerAt(Project project, double x, double y) {
        for (Polygon polygon : project.getPolygons()) {
            if (polygon.getPolygonArea().contains(x, y)) {
                return project.getAffectedSoilLayerForPolygon(polygon);
            }
        }
        return null;
    }

    private static String point(int id, double x, double y) {
        return "<point id=\"" + id + "\"><x>" + x + "</x><y>" + y + "</y></point>";
    }

    private static String line(int first, int second) {
        return "<line><first>" + first + "</first><second>" + second + "</second></line>";
    }

    /** A polygon of the soils, its points given from its origin, the first one. */
    private static String borehole(String layer, double... coordinates) {
        StringBuilder builder = new StringBuilder("<boreholepolygon><x>" + coordinates[0] + "</x><y>" + coordinates[1] + "</y><points>");
        // i runs up to the array length, so the last pass, with j = 0, repeats the origin and
        // closes the polygon; four corners give five helper points.
        for (int i = 0; i <= coordinates.length; i += 2) {
            int j = i % coordinates.length;
            // Each helper point is given relative to the origin, so for L2, (20, 10) becomes (20,
            // 5).
            builder.append("<helperpoint><x>").append(coordinates[j] - coordinates[0]).append("</x><y>")
                    .append(coordinates[j + 1] - coordinates[1]).append("</y></helperpoint>");
        }
        return builder.append("</points><parentlayer>").append(layer).append("</parentlayer></boreholepolygon>").toString();
    }

    private static String layer(String id, String material) {
        return "<soillayer id=\"" + id + "\"><userfeatures><soil><material>" + material + "</material></soil></userfeatures></soillayer>";
    }

    /** A block of the converter's input (materials or mesh file): "$$", its name, "##", its size, its data. */
    static void block(ByteArrayOutputStream output, String name, byte[] data) {
        // ISO-8859-1 writes each character of the marker and the name as one byte.
        output.writeBytes(("$$" + name + "##").getBytes(StandardCharsets.ISO_8859_1));
        // The size is the data's byte count, written as a 4-byte little-endian int.
        output.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
        output.writeBytes(data);
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private static byte[] doubles(double... values) {
        ByteBuffer buffer = ByteBuffer.allocate(8 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (double value : values) {
            buffer.putDouble(value);
        }
        return buffer.array();
    }

    private static byte[] texts(String... values) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (String value : values) {
            output.writeBytes(value.getBytes(StandardCharsets.UTF_8));
            // Each text ends with a zero byte, so "Sand" and "Clay" take 10 bytes.
            output.write(0);
        }
        return output.toByteArray();
    }
}
