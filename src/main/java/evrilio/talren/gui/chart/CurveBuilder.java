/*
 * Collects curve settings through chained setters, then build() checks them for the chosen
 * CurveKind and returns one of three Curve views. The ARBITRARY view hands back the added
 * fragments and data. The two function views create, on each getFragments call, one fragment whose
 * points sample the given functions over the variable range. Each view is an inner instance that
 * reads the builder's fields every time it is asked, so a setter called after build() still
 * changes what the built curve returns. A builder builds at most one curve; only instance()
 * creates builders, because the constructor is private.
 */
package evrilio.talren.gui.chart;

import java.awt.Color;

import org.apache.commons.math3.analysis.UnivariateFunction;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;

public class CurveBuilder {

    /**
     * Naming and unit are returned only by the ARBITRARY curve; both function curves report null
     * for them.
     */
    private Naming naming = null;
    
    private Unit unit = null;
    
    private final List2<CurveFragment> fragments = new SmartList<CurveFragment>();
    
    private final List2<CurveData> datas = new SmartList<CurveData>();
    
    private Color color = null;
    
    private CurveStyle style = null;
    
    private Formatter formatter = null;
    
    /**
     * Starts true, but only the ARBITRARY curve reports it; both function curves always report
     * false.
     */
    private boolean shady = true;
    
    private Object userObject = null;
    
    private UnivariateFunction firstFunction = null;
    
    private UnivariateFunction secondFunction = null;
    
    /**
     * build() treats min and max both equal to 0 as unset, so a [0, 0] range is rejected. A min
     * larger than max is accepted, and the points then run from min down to max.
     */
    private double minVariable = 0;
    
    private double maxVariable = 0;
    
    /**
     * Counts intervals, not points: a function curve has discretization + 1 points, so the default
     * of 10 gives 11 samples including both ends.
     */
    private int discretization = 10;
    
    private CurveKind curveKind = null;
    
    /**
     * Set only on a successful build, so a build that throws for a missing field can be retried
     * once that field is set.
     */
    private boolean alreadyBuilt = false;
    
    private CurveBuilder() {}
    
    public CurveBuilder setNaming(Naming naming) {
        this.naming = naming;
        return this;
    }
    
    public CurveBuilder setUnit(Unit unit) {
        this.unit = unit;
        return this;
    }
    
    public CurveBuilder addFragment(CurveFragment fragment) {
        fragments.add(fragment);
        return this;
    }
    
    public CurveBuilder addData(CurveData data) {
        datas.add(data);
        return this;
    }
    
    public CurveBuilder setColor(Color color) {
        this.color = color;
        return this;
    }
    
    public CurveBuilder setStyle(CurveStyle style) {
        this.style = style;
        return this;
    }
    
    public CurveBuilder setFormatter(Formatter formatter) {
        this.formatter = formatter;
        return this;
    }
    
    public CurveBuilder setShady(boolean shady) {
        this.shady = shady;
        return this;
    }
    
    public CurveBuilder setUserObject(Object userObject) {
        this.userObject = userObject;
        return this;
    }
    
    public CurveBuilder setFirstFunction(UnivariateFunction firstFunction) {
        this.firstFunction = firstFunction;
        return this;
    }
    
    public CurveBuilder setSecondFunction(UnivariateFunction secondFunction) {
        this.secondFunction = secondFunction;
        return this;
    }
    
    public CurveBuilder setMinVariable(double minVariable) {
        this.minVariable = minVariable;
        return this;
    }
    
    public CurveBuilder setMaxVariable(double maxVariable) {
        this.maxVariable = maxVariable;
        return this;
    }
    
    public CurveBuilder setDiscretization(int discretization) {
        this.discretization = discretization;
        return this;
    }
    
    public CurveBuilder setCurveKind(CurveKind curveKind) {
        this.curveKind = curveKind;
        return this;
    }
    
    /**
     * Checks the kind first, then that kind's required fields in order, and throws
     * IllegalStateException for the first one missing. ARBITRARY needs color and style.
     * Y_FUNCTION_OF_X needs the first function and a range. X_AND_Y_FUNCTION_OF_T also needs the
     * second function. Fields a kind does not use are ignored.
     */
    public Curve build() {
        if (alreadyBuilt) {
            throw new IllegalStateException("This builder has already built a curve");
        } else if (curveKind == null) {
            throw new IllegalStateException("Curve kind must be set before building");
        } else if (curveKind == CurveKind.ARBITRARY) {
            if (color == null) {
                throw new IllegalStateException("Paint must be set before building");
            } else if (style == null) {
                throw new IllegalStateException("Curve style must be set before building");
            } else {
                alreadyBuilt = true;
                return new ArbitraryCurveImpl();
            }
        } else if (curveKind == CurveKind.Y_FUNCTION_OF_X) {
            if (firstFunction == null) {
                throw new IllegalStateException("First function must be set before building");
            } else if (minVariable == 0 && maxVariable == 0) {
                throw new IllegalStateException("Variable min and max must be set before building");
            } else {
                alreadyBuilt = true;
                return new YFunctionOfXCurveImpl();
            }
        } else if (curveKind == CurveKind.X_AND_Y_FUNCTION_OF_T) {
            if (firstFunction == null) {
                throw new IllegalStateException("First function must be set before building");
            } else if (secondFunction == null) {
                throw new IllegalStateException("Second function must be set before building");
            } else if (minVariable == 0 && maxVariable == 0) {
                throw new IllegalStateException("Variable min and max must be set before building");
            } else {
                alreadyBuilt = true;
                return new XAndYFunctionOfTCurveImpl();
            }
        } else {
            // None of the three current CurveKind constants reaches this branch; it throws for any
            // constant that has no case above.
            throw new IllegalStateException("Bad curve kind found");
        }
    }
    
