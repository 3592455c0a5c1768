/*
 * Drives the running program's property panels against the example embankment project and checks
 * that edits made in them reach the business objects. One main frame is started for the whole
 * class, and each test reopens the example, so the objects a test adds or changes do not carry
 * over to the next. Panels are built and shown on the event thread through the private open
 * helper, which also selects every enabled tab and turns a visible program error box into a test
 * failure. Clicks that open dialogs are posted with invokeLater so the test thread can wait for
 * and work the dialog.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.findByToolTip;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.waitFor;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Load;
import evrilio.talren.business.PaintMode;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.RealMoment;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.business.StandardComment;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.ProgramFixture;
import evrilio.talren.gui.task.TaskDialog;
import evrilio.talren.gui.undo.AnchorAdditionEdit;
import evrilio.talren.gui.undo.DistributedLoadAdditionEdit;
import evrilio.talren.gui.undo.LinearLoadAdditionEdit;
import evrilio.talren.gui.undo.MomentAdditionEdit;
import evrilio.talren.gui.undo.NailAdditionEdit;
import evrilio.talren.gui.undo.StripAdditionEdit;
import evrilio.talren.gui.undo.StrutAdditionEdit;
import evrilio.talren.gui.undo.component.Field;
import evrilio.talren.gui.undo.component.UndoableEnumComboBox;
import evrilio.talren.gui.undo.component.UndoableTextField;
import evrilio.talren.gui.wizard.PatternButton;
import evrilio.talren.gui.wizard.PatternWizard;

/**
 * The property panels of the objects of the example project, opened as the tree and the tools open them, and edits
 * made in them.
 */
class PropertyPanelsTest {

    /**
     * Shared by every test; each reaches the project, undo manager and property panel slot through
     * it.
     */
    private static MainFrame mainFrame;

    @BeforeAll
    static void startProgram() throws Exception {
        // Run once for the class, so every test works in the same program window.
        mainFrame = ProgramFixture.startProgram();
    }

    @BeforeEach
    void openExample() throws Exception {
        // The project change runs on the event thread, like any other change made to the program's
        // state.
        onEdt(() -> {
            // Clears the modified flag of whatever project the previous test left edited before
            // the example replaces it.
            ProjectUtils.getProject().resetModified();
            mainFrame.openProject(new File("examples", "embankment.t6p"));
        });
    }

