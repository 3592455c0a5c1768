/*
 * Reacts to tab changes in the load property panel by choosing the main frame's tool and the
 * object highlighted in its graphical panel. For tabs 0, 1 and 2 it reads the project's loads of
 * the matching type. If there are none, or the first one is a family, it selects the complete
 * selection tool and highlights nothing. Otherwise it highlights the load at the tab list's
 * selected index and then selects that type's modification tool. Any other tab, such as the group
 * tab, changes nothing.
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.common.Sequence;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.Moment;
import evrilio.talren.business.MomentFamily;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.DistributedLoadModificationTool;
import evrilio.talren.gui.tool.LinearLoadModificationTool;
import evrilio.talren.gui.tool.MomentModificationTool;

/**
 * Informs graphical panel when the tab is selected.
 */
public class LoadTabbedPaneChangeListener implements ChangeListener {

    /**
     * The panel to inform.
     */
    private final LoadPropertyPanel loadPropertyPanel;

    /**
     * Constructor with default values.
     * 
     * @param loadPropertyPanel panel to inform
     */
    public LoadTabbedPaneChangeListener(final LoadPropertyPanel loadPropertyPanel) {
        this.loadPropertyPanel = loadPropertyPanel;
    }

    /**
     * Informs graphical panel.
     * 
     * @param e event
     */
    @Override
    public void stateChanged(final ChangeEvent e) {
        // Index 0, 1 and 2 must match the tab order built by LoadPropertyPanel.
        if (loadPropertyPanel.getTabbedPane().getSelectedIndex() == 0) {
            // checks if there is distributed load
            Sequence<DistributedLoad> distributedLoads = ProjectUtils.getProject().getLoads(DistributedLoad.class);
            // Only the first element is tested. When it is a family, the tab is handled like an
            // empty one and nothing is highlighted.
            if (distributedLoads.isEmpty() || distributedLoads.getFirst() instanceof DistributedLoadFamily) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                return;
            }

            // informs the graphical panel
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
            try {
                // The list's selected index is used directly as an index into the project's
                // sequence, so both must list loads in the same order. If get throws
                // IndexOutOfBoundsException, the highlight is left unchanged.
                MainFrame.getMainFrame().getGraphicalPanel()
                        .setSelectedPaintable((Paintable) distributedLoads.get(
                                ((DistributedLoadTabPanel) loadPropertyPanel.getTabbedPane().getComponentAt(0))
                                        .getDistributedLoadList().getSelectedIndex()));
            } catch (IndexOutOfBoundsException exception) {
                // no load selected in the list
            }
            // The modification tool is selected even when the highlight could not be set.
            MainFrame.getMainFrame().getMenuPanel()
                    .setSelectedTool(DistributedLoadModificationTool.class);
        } else if (loadPropertyPanel.getTabbedPane().getSelectedIndex() == 1) {
            // checks if there is linear load
            Sequence<LinearLoad> linearLoads = ProjectUtils.getProject().getLoads(LinearLoad.class);
            // Same handling as the distributed tab: when there are no linear loads, or the first
            // is a family, nothing is highlighted.
            if (linearLoads.isEmpty() || linearLoads.getFirst() instanceof LinearLoadFamily) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                return;
            }

            // informs the graphical panel
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
            try {
                MainFrame.getMainFrame().getGraphicalPanel()
                        .setSelectedPaintable((Paintable) linearLoads.get(
                                ((LinearLoadTabPanel) loadPropertyPanel.getTabbedPane().getComponentAt(1))
                                        .getLinearLoadList().getSelectedIndex()));
            } catch (IndexOutOfBoundsException exception) {
                // no load selected in the list
            }
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(LinearLoadModificationTool.class);
        } else if (loadPropertyPanel.getTabbedPane().getSelectedIndex() == 2) {
            // checks if there is moment
            Sequence<Moment> moments = ProjectUtils.getProject().getLoads(Moment.class);
            // Same handling for moments: when there are none, or the first is a family, nothing is
            // highlighted.
            if (moments.isEmpty() || moments.getFirst() instanceof MomentFamily) {
                MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                return;
            }

            // informs the graphical panel
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(CompleteSelectionTool.class);
            try {
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable((Paintable) moments
                        .get(((MomentTabPanel) loadPropertyPanel.getTabbedPane().getComponentAt(2))
                                .getMomentList().getSelectedIndex()));
            } catch (IndexOutOfBoundsException exception) {
                // no moment selected in the list
            }
            // Reached only after the highlight attempt, so the moment tool follows the complete
            // selection tool chosen above.
            MainFrame.getMainFrame().getMenuPanel().setSelectedTool(MomentModificationTool.class);
        }
    }

}
