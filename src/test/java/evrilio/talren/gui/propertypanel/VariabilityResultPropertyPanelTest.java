package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.ProgramFixture.calculateCurrentSituation;
import static evrilio.talren.gui.ProgramFixture.findAll;
import static evrilio.talren.gui.ProgramFixture.findByToolTip;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.setLicence;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import javax.swing.JEditorPane;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.VariableParameterAdditionEdit;

/**
 * The results of a variability study (behind the licence): the sensitivity of the safety factor
 * to the cohesion of the clay, calculated, read again when the project is opened, and shown by the
 * results button of the calculation bar.
 */
class VariabilityResultPropertyPanelTest {

    /**
     * The example gains one variable parameter, is calculated and saved, then opened again so its
     * results are read from the saved files.
     */
    @Test
    // The opened project's result files stay in use after the test: the folder is left in place.
    void sensitivityStudyShownAfterOpening(@TempDir(cleanup = CleanupMode.NEVER) final Path folder) throws Exception {
        setLicence(VersionType.COMPLETE, "Test");
        final MainFrame mainFrame = startProgram();
        final File file = folder.resolve("embankment.t6p").toFile();
        onEdt(() -> {
            mainFrame.openProject(new File("examples/embankment.t6p"));
            // The situation must study variability before a variable parameter is added to it.
            situation().setParametricalAnalysis(ParametricalAnalysis.VARIABILITY);
            // Added as the variability dialog adds the parameter chosen among the available ones.
            final VariableParameter cohesion = AvailableParameter.findAvailableParameter(
                    (StandardSoilLayer) ProjectUtils.getProject().getSoilLayer(0), ParameterDescriptor.SOIL_LAYER_COHESION)
                    .buildVariableParameter();
            // A variation coefficient of 0.2 puts the standard deviation at 20% of the mean, for
            // example 2 for a mean cohesion of 10.
            cohesion.setVariationCoefficient(0.2);
            // Added as the first variable parameter of the situation.
            mainFrame.getUndoManager().addEdit(new VariableParameterAdditionEdit(cohesion, situation(), 0).doo());
            mainFrame.getStagingPanel().selectSituation(situation());
        });
        calculateCurrentSituation(file);

        // Reopening drops the results held in memory, so the panel below shows the results read
        // from the files.
        onEdt(() -> mainFrame.openProject(file));
        // The result files are read in the background. The situation is checked only once the
        // loader has finished.
        waitFor(mainFrame.getBackgroundResultLoader()::hasTerminated);
        assertTrue(situation().areResultFilesLoaded());
        onEdt(() -> {
            mainFrame.getStagingPanel().selectSituation(situation());
            findByToolTip(mainFrame, Resource.getLabel("accede_resultats")).doClick();
            assertTrue(mainFrame.getPropertyPanel() instanceof VariabilityResultPropertyPanel);
        });
        // The summary names the studied parameter.
        final String name = situation().getVariableParameter(0).toString();
        // Polled until some editor pane's text names the parameter.
        waitFor(() -> findAll((VariabilityResultPropertyPanel) mainFrame.getPropertyPanel(), JEditorPane.class).stream()
                .anyMatch(pane -> text(pane).contains(name)));
    }

    private static String text(final JEditorPane pane) {
        try {
            // The document's text, not getText(), which for HTML content returns the markup as
            // well.
            return pane.getDocument().getText(0, pane.getDocument().getLength());
        } catch (final BadLocationException e) {
            // Offsets from 0 to the document's length are always valid. The checked exception is
            // only rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static Situation situation() {
        return ProjectUtils.getProject().getStage(0).getSituation(0);
    }
}
