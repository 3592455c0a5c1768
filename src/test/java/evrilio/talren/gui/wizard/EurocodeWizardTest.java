package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Container;
import java.awt.Window;
import java.awt.geom.Point2D;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.AnchorType;
import evrilio.talren.business.AnchorUtils;
import evrilio.talren.business.NailCorrosivity;
import evrilio.talren.business.NailSteelType;
import evrilio.talren.business.NailUtils;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.SafetyFactorSetType;
import evrilio.talren.file.SafetyFactorSetDatabase;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.AnchorFieldPanel;
import evrilio.talren.gui.propertypanel.NailFieldPanel;
import evrilio.talren.gui.propertypanel.ProjectPropertyPanel;
import evrilio.talren.gui.propertypanel.ReinforcementPropertyPanel;
import evrilio.talren.gui.propertypanel.SafetyFactorSetFieldPanel;
import evrilio.talren.gui.propertypanel.SafetyFactorSetPropertyPanel;
import evrilio.talren.gui.propertypanel.UnconditionalPropertyPanelChangeAction;
import evrilio.talren.gui.undo.AnchorAdditionEdit;
import evrilio.talren.gui.undo.NailAdditionEdit;
import evrilio.talren.gui.undo.SafetyFactorSetAdditionEdit;

/**
 * The Eurocode wizards of the steel of nails and anchors, opened from the "?" buttons of a nail
 * or an anchor (their limit) and of a safety factor set (its partial factors), once the project's
 * default set is a Eurocode one taken from the database.
 */
class EurocodeWizardTest {

    /**
     * Fundamental set, nail in elastic-limit mode: fy 500, fr 550, s0 8E-4, p0 0.1, medium
     * corrosivity (a = 3.75E-5), 100 years: t^0.65 = 19.953, rho1 = 1 - 1.5 p0/s0 a t^0.65 = 0.85971,
     * rho2 = 1 - 4.5 (...) = 0.57912; r1 = rho1 s0 fy = 0.34388 > r2 = rho2 s0 fr / 1.25 = 0.20385,
     * so the rupture governs: sigma = rho2 fr = 318.52 kPa.
     */
    @Test
    void nailWizardSendsTheElasticLimitToTheNail() throws Exception {
        final MainFrame mainFrame = startProgram();
        // Here the Tr is not precalculated, and the wizard's result is read back as the nail's
        // elastic limit.
        final RealNail nail = newProjectWithNail(mainFrame, SafetyFactorSetType.EUROCODE_FUNDAMENTAL_COMMON, false);
        // The button is a private field of the shown panel, read by reflection. The click is
        // queued because the wizard is modal.
        click(field(NailFieldPanel.class, "sigmaLimOrTRWizardButton"));
        final EurocodeNailWizard wizard = waitForWindow(EurocodeNailWizard.class);
        onEdt(() -> {
            // The spinners in order are fy, fr, s0, p0 and the years.
            setSpinners(wizard, 500, 550, 8E-4, 0.1, 100);
            find(wizard, JComboBox.class, null).setSelectedItem(NailCorrosivity.MEDIUM_CORROSIVITY);
            find(wizard, JButton.class, Resource.getLabel("envoyer")).doClick();
        });

        // Sending closes the wizard.
        assertFalse(wizard.isShowing());
        assertEquals(318.518, nail.getElasticalLimit(), 1E-3);
        // The inputs are kept in the project for the next wizard.
        assertEquals(550, ProjectUtils.getProject().getEurocodeNailFR());
        assertEquals(NailCorrosivity.MEDIUM_CORROSIVITY, ProjectUtils.getProject().getEurocodeNailCorrosivity());
    }

