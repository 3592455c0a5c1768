package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.SoilLayer;

/**
 * Import of a project of the foreign binary format (.plx): the points, lines and clusters of its
 * OLE2 container give the geometry, the materials file of its folder (.dta) the soil layers, the
 * material set of each cluster the layer of the matching polygon, and the mesh file of the folder
 * the loads.
 */
class PLXDecoderTest {

    /**
     * The container holds the two clusters, and the test expects material set 1 on the lower one
     * and set 2 on the upper one.
     */
    @Test
    void containerAndMaterialsBecomeGeometryAndLayers(@TempDir Path folder) throws Exception {
        // A vertical point load (0, -50) on node 2.
        final Project project = new PLXDecoder(siteFile(folder, 0, -50)).getProject();

        // Six points and seven lines: the edge 3-4 between the two layers is stored once and
        // shared by both clusters.
        assertEquals(6, project.getPointCount());
        assertEquals(7, project.getSegmentCount());
        // The largest point abscissa, 20, becomes the right bound of the project.
        assertEquals(20.0, project.getXMax());
        assertEquals(2, project.getSoilLayerCount());
        final SoilLayer lower = project.getSoilLayer(0);
        // The stored value is a sine, so asin(0.5) gives 30 degrees; the 1E-3 tolerance absorbs
        // the rounding of the arcsine.
        assertEquals(30.0, lower.getFrictionAngle(), 1E-3);
        assertEquals(2.0, lower.getCohesion());
        assertEquals(19.0, lower.getVolumicWeight());
        assertEquals(20.0, project.getSoilLayer(1).getFrictionAngle(), 1E-3);
        // (10, 2) lies in the cluster of points 1 to 4 (y 0 to 5), and (10, 8) in the cluster of
        // points 4, 3, 5, 6 (y 5 to 10).
        assertEquals(lower, layerAt(project, 10, 2));
        assertEquals(project.getSoilLayer(1), layerAt(project, 10, 8));
        final RealLinearLoad load = project.getLoads(RealLinearLoad.class).getFirst();
        // Node 2 of the mesh is (10, 10), so the load stands at x = 10.
        assertEquals(10.0, load.getPointX());
        // The intensity is the length of the force vector: |(0, -50)| = 50.
        assertEquals(50.0, load.getQ());
        // The angle is 180 - atan2(-Fy, Fx): here 180 - 90 = 90 for a force straight down.
        assertEquals(90.0, load.getAngle(), 1E-9);
    }

    @Test
    void inclinedPointLoadPointsAsItsComponents(@TempDir Path folder) throws Exception {
        final Project project = new PLXDecoder(siteFile(folder, 30, -40)).getProject();

        // As through the other imports: the tail of the load up and to the left of its point.
        final RealLinearLoad load = project.getLoads(RealLinearLoad.class).getFirst();
        // |(30, -40)| = sqrt(900 + 1600) = 50.
        assertEquals(50.0, load.getQ(), 1E-9);
        // 180 - atan2(40, 30) = 180 - 53.13 = 126.87 degrees.
        assertEquals(126.87, load.getAngle(), 1E-2);
    }