    @Test
    void panelOfEveryObjectOpensWithAllItsTabs() throws Exception {
        final Project project = ProjectUtils.getProject();
        onEdt(() -> {
            // Each addition goes through its undo edit, the way the tools add objects, so the
            // project ends up with at least one load and one reinforcement of each of these seven
            // kinds.
            mainFrame.getUndoManager().addEdit(new DistributedLoadAdditionEdit(new RealDistributedLoad(project, "q")).doo());
            mainFrame.getUndoManager().addEdit(new LinearLoadAdditionEdit(new RealLinearLoad(project, "f")).doo());
            mainFrame.getUndoManager().addEdit(new MomentAdditionEdit(new RealMoment(project, "m")).doo());
            mainFrame.getUndoManager().addEdit(new NailAdditionEdit(new RealNail(project, "nail")).doo());
            mainFrame.getUndoManager().addEdit(new AnchorAdditionEdit(new RealAnchor(project, "anchor")).doo());
            mainFrame.getUndoManager().addEdit(new StripAdditionEdit(new RealStrip(project, "strip")).doo());
            mainFrame.getUndoManager().addEdit(new StrutAdditionEdit(new RealStrut(project, "strut")).doo());
            mainFrame.updateAll();
        });
        final Stage stage = project.getStage(0);
        final Situation situation = stage.getSituation(0);
        final SoilLayer soilLayer = project.getSoilLayer(0);
        // Each open fails the test if the program shows its error box or the panel does not end up
        // in the main frame's slot.
        open(ProjectPropertyPanel::new);
        open(() -> new SafetyFactorSetPropertyPanel(new ProjectPropertyPanel()));
        open(() -> new BackgroundPropertyPanel(new ProjectPropertyPanel()));
        open(() -> new GeometryPropertyPanel(project.getPoint(0)));
        open(() -> new GeometryPropertyPanel(project.getSegment(0)));
        open(() -> new SoilLayerPropertyPanel(soilLayer));
        open(() -> new AnisotropyPropertyPanel(soilLayer));
        open(() -> new NonLinearCurvePropertyPanel(soilLayer));
        // One panel per load and per reinforcement, so every kind added above gets its own panel
        // opened.
        for (final Load load : project.getLoads())
            open(() -> new LoadPropertyPanel(load));
        for (final Reinforcement reinforcement : project.getReinforcements())
            open(() -> new ReinforcementPropertyPanel(reinforcement));
        // The cast requires reinforcement 0 of the project to be a nail.
        open(() -> new VariableShearPropertyPanel((RealNail) project.getReinforcement(0)));
        open(() -> new StagePropertyPanel(stage));
        open(() -> new GroundwaterPropertyPanel(stage));
        open(() -> new GroundwaterBottomPropertyPanel(stage));
        open(() -> new ExternalGroundwaterPropertyPanel(stage));
        open(() -> new InterstitialPressureProfilePropertyPanel(stage));
        open(() -> new RuValuePropertyPanel(stage));
        open(() -> new QMultiplicatorPropertyPanel(stage));
        open(() -> new MeshDisplayPropertyPanel(stage));
        open(() -> new SituationPropertyPanel(situation));
        open(() -> new AutomaticCircularSurfacePropertyPanel(situation));
        open(() -> new ManualCircularSurfacePropertyPanel(situation));
        open(() -> new PolygonalSurfacePropertyPanel(situation));
        open(() -> new LogarithmicSurfacePropertyPanel(situation));
        open(() -> new EarthPressurePropertyPanel(situation));
        open(() -> new SoilLayerConditionPropertyPanel(situation));
        open(() -> new XQPropertyPanel(situation));
        open(WallPropertyPanel::new);
    }

    @Test
    void loadDuplicatedWithItsComment() throws Exception {
        final Project project = ProjectUtils.getProject();
        final RealDistributedLoad load = new RealDistributedLoad(project, "q");
        onEdt(() -> {
            load.addComment(new StandardComment(load, "Crane"));
            mainFrame.getUndoManager().addEdit(new DistributedLoadAdditionEdit(load).doo());
        });
        open(() -> new LoadPropertyPanel(load));
        // The count is read before the click, so the duplicate is expected at index count, right
        // after the last load.
        final int count = project.getLoadCount();
        onEdt(() -> findByToolTip((Container) mainFrame.getPropertyPanel(),
                Resource.getLabel("dupliquer_surcharge_repartie_tip")).doClick());
        // The click runs inside onEdt, so the duplicate is already in the project when this is
        // checked.
        assertEquals(count + 1, project.getLoadCount());
        final RealDistributedLoad copy = (RealDistributedLoad) project.getLoad(count);
        assertEquals(1, copy.getCommentCount());
        assertEquals("Crane", copy.getComment(0).getText());
        // The copied comment must point at the copy, not at the original load it was copied from.
        assertSame(copy, copy.getComment(0).getCommentable());
    }

