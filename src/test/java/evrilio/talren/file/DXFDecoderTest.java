package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Project;

/**
 * Import of an AutoCAD drawing: its LINE and LWPOLYLINE entities become points and segments, ends
 * within a millimetre being one point; two polylines are not joined.
 */
class DXFDecoderTest {

    @Test
    void linesAndPolylinesBecomeGeometry(@TempDir Path folder) throws Exception {
        // The second LINE ends 0.0005 from its start, under a millimetre, so both its ends fall on
        // (20, 0). The open polyline of three vertices gives two sides, and the one of two
        // vertices gives a single segment.
        final File file = Files.writeString(folder.resolve("plan.dxf"), String.join("\n",
                "0", "SECTION", "2", "HEADER", "0", "ENDSEC",
                "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "11", "20.0", "21", "0.0",
                // A line of no length adds no segment.
                "0", "LINE", "8", "0", "10", "20.0", "20", "0.0", "11", "20.0005", "21", "0.0",
                "0", "LWPOLYLINE", "8", "0", "90", "3", "10", "20.0", "20", "0.0", "10", "20.0", "20", "10.0", "10", "0.0", "20", "10.0",
                "0", "LWPOLYLINE", "8", "0", "90", "2", "10", "5.0", "20", "5.0", "10", "6.0", "20", "6.0",
                "0", "ENDSEC", "0", "EOF", "")).toFile();

        final DXFDecoder decoder = new DXFDecoder(file);
        final Project project = decoder.getProject();

        // The project takes the drawing's name with the .t6p extension, in the same folder.
        assertEquals(new File(folder.toFile(), "plan.t6p").getAbsoluteFile(), project.getFile());
        // (0,0) (20,0) (20,10) (0,10) (5,5) (6,6); the line, the two sides of the first polyline
        // and the second polyline.
        assertEquals(6, project.getPointCount());
        assertEquals(4, project.getSegmentCount());
        // The x bounds come from the drawing's extent, 0 to 20.
        assertEquals(0.0, project.getXMin());
        assertEquals(20.0, project.getXMax());
        assertEquals(1, decoder.getOpeningMessages().length);
    }

    @Test
    void drawingWithoutEndOfFileMarkerIsRead(@TempDir Path folder) throws Exception {
        // The file stops right after its ENTITIES section, with no "0 EOF" pair.
        final File file = Files.writeString(folder.resolve("plan.dxf"), String.join("\n",
                "0", "SECTION", "2", "ENTITIES",
                "0", "LINE", "8", "0", "10", "0.0", "20", "0.0", "11", "20.0", "21", "0.0",
                "0", "ENDSEC", "")).toFile();

        // A file that ends with ENDSEC and has no EOF pair is still read in full.
        final Project project = new DXFDecoder(file).getProject();

        assertEquals(2, project.getPointCount());
        assertEquals(1, project.getSegmentCount());
    }
}
