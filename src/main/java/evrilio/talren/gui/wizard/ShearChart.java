/*
 * Plots a nail's shear profile. Shear runs on the horizontal axis, in kilonewtons, meganewtons or
 * tonnes according to the project's unit system. Position along the nail, in meters, runs on a
 * reversed vertical axis. getCurves returns an unstyled zero curve plus one ShearCurve per shear
 * kind, chosen by the stage's calculation type. Each ShearCurve hands out a single fragment whose
 * getters read the shared NailShearProfile on every call, so the plotted values follow the profile
 * rather than a copy.
 */
package evrilio.talren.gui.wizard;

import java.awt.Color;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.LimitingFailureMode;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.gui.chart.AxisOrder;
import evrilio.talren.gui.chart.AxisRules;
import evrilio.talren.gui.chart.Chart;
import evrilio.talren.gui.chart.Curve;
import evrilio.talren.gui.chart.CurveData;
import evrilio.talren.gui.chart.CurveFragment;
import evrilio.talren.gui.chart.CurveStyle;
import evrilio.talren.gui.chart.DefaultCurve;
import evrilio.talren.gui.chart.DefaultTooltipFeeder;
import evrilio.talren.gui.chart.GeneralNaming;
import evrilio.talren.gui.chart.Naming;
import evrilio.talren.gui.chart.NumberFormatters;
import evrilio.talren.gui.chart.Point;
import evrilio.talren.gui.chart.PointStyle;
import evrilio.talren.gui.chart.Script;
import evrilio.talren.gui.chart.ScriptPair;
import evrilio.talren.gui.chart.TooltipFeeder;
import evrilio.talren.gui.chart.Zone;
import evrilio.talren.gui.propertypanel.PropertyPanel;

public class ShearChart implements Chart {
	/**
	 * Point colours: blue marks shear values limited by the pile, pink marks every other limiting
	 * failure mode.
	 */
	private static final Color TALREN_ICON_BLUE = new Color(52, 67, 108);
	private static final Color TALREN_ICON_PINK = new Color(226, 0, 122);

	/**
	 * Line colours for each ShearCurveType; getColor and getFragmentColor pick from them with the
	 * same rules.
	 */
	private static final Color EXTERNAL_COLOR = AbstractShearValueChart.DARKCYAN;
	private static final Color INTERNAL_COLOR = AbstractShearValueChart.PALEVIOLETRED;
	private static final Color WHOLE_COLOR = AbstractShearValueChart.STEELBLUE;
	private static final Color MINIMAL_COLOR = new Color(0, 122, 213);

	/**
	 * Source of every plotted value; may be null, in which case getCurves returns no curves.
	 */
	private final NailShearProfile nailShearProfile;
	private int selectedShearValueIndex;
	
	public ShearChart(final NailShearProfile nailShearProfile) {
		this.nailShearProfile = nailShearProfile;
		this.selectedShearValueIndex = -1;
	}
	
	public int getSelectedShearValueIndex() {
		return selectedShearValueIndex;
	}
	
	public void setSelectedShearValueIndex(final int selectedShearValueIndex) {
		this.selectedShearValueIndex = selectedShearValueIndex;
	}
	
	/*
	 * From Chart.
	 */
	public ScriptPair getTitle() {
		return new ScriptPair(new Script(Resource.getLabel("cisaillement_mobilisable2")));
	}
	
