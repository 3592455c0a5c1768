/*
 * Supplies a curve's legend name for a given unit, and its tooltip name.
 */
package evrilio.talren.gui.chart;

import evrilio.talren.business.Unit;

public interface Naming {
    
    Script getKeyLegendName(Unit unit);
    
    Script getTooltipName();

}