    /**
     * 2020 set, nail with a precalculated resistance: fyk 500 MPa, fua 550 MPa, As = Ag = 800 mm2,
     * bending effects (kt 0.9): R1 = Ag fyk = 0.4 MN > R2 = kt As fua / 1.25 = 0.3168 MN, so
     * TR = kt As fua = 0.396 MN, sent in kN.
     */
    @Test
    void nail2020WizardSendsTheResistanceInKilonewtons() throws Exception {
        final MainFrame mainFrame = startProgram();
        final RealNail nail = newProjectWithNail(mainFrame, SafetyFactorSetType.EUROCODE_2020_PERMANENT_COMMON, true);
        click(field(NailFieldPanel.class, "sigmaLimOrTRWizardButton"));
        final Eurocode2020NailWizard wizard = waitForWindow(Eurocode2020NailWizard.class);
        onEdt(() -> {
            find(wizard, JComboBox.class, null).setSelectedItem(NailSteelType.STRUCTURAL_OR_TEMPERING_STEEL);
            // The values are fyk and fua, then the two sections, both 800 mm2. The check box takes
            // the bending effects into account (kt 0.9).
            setSpinners(wizard, 500, 550, 800.0, 800.0);
            find(wizard, JCheckBox.class, null).setSelected(true);
            find(wizard, JButton.class, Resource.getLabel("envoyer")).doClick();
        });

        // 0.396 MN is sent as 396 kN.
        assertEquals(396.0, nail.getTr(), 1E-9);
    }