	/**
	 * Builds a fresh curve list on each call. With no profile or no shear values it returns an
	 * empty list before any other profile read runs.
	 */
	public Sequence<Curve> getCurves() {
		if ((nailShearProfile == null) || (nailShearProfile.getShearValueCount() == 0)) {
			return new SmartList(0);
		}
		
		final CompiledNail nail = nailShearProfile.getNail();
		
		// Helper curve with no naming and CurveStyle.NONE, running from (0, 0) to (0, nail
		// length), so the chart data always includes zero shear at both ends of the nail; it comes
		// first in both branches.
		final DefaultCurve zeroCurve = new DefaultCurve(null, null, Color.BLACK, CurveStyle.NONE, null);
		zeroCurve.addFragment(new Point(0, 0));
		zeroCurve.addFragment(new Point(0, nail.getLength()));

		final NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
		final List2<Curve> curves;
		// Point-load mode draws external, optional internal and minimal curves; any other
		// calculation type draws a single whole-shear curve.
		if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
			final CalculationMode calculationMode = nail.getShearCalculationMode();
			// Capacity matches the curves added: zero, external, internal and minimal give 4 when
			// internal and external are both computed; otherwise the internal curve is left out
			// and 3 remain.
			curves = new SmartList((calculationMode == CalculationMode.INTERNAL_AND_EXTERNAL) ? 4 : 3).
				add2(zeroCurve).
				add2(new ShearCurve(ShearCurveType.EXTERNAL));
			if (calculationMode == CalculationMode.INTERNAL_AND_EXTERNAL)
				curves.add(new ShearCurve(ShearCurveType.INTERNAL));
			curves.add(new ShearCurve(ShearCurveType.MINIMAL));
		}
		else {
			curves = new SmartList(2).
				add2(zeroCurve).
				add2(new ShearCurve(ShearCurveType.WHOLE));
		}
		return curves;
	}
	
	public Sequence<Zone> getZones() {
		return new SmartList(0);
	}
	
	public Script getHorizontalAxisName() {
		return null;
	}
	
	/**
	 * Maps the project's unit system: KN gives kilonewtons, MN gives meganewtons and any other
	 * system gives tonnes; ShearCurve.getUnit uses the same rule.
	 */
	public Unit getHorizontalAxisUnit() {
		if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			return Units.KILONEWTON;
		}
		else if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			return Units.MEGANEWTON;
		}
		return Units.TONNE;
	}
	
	/**
	 * KN values show with DECIMAL_FORMATTER_0; every other unit system, MN included, uses
	 * DECIMAL_FORMATTER_000.
	 */
	public Formatter getHorizontalAxisFormatter() {
		if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
			return NumberFormatters.DECIMAL_FORMATTER_0;
		}
		else if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
			return NumberFormatters.DECIMAL_FORMATTER_000;
		}
		return NumberFormatters.DECIMAL_FORMATTER_000;
	}
	
	public Script getVerticalAxisName() {
        return new Script(Resource.getLabel("abscisse_repere_local_pieu_m"));
	}
	
	public Unit getVerticalAxisUnit() {
		return Units.METER;
	}
	
	public Formatter getVerticalAxisFormatter() {
		return PropertyPanel.METER_FORMATTER; 
	}
	
	public boolean isHorizontalAxisLogarithmic() {
		return false;
	}
	
	public boolean isVerticalAxisLogarithmic() {
		return false;
	}
	
	public boolean isVerticalAxisReversed() {
        return true;
	}
	
	public AxisRules getAxisRules() {
		return null;
	}
	
	public boolean isEnvelope() {
		return false;
	}
	
	/**
	 * A new feeder per call, ordering horizontal-axis (shear) before vertical-axis (position)
	 * values.
	 */
	public TooltipFeeder getTooltipFeeder() {
		return new DefaultTooltipFeeder(AxisOrder.HORIZONTAL_AXIS_VERSUS_VERTICAL_AXIS);
	}
	
	/**
	 * One plotted shear series; curveType decides which value of each shear entry it reads and how
	 * the series is named, coloured and styled. As an inner class it reads the enclosing chart's
	 * profile directly.
	 */
	private class ShearCurve implements Curve {
		private final ShearCurveType curveType;
		
		public ShearCurve(final ShearCurveType curveType) {
			this.curveType = curveType;
		}
		
		/*
		 * From Curve.
		 */
		public Naming getNaming() {
			// Reads the calculation type on each call instead of caching it. In point-load mode,
			// EXTERNAL gets R with subscript c,ext, with its second naming argument true only when
			// the nail's mode is EXTERNAL alone. INTERNAL gets c,int, and MINIMAL returns null.
			// Other modes name the whole curve R with subscript c.
			final NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
			if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
		        if (curveType == ShearCurveType.EXTERNAL) {
		        	return new GeneralNaming(new Script("R").setSubscript("c,ext"), (nailShearProfile.getNail().getShearCalculationMode() == CalculationMode.EXTERNAL));
		        }
		        else if (curveType == ShearCurveType.INTERNAL) {
		        	return new GeneralNaming(new Script("R").setSubscript("c,int"));
		        }
		        return null;
			}
			return new GeneralNaming(new Script("R").setSubscript("c"));
		}
		
		public Unit getUnit() {
			if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
				return Units.KILONEWTON;
			}
			else if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
				return Units.MEGANEWTON;
			}
			return Units.TONNE;
		}
		
		public Sequence<CurveFragment> getFragments() {
			// One fragment covering every shear value in profile order; its getters read the
			// profile by index on each call, so point i is (shear of value i, position of value
			// i).
			return new SmartList(1).add2(new CurveFragment() {
				public int getPointCount() {
					return nailShearProfile.getShearValueCount();
				}
				
				public double getX(final int index) {
					// Point-load mode picks external, internal or dynamically selected shear by
					// curve type, with MINIMAL taking the final branch; other modes always use the
					// whole shear.
					final double value;
					final NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
                    if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
                        if (curveType == ShearCurveType.EXTERNAL) {
                            value = nailShearProfile.getShearValue(index).getExternalShear();
                        }
                        else if (curveType == ShearCurveType.INTERNAL) {
                            value = nailShearProfile.getShearValue(index).getInternalShear();
                        }
                        else {
                        	// ShearCurveType.MINIMAL
                            value = nailShearProfile.getShearValue(index).getDynamicallySelectedShear();
                        }
                    } 
                    else {
                        value = nailShearProfile.getShearValue(index).getWholeShear();
                    }
                    // Infinite shear, positive or negative, becomes NaN, so the chart never
                    // receives an infinite coordinate; finite values such as 12.5 pass unchanged.
                    return Double.isInfinite(value) ? Double.NaN : value;
				}
				
				// Each point is one exact value, so the minimum, the maximum and all three
				// percentiles equal getX.
				public double getMinX(final int index) {
					return getX(index);
				}
				public double getMaxX(final int index) {
					return getX(index);
				}
				public double getPercentile25(final int index) {
					return getX(index);
				}
				public double getPercentile50(final int index) {
					return getX(index);
				}
				public double getPercentile75(final int index) {
					return getX(index);
				}

				public double getY(final int index) {
					// Vertical coordinate: the position of this shear value along the nail.
					return nailShearProfile.getShearValue(index).getPoint();
				}
				
				// Mirrors getFragmentStyle: the minimal curve in point-load mode has no point
				// markers and an invisible line, while every other curve shows small points on a
				// solid line.
				public PointStyle getPointStyle(final int index) {
					final NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
					if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
						if (curveType != ShearCurveType.MINIMAL) {
							return PointStyle.LITTLE_POINT;
						}
						return PointStyle.NONE;
					}
					else {
						return PointStyle.LITTLE_POINT;
					}
				}
				
				public Color getPointColor(final int index) {
					// Colour by limiting failure mode: LIMITED_BY_THE_PILE gives blue; any other
					// mode, null included, gives pink.
					return (nailShearProfile.getShearValue(index).getLimitingFailureMode() == LimitingFailureMode.LIMITED_BY_THE_PILE) ?
						TALREN_ICON_BLUE :
						TALREN_ICON_PINK;
				}
				
				public CurveStyle getFragmentStyle() {
					final NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
					if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
						if (curveType != ShearCurveType.MINIMAL) {
							return CurveStyle.SOLID;
						}
						return CurveStyle.INVISIBLE;
					}
					else {
						return CurveStyle.SOLID;
					}
				}

				// Same colour rule as ShearCurve.getColor, so the fragment and curve colours
				// agree.
				public Color getFragmentColor() {
					final NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
					if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
				        if (curveType == ShearCurveType.EXTERNAL) {
				        	return EXTERNAL_COLOR;
				        }
				        else if (curveType == ShearCurveType.INTERNAL) {
				        	return INTERNAL_COLOR;
				        }
				        return MINIMAL_COLOR;
					}
					return WHOLE_COLOR;
				}

				public boolean isEnvelope() {
					return false;
				}
			});
		}
		
		public Sequence<CurveData> getDatas() {
			return new SmartList(0);
		}
		
		public Object getUserObject() {
			return null;
		}
		
		public Color getColor() {
			final NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
			if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
	            if (curveType == ShearCurveType.EXTERNAL) {
	            	return EXTERNAL_COLOR;
	            }
	            if (curveType == ShearCurveType.INTERNAL) {
	            	return INTERNAL_COLOR;
	            }
	            return MINIMAL_COLOR;
			}
			return WHOLE_COLOR;
		}
		
		public CurveStyle getStyle() {
			final NailShearCalculationType nailShearCalculationType = nailShearProfile.getStage().getNailShearCalculationType();
			if (nailShearCalculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
				if (curveType != ShearCurveType.MINIMAL)
					return CurveStyle.SOLID;
				else
					return CurveStyle.INVISIBLE;
			}
			else {
				return CurveStyle.SOLID;
			}
		}

		public Formatter getFormatter() {
			if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.KN) {
				return NumberFormatters.DECIMAL_FORMATTER_0;
			}
			else if (nailShearProfile.getStage().getProject().getUnitSystem() == UnitSystem.MN) {
				return NumberFormatters.DECIMAL_FORMATTER_000;
			}
			return NumberFormatters.DECIMAL_FORMATTER_000;
		}
		
		public boolean isEnvelope() {
			return false;
		}
		
		public boolean isMirrored() {
			return false;
		}
		
		/**
		 * Only MINIMAL and WHOLE curves report shady; EXTERNAL and INTERNAL do not.
		 */
		public boolean isShady() {
			return ((curveType == ShearCurveType.MINIMAL) || (curveType == ShearCurveType.WHOLE));
		}
	}
}
