package evrilio.talren.gui.propertypanel;

import java.util.function.Supplier;

import javax.swing.AbstractListModel;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.business.WallRelativeLocation;
import evrilio.talren.business.WallRelativeLocationCalculator;

/**
 * List of the wall actions shown for one earth pressure side of the current situation, rebuilt by
 * update.
 */
public class ActionListModel extends AbstractListModel<ReadOnlyWallAction> {

	private final Supplier<Situation> situationProvider;

	private final EarthPressureType earthPressureType;

	private final List2<ReadOnlyWallAction> actionList;

	public ActionListModel(Supplier<Situation> situationProvider, EarthPressureType earthPressureType) {
		this.situationProvider = situationProvider;
		this.earthPressureType = earthPressureType;
		this.actionList = new SmartList<>();
		// Filled at construction, so the list is complete before the first view reads it.
		update();
	}

	@Override
	public int getSize() {
		return this.actionList.size();
	}

	@Override
	public ReadOnlyWallAction getElementAt(int index) {
		return this.actionList.get(index);
	}

	/**
	 * The list is cleared first, so a null situation leaves it empty; a contents-changed event
	 * covering the old and the new rows is fired, so views refresh their size and rows.
	 */
	public synchronized void update() {
		final int previousSize = this.actionList.size();
		this.actionList.clear();
		Situation situation = this.situationProvider.get();
		if (situation == null) {
			fireContentsChanged(this, 0, previousSize - 1);
			return;
		}
		final WallAction upstreamEarthPressureAction = WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION;
		final WallAction downstreamEarthPressureAction = WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION;
		// The matching earth pressure action always comes first, ahead of the sorted actions.
		if (this.earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {
			this.actionList.add(upstreamEarthPressureAction);
		} else {
			this.actionList.add(downstreamEarthPressureAction);
		}
		situation.getWallActions().stream() //
				// ne garder que les actions dont la charge est activée dans la phase
				.filter(action -> {
					// An ordinary load matches by signature only when it belongs to no group; a
					// grouped load is enabled through its group instead.
					CompiledLoad load = situation.getStage().getProject().getCompiledLoads().stream() // .
							// les CompiledLoad ordinaires où  :
							.filter(aLoad -> aLoad.getSignature().equals(action.getLoad())) // sélectionner la bonne
							.filter(aLoad -> (aLoad.getGroup() == null)) // sélectionner ceux qui ne font pas partie
							// d'un groupe
							.findAny().orElse(null);
					if (load != null)
						return situation.getStage().isLoadEnabled(load.getSignature());

					/*
					La charge associée à cette action n'est pas une charge ordinaire, c'est-à-dire compilée avec
					groupe == null : elle fait partie d'un groupe de charges. C'est le groupe qui est une activable,
					c'est donc lui qu'il faut retrouver, par sa signature.
					 */
					ReadOnlyLoadGroup group = situation.getStage().getProject().getCompiledLoads().stream() // .
							// les CompiledLoad qui font partie d'un groupe :
							.filter(aLoad -> aLoad.getGroup() != null) // .
							// récupérer les groupes auxquels ils se rapportent :
							.map(CompiledLoad::getGroup) // .
							// sélectionner ceux qui ont la bonne signature :
							.filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).findAny().orElse(null);
					// If neither an ordinary load nor a group matches the signature, the action is
					// dropped.
					if (group != null)
						return situation.getStage().isLoadEnabled(group.getSignature());
					return false;
				}) // . filtrer ceux qui sont activés
				.filter(ReadOnlyWallAction::isEnabled) // .
				// sélectionner seulement ceux qui concernent la partie amont si la table est active ou partie aval
				// si la table est passive :
				.filter((ReadOnlyWallAction action) -> {
					// Active tables keep upstream actions and passive tables keep downstream ones;
					// any other pressure type keeps none.
					WallRelativeLocation location = new WallRelativeLocationCalculator(action).compute(); //
					return (this.earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE && location.isUpstream())
							|| (this.earthPressureType == EarthPressureType.PASSIVE_EARTH_PRESSURE &&
							location.isDownstream());
				}) //
				.sorted(WallActionUtils.IDENTIFIER_COMPARATOR) //
				.forEach(this.actionList::add);
		fireContentsChanged(this, 0, Math.max(previousSize, this.actionList.size()) - 1);
	}

}
