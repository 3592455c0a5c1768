package evrilio.talren.gui.tree;

import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.control.PointXOutsideXMaxError;
import evrilio.talren.business.control.ProjectNoSafetyFactorSetDefinedError;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.wizard.SituationAdditionWizard;
import evrilio.talren.gui.wizard.StageAdditionWizard;

/**
 * The stages and situations of the tree, through the menus of their nodes, and the "What is wrong?" list of the
 * nodes.
 */
class StagingTreeTest {

    /**
     * Shared by all tests: the program is started once for the class, and each test reopens the
     * example in it.
     */
    private static MainFrame mainFrame;

    @BeforeAll
    static void startProgram() throws Exception {
        mainFrame = ProgramFixture.startProgram();
    }

    @BeforeEach
    void openExample() throws Exception {
        // The project is marked unmodified before the example is reopened, so every test starts
        // from the same stages and situations, whatever the previous test changed.
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.openProject(new File("examples", "embankment.t6p"));
        });
    }

    @Test
    void stagesDuplicatedInsertedMovedAndDeleted() throws Exception {
        final Project project = ProjectUtils.getProject();
        final Stage first = project.getStage(0);
        // The duplicate goes right after the stage it copies, at index 1, with as many situations.
        onEdt(() -> click(stageNode(first), "dupliquer_phase"));
        final Stage copy = project.getStage(1);
        assertNotSame(first, copy);
        assertEquals(first.getSituationCount(), copy.getSituationCount());
        // The new stage is the selected node.
        assertSame(copy, ((StageNode) mainFrame.getStagingPanel().getSelectedNode()).getStage());

        // Inserting before the copy puts an empty stage at index 1 and pushes the copy to 2:
        // [first, inserted, copy].
        onEdt(() -> click(stageNode(copy), "inserer_phase_avant"));
        final Stage inserted = project.getStage(1);
        assertEquals(3, project.getStageCount());
        assertSame(copy, project.getStage(2));
        assertEquals(0, inserted.getSituationCount());

        // Moving the first down swaps it with its neighbour: [inserted, first, copy]. Moving the
        // copy up then gives [inserted, copy, first].
        onEdt(() -> click(stageNode(first), "descendre_phase"));
        assertSame(inserted, project.getStage(0));
        assertSame(first, project.getStage(1));
        onEdt(() -> click(stageNode(copy), "monter_phase"));
        assertSame(copy, project.getStage(1));

        // Deleting the inserted stage leaves [copy, first]. Deleting all stages from the project
        // node then empties the project.
        onEdt(() -> click(stageNode(inserted), "supprimer_phase"));
        assertEquals(2, project.getStageCount());
        onEdt(() -> click(projectNode(), "supprimer_phases"));
        assertEquals(0, project.getStageCount());
        // A single undo brings back both stages in their order, so deleting all stages is one
        // edit.
        onEdt(() -> mainFrame.getMenuPanel().undoAction());
        assertSame(copy, project.getStage(0));
        assertSame(first, project.getStage(1));
    }

    @Test
    void situationsAddedDuplicatedMovedAndDeleted() throws Exception {
        final Stage stage = ProjectUtils.getProject().getStage(0);
        final Situation first = stage.getSituation(0);
        // The new situation goes after the first, at index 1, and its node becomes the selected
        // one.
        onEdt(() -> click(stageNode(stage), "ajouter_nouvelle_situation"));
        final Situation added = stage.getSituation(1);
        assertSame(added, ((SituationNode) mainFrame.getStagingPanel().getSelectedNode()).getSituation());

        // The duplicate goes right after its original, at index 1, and pushes the added one to 2.
        // Moving the added one up gives [first, added, duplicate].
        onEdt(() -> click(situationNode(first), "dupliquer_situation"));
        assertEquals(3, stage.getSituationCount());
        assertEquals(first.getCalculationMethod(), stage.getSituation(1).getCalculationMethod());
        onEdt(() -> click(situationNode(added), "monter_situation"));
        assertSame(added, stage.getSituation(1));

        onEdt(() -> click(situationNode(first), "supprimer_situation"));
        assertEquals(2, stage.getSituationCount());
        assertFalse(stage.getSituations().contains2(first));
        onEdt(() -> click(stageNode(stage), "supprimer_situations"));
        assertEquals(0, stage.getSituationCount());
    }

    @Test
    void wizardsAddDuplicatesWhereChosen() throws Exception {
        final Project project = ProjectUtils.getProject();
        final Stage first = project.getStage(0);
        // The wizard is modal, so the click is queued with invokeLater and the test thread waits
        // for the window.
        SwingUtilities.invokeLater(() -> click(projectNode(), "ajouter_nouvelle_phase_avec_assistant"));
        final StageAdditionWizard stageWizard = waitForWindow(StageAdditionWizard.class);
        onEdt(() -> {
            final List<JComboBox> boxes = findAll(stageWizard, JComboBox.class);
            // A copy of the first stage, before it.
            boxes.get(0).setSelectedIndex(1);
            boxes.get(1).setSelectedIndex(0);
            find(stageWizard, JButton.class, Resource.getLabel("ok")).doClick();
        });
        // An empty task on the event thread returns only once everything queued before it has run,
        // such as the closing of the wizard and its edit.
        onEdt(() -> { });
        assertEquals(2, project.getStageCount());
        // The copy goes before the first stage, which moves to index 1.
        assertSame(first, project.getStage(1));
        assertEquals(first.getSituationCount(), project.getStage(0).getSituationCount());

        SwingUtilities.invokeLater(() -> click(stageNode(first), "ajouter_nouvelle_situation_avec_assistant"));
        final SituationAdditionWizard situationWizard = waitForWindow(SituationAdditionWizard.class);
        onEdt(() -> {
            // A new situation (nothing to copy), last.
            final List<JComboBox> boxes = findAll(situationWizard, JComboBox.class);
            boxes.get(0).setSelectedIndex(0);
            find(situationWizard, JButton.class, Resource.getLabel("ok")).doClick();
        });
        onEdt(() -> { });
        // The example's first stage has one situation, and the wizard adds a second.
        assertEquals(2, first.getSituationCount());

        // Cancelled, nothing is added.
        SwingUtilities.invokeLater(() -> click(projectNode(), "ajouter_nouvelle_phase_avec_assistant"));
        final StageAdditionWizard cancelled = waitForWindow(StageAdditionWizard.class);
        // Cancelling closes the wizard, and the empty task lets the queued events run before the
        // count is checked.
        onEdt(() -> find(cancelled, JButton.class, Resource.getLabel("annuler")).doClick());
        onEdt(() -> { });
        assertEquals(2, project.getStageCount());
    }

    @Test
    void whatIsWrongListsTheFailedControlsOfTheNode() throws Exception {
        onEdt(() -> {
            ProjectUtils.getProject().resetModified();
            mainFrame.newProject();
        });
        onEdt(() -> {
            // A new project has no safety factor set; its soils have nothing wrong.
            assertFalse(item(soilLayerNode(), "qu_est_ce_qui_ne_va_pas").isEnabled());
            // Unlike the modal wizards, this list is opened from within onEdt and waited for once
            // onEdt returns.
            click(projectNode(), "qu_est_ce_qui_ne_va_pas");
        });
        final WhatIsWrongDialog projectDialog = waitForWindow(WhatIsWrongDialog.class);
        onEdt(() -> assertTrue(controls(projectDialog).stream().anyMatch(ProjectNoSafetyFactorSetDefinedError.class::isInstance)));

        // A point beyond the x range of the project: its node's list takes the place of the first.
        onEdt(() -> {
            final Project project = ProjectUtils.getProject();
            project.addPoint(new StandardPoint(project, "1", 5, 0));
            mainFrame.updateAll();
            click(geometryNode(), "qu_est_ce_qui_ne_va_pas");
        });
        final WhatIsWrongDialog geometryDialog = waitForWindow(WhatIsWrongDialog.class);
        // A new dialog is made for the geometry node, and the project's one is disposed.
        assertNotSame(projectDialog, geometryDialog);
        assertFalse(projectDialog.isDisplayable());
        onEdt(() -> {
            final List<Object> controls = controls(geometryDialog);
            assertEquals(1, controls.size());
            assertInstanceOf(PointXOutsideXMaxError.class, controls.get(0));
            find(geometryDialog, JButton.class, Resource.getLabel("fermer")).doClick();
        });
        // Closing the dialog leaves none shown.
        assertFalse(WhatIsWrongDialog.isWhatIsWrongDialogVisible());
    }

    /**
     * The items of the dialog's list, in its order: the failed controls of the node.
     */
    private static List<Object> controls(final WhatIsWrongDialog dialog) {
        final JList<?> list = find(dialog, JList.class, null);
        final List<Object> controls = new java.util.ArrayList<>();
        for (int i = 0; i < list.getModel().getSize(); i++)
            controls.add(list.getModel().getElementAt(i));
        return controls;
    }

    /** Clicks the item of the node's menu whose text starts with the label. */
    private static void click(final TalrenNode node, final String key) {
        item(node, key).doClick();
    }

    private static JMenuItem item(final TalrenNode node, final String key) {
        // The menu is built as the tree builds it, for the node's index among its siblings. Labels
        // are matched by prefix, so an item whose text goes on past the label still matches, and
        // the first such item is taken.
        for (final JComponent component : node.getContextualMenuContent(node.getTalrenNodeIndexInChildren()))
            if (component instanceof JMenuItem && ((JMenuItem) component).getText().startsWith(Resource.getLabel(key)))
                return (JMenuItem) component;
        // An item that is absent fails the test with its key.
        throw new AssertionError("no item " + key);
    }

    /** The node of the tree, as the tree makes it when the user clicks it. */
    private static TalrenNode projectNode() {
        mainFrame.getStagingPanel().selectProjectNode();
        return mainFrame.getStagingPanel().getSelectedNode();
    }

    private static TalrenNode geometryNode() {
        mainFrame.getStagingPanel().selectGeometryNode();
        return mainFrame.getStagingPanel().getSelectedNode();
    }

    private static TalrenNode soilLayerNode() {
        mainFrame.getStagingPanel().selectSoilLayerNode();
        return mainFrame.getStagingPanel().getSelectedNode();
    }

    private static TalrenNode stageNode(final Stage stage) {
        mainFrame.getStagingPanel().selectStage(stage);
        return mainFrame.getStagingPanel().getSelectedNode();
    }

    private static TalrenNode situationNode(final Situation situation) {
        mainFrame.getStagingPanel().selectSituation(situation);
        return mainFrame.getStagingPanel().getSelectedNode();
    }
}
