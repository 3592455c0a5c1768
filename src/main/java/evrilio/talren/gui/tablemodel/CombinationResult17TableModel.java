/*
 * Builds the rows describing the interface between two adjacent blocks for one combination. It
 * shows the combined horizontal force, vertical force and moment at the block centre, then the
 * coordinates of the application point when they are finite. It shows values only and adds no
 * verification row.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Modèle pour l'affichage des résultats pour la combinaison (calcul d'interface entre deux blocs
 * adjacents)
 */
public class CombinationResult17TableModel extends AbstractCombinationResult2TableModel {

	public CombinationResult17TableModel(Situation situation, CombinationResult2 combinationResult, boolean summary) {
		super(situation, combinationResult, summary);
	}

	@Override
	protected void supplyLines() {
		// The force rows use force per length and the moment row uses moment per length, each with
		// the project's unit-dependent formatter. The summary flag swaps in the max label keys.
		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "h_dmax" : "h_d"),
										this.combinationResult::getHd,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
										Resource.getLabel("effort_horizontal_combine_centre_bloc")));
	
		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "v_dmax" : "v_d"),
										this.combinationResult::getVd,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
										Resource.getLabel("effort_vertical_combine_centre_bloc")));
	
		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "m_dmax" : "m_d"),
										this.combinationResult::getMd,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
										Resource.getLabel("moment_combine_centre_bloc")));
	
		// Double.isFinite is false for NaN and for both infinities, so an undefined abscissa gives
		// no row at all. getX is read once here for the test and again through the bound getter
		// whenever ResultLine calls it. The xbis label ignores the summary flag.
		if (Double.isFinite(this.combinationResult.getX())) {
			this.lines.add(new ResultLine(Resource.getLabel("xbis"),
											this.combinationResult::getX,
											PropertyPanel.METER_FORMATTER,
											this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
											Resource.getLabel("abscisse_point_application_centre_bloc")));
		}
	
		// The ordinate passes the same filter but is tested on its own, so the table can show x
		// without y or the reverse. Both coordinate rows use METER_FORMATTER with the project's
		// length unit.
		if (Double.isFinite(this.combinationResult.getY())) {
			this.lines.add(new ResultLine(Resource.getLabel("ybis"),
											this.combinationResult::getY,
											PropertyPanel.METER_FORMATTER,
											this.situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
											Resource.getLabel("ordonnee_point_application_centre_bloc")));
		}		
	}
}
