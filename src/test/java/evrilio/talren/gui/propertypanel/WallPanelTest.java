package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.ProgramFixture.clickDrawing;
import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.findByToolTip;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.tool.WallReferencePointModificationTool;
import evrilio.talren.gui.tree.WallNode;
import evrilio.talren.gui.undo.component.UndoableComboBox;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;

/**
 * Walls, behind the licence: the project made a wall calculation from its property panel, a wall added in the
 * walls node and placed on the drawing, and the wall panel of a situation calculating it.
 */
class WallPanelTest {

    /**
     * Shared with the helper below, which reads the property panel of this window.
     */
    private static MainFrame mainFrame;

    @BeforeAll
    static void startProgram() throws Exception {
        // An evaluation licence lets a project calculate walls without a key.
        ProgramFixture.setLicence(VersionType.EVALUATION, "Test");
        mainFrame = ProgramFixture.startProgram();
    }

    @Test
    void wallAddedPlacedAndEditedInTheWallPanelOfASituation() throws Exception {
        onEdt(() -> {
            mainFrame.openProject(new File("examples", "embankment.t6p"));
            mainFrame.getStagingPanel().selectProjectNode();
            // Walls are added only to a project making a wall calculation.
            comboOf(StabilityCalculationType.class).setSelectedItem(StabilityCalculationType.WALL_CALCULATION);
        });
        // An empty task: it returns once the events queued by the change above have run.
        onEdt(() -> { });
        final Project project = ProjectUtils.getProject();
        assertEquals(StabilityCalculationType.WALL_CALCULATION, project.getStabilityCalculationType());

        onEdt(() -> {
            mainFrame.getStagingPanel().selectWallNode();
            assertInstanceOf(WallNode.class, mainFrame.getStagingPanel().getSelectedNode());
            findByToolTip((Container) mainFrame.getPropertyPanel(), Resource.getLabel("ajouter_mur_tip")).doClick();
            mainFrame.getStagingPanel().selectWallNode();
        });
        // One click of the add button adds exactly one wall.
        assertEquals(1, project.getWalls().size());
        final Wall wall = project.getWalls().get(0);
        // Adding a wall hands the drawing to the tool that places its reference point.
        assertInstanceOf(WallReferencePointModificationTool.class, mainFrame.getMenuPanel().getCurrentTool());
        // The tool takes no click in the first moments after it is chosen.
        Thread.sleep(500);
        // One click at drawing coordinates (30, 12). The point is checked to within 0.1.
        clickDrawing(30, 12, 1);
        assertEquals(30, wall.getReferencePointX(), 0.1);
        assertEquals(12, wall.getReferencePointY(), 0.1);

        final Situation situation = project.getStage(0).getSituation(0);
        onEdt(() -> {
            mainFrame.getStagingPanel().selectSituation(situation);
            // A situation calculating walls needs a wall calculation type before a wall can be
            // chosen.
            comboOf(WallStabilityCalculationType.class).setSelectedItem(WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION);
            // The wall combo is recognised by its first item being a WallItem. Index 1 must be the
            // added wall for the assertSame below to hold.
            for (final UndoableComboBox<?> box : findAll((Container) mainFrame.getPropertyPanel(), UndoableComboBox.class))
                if (box.getItemCount() > 0 && box.getItemAt(0) instanceof WallItem)
                    box.setSelectedIndex(1);
        });
        assertSame(wall, situation.getSelectedWall());
        assertTrue(mainFrame.getWallPanel().isVisible());
        onEdt(() -> {
            // Each enabled tab is opened in turn, so every tab of the wall panel is built. An
            // error there would show as a dialog.
            for (final JTabbedPane tabs : findAll(mainFrame.getWallPanel(), JTabbedPane.class))
                for (int i = 0; i < tabs.getTabCount(); i++)
                    if (tabs.isEnabledAt(i))
                        tabs.setSelectedIndex(i);
            // Any showing dialog at this point is taken as an error box.
            for (final Window window : Window.getWindows())
                assertTrue(!window.isShowing() || !(window instanceof JDialog), "no error box");
            final boolean sensible = situation.isSensibleWall();
            // One click of the check box must toggle the situation's flag, whatever its starting
            // value.
            find(mainFrame.getWallPanel(), JCheckBox.class, Resource.getLabel("mur_porteur_sensible")).doClick();
            assertEquals(!sensible, situation.isSensibleWall());
        });
    }

    /** The combo box of the property panel choosing a value of the enumeration. */
    @SuppressWarnings("unchecked")
    private static <T extends Enum<T>> UndoableEnumComboBox<T> comboOf(final Class<T> type) {
        // The first enum combo whose current value is of the type. The cast holds because that
        // value is an instance of the type.
        for (final UndoableEnumComboBox<?> box : findAll((Container) mainFrame.getPropertyPanel(), UndoableEnumComboBox.class))
            if (type.isInstance(box.getSource().getValue()))
                return (UndoableEnumComboBox<T>) box;
        throw new AssertionError("no combo box of " + type.getSimpleName());
    }
}
