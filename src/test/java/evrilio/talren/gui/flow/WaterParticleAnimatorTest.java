package evrilio.talren.gui.flow;

import static evrilio.talren.gui.ProgramFixture.addSoilPolygon;
import static evrilio.talren.gui.ProgramFixture.find;
import static evrilio.talren.gui.ProgramFixture.findByToolTip;
import static evrilio.talren.gui.ProgramFixture.onEdt;
import static evrilio.talren.gui.ProgramFixture.setLicence;
import static evrilio.talren.gui.ProgramFixture.startProgram;
import static evrilio.talren.gui.ProgramFixture.waitFor;
import static evrilio.talren.gui.ProgramFixture.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardGroundwaterPoint;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.task.TaskDialog;

/**
 * The animated flow of a stage whose pore pressures are calculated (behind the licence): once
 * the flow is calculated from the stage panel, its simulation button opens a window where water
 * particles, born in the wet part of the mesh, follow the flow.
 */
class WaterParticleAnimatorTest {

    @Test
    void particlesFollowTheCalculatedFlow() throws Exception {
        // The licence is set before the program starts, since classes that copy the licence state
        // take it when they load.
        setLicence(VersionType.COMPLETE, "Test");
        final MainFrame mainFrame = startProgram();
        final Stage[] stage = new Stage[1];
        onEdt(() -> {
            mainFrame.newProject();
            final Project project = ProjectUtils.getProject();
            project.setXMin(0);
            project.setXMax(40);
            final SoilLayer silt = new StandardSoilLayer(project, "Silt");
            silt.setPermeabilityDefined(true);
            silt.setXPermeability(1E-5);
            silt.setYPermeability(1E-5);
            // A silt bank 10 high upstream and 5 downstream, 40 wide.
            addSoilPolygon(project, new double[][] { { 0, 0 }, { 40, 0 }, { 40, 5 }, { 25, 5 }, { 15, 10 }, { 0, 10 } }, silt);
            // The water at 8 upstream and 3 downstream.
            stage[0] = new StandardStage(project, "Phase 1");
            project.addStage(stage[0]);
            // Water at 8 upstream and 3 downstream, so the flow runs from x 0 towards x 40.
            stage[0].addGroundwaterPoint(new StandardGroundwaterPoint(stage[0], 0, 8, 0));
            stage[0].addGroundwaterPoint(new StandardGroundwaterPoint(stage[0], 40, 3, 0));
            stage[0].setHydraulicConditionType(HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
            mainFrame.getStagingPanel().selectStage(stage[0]);
        });
        SwingUtilities.invokeLater(findByToolTip(mainFrame, Resource.getLabel("calcul_ecoulement_tip"))::doClick);
        final TaskDialog dialog = waitForWindow(TaskDialog.class);
        final JButton close = find(dialog, JButton.class, Resource.getLabel("fermer"));
        waitFor(close::isEnabled);
        onEdt(close::doClick);

        final AbstractButton simulationButton = findByToolTip(mainFrame, Resource.getLabel("simulation_ecoulement_tip"));
        assertTrue(simulationButton.isEnabled());
        SwingUtilities.invokeLater(simulationButton::doClick);
        final WaterParticleAnimator animator = waitForWindow(WaterParticleAnimator.class);
        try {
            // Each step of the animation shows the number of particles in the title.
            waitFor(() -> animator.getTitle().startsWith(Resource.getLabel("ecoulement_anime") + " ["));
            // The number between "[" and "/" in the title: a title ending "[12/300]" gives 12.
            final int count = Integer.parseInt(animator.getTitle().replaceAll(".*\\[(\\d+)/.*", "$1"));
            assertTrue(count > 0);
        } finally {
            onEdt(animator::dispose);
            // The mesh file left in the working folder is deleted whether or not the check passed.
            new File("inputMesh.txt").delete();
        }
    }
}
