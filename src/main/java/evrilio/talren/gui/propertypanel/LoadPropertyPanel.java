/*
 * Builds the load property panel: a back-button panel with a title that holds a tabbed pane with
 * tabs at fixed indices 0 to 3, for distributed loads, linear loads, moments and load groups. The
 * first three titles are HTML built from project counts, and update() refreshes each tab and
 * recomputes those titles. setSelectedLoad switches to the tab matching a load's type and selects
 * that load in the tab's list, with LoadTabbedPaneChangeListener detached meanwhile. The listener
 * itself is attached at the end of the constructor, after the first selection.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.DistributedLoad;
import evrilio.talren.business.LinearLoad;
import evrilio.talren.business.Load;
import evrilio.talren.business.Moment;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;

/**
 * Define the property panel for the {@link Load} objects.
 */
public class LoadPropertyPanel extends AbstractPropertyPanel {
    /**
     * Tabbed pane.
     */
    private final GUIFactory.PJTabbedPane tabbedPane = new GUIFactory.PJTabbedPane();

    /**
     * Constructor with default values.
     */
    public LoadPropertyPanel() {
        // A null load matches no type in setSelectedLoad, so the tabbed pane keeps its default
        // first tab.
        this(null);
    }

    /**
     * Constructor with specific load selected.
     * 
     * @param load load currently selected
     */
    public LoadPropertyPanel(final Load load) {
        // creates the main panel
        JPanel loadPropertyPanel = new BackButtonAndTitlePanel(
                GUIFactory.createLabel("surcharges_titre", "surcharges"));

        // creates the distributed loads tab panel
        int loadCount = ProjectUtils.getProject().getLoadCount(DistributedLoad.class);
        int compiledLoadCount = ProjectUtils.getProject().getCompiledLoadCount(CompiledDistributedLoad.class);
        // Title format: nothing extra when the project has no loads of the type, "(n)" when loads
        // and compiled loads match in number, and "(n ⇒ m)" otherwise. Example: 5 distributed
        // loads compiling to 8 give "(5 ⇒ 8)", while 3 and 3 give "(3)".
        tabbedPane.addTab("<html>" + Resource.getLabel("surcharges_reparties")
                + (loadCount > 0 ? (loadCount == compiledLoadCount ? " (" + loadCount + ")"
                        : " (" + loadCount + " &rArr; " + compiledLoadCount + ")")
                        : "")
                + "</html>", null, new DistributedLoadTabPanel(this),
                Resource.getLabel("surcharges_reparties"));

        // creates the linear loads tab panel
        loadCount = ProjectUtils.getProject().getLoadCount(LinearLoad.class);
        compiledLoadCount = ProjectUtils.getProject().getCompiledLoadCount(CompiledLinearLoad.class);
        tabbedPane.addTab("<html>" + Resource.getLabel("surcharges_lineaires")
                + (loadCount > 0 ? (loadCount == compiledLoadCount ? " (" + loadCount + ")"
                        : " (" + loadCount + " &rArr; " + compiledLoadCount + ")")
                        : "")
                + "</html>", null, new LinearLoadTabPanel(this), Resource.getLabel("surcharges_lineaires"));

        // creates the moments tab panel
        loadCount = ProjectUtils.getProject().getLoadCount(Moment.class);
        compiledLoadCount = ProjectUtils.getProject().getCompiledLoadCount(CompiledMoment.class);
        tabbedPane.addTab("<html>" + Resource.getLabel("moments")
                + (loadCount > 0 ? (loadCount == compiledLoadCount ? " (" + loadCount + ")"
                        : " (" + loadCount + " &rArr; " + compiledLoadCount + ")")
                        : "")
                + "</html>", null, new MomentTabPanel(this), Resource.getLabel("moments"));

        // creates the group tab panel
        tabbedPane.addTab(Resource.getLabel("groupes"), null, new LoadGroupTabPanel(this),
                Resource.getLabel("groupes"));

        // adds the tabbed pane
        loadPropertyPanel.add(tabbedPane, BorderLayout.CENTER);

        // adds the panel
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
                Resource.getLabel("propriete_projet")));
        add(loadPropertyPanel);
        // This runs before the change listener is added, so the first tab selection does not reach
        // the graphical panel or the menu tools.
        setSelectedLoad(load);

        // creates the tabbed pane listener
        tabbedPane.addChangeListener(new LoadTabbedPaneChangeListener(this));
    }

    /**
     * Selects the specified load.
     * 
     * @param load load to select
     */
    public synchronized void setSelectedLoad(final Load load) {
        // checks if tabbed pane is created
        if (tabbedPane == null) {
            return;
        }

        // stores and disables the listeners
        ChangeListener[] listeners = tabbedPane.getChangeListeners();
        // Only listeners whose class is exactly LoadTabbedPaneChangeListener are removed, so
        // switching tabs from code does not change the selected tool or highlighted object. Other
        // listeners stay attached.
        for (ChangeListener listener : listeners) {
            if (listener.getClass().equals(LoadTabbedPaneChangeListener.class)) {
                tabbedPane.removeChangeListener(listener);
            }
        }

        // selects the distributed loads tab
        if (load instanceof DistributedLoad) {
            // The casts rely on the tab order set up in the constructor. Passing true to
            // setSelectedValue also scrolls the list to the load.
            tabbedPane.setSelectedIndex(0);
            ((DistributedLoadTabPanel) tabbedPane.getComponentAt(0)).getDistributedLoadList()
                    .setSelectedValue((DistributedLoad) load, true);
        } else if (load instanceof LinearLoad) {
            // selects the linear loads tab
            tabbedPane.setSelectedIndex(1);
            ((LinearLoadTabPanel) tabbedPane.getComponentAt(1)).getLinearLoadList()
                    .setSelectedValue((LinearLoad) load, true);
        } else if (load instanceof Moment) {
            // selects the moments tab
            tabbedPane.setSelectedIndex(2);
            ((MomentTabPanel) tabbedPane.getComponentAt(2)).getMomentList()
                    .setSelectedValue((Moment) load, true);
        }

        // enables back the listeners
        for (ChangeListener listener : listeners) {
            // The removed listeners are re-added, so they now come after any listeners that were
            // never removed.
            if (listener.getClass().equals(LoadTabbedPaneChangeListener.class)) {
                tabbedPane.addChangeListener(listener);
            }
        }
    }

    /**
     * Returns tabbed pane.
     * 
     * @return tabbed pane
     */
    public GUIFactory.PJTabbedPane getTabbedPane() {
        return this.tabbedPane;
    }

    /**
     * Returns the project of the property panel.
     * 
     * @return the project of the property panel.
     */
    public Project getProject() {
        return project;
    }

    /**
     * Returns the validity of the panel.
     * 
     * @return always {@code true}.
     */
    @Override
    public boolean isCorrect() {
        return true;
    }

    @Override
    public void update() {
        // updates each tab
        if (tabbedPane != null) {
            // Each tab type is tested separately, so every tab's list is reloaded from the project
            // before the titles are recomputed.
            for (Component component : tabbedPane.getComponents()) {
                if (component instanceof DistributedLoadTabPanel) {
                    ((DistributedLoadTabPanel) component).update();
                }
                if (component instanceof LinearLoadTabPanel) {
                    ((LinearLoadTabPanel) component).update();
                }
                if (component instanceof MomentTabPanel) {
                    ((MomentTabPanel) component).update();
                }
                if (component instanceof LoadGroupTabPanel) {
                    ((LoadGroupTabPanel) component).update();
                }
            }
        }

        // updates the distributed load tab title
        int loadCount = ProjectUtils.getProject().getLoadCount(DistributedLoad.class);
        int compiledLoadCount = ProjectUtils.getProject().getCompiledLoadCount(CompiledDistributedLoad.class);
        // Titles use the same format as in the constructor, so the two must change together to
        // stay consistent.
        tabbedPane.setTitleAt(0,
                "<html>" + Resource.getLabel("surcharges_reparties")
                        + (loadCount > 0 ? (loadCount == compiledLoadCount ? " (" + loadCount + ")"
                                : " (" + loadCount + " &rArr; " + compiledLoadCount + ")")
                                : "")
                        + "</html>");

        // updates the linear load tab title
        loadCount = ProjectUtils.getProject().getLoadCount(LinearLoad.class);
        compiledLoadCount = ProjectUtils.getProject().getCompiledLoadCount(CompiledLinearLoad.class);
        tabbedPane.setTitleAt(1,
                "<html>" + Resource.getLabel("surcharges_lineaires")
                        + (loadCount > 0 ? (loadCount == compiledLoadCount ? " (" + loadCount + ")"
                                : " (" + loadCount + " &rArr; " + compiledLoadCount + ")")
                                : "")
                        + "</html>");

        // updates the moment tab title
        loadCount = ProjectUtils.getProject().getLoadCount(Moment.class);
        compiledLoadCount = ProjectUtils.getProject().getCompiledLoadCount(CompiledMoment.class);
        tabbedPane.setTitleAt(2,
                "<html>" + Resource.getLabel("moments")
                        + (loadCount > 0 ? (loadCount == compiledLoadCount ? " (" + loadCount + ")"
                                : " (" + loadCount + " &rArr; " + compiledLoadCount + ")")
                                : "")
                        + "</html>");

        // repaints the panel
        this.repaint();
    }

}
