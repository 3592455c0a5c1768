package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureMeshIsovalueType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.propertypanel.PlaxisDialog;
import evrilio.talren.gui.propertypanel.StagePropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;

/**
 * The pore-pressure mesh import of a stage: from the stage panel, a project of the foreign program
 * (.p2dx) is chosen, its calculated phase picked, and its mesh and pore pressures read into the
 * stage, through the converter ("cbin_2022", its stand-in on the PATH).
 */
class InterstitialPressureMeshImportingTaskTest {

    @Test
    void meshAndPressuresOfCalculatedPhaseImportedIntoStage(@TempDir Path folder) throws Exception {
        final MainFrame mainFrame = ProgramFixture.startProgram();
        // Working on a copy leaves the example project unchanged.
        final File projectFile = Files.copy(Path.of("examples", "embankment.t6p"), folder.resolve("site.t6p")).toFile();
        // The chosen file stays empty; the data is read from the folder named after it plus "dat".
        final File plaxisFile = Files.createFile(folder.resolve("model.p2dx")).toFile();
        final Path data = Files.createDirectory(folder.resolve("model.p2dxdat"));
        // There is one phase, with calculation result 1 and last step 3, which is why the step
        // file below is data.003.
        Files.writeString(data.resolve("data.plxml"), "<project><phases><phase id=\"1\" name=\"Initial\"><number>0</number>"
                + "<laststep>3</laststep><calculationresult><integervalue>1</integervalue></calculationresult></phase></phases></project>");
        // The mesh: three nodes, one triangle, one stress point.
        final ByteArrayOutputStream mesh = new ByteArrayOutputStream();
        // Six doubles give the x, y pairs (0, 0), (10, 0), (0, 10). Node 1 is (10, 0).
        block(mesh, "NODECOOR", doubles(0, 0, 10, 0, 0, 10));
        // Four little-endian ints fill the 16 bytes.
        block(mesh, "SOILELMI", buffer(16).putInt(1).putInt(1).putInt(2).putInt(3).array());
        // A single stress point at (3, 3) is the nearest one to every node.
        block(mesh, "GPOINTSR", doubles(3, 3));
        Files.write(data.resolve("data.msh"), mesh.toByteArray());
        // Step 3: the steady water pressures of the nodes (negative: compression), the saturation.
        final ByteArrayOutputStream step = new ByteArrayOutputStream();
        block(step, "IGNRSUCI", buffer(4).putInt(0).array());
        // Node 1 has −50, so its pressure is 50 × 0.5 = 25. The largest is 100 × 0.5 = 50, the
        // isovalue maximum.
        block(step, "WPNDIN_R", doubles(-100, -50, 0));
        block(step, "SATEFFER", doubles(0.5));
        Files.write(data.resolve("data.003"), step.toByteArray());

        final Stage[] stage = new Stage[1];
        ProgramFixture.onEdt(() -> {
            mainFrame.openProject(projectFile);
            stage[0] = ProjectUtils.getProject().getStage(0);
            stage[0].setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
            mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new StagePropertyPanel(stage[0])));
        });
        SwingUtilities.invokeLater(() -> ProgramFixture.find((Container) mainFrame.getPropertyPanel(), JButton.class,
                Resource.getLabel("importer_maillage_bouton")).doClick(0));
        final PlaxisDialog dialog = ProgramFixture.waitForWindow(PlaxisDialog.class);
        SwingUtilities.invokeLater(() -> ProgramFixture.find(dialog, JButton.class, "...").doClick(0));
        ProgramFixture.chooseFile(plaxisFile);
        final JTree phases = ProgramFixture.find(dialog, JTree.class, null);
        // The phase tree fills only after the file is chosen, so the selection waits for its one
        // row.
        ProgramFixture.waitFor(() -> phases.getRowCount() == 1);
        ProgramFixture.onEdt(() -> phases.setSelectionRow(0));
        final boolean[] imported = new boolean[1];
        SwingUtilities.invokeLater(() -> {
            // The import runs in the task dialog, which returns once it is done.
            ProgramFixture.find(dialog, JButton.class, Resource.getLabel("importer")).doClick(0);
            imported[0] = true;
        });
        // The flag alone is not enough; the stage is also checked for the imported mesh and the
        // pressure type.
        ProgramFixture.waitFor(() -> imported[0] && stage[0].getMeshTriangleCount() == 1
                && stage[0].getInterstitialPressureMeshIsovalueType() == InterstitialPressureMeshIsovalueType.PRESSURE);

        ProgramFixture.onEdt(() -> {
            assertEquals(3, stage[0].getMeshNodeCount());
            // Pressure: the steady pressure times the saturation of the nearest stress point.
            final MeshNode node = stage[0].getMeshNode(1);
            assertEquals(10.0, node.getX());
            assertEquals(25.0, node.getPressure(), 1E-9);
            assertEquals(50.0, stage[0].getIsovalueMax(), 1E-9);
        });
    }

    /**
     * All ints and doubles of these files are little-endian.
     */
    private static ByteBuffer buffer(final int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] doubles(final double... values) {
        final ByteBuffer buffer = buffer(8 * values.length);
        for (final double value : values)
            buffer.putDouble(value);
        return buffer.array();
    }

    /** A block of the foreign program's files: "$$", its name, "##", its size, its data. */
    private static void block(final ByteArrayOutputStream output, final String name, final byte[] data) {
        // ISO-8859-1 writes one byte per character, so "$$NODECOOR##" is 12 bytes.
        output.writeBytes(("$$" + name + "##").getBytes(StandardCharsets.ISO_8859_1));
        // The size counts bytes, not values: NODECOOR's six doubles give 48.
        output.writeBytes(buffer(4).putInt(data.length).array());
        output.writeBytes(data);
    }
}
