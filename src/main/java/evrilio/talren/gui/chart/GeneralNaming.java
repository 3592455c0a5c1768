/*
 * Pairs a legend name with a tooltip name. The single-name constructors use one Script for both,
 * and unit appending defaults to true.
 */
package evrilio.talren.gui.chart;

import evrilio.talren.business.Unit;

public class GeneralNaming implements Naming {
    
    private final Script keyLegendName;
    
    private final Script tooltipName;

    private final boolean appendUnit;

    public GeneralNaming(Script name) {
        this(name, name);
    }

    public GeneralNaming(Script name, boolean appendUnit) {
        this(name, name, appendUnit);
    }

    public GeneralNaming(Script keyLegendName, Script tooltipName) {
        this(keyLegendName, tooltipName, true);
    }

    public GeneralNaming(Script keyLegendName, Script tooltipName, boolean appendUnit) {
        this.keyLegendName = keyLegendName;
        this.tooltipName = tooltipName;
        this.appendUnit = appendUnit;
    }

    @Override
    public Script getKeyLegendName(Unit unit) {
        // Appends " [raw unit]" only when appending is on and both the name and the raw unit are
        // non-null and non-empty, for example "Load" with "kN" becomes "Load [kN]". The suffix
        // goes onto cloneScript() of the stored name; in every other case the stored name is
        // returned as is.
        return appendUnit &&
            keyLegendName != null &&
            !keyLegendName.isEmpty() &&
            unit != null &&
            unit.getRawUnit() != null &&
            !unit.getRawUnit().isEmpty()
            ?
            keyLegendName.cloneScript().append(new Script(" [" + unit.getRawUnit() + "]")) : keyLegendName;
    }

    @Override
    public Script getTooltipName() {
        return tooltipName;
    }
    
}
