/*
 * Fills the result table for a block with the eccentric combined horizontal force, vertical force
 * and moment. When finite, it adds the x and y of their point of application. A summary flag swaps
 * the force and moment labels for their max variants.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class CombinationResult13TableModel extends AbstractCombinationResult2TableModel {
    
    public CombinationResult13TableModel(Situation situation, CombinationResult2 combinationResult, boolean summary) {
        super(situation, combinationResult, summary);
    }

    @Override
    protected void supplyLines() {
        // In summary mode only the label key changes; the value still comes from the same getter.
        lines.add(new ResultLine(Resource.getLabel(summary ? "h_demax" : "h_de"),
                combinationResult::getHde,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                Resource.getLabel("effort_horizontal_combine_excentre_bloc")
        ));
        lines.add(new ResultLine(Resource.getLabel(summary ? "v_demax" : "v_de"),
                combinationResult::getVde,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getForcePerLengthUnitString(),
                Resource.getLabel("effort_vertical_combine_excentre_bloc")
        ));
        lines.add(new ResultLine(Resource.getLabel(summary ? "m_demax" : "m_de"),
                combinationResult::getMde,
                PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()),
                situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
                Resource.getLabel("moment_combine_excentre_bloc")
        ));
        // Xe is tested once, when the lines are supplied. A NaN or infinite value leaves the row
        // out, so the list holds three to five lines.
        if (Double.isFinite(combinationResult.getXe())) {
            lines.add(new ResultLine(Resource.getLabel("xbis_e"),
                                     combinationResult::getXe,
                                     PropertyPanel.METER_FORMATTER,
                                     situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                                     Resource.getLabel("abscisse_point_application_bloc")
            ));
        }
        // Ye is tested the same way, independently of Xe, so one coordinate can appear without the
        // other.
        if (Double.isFinite(combinationResult.getYe())) {
            lines.add(new ResultLine(Resource.getLabel("ybis_e"),
                                     combinationResult::getYe,
                                     PropertyPanel.METER_FORMATTER,
                                     situation.getStage().getProject().getUnitSystem().getLengthUnitString(),
                                     Resource.getLabel("ordonnee_point_application_bloc")
            ));
        }
    }
}
