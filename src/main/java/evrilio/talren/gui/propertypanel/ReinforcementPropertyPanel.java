/*
 * Holds one tab per reinforcement type (nails, anchors, strips, struts) plus a group tab, or only
 * an unavailability message in the LT version, where the tab pane stays null. Each type tab's
 * title shows how many reinforcements it has and, when it differs, how many compiled ones they
 * produce. setSelectedReinforcement opens the matching tab and selects the reinforcement there
 * with its tab's change listener detached, and update forwards to every tab so they reload from
 * the project. Every method that uses the tab pane first checks it is not null.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Anchor;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.Nail;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.Strip;
import evrilio.talren.business.Strut;
import evrilio.talren.business.VersionType;
import evrilio.talren.gui.Launcher;

/**
 * Panneau des propriétés des renforcements.
 */
public class ReinforcementPropertyPanel extends AbstractPropertyPanel {
	/** Panneau d'onglets. */
	private final GUIFactory.PJTabbedPane tabbedPane;

	public ReinforcementPropertyPanel() {
		// Builds the panel without preselecting any reinforcement.
		this(null);
	}

	public ReinforcementPropertyPanel(final Reinforcement reinforcement) {
		// Version LT.
		if (Launcher.getLastGoodVersionType() == VersionType.LT) {
			// In the LT version the tab pane stays null; setSelectedReinforcement and update rely
			// on that to do nothing.
			this.tabbedPane = null;
			final JLabel label = new JLabel(Resource.getLabel("non_dispo_talren_lt"));
			label.setHorizontalAlignment(SwingConstants.CENTER);
			label.setFont(label.getFont().deriveFont(Font.ITALIC));
			final JPanel reinforcementPropertyPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("renforcements_titre", "renforcements"));
			reinforcementPropertyPanel.add(label);
			this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
			this.add(reinforcementPropertyPanel);
			return;
		}

