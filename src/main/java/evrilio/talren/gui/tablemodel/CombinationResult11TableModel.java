/*
 * Fills the result table for one combination with the combined vertical force, horizontal force
 * and moment, then the x and y of their point of application. The rows are appended in that order
 * to the inherited lines list.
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
public class CombinationResult11TableModel extends AbstractCombinationResult1TableModel {

    public CombinationResult11TableModel(Situation situation, CombinationResult1 combinationResult) {
        super(situation, combinationResult);
    }

    @Override
    protected void supplyLines(){
        // Force and moment rows use a formatter picked from the project's unit system, with
        // force-per-length or moment-per-length unit text. Both are fetched once here, while the
        // value is read through the bound getter.
        lines.add(new ResultLine(Resource.getLabel("v_d"),
                combinationResult::getVd,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                Resource.getLabel("effort_vertical_combine")
        ));
        lines.add(new ResultLine(Resource.getLabel("h_d"),
                combinationResult::getHd,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                Resource.getLabel("effort_horizontal_combine")
        ));
        lines.add(new ResultLine(Resource.getLabel("m_d"),
                combinationResult::getMd,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
                Resource.getLabel("moment_combine")
        ));
        // The coordinates use the meter formatter with the project's length unit.
        lines.add(new ResultLine(Resource.getLabel("xbis"),
                combinationResult::getX,
                PropertyPanel.METER_FORMATTER,
                situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                Resource.getLabel("abscisse_point_application")
        ));
        lines.add(new ResultLine(Resource.getLabel("ybis"),
                combinationResult::getY,
                PropertyPanel.METER_FORMATTER,
                situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                Resource.getLabel("ordonnee_point_application")
        ));
    }
}
