/*
 * Supplies list rows from either the project or the database, chosen by the owning tab panel's
 * current state. Both getSize and getElementAt read the state on every call, so they stay
 * consistent only while the state does not change between them; the tab panel owns all the data.
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.AbstractListModel;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.Reinforcement;

/**
 * Modèle de liste de renforcements.
 * @param <R> type de renforcement
 */
public class ReinforcementListModel<R extends Reinforcement, RR extends RealReinforcement> extends AbstractListModel<R> {
	/** Panneau d'onglet propriétaire. */
	private final AbstractReinforcementTabPanel<R, RR> tabPanel;

	/** Classe de renforcement. */
	private final Class<R> reinforcementClass;

	public ReinforcementListModel(final AbstractReinforcementTabPanel<R, RR> tabPanel, final Class<R> reinforcementClass) {
		this.tabPanel = tabPanel;
		this.reinforcementClass = reinforcementClass;
	}

	@Override
	public int getSize() {
		// Project rows are counted by reinforcement class, so only reinforcements of this tab's
		// type are listed.
		if (tabPanel.getCurrentState() == ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED) {
			return ProjectUtils.getProject().getReinforcementCount(reinforcementClass);
		}
		return tabPanel.getDatabaseReinforcementCount();
	}

	@SuppressWarnings("unchecked")
	@Override
	public R getElementAt(final int index) {
		if (tabPanel.getCurrentState() == ReinforcementPropertyPanelState.REINFORCEMENT_PROJECT_SELECTED) {
			return tabPanel.getReinforcementsFromProject().get(index);
		}
		// Database rows come from an array and are cast to R without a runtime check.
		return (R) tabPanel.getReinforcementsFromDatabase()[index];
	}
}