    /**
     * Anchor of structural steel: fy 355, fu 500, Ag 12, As 10: the rupture R1 = 0.9 As fu / 1.25
     * = 3600 is below the yield R2 = Ag fy = 4260, so Tr = 0.9 As fu = 4500.
     */
    @Test
    void anchorWizardSendsTheResistanceToTheAnchor() throws Exception {
        final MainFrame mainFrame = startProgram();
        // One-element array: through it the lambda can set a value the test reads afterwards.
        final RealAnchor[] anchor = new RealAnchor[1];
        onEdt(() -> {
            newProjectWithSet(mainFrame, SafetyFactorSetType.EUROCODE_FUNDAMENTAL_COMMON);
            anchor[0] = new RealAnchor(ProjectUtils.getProject(), AnchorUtils.generateNextAnchorName());
            anchor[0].setPoint(new Point2D.Double(20, 7));
            anchor[0].setUngroutedLength(3);
            anchor[0].setGroutedLength(2);
            mainFrame.getUndoManager().addEdit(new AnchorAdditionEdit(anchor[0]).doo());
            mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(anchor[0])));
        });
        click(field(AnchorFieldPanel.class, "trWizardButton"));
        final EurocodeAnchorWizard wizard = waitForWindow(EurocodeAnchorWizard.class);
        onEdt(() -> {
            find(wizard, JComboBox.class, null).setSelectedItem(AnchorType.ANCHOR_MADE_OF_STRUCTURAL_STEEL);
            // The spinners in the wizard's order are fy 355, fu 500, the third at 1000, Ag 12 and
            // As 10.
            setSpinners(wizard, 355, 500, 1000, 12.0, 10.0);
            find(wizard, JButton.class, Resource.getLabel("envoyer")).doClick();
        });

        // 0.9 x 10 x 500 = 4500, the rupture resistance without the 1.25 factor.
        assertEquals(4500.0, anchor[0].getTr(), 1E-9);
    }

    /**
     * From the project's safety factor sets, shown in detail: the nail wizard sends the partial
     * factor of the nail steel (1.25 when the rupture governs, as in the first test) to the set.
     */
    @Test
    void safetyFactorSetWizardSendsThePartialFactorToTheSet() throws Exception {
        final MainFrame mainFrame = startProgram();
        final SafetyFactorSet[] set = new SafetyFactorSet[1];
        onEdt(() -> {
            set[0] = newProjectWithSet(mainFrame, SafetyFactorSetType.EUROCODE_FUNDAMENTAL_COMMON);
            mainFrame.getStagingPanel().selectProjectNode();
            // The project panel's button switches the property panel to the safety factor sets,
            // which the cast below relies on. The set is then shown in detail, so that its wizard
            // button is showing.
            field(ProjectPropertyPanel.class, "safetyFactorSetWizardButton").doClick();
            ((SafetyFactorSetPropertyPanel) mainFrame.getPropertyPanel()).showHistoricalDisplayAndSelectSafetyFactorSet(set[0]);
        });
        // The set as cloned from the database has 1.0 for this factor before the wizard runs.
        assertEquals(1.0, set[0].getGammaAclo());
        click(field(SafetyFactorSetFieldPanel.class, "gammaAcloWizardButton"));
        final EurocodeNailWizard wizard = waitForWindow(EurocodeNailWizard.class);
        onEdt(() -> {
            setSpinners(wizard, 500, 550, 8E-4, 0.1, 100);
            find(wizard, JComboBox.class, null).setSelectedItem(NailCorrosivity.MEDIUM_CORROSIVITY);
            find(wizard, JButton.class, Resource.getLabel("envoyer")).doClick();
        });

        // The wizard sends 1.25 because the rupture governs with these inputs. It is one edit, so
        // a single undo brings back 1.0.
        assertEquals(1.25, set[0].getGammaAclo());
        onEdt(() -> mainFrame.getUndoManager().undo());
        assertEquals(1.0, set[0].getGammaAclo());
    }

    /** A new project whose default set is the database's set of the given type. */
    private static SafetyFactorSet newProjectWithSet(final MainFrame mainFrame, final SafetyFactorSetType type) throws Exception {
        ProjectUtils.getProject().resetModified();
        mainFrame.newProject();
        final Project project = ProjectUtils.getProject();
        // The first set of the type among the database's French standard sets is cloned into the
        // project, and having no set of that type fails the test. It is added as an undoable edit.
        final SafetyFactorSet set = SafetyFactorSetDatabase.getDatabase().getFrenchStandardSafetyFactorSets().stream()
                .filter(s -> s.getSafetyFactorSetType() == type).findFirst().orElseThrow().cloneSafetyFactorSet(project);
        mainFrame.getUndoManager().addEdit(new SafetyFactorSetAdditionEdit(set).doo());
        return set;
    }

    /** A new project with the set and a nail, shown in the reinforcement panel. */
    private static RealNail newProjectWithNail(final MainFrame mainFrame, final SafetyFactorSetType type,
            final boolean trPrecalculated) throws Exception {
        final RealNail[] nail = new RealNail[1];
        onEdt(() -> {
            newProjectWithSet(mainFrame, type);
            nail[0] = new RealNail(ProjectUtils.getProject(), NailUtils.generateNextNailName());
            nail[0].setPoint(new Point2D.Double(20, 7));
            nail[0].setLength(5);
            // This decides which value the tests read back from the nail: the elastic limit when
            // false, the Tr when true.
            nail[0].setTrPrecalculated(trPrecalculated);
            mainFrame.getUndoManager().addEdit(new NailAdditionEdit(nail[0]).doo());
            mainFrame.setPropertyPanel(new UnconditionalPropertyPanelChangeAction(new ReinforcementPropertyPanel(nail[0])));
        });
        return nail[0];
    }

    /** The button held in the given field of the showing panel of the given type. */
    private static JButton field(final Class<? extends Container> panelType, final String name) throws Exception {
        // Only a showing panel counts, and the first one is taken. getDeclaredField finds only
        // fields declared in panelType itself, not in its superclasses.
        final Container panel = findAll(MainFrame.getMainFrame(), panelType).stream()
                .filter(Container::isShowing).findFirst().orElseThrow();
        final Field field = panelType.getDeclaredField(name);
        field.setAccessible(true);
        return (JButton) field.get(panel);
    }

    /** Clicks a button that opens a modal wizard, which is left open. */
    private static void click(final JButton button) {
        // The click is queued rather than run, because the modal wizard would hold the event
        // thread until it closed. The test thread waits for its window instead.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Sets the spinners of the wizard in their order (integer or decimal, as their model). */
    private static void setSpinners(final Window wizard, final Number... values) {
        // The values go to the first spinners in order, and any further spinners keep their
        // values. Each value takes the type of the spinner's current value: 500 becomes 500.0 for
        // a decimal spinner, while 100 stays an Integer for an integer one.
        final List<JSpinner> spinners = findAll(wizard, JSpinner.class);
        for (int i = 0; i < values.length; i++)
            spinners.get(i).setValue(spinners.get(i).getValue() instanceof Integer ? (Object) values[i].intValue()
                    : (Object) values[i].doubleValue());
    }
}