		this.tabbedPane = new GUIFactory.PJTabbedPane();
		final JPanel reinforcementPropertyPanel = new BackButtonAndTitlePanel(GUIFactory.createLabel("renforcements_titre", "renforcements"));
		int count = ProjectUtils.getProject().getReinforcementCount(Nail.class);
		int compiledCount = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledNail.class);
		// Title rule: with 3 nails producing 5 compiled ones it reads "(3 ⇒ 5)", with equal counts
		// "(3)", and with no nails just the name. The HTML wrapper lets the &rArr; entity render
		// as an arrow.
		this.tabbedPane.addTab("<html>" + Resource.getLabel("clous") + ((count > 0) ? ((count != compiledCount) ? (" (" + count + " &rArr; " + compiledCount + ")") : (" (" + count + ")")) : "") + "</html>", null, new NailTabPanel(this), Resource.getLabel("clous"));
		count = ProjectUtils.getProject().getReinforcementCount(Anchor.class);
		compiledCount = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledAnchor.class);
		this.tabbedPane.addTab("<html>" + Resource.getLabel("tirants") + ((count > 0) ? ((count != compiledCount) ? (" (" + count + " &rArr; " + compiledCount + ")") : (" (" + count + ")")) : "") + "</html>", null, new AnchorTabPanel(this), Resource.getLabel("tirants"));
		count = ProjectUtils.getProject().getReinforcementCount(Strip.class);
		compiledCount = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledStrip.class);
		this.tabbedPane.addTab("<html>" + Resource.getLabel("bandes") + ((count > 0) ? ((count != compiledCount) ? (" (" + count + " &rArr; " + compiledCount + ")") : (" (" + count + ")")) : "") + "</html>", null, new StripTabPanel(this), Resource.getLabel("bandes"));
		count = ProjectUtils.getProject().getReinforcementCount(Strut.class);
		compiledCount = ProjectUtils.getProject().getCompiledReinforcementCount(CompiledStrut.class);
		this.tabbedPane.addTab("<html>" + Resource.getLabel("butons") + ((count > 0) ? ((count != compiledCount) ? (" (" + count + " &rArr; " + compiledCount + ")") : (" (" + count + ")")) : "") + "</html>", null, new StrutTabPanel(this), Resource.getLabel("butons"));
		// The group tab is added last, so the type tabs keep the fixed indices 0 to 3 that
		// setSelectedReinforcement relies on.
		this.tabbedPane.addTab(Resource.getLabel("groupes"), null, new ReinforcementGroupTabPanel(this), Resource.getLabel("groupes"));
		reinforcementPropertyPanel.add(this.tabbedPane, BorderLayout.CENTER);
		this.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY), Resource.getLabel("propriete_projet")));
		this.add(reinforcementPropertyPanel);
		// Runs before the change listener is added, so this first selection does not trigger it.
		setSelectedReinforcement(reinforcement);
		this.tabbedPane.addChangeListener(new ReinforcementTabbedPaneChangeListener(this));
	}

	/**
	 * A null or unknown reinforcement matches no branch: listeners are detached and restored, but
	 * no tab changes.
	 */
	public synchronized void setSelectedReinforcement(final Reinforcement reinforcement) {
		// Pas d'onglets en version LT.
		if (this.tabbedPane == null) {
			return;
		}

		// Suppression temporaire des ReinforcementTabbedPaneChangeListener
		// pour éviter d'entrer dans le ReinforcementTabbedPaneChangeListener
		// lors de la sélection du bon onglet.
		final ChangeListener[] changeListeners = this.tabbedPane.getChangeListeners();
		for (final ChangeListener changeListener : changeListeners) {
			// The exact class is compared, so subclasses of ReinforcementTabbedPaneChangeListener
			// and other listeners stay attached.
			if (changeListener.getClass().equals(ReinforcementTabbedPaneChangeListener.class)) {
				this.tabbedPane.removeChangeListener(changeListener);
			}
		}

		// Sélection de l'onglet + du renforcement.
		if (reinforcement instanceof Nail) {
			// Tab 0 is switched to the project state before the value is selected, so the list
			// holds project nails and can find this one.
			this.tabbedPane.setSelectedIndex(0);
			((NailTabPanel) this.tabbedPane.getComponentAt(0)).setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED);
			((NailTabPanel) this.tabbedPane.getComponentAt(0)).getReinforcementList().setSelectedValue((Nail) reinforcement, true);
		} else if (reinforcement instanceof Anchor) {
			this.tabbedPane.setSelectedIndex(1);
			((AnchorTabPanel) this.tabbedPane.getComponentAt(1)).setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED);
			((AnchorTabPanel) this.tabbedPane.getComponentAt(1)).getReinforcementList().setSelectedValue((Anchor) reinforcement, true);
		} else if (reinforcement instanceof Strip) {
			this.tabbedPane.setSelectedIndex(2);
			((StripTabPanel) this.tabbedPane.getComponentAt(2)).setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED);
			((StripTabPanel) this.tabbedPane.getComponentAt(2)).getReinforcementList().setSelectedValue((Strip) reinforcement, true);
		} else if (reinforcement instanceof Strut) {
			this.tabbedPane.setSelectedIndex(3);
			((StrutTabPanel) this.tabbedPane.getComponentAt(3)).setCurrentState(ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED);
			((StrutTabPanel) this.tabbedPane.getComponentAt(3)).getReinforcementList().setSelectedValue((Strut) reinforcement, true);
		}

		// On remet les ReinforcementTabbedPaneChangeListener.
		for (final ChangeListener changeListener : changeListeners) {
			if (changeListener.getClass().equals(ReinforcementTabbedPaneChangeListener.class)) {
				this.tabbedPane.addChangeListener(changeListener);
			}
		}
	}

	@Override
	public boolean isCorrect() {
		// This panel has no input to validate, so it always reports itself correct.
		return true;
	}

	@Override
	public void update() {
		if (this.tabbedPane != null) {
			// Type tabs and the group tab are updated separately because the group tab extends
			// JPanel directly rather than AbstractReinforcementTabPanel.
			for (final Component component : this.tabbedPane.getComponents()) {
				if (component instanceof AbstractReinforcementTabPanel) {
					((AbstractReinforcementTabPanel<?, ?>) component).update();
				}
				if (component instanceof ReinforcementGroupTabPanel) {
					((ReinforcementGroupTabPanel) component).update();
				}
			}
		}
		repaint();
	}

	/** @return le panneau d'onglets. */
	public GUIFactory.PJTabbedPane getTabbedPane() {
		return tabbedPane;
	}

	/** @return le projet. */
	public Project getProject() {
		return project;
	}
}