    @Test
    void backgroundImageOfALongPathShownShortened(@TempDir final Path folder) throws Exception {
        // The long file name makes the absolute path long enough for the panel to shorten it.
        final File image = folder.resolve("background-image-of-the-embankment-cross-section.png").toFile();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", image);
        onEdt(() -> ProjectUtils.getProject().setBackground(new StandardBackground(ProjectUtils.getProject(), image)));
        open(() -> new BackgroundPropertyPanel(new ProjectPropertyPanel()));
        // A one-element array lets the event-thread lambda hand the label text back to the test
        // thread.
        final String[] shown = new String[1];
        onEdt(() -> {
            for (final GUIFactory.PJLabel label : findAll((Container) mainFrame.getPropertyPanel(), GUIFactory.PJLabel.class))
                if (label.getText().endsWith(image.getName()))
                    shown[0] = label.getText();
        });
        // The expected label is the first 18 characters of the absolute path, then "...", the
        // separator and the file name; a path such as /tmp/junit1234567890/x.png would be shown as
        // /tmp/junit12345678.../x.png.
        assertEquals(image.getAbsolutePath().substring(0, 18) + "..." + File.separator + image.getName(), shown[0]);
        // Left while the project still has its background, as the next test opens another project.
        open(ProjectPropertyPanel::new);
    }

    @Test
    void textAndNumberTypedReachTheirObject() throws Exception {
        final Project project = ProjectUtils.getProject();
        open(ProjectPropertyPanel::new);
        onEdt(() -> {
            // The title field is found by matching its source's text against the project's current
            // calculation title.
            for (final UndoableTextField field : findAll((Container) mainFrame.getPropertyPanel(), UndoableTextField.class))
                if (field.getSource().getText().equals(project.getCalculationTitle()))
                    field.setText("Dyke");
        });
        // Setting the text alone is expected to update the project, with no separate commit.
        assertEquals("Dyke", project.getCalculationTitle());

        final RealNail nail = new RealNail(project, "nail");
        onEdt(() -> mainFrame.getUndoManager().addEdit(new NailAdditionEdit(nail).doo()));
        open(() -> new ReinforcementPropertyPanel(nail));
        onEdt(() -> {
            // The angle field is told apart from the other fields by the presentation name of the
            // edit it makes.
            for (final Field<?> field : findAll((Container) mainFrame.getPropertyPanel(), Field.class))
                if (Resource.getLabel("modification_angle_clou").equals(field.getEditPresentationName()))
                    field.setTextAndCommit("25");
        });
        assertEquals(25.0, nail.getAngle());
    }

    @Test
    void soilLayerColourAndPatternChosenInTheirDialogs() throws Exception {
        final Project project = ProjectUtils.getProject();
        final SoilLayer layer = project.getSoilLayer(0);
        open(() -> new SoilLayerPropertyPanel(layer));
        // Posted rather than waited for, because the click opens the colour dialog and the test
        // thread has to stay free to find it.
        SwingUtilities.invokeLater(() -> findByToolTip((Container) mainFrame.getPropertyPanel(),
                Resource.getLabel("changer_couleur_couche_sol")).doClick());
        final JDialog colours = waitForWindow(JDialog.class);
        assertEquals(Resource.getLabel("choisissez_couleur"), colours.getTitle());
        onEdt(() -> {
            find(colours, JColorChooser.class, null).setColor(new Color(10, 200, 30));
            // Choosing the colour and pressing OK run together on the event thread, while the
            // dialog is open.
            find(colours, JButton.class, Resource.getLabel("ok")).doClick();
        });
        // An empty task on the event thread, run and waited for, lets the events queued by the OK
        // click finish before the colour is checked.
        onEdt(() -> { });
        assertEquals(new Color(10, 200, 30), layer.getColor());

        // The panel is rebuilt after the paint mode changes to patterns, and its pattern button is
        // then used.
        onEdt(() -> project.setPaintMode(PaintMode.PATTERNS));
        open(() -> new SoilLayerPropertyPanel(layer));
        SwingUtilities.invokeLater(() -> findByToolTip((Container) mainFrame.getPropertyPanel(),
                Resource.getLabel("changer_motif_couche_sol")).doClick());
        final PatternWizard patterns = waitForWindow(PatternWizard.class);
        final Pattern[] chosen = new Pattern[1];
        onEdt(() -> {
            // The fourth pattern button is picked; the wizard's selected pattern is recorded at
            // once, so the check below does not rest on which pattern that button holds.
            final PatternButton button = findAll(patterns, PatternButton.class).get(3);
            button.doClick();
            chosen[0] = patterns.getSelectedPattern();
            find(patterns, JButton.class, Resource.getLabel("ok")).doClick();
        });
        onEdt(() -> { });
        assertSame(chosen[0], layer.getPattern());
        // A single undo must take the layer back to the blank pattern, so the example's first
        // layer has to start with that pattern.
        onEdt(() -> mainFrame.getMenuPanel().undoAction());
        assertSame(Pattern.BLANK_PATTERN, layer.getPattern());
    }

