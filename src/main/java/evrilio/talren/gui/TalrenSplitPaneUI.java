/*
 * A Substance split-pane delegate whose createDefaultDivider returns a divider with a custom mouse
 * handler. Once the divider is bound to its UI, it swaps the inherited handler for one that, on a
 * disabled divider, walks the current project, stage, situation and selected wall before letting a
 * press through. Drag and release events still go to the inherited handler logic.
 */
package evrilio.talren.gui;

import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.jvnet.substance.SubstanceSplitPaneUI;
import org.jvnet.substance.utils.SubstanceCoreUtilities;
import org.jvnet.substance.utils.SubstanceSplitPaneDivider;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StabilityCalculationType;

public class TalrenSplitPaneUI extends SubstanceSplitPaneUI {
    public static ComponentUI createUI(final JComponent jComponent)
    {
        SubstanceCoreUtilities.testComponentCreationThreadingViolation(jComponent);
        return new TalrenSplitPaneUI();
    }

    @Override
    public BasicSplitPaneDivider createDefaultDivider()
    {
        return new SubstanceSplitPaneDivider(this) {
            public void setBasicSplitPaneUI(
                BasicSplitPaneUI basicSplitPaneUI) {
                // The superclass call must come first, because it sets splitPane and installs the
                // default mouseHandler that the replacement below reads.
                super.setBasicSplitPaneUI(basicSplitPaneUI);

                // Replace the mouse handler: a disabled divider can still be dragged
                // when an enabled wall is selected in a wall calculation
                if (mouseHandler != null) {
                    // The old handler is detached from both the split pane and the divider before
                    // the new one is attached to both, so only one handler receives the events.
                    splitPane.removeMouseListener(mouseHandler);
                    splitPane.removeMouseMotionListener(mouseHandler);
                    removeMouseListener(mouseHandler);
                    removeMouseMotionListener(mouseHandler);
                    mouseHandler = new BasicSplitPaneDivider.MouseHandler() {
                            public void mousePressed(MouseEvent mouseEvent) {
                                // An enabled divider behaves exactly as in Substance.
                                if (isEnabled())
                                    super.mousePressed(mouseEvent);
                                else {
                                    // Each check below returns without calling super, so the press
                                    // is dropped. For example, a null current stage, or a selected
                                    // wall that is disabled in that stage, leaves the divider
                                    // where it is.
                                    Project project = ProjectUtils.getProject();

                                    if (project.isNull())
                                        return;

                                    // Only wall calculations qualify. The null checks on stage,
                                    // situation and selected wall that follow guard the chained
                                    // getters used afterwards.
                                    if (project.getStabilityCalculationType() != StabilityCalculationType.WALL_CALCULATION)
                                        return;

                                    if (project.getCurrentStage() == null)
                                        return;

                                    if (project.getCurrentStage()
                                                  .getCurrentSituation() == null)
                                        return;

                                    if (!project.getCurrentStage()
                                                    .getCurrentSituation()
                                                    .getWallStabilityCalculationType()
                                                    .isWallCalculation())
                                        return;

                                    if (project.getCurrentStage()
                                                  .getCurrentSituation()
                                                  .getSelectedWall() == null)
                                        return;

                                    if (!project.getCurrentStage()
                                                    .isWallEnabled(project.getCurrentStage()
                                                                          .getCurrentSituation()
                                                                          .getSelectedWall()))
                                        return;

                                    // All conditions hold, so the press is handled as for an
                                    // enabled divider.
                                    super.mousePressed(mouseEvent);
                                }
                            }
                        };
                    // The replacement is registered on the same two components the old handler was
                    // removed from.
                    splitPane.addMouseListener(mouseHandler);
                    splitPane.addMouseMotionListener(mouseHandler);
                    addMouseListener(mouseHandler);
                    addMouseMotionListener(mouseHandler);
                }
            }
        };
    }
}
