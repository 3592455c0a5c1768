package evrilio.talren.gui.propertypanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Sequence;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.file.SoilLayerDatabase;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;

/**
 * The soil layer database: a layer of the project exported from the soil layer panel joins the
 * database and its file (database2.xml of the working directory, restored afterwards), as a layer
 * of no project; a file that could not be read whole is not saved over.
 */
class SoilLayerTabPanelTest {

    @Test
    void projectLayerExportedToDatabaseAndItsFile() throws Exception {
        final Path file = Path.of("database2.xml");
        final byte[] shipped = Files.readAllBytes(file);
        try {
            final MainFrame mainFrame = ProgramFixture.startProgram();
            final int count = SoilLayerDatabase.getDatabase().getSoilLayerCount();
            ProgramFixture.onEdt(() -> {
                mainFrame.newProject();
                final Project project = ProjectUtils.getProject();
                final SoilLayer layer = new StandardSoilLayer(project, "Exported clay");
                layer.setCohesion(12);
                project.addSoilLayer(layer);
                mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new SoilLayerPropertyPanel(layer)));
                final SoilLayerTabPanel panel = ProgramFixture.find((SoilLayerPropertyPanel) mainFrame.getPropertyPanel(),
                        SoilLayerTabPanel.class, null);
                panel.getExport2DatabaseButton().doClick(0);

                assertEquals(count + 1, SoilLayerDatabase.getDatabase().getSoilLayerCount());
                final StandardSoilLayer exported = SoilLayerDatabase.getDatabase().getSoilLayer(count);
                assertNotSame(layer, exported);
                assertEquals(SoilLayerPropertyPanelState.SOIL_LAYER_DATABASE_SELECTED, panel.getCurrentState());
                assertEquals(exported, panel.getSoilLayerList().getSelectedValue());
            });
            // The file holds it, read as the database reads it.
            final Sequence<SmartElement> elements = XMLUtils.convertXMLTree(new SAXBuilder().build(file.toFile()).getRootElement())
                    .getChildren2("soilLayer");
            assertEquals(count + 1, elements.size());
            final ReferenceContainer references = new DefaultReferenceContainer();
            references.addReference("project", null);
            final StandardSoilLayer read = XMLUtils.importFromXML(StandardSoilLayer.class, elements.getLast(), references);
            assertEquals("Exported clay", read.getName());
            assertEquals(12.0, read.getCohesion());
        } finally {
            Files.write(file, shipped);
        }
    }

    @Test
    void fileWithUnreadableLayerIsNotSavedOver(@TempDir Path folder) throws Exception {
        // The second layer cannot be read (it has no colour).
        final String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<database>\n"
                + "    <soilLayer type=\"StandardSoilLayer\" name=\"Clay\" pattern=\"BLANK_PATTERN\" volumicWeight=\"19.0\" "
                + "favorableAction=\"false\" frictionAngle=\"25.0\" intrinsicCurveType=\"LINEAR\" cohesion=\"10.0\" "
                + "cohesionVariation=\"0.0\" cohesionType=\"EFFECTIVE\" anisotropy=\"false\" qs=\"0.0\" limitPressure=\"0.0\" "
                + "horizontalModulus=\"0.0\" specificWeights=\"false\" gammaGamma=\"1.0\" gammaC=\"1.0\" gammaTanPhi=\"1.0\" "
                + "nailParametersForced=\"false\" permeabilityDefined=\"false\" xPermeability=\"0.0\" yPermeability=\"0.0\" "
                + "serial=\"clay\">\n        <color red=\"42\" green=\"111\" blue=\"145\" alpha=\"255\" />\n    </soilLayer>\n"
                + "    <soilLayer type=\"StandardSoilLayer\" name=\"Sand\" serial=\"sand\" />\n</database>\n";
        final Path file = Files.writeString(folder.resolve("database2.xml"), text);

        // A program run from that folder adds a layer to the database.
        assertEquals(0, ProgramFixture.runInFolder(AddLayer.class, folder));
        assertEquals(text, Files.readString(file));
    }

    /** Adds a layer to the database, as the export button of the panel does. */
    public static final class AddLayer {
        public static void main(final String[] args) {
            SoilLayerDatabase.getDatabase().addSoilLayer(new StandardSoilLayer(null, "Added"));
            // The load error is also shown in a window, which would keep the program running.
            System.exit(0);
        }
    }
}
