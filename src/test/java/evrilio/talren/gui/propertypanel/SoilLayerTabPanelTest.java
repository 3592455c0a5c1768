package evrilio.talren.gui.propertypanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;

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
 * of no project.
 */
class SoilLayerTabPanelTest {

    @Test
    void projectLayerExportedToDatabaseAndItsFile() throws Exception {
        // Relative to the working directory, the file the database writes to.
        final Path file = Path.of("database2.xml");
        // Kept so the finally block can put the file back as it was.
        final byte[] shipped = Files.readAllBytes(file);
        try {
            final MainFrame mainFrame = ProgramFixture.startProgram();
            // Read before the export: the exported layer is expected at this index, one past the
            // previous last.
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
                // doClick(0) presses the button without the usual pause.
                panel.getExport2DatabaseButton().doClick(0);

                assertEquals(count + 1, SoilLayerDatabase.getDatabase().getSoilLayerCount());
                final StandardSoilLayer exported = SoilLayerDatabase.getDatabase().getSoilLayer(count);
                // The database holds its own layer, not the project's one.
                assertNotSame(layer, exported);
                assertEquals(SoilLayerPropertyPanelState.SOIL_LAYER_DATABASE_SELECTED, panel.getCurrentState());
                assertEquals(exported, panel.getSoilLayerList().getSelectedValue());
            });
            // The file holds it, read as the database reads it.
            final Sequence<SmartElement> elements = XMLUtils.convertXMLTree(new SAXBuilder().build(file.toFile()).getRootElement())
                    .getChildren2("soilLayer");
            assertEquals(count + 1, elements.size());
            final ReferenceContainer references = new DefaultReferenceContainer();
            // The "project" reference resolves to null, so the layer is read as belonging to no
            // project.
            references.addReference("project", null);
            // The exported layer is the last one in the file, as it is in the database.
            final StandardSoilLayer read = XMLUtils.importFromXML(StandardSoilLayer.class, elements.getLast(), references);
            assertEquals("Exported clay", read.getName());
            assertEquals(12.0, read.getCohesion());
        } finally {
            // Restored even when an assertion fails, so later runs start from the same database.
            Files.write(file, shipped);
        }
    }
}