    public static CurveBuilder instance() {
        return new CurveBuilder();
    }
    
    /**
     * Passes every builder field through unchanged, including null for an optional field such as
     * formatter or userObject that was never set.
     */
    private class ArbitraryCurveImpl implements Curve {
        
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

        @Override
        public Sequence<CurveData> getDatas() {
            return datas.cloneSequence();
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
        
    }
    
    /**
     * Samples y = firstFunction(x) at evenly spaced x from minVariable to maxVariable. Because
     * naming is null, DefaultTooltipFeeder skips this curve in its searches.
     */
    private class YFunctionOfXCurveImpl implements Curve {

        @Override
        public Naming getNaming() {
            return null;
        }

        @Override
        public Unit getUnit() {
            return null;
        }

        @Override
        public Sequence<CurveFragment> getFragments() {
            // Builds a new single-fragment list on every call. Points are not stored; getX and
            // getY compute them on demand, so firstFunction runs again on each getY.
            return new SmartList<CurveFragment>().add2(new CurveFragment() {
                
                public boolean isEnvelopeCurve() {
                    return false;
                }

                @Override
                public int getPointCount() {
                    return discretization + 1;
                }

                @Override
                public double getX(int index) {
                    // Linear interpolation on index: with min 0, max 2 and discretization 10,
                    // index 5 gives factor 0.5 and x = 1.0. Index 0 gives min and index 10 gives
                    // max.
                    double factor = (double) index / (double) discretization;
                    return minVariable * (1.0 - factor) + maxVariable * factor;
                }

                @Override
                public double getY(int index) {
                    double factor = (double) index / (double) discretization;
                    // Recomputes x exactly as getX does, so (getX(i), getY(i)) always lies on the
                    // function.
                    double x = minVariable * (1.0 - factor) + maxVariable * factor;
                    return firstFunction.value(x);
                }
                
                @Override
                public PointStyle getPointStyle(int index) {
                    // No point markers. Fragment style and colour are null, so getColor and
                    // getStyle below are the only colour and style this curve supplies.
                    return PointStyle.NONE;
                }

                @Override
                public Color getPointColor(int index) {
                    return null;
                }

                @Override
                public CurveStyle getFragmentStyle() {
                    return null;
                }

                @Override
                public Color getFragmentColor() {
                    return null;
                }
                
            });
        }

        @Override
        public Sequence<CurveData> getDatas() {
            // Function curves carry no text labels.
            return new SmartList<CurveData>(0);
        }

        @Override
        public Color getColor() {
            // Falls back to black and solid when not set, which is why build() does not require
            // color or style for function kinds.
            return color != null ? color : Color.BLACK;
        }

        @Override
        public CurveStyle getStyle() {
            return style != null ? style : CurveStyle.SOLID;
        }

        @Override
        public Formatter getFormatter() {
            return formatter;
        }

        @Override
        public boolean isShady() {
            return false;
        }

        @Override
        public Object getUserObject() {
            return userObject;
        }
        
    }
    
    /**
     * Samples a parametric curve: t runs evenly from minVariable to maxVariable, x =
     * firstFunction(t) and y = secondFunction(t). For example, cos and sin over t from 0 to 2π
     * with the default discretization give 11 points on a unit circle.
     */
    private class XAndYFunctionOfTCurveImpl implements Curve {

        @Override
        public Naming getNaming() {
            return null;
        }

        @Override
        public Unit getUnit() {
            return null;
        }

        @Override
        public Sequence<CurveFragment> getFragments() {
            return new SmartList<CurveFragment>().add2(new CurveFragment() {
                
                public boolean isEnvelopeCurve() {
                    return false;
                }

                @Override
                public int getPointCount() {
                    return discretization + 1;
                }

                @Override
                public double getX(int index) {
                    double factor = (double) index / (double) discretization;
                    // Same interpolation as the Y-of-X curve, but over t: with min 0, max 10 and
                    // discretization 10, index 3 gives t = 3.0, which is then fed to
                    // firstFunction.
                    double t = minVariable * (1.0 - factor) + maxVariable * factor;
                    return firstFunction.value(t);
                }

                @Override
                public double getY(int index) {
                    double factor = (double) index / (double) discretization;
                    double t = minVariable * (1.0 - factor) + maxVariable * factor;
                    return secondFunction.value(t);
                }
                
                @Override
                public PointStyle getPointStyle(int index) {
                    return PointStyle.NONE;
                }

                @Override
                public Color getPointColor(int index) {
                    return null;
                }

                @Override
                public CurveStyle getFragmentStyle() {
                    return null;
                }

                @Override
                public Color getFragmentColor() {
                    return null;
                }
                
            });
        }

        @Override
        public Sequence<CurveData> getDatas() {
            return new SmartList<CurveData>(0);
        }

        @Override
        public Color getColor() {
            return color != null ? color : Color.BLACK;
        }

        @Override
        public CurveStyle getStyle() {
            return style != null ? style : CurveStyle.SOLID;
        }

        @Override
        public Formatter getFormatter() {
            return formatter;
        }

        @Override
        public boolean isShady() {
            return false;
        }

        @Override
        public Object getUserObject() {
            return userObject;
        }
        
    }
    
}