    @Test
    void wallCalculationRefusedWithoutLicence() throws Exception {
        final Project project = ProjectUtils.getProject();
        open(ProjectPropertyPanel::new);
        onEdt(() -> {
            // The calculation type box is the one whose source value is a
            // StabilityCalculationType.
            for (final UndoableEnumComboBox<?> box : findAll((Container) mainFrame.getPropertyPanel(), UndoableEnumComboBox.class))
                if (box.getSource().getValue() instanceof StabilityCalculationType)
                    box.setSelectedItem(StabilityCalculationType.WALL_CALCULATION);
        });
        // The message the fixture answers with OK must be the no-licence text for wall
        // calculations.
        assertEquals(Resource.getLabel("pas_licence_mur_projet2"), ProgramFixture.answer(JOptionPane.OK_OPTION));
        onEdt(() -> { });
        // Once the refusal is answered, the project must still be set for a slope calculation.
        assertEquals(StabilityCalculationType.SLOPE_CALCULATION, project.getStabilityCalculationType());
    }

    @Test
    void meshNodeAddedInTheNodesPanelOfAStage() throws Exception {
        final Stage stage = ProjectUtils.getProject().getStage(0);
        // The mesh node panel is opened after the stage's hydraulic conditions have been switched
        // to an interstitial pressure mesh.
        onEdt(() -> stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH));
        open(() -> new MeshNodeAndMeshTrianglePropertyPanel(stage));
        final int count = stage.getMeshNodeCount();
        final AbstractButton add = findByToolTip((Container) mainFrame.getPropertyPanel(), Resource.getLabel("bouton_ajouter_tip"));
        assertTrue(add.isEnabled());
        // Posted rather than waited for, so the test thread can watch both the node count and a
        // possible error box.
        SwingUtilities.invokeLater(add::doClick);
        // The wait also ends when an error box shows, so a failure gives a wrong count at once
        // rather than waiting out the time limit.
        waitFor(() -> stage.getMeshNodeCount() == count + 1 || errorShown() != null);
        assertEquals(count + 1, stage.getMeshNodeCount());
        // Waits until no TaskDialog is showing, so none is left open when the next test reopens
        // the example.
        waitFor(() -> Arrays.stream(Window.getWindows()).noneMatch(window -> window.isShowing() && window instanceof TaskDialog));
    }

    @Test
    void actionListViewShowsTheRowsOfAnUpdate() throws Exception {
        // The model reads the situation through this array, so it can be filled in after the model
        // is built.
        final Situation[] situation = new Situation[1];
        onEdt(() -> {
            final ActionListModel model = new ActionListModel(() -> situation[0], EarthPressureType.ACTIVE_EARTH_PRESSURE);
            final JList<ReadOnlyWallAction> list = new JList<>(model);
            // With no situation yet the model has no rows, and the list asks for no height at all.
            assertEquals(0, list.getPreferredSize().height);
            situation[0] = ProjectUtils.getProject().getStage(0).getSituation(0);
            // update reads the situation again, so the rows appear only after this call and not on
            // construction.
            model.update();
            assertTrue(model.getSize() > 0);
            assertTrue(list.getPreferredSize().height > 0);
        });
    }

    @Test
    void qMultiplicatorsResetOnTheLoadsOfTheTableOnly() throws Exception {
        final Project project = ProjectUtils.getProject();
        final Stage stage = project.getStage(0);
        final RealDistributedLoad disabled = new RealDistributedLoad(project, "disabled");
        final RealDistributedLoad enabled = new RealDistributedLoad(project, "enabled");
        onEdt(() -> {
            mainFrame.getUndoManager().addEdit(new DistributedLoadAdditionEdit(disabled).doo());
            mainFrame.getUndoManager().addEdit(new DistributedLoadAdditionEdit(enabled).doo());
            // Only the enabled load is expected in the multiplicator table; the disabled one keeps
            // its factor of 2 as a control.
            stage.setLoadEnabled(disabled.getSignature(), false);
            stage.setLoadEnabled(enabled.getSignature(), true);
            stage.setQMultiplicatorForLoad(disabled.getSignature(), 2);
            stage.setQMultiplicatorForLoad(enabled.getSignature(), 3);
        });
        open(() -> new QMultiplicatorPropertyPanel(stage));
        onEdt(() -> find((Container) mainFrame.getPropertyPanel(), JButton.class, Resource.getLabel("bouton_remise_un_q")).doClick());
        // The reset sets the enabled load's factor from 3 to 1 and leaves the disabled one at 2.
        assertEquals(1, stage.getQMultiplicatorForLoad(enabled.getSignature()));
        assertEquals(2, stage.getQMultiplicatorForLoad(disabled.getSignature()));
    }

    /**
     * Puts the panel in its slot as the tree does, then shows each of its tabs; fails on the error box of the
     * program.
     */
    private static void open(final Callable<PropertyPanel> panel) throws Exception {
        // Set in the finally block, so the wait below ends even when building or showing the panel
        // throws.
        final AtomicBoolean done = new AtomicBoolean();
        // Holds the panel built on the event thread, so it can be compared with the main frame's
        // slot afterwards.
        final PropertyPanel[] opened = new PropertyPanel[1];
        // Posted rather than waited for, so the test thread stays free to find an error box shown
        // while the panel opens.
        SwingUtilities.invokeLater(() -> {
            try {
                opened[0] = panel.call();
                // Installs the panel with an unconditional change action, the way the tree puts a
                // panel in the slot.
                mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(opened[0]));
                mainFrame.updateAll();
                // Selecting each enabled tab in turn makes every tab's content get shown; the last
                // enabled tab stays selected.
                for (final JTabbedPane tabs : findAll((Container) opened[0], JTabbedPane.class))
                    for (int i = 0; i < tabs.getTabCount(); i++)
                        if (tabs.isEnabledAt(i))
                            tabs.setSelectedIndex(i);
            } catch (final Exception e) {
                // Rethrown unchecked on the event thread, not in the test thread; the test learns
                // of the failure through the error box check or the panel check below.
                throw new IllegalStateException(e);
            } finally {
                done.set(true);
            }
        });
        // Ends as soon as the task has finished or an error box is showing.
        waitFor(() -> done.get() || errorShown() != null);
        final String error = errorShown();
        if (error != null)
            throw new AssertionError(error);
        // Fails when the panel was not built or another panel holds the slot.
        assertSame(opened[0], mainFrame.getPropertyPanel());
    }

    /** The text of the error box of the program, if one shows. */
    private static String errorShown() {
        // Looks only at showing dialogs titled with the program's error label; other windows are
        // passed over.
        for (final Window window : Window.getWindows())
            if (window.isShowing() && window instanceof JDialog && Resource.getLabel("erreur").equals(((JDialog) window).getTitle())) {
                // The first text area of the box holds the error text.
                final JTextArea text = find((JDialog) window, JTextArea.class, null);
                // Disposal is posted to the event thread, so the box does not block the tests that
                // follow.
                SwingUtilities.invokeLater(window::dispose);
                // Falls back on "error" when the box has no text area, so a shown box always gives
                // a non-null result.
                return text == null ? "error" : text.getText();
            }
        // Null means no error box is showing.
        return null;
    }
}
