package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.SafetyFactorSetType;
import evrilio.talren.business.StandardSafetyFactorSet;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.Stage;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.ProgramFixture;

/**
 * The settings, databases and example project shipped at the repository root (the working
 * directory the program and the tests run from) read through their own readers; a database file
 * that cannot be read is not saved over.
 */
class ShippedFilesTest {

    @Test
    void safetyFactorSetDatabaseReadsEveryStandardSetWithTheUnitSetsTheScriptsName() throws Exception {
        final SafetyFactorSetDatabase database = SafetyFactorSetDatabase.getDatabase();
        final SmartElement file = read("database1.xml");
        assertEquals(file.getChildren2("frenchStandardSafetyFactorSet").size(), database.getFrenchStandardSafetyFactorSetCount());
        assertEquals(file.getChildren2("englishStandardSafetyFactorSet").size(), database.getEnglishStandardSafetyFactorSetCount());
        assertEquals(0, database.getUserSafetyFactorSetCount());

        // "jeucoefficients 0" looks the unit set up by these names (InstructionParser).
        assertTrue(database.getFrenchStandardSafetyFactorSets().stream().anyMatch(set -> set.getName().equals("Unitaire")
                && set.getSafetyFactorSetType() == SafetyFactorSetType.NEUTRAL && set.getGammaPhi() == 1));
        assertTrue(database.getEnglishStandardSafetyFactorSets().stream().anyMatch(set -> set.getName().equals("Unit")));
        // The set type is read from the database only, and the checks and wizards depend on it.
        assertEquals(EnumSet.allOf(SafetyFactorSetType.class), types(database.getFrenchStandardSafetyFactorSets()));
        assertEquals(EnumSet.allOf(SafetyFactorSetType.class), types(database.getEnglishStandardSafetyFactorSets()));
    }

    @Test
    void soilLayerAndReinforcementDatabasesReadEveryEntry() throws Exception {
        assertEquals(read("database2.xml").getChildren2("soilLayer").size(), SoilLayerDatabase.getDatabase().getSoilLayerCount());
        final SmartElement reinforcements = read("database3.xml");
        final ReinforcementDatabase database = ReinforcementDatabase.getDatabase();
        assertEquals(reinforcements.getChildren2("anchor").size(), database.getAnchorCount());
        assertEquals(reinforcements.getChildren2("nail").size(), database.getNailCount());
        assertEquals(reinforcements.getChildren2("strip").size(), database.getStripCount());
        assertEquals(reinforcements.getChildren2("strut").size(), database.getStrutCount());
    }

    @Test
    void unreadableSafetyFactorSetFileIsNotSavedOver(@TempDir Path folder) throws Exception {
        // A copy of the standard sets cut short, and one set of the user's.
        final String standard = Files.readString(Path.of("database1.xml")).replace("</database>", "");
        final String user = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<database>\n"
                + Files.readAllLines(Path.of("database1.xml")).get(2).replace("frenchStandardSafetyFactorSet", "userSafetyFactorSet")
                        .replace("Unitaire", "Mine") + "\n</database>\n";
        Files.writeString(folder.resolve("database1.xml"), standard);
        Files.writeString(folder.resolve("database1_user.xml"), user);

        // A program run from that folder adds a set of the user's.
        assertEquals(0, ProgramFixture.runInFolder(AddUserSet.class, folder));

        assertEquals(standard, Files.readString(folder.resolve("database1.xml")));
        assertEquals(user, Files.readString(folder.resolve("database1_user.xml")));
    }

    /** Adds a set of the user's to the database, as the safety factor set panel does. */
    public static final class AddUserSet {
        public static void main(final String[] args) {
            SafetyFactorSetDatabase.getDatabase().addUserSafetyFactorSet(new StandardSafetyFactorSet(null, "Added"));
            // The load error is also shown in a window, which would keep the program running.
            System.exit(0);
        }
    }

    @Test
    void networkSettingsAreRead() {
        // Without the file every product list would be {0}.
        assertArrayEquals(new int[] { 67, 75 }, Config.getConfig().getCompleteNetworkProducts());
        assertEquals("http://localhost:1947/_int_/devices.html", Config.getConfig().getAdminControlCenterURL());
    }

    @Test
    void exampleProjectReadsAsAnExampleWithNothingInError() throws Exception {
        final File[] examples = new File("examples").listFiles((folder, name) -> name.endsWith(".t6p"));
        assertTrue(examples != null && examples.length > 0);
        for (final File example : examples) {
            // As MainFrame reads a .t6p file
            final Project project = XMLUtils.importFromXML(StandardProject.class, read(example.getPath()), new DefaultReferenceContainer());
            assertTrue(project.isExampleFile(), example.getName());
            final ControlSet controls = project.getControls(new DefaultControlSet());
            for (final Stage stage : project.getStages()) {
                stage.getControls(controls);
                for (final Situation situation : stage.getSituations())
                    situation.getControls(controls);
            }
            assertFalse(controls.isInError(), controls.compileControlsToString());
        }
    }

    private static SmartElement read(final String fileName) throws Exception {
        return XMLUtils.convertXMLTree(new SAXBuilder().build(new File(fileName)).getRootElement());
    }

    private static Set<SafetyFactorSetType> types(final Iterable<SafetyFactorSet> sets) {
        final Set<SafetyFactorSetType> types = EnumSet.noneOf(SafetyFactorSetType.class);
        for (final SafetyFactorSet set : sets)
            types.add(set.getSafetyFactorSetType());
        return types;
    }
}
