// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance;

import java.util.Set;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalTabbedPaneUI;

import org.jvnet.lafwidget.LafWidget;
import org.jvnet.lafwidget.LafWidgetRepository;
import org.jvnet.substance.utils.SubstanceCoreUtilities;

/**
 * UI of tabbed panes. As in the library's published jar, whose build step adds the laf-widgets to
 * the UI classes, each install and uninstall step also exists under the name
 * {@code __org__jvnet__substance__SubstanceTabbedPaneUI__<step>}: the step of this class alone;
 * the plain {@link #installUI} and {@link #uninstallUI} also install and remove the widgets.
 */
public class SubstanceTabbedPaneUI extends MetalTabbedPaneUI {

    /** The widgets installed on the tabbed pane. */
    protected Set<LafWidget> lafWidgets;

    public static ComponentUI createUI(JComponent component) {
        SubstanceCoreUtilities.testComponentCreationThreadingViolation(component);
        return new SubstanceTabbedPaneUI();
    }

    @Override
    public void installUI(JComponent component) {
        lafWidgets = LafWidgetRepository.getRepository().getMatchingWidgets(component);
        __org__jvnet__substance__SubstanceTabbedPaneUI__installUI(component);
        for (LafWidget lafWidget : lafWidgets) {
            lafWidget.installUI();
        }
    }

    @Override
    public void uninstallUI(JComponent component) {
        if (lafWidgets != null) {
            for (LafWidget lafWidget : lafWidgets) {
                lafWidget.uninstallUI();
            }
        }
        __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallUI(component);
    }

    public void __org__jvnet__substance__SubstanceTabbedPaneUI__installUI(JComponent component) {
        super.installUI(component);
    }

    public void __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallUI(JComponent component) {
        super.uninstallUI(component);
    }

    protected void __org__jvnet__substance__SubstanceTabbedPaneUI__installDefaults() {
        super.installDefaults();
    }

    protected void __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallDefaults() {
        super.uninstallDefaults();
    }

    protected void __org__jvnet__substance__SubstanceTabbedPaneUI__installListeners() {
        super.installListeners();
    }

    protected void __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallListeners() {
        super.uninstallListeners();
    }

    protected void __org__jvnet__substance__SubstanceTabbedPaneUI__installComponents() {
        super.installComponents();
    }

    protected void __org__jvnet__substance__SubstanceTabbedPaneUI__uninstallComponents() {
        super.uninstallComponents();
    }
}
