/*
 * A Curve whose naming, unit, colour, style, formatter and shading are fixed at construction.
 * Fragments and data labels are appended afterwards through addFragment and addData, and the
 * getters return cloneSequence() of those lists. userObject is the only other value that can
 * change, through a chaining setter.
 */
package evrilio.talren.gui.chart;

import java.awt.Color;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;

public class DefaultCurve implements Curve {
    
    private final Naming naming;
    
    private final Unit unit;
    
    private final List2<CurveFragment> fragments;

    private final List2<CurveData> datas;
    
    private final Color color;
    
    private final CurveStyle style;
    
    private final Formatter formatter;
    
    private final boolean shady;
    
    /**
     * Not final, unlike the other fields, because setUserObject can replace it after construction;
     * it starts as null.
     */
    private Object userObject;

    public DefaultCurve(
        Naming naming,
        Unit unit,
        Color color,
        CurveStyle style,
        Formatter formatter) {
        // Defaults shady to true, matching CurveBuilder's default.
        this(naming, unit, color, style, formatter, true);
    }
    
    public DefaultCurve(
        Naming naming,
        Unit unit,
        Color color,
        CurveStyle style,
        Formatter formatter,
        boolean shady) {
        this.naming = naming;
        this.unit = unit;
        this.fragments = new SmartList<CurveFragment>();
        this.datas = new SmartList<CurveData>();
        this.color = color;
        this.style = style;
        this.formatter = formatter;
        this.shady = shady;
        this.userObject = null;
    }
    
    @Override
    public Naming getNaming() {
        return naming;
    }

    @Override
    public Unit getUnit() {
        return unit;
    }

    @Override
    public Sequence<CurveFragment> getFragments() {
        return fragments.cloneSequence();
    }
    
    /**
     * Fragments are returned by getFragments in the order they were added; no check is made for
     * null or duplicates.
     */
    public void addFragment(CurveFragment fragment) {
        this.fragments.add(fragment);
    }

    @Override
    public Sequence<CurveData> getDatas() {
        return datas.cloneSequence();
    }
    
    public void addData(CurveData data) {
        this.datas.add(data);
    }

    @Override
    public Color getColor() {
        return color;
    }

    @Override
    public CurveStyle getStyle() {
        return style;
    }

    @Override
    public Formatter getFormatter() {
        return formatter;
    }

    @Override
    public boolean isShady() {
        return shady;
    }
    
    @Override
    public Object getUserObject() {
        return userObject;
    }

    public DefaultCurve setUserObject(Object userObject) {
        this.userObject = userObject;
        return this;
    }
    
}
