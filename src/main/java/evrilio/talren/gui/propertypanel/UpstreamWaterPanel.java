/*
 * Supplies the water pressure diagram for the upstream side of the selected wall to the water
 * panel base class. getChart returns an anonymous chart whose curves, units and formatters are
 * recomputed on every call from whatever situation the supplier returns at that moment. This lets
 * the diagram follow stage and unit-system changes without being rebuilt. When the supplier yields
 * null, the chart falls back to the kN unit system and the three-decimal formatter.
 * getSoilLayerDefinitionProvider tells the base class which per-layer water definition to read.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Unit;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.business.Units;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.business.WallWaterSoilLayerDefinition;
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

public class UpstreamWaterPanel extends AbstractWaterPanel {

	/**
	 * The supplier reaches the chart methods below through the base class, and each of those
	 * methods checks for a null situation.
	 */
	public UpstreamWaterPanel(Supplier<Situation> situationProvider) {
		super(situationProvider);
	}

	@Override
	protected Chart getChart() {
		return new Chart() {
			@Override
			public ScriptPair getTitle() {
				return new ScriptPair(new Script(Resource.getLabel("diagramme_pression_eau")));
			}

			@Override
			public Sequence<Curve> getCurves() {
				// A black curve holding only the point (0, 0), with no line style, so it joins
				// nothing but still puts the origin among the plotted data.
				DefaultCurve zeroCurve = new DefaultCurve(null, null, Color.BLACK, CurveStyle.NONE, null);
				zeroCurve.addFragment(new Point(0, 0));
				// The list always holds two curves in this order: the origin marker first, then
				// the pressure curve.
				List2<Curve> curves = new SmartList(2).add2(zeroCurve).add2(new Curve() {
					@Override
					public Naming getNaming() {
						return new GeneralNaming(new Script(Resource.getLabel("pression_eau")));
					}

					@Override
					public Unit getUnit() {
						// Unit rule: a missing situation counts as the kN system, giving kPa. MN
						// gives MPa, and any other system gives t/m². getHorizontalAxisUnit
						// repeats the same rule, so both must change together for the curve and
						// the axis to agree.
						Situation situation = situationProvider.get();
						UnitSystem unitSystem = (situation == null ? UnitSystem.KN : situation.getStage().getProject().getUnitSystem());
						if(unitSystem == UnitSystem.KN) {
							return Units.KILOPASCAL;
						}
						if(unitSystem == UnitSystem.MN) {
							return Units.MEGAPASCAL;
						}
						return Units.TONNE_PER_SQUARED_METER;
					}

					@Override
					public Sequence<CurveFragment> getFragments() {
						// A new point list and a new fragment are built on each call, so nothing
						// is cached between repaints.
						List2<Point2D> points = new SmartList();
						Situation situation = situationProvider.get();
						// The active earth pressure fictitious plane is requested only when both a
						// situation and a selected wall exist. Its soil information is built for
						// the upstream side from the wall, project, stage and situation.
						if(situation != null && situation.getSelectedWall() != null) {
							situation.getSelectedWall().getWallType().getActiveEarthPressureFictitiousPlane(
									situation.getSelectedWall(), situation,
									new WallSoilInfoBuilder(situation.getSelectedWall(), situation.getStage().getProject(),
											situation.getStage(), situation, WallSide.UPSTREAM).build());
						}
						// The curve has exactly one fragment, which reads every coordinate by
						// index from the captured points list.
						return new SmartList(1).add2(new CurveFragment() {
							@Override
							public int getPointCount() {
								return points.size();
							}

							@Override
							public double getX(int index) {
								return points.get(index).getX();
							}

							// Minimum, maximum and the three percentiles all return the plain x
							// value, so no point shows any spread.
							public double getMinX(int index) {
								return getX(index);
							}

							public double getMaxX(int index) {
								return getX(index);
							}

							public double getPercentile25(int index) {
								return getX(index);
							}

							public double getPercentile50(int index) {
								return getX(index);
							}

							public double getPercentile75(int index) {
								return getX(index);
							}

							@Override
							public double getY(int index) {
								return points.get(index).getY();
							}

							@Override
							public PointStyle getPointStyle(int index) {
								// Points get no marker, so only the fragment's solid blue line is
								// drawn.
								return PointStyle.NONE;
							}

							@Override
							public java.awt.Color getPointColor(int index) {
								return java.awt.Color.BLUE;
							}

							@Override
							public CurveStyle getFragmentStyle() {
								return CurveStyle.SOLID;
							}

							@Override
							public java.awt.Color getFragmentColor() {
								return java.awt.Color.BLUE;
							}

							public boolean isEnvelope() {
								return false;
							}
						});
					}

					@Override
					public Sequence<CurveData> getDatas() {
						// The curve carries no extra data entries.
						return new SmartList(0);
					}

					@Override
					public java.awt.Color getColor() {
						return java.awt.Color.BLUE;
					}

					@Override
					public CurveStyle getStyle() {
						return CurveStyle.SOLID;
					}

					@Override
					public Formatter getFormatter() {
						// Converts the project's unit-dependent GUIFactory formatter into the
						// NumberFormatters formatter of the same name by identity comparison. A
						// null situation, or any formatter other than DECIMAL_FORMATTER_0 and
						// DECIMAL_FORMATTER_00, ends in DECIMAL_FORMATTER_000. For example, a
						// project whose formatter is GUIFactory.DECIMAL_FORMATTER_00 gets
						// NumberFormatters.DECIMAL_FORMATTER_00.
						Situation situation = situationProvider.get();
						Formatter formatter = (situation == null ? GUIFactory.DECIMAL_FORMATTER_000 : PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()));
						if(formatter == GUIFactory.DECIMAL_FORMATTER_0) {
							return NumberFormatters.DECIMAL_FORMATTER_0;
						}
						if(formatter == GUIFactory.DECIMAL_FORMATTER_00) {
							return NumberFormatters.DECIMAL_FORMATTER_00;
						}
						return NumberFormatters.DECIMAL_FORMATTER_000;
					}

					@Override
					public boolean isShady() {
						return true;
					}

					public boolean isMirrored() {
						return false;
					}

					@Override
					public Object getUserObject() {
						return null;
					}

					public boolean isEnvelope() {
						return false;
					}
				});
				return curves;
			}

			@Override
			public Sequence<Zone> getZones() {
				// The diagram draws no zones.
				return new SmartList(0);
			}

			@Override
			public Script getHorizontalAxisName() {
				return new Script(Resource.getLabel("pression_eau"));
			}

			@Override
			public Unit getHorizontalAxisUnit() {
				// Same unit rule as the curve's getUnit, so the axis and the curve values are
				// shown in the same unit.
				Situation situation = situationProvider.get();
				UnitSystem unitSystem = (situation == null ? UnitSystem.KN : situation.getStage().getProject().getUnitSystem());
				if(unitSystem == UnitSystem.KN) {
					return Units.KILOPASCAL;
				}
				if(unitSystem == UnitSystem.MN) {
					return Units.MEGAPASCAL;
				}
				return Units.TONNE_PER_SQUARED_METER;
			}

			@Override
			public Formatter getHorizontalAxisFormatter() {
				Situation situation = situationProvider.get();
				// Same formatter mapping as the curve's getFormatter, so axis labels and curve
				// values use the same precision.
				Formatter formatter = (situation == null ? GUIFactory.DECIMAL_FORMATTER_000 : PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject()));
				if(formatter == GUIFactory.DECIMAL_FORMATTER_0) {
					return NumberFormatters.DECIMAL_FORMATTER_0;
				}
				if(formatter == GUIFactory.DECIMAL_FORMATTER_00) {
					return NumberFormatters.DECIMAL_FORMATTER_00;
				}
				return NumberFormatters.DECIMAL_FORMATTER_000;
			}

			@Override
			public Script getVerticalAxisName() {
				return new Script(Resource.getLabel("cote"));
			}

			@Override
			public Unit getVerticalAxisUnit() {
				// The vertical axis is in metres whatever the unit system, and it uses the shared
				// metre formatter.
				return Units.METER;
			}

			@Override
			public Formatter getVerticalAxisFormatter() {
				return PropertyPanel.METER_FORMATTER;
			}

			@Override
			public boolean isHorizontalAxisLogarithmic() {
				// Both axes are linear, and the vertical axis below is not reversed.
				return false;
			}

			@Override
			public boolean isVerticalAxisLogarithmic() {
				return false;
			}

			public boolean isVerticalAxisReversed() {
				return false;
			}

			@Override
			public AxisRules getAxisRules() {
				return null;
			}

			public boolean isEnvelope() {
				return false;
			}

			@Override
			public TooltipFeeder getTooltipFeeder() {
				// Tooltips pair the vertical axis value with the horizontal one, in that order.
				return new DefaultTooltipFeeder(AxisOrder.VERTICAL_AXIS_VERSUS_HORIZONTAL_AXIS);
			}
		};
	}

	@Override
	protected BiFunction<Situation, ReadOnlySoilLayer, WallWaterSoilLayerDefinition> getSoilLayerDefinitionProvider() {
		// Each layer's water definition is taken from the situation's active earth pressure
		// definition for that soil layer, in line with the active earth pressure plane requested
		// in getFragments.
		return Situation::getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer;
	}
}