    /**
     * A project of two layers in a 20 x 10 rectangle with its materials and mesh files, and one
     * point load of the given components on node 2.
     */
    private static File siteFile(final Path folder, final double forceX, final double forceY) throws Exception {
        // Two layers in a 20 x 10 rectangle, points numbered from 1.
        final double[][] points = { { 0, 0 }, { 20, 0 }, { 20, 5 }, { 0, 5 }, { 20, 10 }, { 0, 10 } };
        // Each point record is 40 bytes: an int number, three doubles (x, y, then 0), an int and a
        // double.
        final ByteBuffer pointData = buffer(40 * points.length);
        for (int i = 0; i < points.length; i++)
            pointData.putInt(i + 1).putDouble(points[i][0]).putDouble(points[i][1]).putDouble(0).putInt(0).putDouble(0);
        final int[][] lines = { { 1, 2 }, { 2, 3 }, { 3, 4 }, { 4, 1 }, { 3, 5 }, { 5, 6 }, { 6, 4 } };
        // Each line record is 52 bytes: its number, its two point numbers, then 40 bytes left at
        // zero.
        final ByteBuffer lineData = buffer(52 * lines.length);
        for (int i = 0; i < lines.length; i++)
            lineData.putInt(i + 1).putInt(lines[i][0]).putInt(lines[i][1]).put(new byte[40]);
        // The node contours of the two clusters (numbered from 0, closed), then their material sets.
        final ByteBuffer clusterData = buffer(4 + 2 * (8 + 5 * 4 + 4 * 4)).putInt(2);
        // Each cluster is its node count (5), its number, five node indexes with the first one
        // repeated, and 16 zero bytes: 44 bytes, so 4 + 2 x 44 in all.
        clusterData.putInt(5).putInt(1).putInt(0).putInt(1).putInt(2).putInt(3).putInt(0).put(new byte[16]);
        clusterData.putInt(5).putInt(2).putInt(3).putInt(2).putInt(4).putInt(5).putInt(3).put(new byte[16]);
        final ByteBuffer clusterPropertyData = buffer(44);
        // The absolute puts leave the position alone; the ints at byte offsets 16 and 36 hold
        // material sets 1 and 2 for the first and second cluster.
        clusterPropertyData.putInt(16, 1).putInt(36, 2);

        final File file = folder.resolve("site.plx").toFile();
        try (POIFSFileSystem fileSystem = new POIFSFileSystem(); OutputStream output = new FileOutputStream(file)) {
            final DirectoryEntry geometry = fileSystem.getRoot().createDirectory("GEO");
            // array() writes the whole backing array, so each buffer must be sized exactly, or
            // trailing zeros enter the stream.
            geometry.createDocument("POINTS", new ByteArrayInputStream(pointData.array()));
            geometry.createDocument("LINES", new ByteArrayInputStream(lineData.array()));
            geometry.createDocument("CLUSTERS", new ByteArrayInputStream(clusterData.array()));
            geometry.createDocument("CLUSTER PROP", new ByteArrayInputStream(clusterPropertyData.array()));
            fileSystem.writeFilesystem(output);
        }
        // Materials: nine groups of one value per material; the sine of the friction angle in
        // group 3, cohesion in 4, cohesion increase in 7, unit weight in 9.
        final double[] properties = new double[18];
        // Group g of material m sits at index 2 x (g - 1) + (m - 1): group 3 at 4 and 5, group 4
        // at 6 and 7, group 9 at 16 and 17; the cohesion increase at 12 and 13 stays 0.
        properties[4] = 0.5;
        properties[5] = Math.sin(Math.toRadians(20));
        properties[6] = 2;
        properties[7] = 15;
        properties[16] = 19;
        properties[17] = 17;
        final ByteArrayOutputStream materials = new ByteArrayOutputStream();
        // Two materials, so each of the nine groups holds two values: 9 x 2 = 18 doubles.
        P2DXDecoderTest.block(materials, "DBASEIDI", buffer(8).putInt(1).putInt(2).array());
        final ByteBuffer propertyData = buffer(8 * properties.length);
        for (final double property : properties)
            propertyData.putDouble(property);
        P2DXDecoderTest.block(materials, "PROLAYSR", propertyData.array());
        // The materials and mesh files sit in a folder named after the project with .dta, and
        // carry the project's base name.
        final Path dataFolder = Files.createDirectory(folder.resolve("site.dta"));
        Files.write(dataFolder.resolve("site.mat"), materials.toByteArray());
        // Mesh: its nodes, one element, no distributed load, and the point load on node 2.
        final ByteArrayOutputStream mesh = new ByteArrayOutputStream();
        P2DXDecoderTest.block(mesh, "CLUSTERI", buffer(4).putInt(-1).array());
        // Three nodes: (0, 0), (10, 10) and (20, 0).
        P2DXDecoderTest.block(mesh, "NODECOOR", buffer(48).putDouble(0).putDouble(0).putDouble(10).putDouble(10).putDouble(20).putDouble(0).array());
        P2DXDecoderTest.block(mesh, "SOILELMI", buffer(16).putInt(1).putInt(1).putInt(3).putInt(2).array());
        P2DXDecoderTest.block(mesh, "TRALOADI", new byte[0]);
        P2DXDecoderTest.block(mesh, "TRALOADR", new byte[0]);
        P2DXDecoderTest.block(mesh, "NFORCESI", buffer(20).putInt(1).putInt(0).putInt(2).putInt(0).putInt(0).array());
        P2DXDecoderTest.block(mesh, "NFORCESR", buffer(16).putDouble(forceX).putDouble(forceY).array());
        Files.write(dataFolder.resolve("site.msh"), mesh.toByteArray());
        return file;
    }

    private static SoilLayer layerAt(final Project project, final double x, final double y) {
        for (final Polygon polygon : project.getPolygons())
            if (polygon.getPolygonArea().contains(x, y))
                return project.getAffectedSoilLayerForPolygon(polygon);
        return null;
    }

    /**
     * All binary fields of these files are little-endian.
     */
    private static ByteBuffer buffer(final int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }
}
