/*
 * Fills the result table for one combination with the eccentric variants of the combined vertical
 * force, horizontal force and moment, then the x and y of their point of application. The rows are
 * appended in that order to the inherited lines list.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * models the result of a calculation on situation
 *
 */
public class CombinationResult12TableModel extends AbstractCombinationResult1TableModel {

    public CombinationResult12TableModel(Situation situation, CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    @Override
    protected void supplyLines(){
        // The formatter and the force-per-length unit text come from the project's unit system
        // once, when the line is built; the value is read later through the getter bound to
        // combinationResult.
        lines.add(new ResultLine(Resource.getLabel("v_de"),
                combinationResult::getVde,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                Resource.getLabel("effort_vertical_combine_excentre")
        ));
        lines.add(new ResultLine(Resource.getLabel("h_de"),
                combinationResult::getHde,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                Resource.getLabel("effort_horizontal_combine_excentre")
        ));
        // The moment uses moment-per-length units rather than force-per-length.
        lines.add(new ResultLine(Resource.getLabel("m_de"),
                combinationResult::getMde,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
                Resource.getLabel("moment_combine_excentre")
        ));
        // The eccentric coordinates use the meter formatter with the length unit, like the other
        // length rows.
        lines.add(new ResultLine(Resource.getLabel("xbis_e"),
                combinationResult::getXe,
                PropertyPanel.METER_FORMATTER,
                situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                Resource.getLabel("abscisse_point_application")
        ));
        lines.add(new ResultLine(Resource.getLabel("ybis_e"),
                combinationResult::getYe,
                PropertyPanel.METER_FORMATTER,
                situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                Resource.getLabel("ordonnee_point_application")
        ));
    }
}
