package evrilio.talren.gui.wizard;

import java.awt.Color;
import java.util.function.ToDoubleFunction;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.DiagramValue;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.Unit;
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
import evrilio.talren.gui.chart.Naming;
import evrilio.talren.gui.chart.Point;
import evrilio.talren.gui.chart.PointStyle;
import evrilio.talren.gui.chart.Script;
import evrilio.talren.gui.chart.TooltipFeeder;
import evrilio.talren.gui.chart.Zone;
import evrilio.talren.gui.propertypanel.PropertyPanel;

/**
 * Graphique local des valeurs de cisaillement.
 * 
 */
public abstract class AbstractShearValueChart implements Chart
{
  /** Valeurs à représenter.  */
  protected final ShearValue shearValue;

  /** Calculeur de valeur de diagramme.  */
  private final ToDoubleFunction<DiagramValue> valueProvider;

  /** Couleur du diagramme externe.  */
  public static final Color DARKCYAN = Color.decode("#008B8B");

  /** Couleur du diagramme interne.  */
  public static final Color PALEVIOLETRED = Color.decode("#DB7093");

  /** Couleur du diagramme global.  */
  public static final Color STEELBLUE = Color.decode("#4682B4");

  /**
   * Crée un {@code AbstractShearValueChart}.
   *
   * @param shearValue valeurs à représenter ({@code null} si aucune)
   * @param valueProvider calculeur de valeur de diagramme
   */
  public AbstractShearValueChart(ShearValue shearValue,
      ToDoubleFunction<DiagramValue> valueProvider)
  {
    this.shearValue = shearValue;
    this.valueProvider = valueProvider;
  }

  /**
   * Retourne les valeurs de l'effort de cisaillement.
   *
   * @return les valeurs de l'effort de cisaillement
   */
  public ShearValue getShearValue()
  {
    return shearValue;
  }

  /** {@inheritDoc} */
  @Override
  public Sequence<Curve> getCurves()
  {
    // With no shear value there is nothing to draw, so an empty list is returned before the nail
    // or stage is read; every curve below relies on shearValue being non-null.
    if (shearValue == null)
      return new SmartList<>(0);

    CompiledNail nail = shearValue.getNailShearProfile().getNail();

    // Courbe nulle :
    DefaultCurve zeroCurve = new DefaultCurve(null, null, Color.BLACK,
        CurveStyle.NONE, null);
    // The zero curve is a vertical line at x = 0 from the nail head (0) to its full length, giving
    // the diagram a reference axis; it has no colour style beyond black and no line style.
    zeroCurve.addFragment(new Point(0., 0.));
    zeroCurve.addFragment(new Point(0., nail.getLength()));

    // The stage's calculation type decides which diagrams exist: point loads give external (plus
    // internal when asked), anything else gives only the whole diagram.
    NailShearCalculationType calculationType = shearValue
        .getNailShearProfile()
        .getStage()
        .getNailShearCalculationType();

    List2<Curve> curves;

    if (calculationType == NailShearCalculationType.LOADING_BY_POINT_LOADS)
    {
      CalculationMode calculationMode = nail.getShearCalculationMode();

      // Capacity counts the zero curve: 3 for zero, external and internal, otherwise 2 for zero
      // plus one diagram.
      curves = new SmartList<Curve>(
          calculationMode == CalculationMode.INTERNAL_AND_EXTERNAL ? 3 : 2)
          .add2(zeroCurve);

      // The external curve is always present in point-load mode, and it is added before the
      // internal one, so curve order is zero, external, internal.
      curves.add(new ExternalCurve());

      // Mode autre (externe et interne/global) :
      if (calculationMode == CalculationMode.INTERNAL_AND_EXTERNAL)
      {
        curves.add(new InternalCurve());
      }
    }
    else
    {
      // Mode global uniquement :
      curves = new SmartList<Curve>(2).add2(zeroCurve);
      curves.add(new WholeCurve());
    }

    return curves;
  }

  /**
   * Retourne le naming pour le diagramme externe.
   *
   * @return le naming pour le diagramme externe
   */
  protected abstract Naming getExternalNaming();

  /**
   * Retourne le naming pour le diagramme interne.
   *
   * @return le naming pour le diagramme interne
   */
  protected abstract Naming getInternalNaming();

  /**
   * Retourne le naming pour le diagramme global.
   *
   * @return le naming pour le diagramme global
   */
  protected abstract Naming getWholeNaming();

  /** {@inheritDoc} */
  @Override
  public Sequence<Zone> getZones()
  {
    return new SmartList<>(0);
  }

  /** {@inheritDoc} */
  @Override
  public Script getHorizontalAxisName()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Unit getHorizontalAxisUnit()
  {
    return getUnit();
  }

  /** {@inheritDoc} */
  @Override
  public Formatter getHorizontalAxisFormatter()
  {
    return getFormatter();
  }

  /** {@inheritDoc} */
  @Override
  public Script getVerticalAxisName()
  {
    return new Script(Resource.getLabel(
        "abscisse_repere_local_pieu_m"));
  }

  /** {@inheritDoc} */
  @Override
  public Unit getVerticalAxisUnit()
  {
    return Units.METER;
  }

  /** {@inheritDoc} */
  @Override
  public Formatter getVerticalAxisFormatter()
  {
    return PropertyPanel.METER_FORMATTER;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isHorizontalAxisLogarithmic()
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isVerticalAxisLogarithmic()
  {
    return false;
  }

  /**
   * Indique si l'axe vertical est inversé.
   *
   * @return toujours {@code true}
   */
  public boolean isVerticalAxisReversed()
  {
    // The vertical axis holds the abscissa along the nail in metres, and reversing it puts the
    // head at the top with the length growing downward.
    return true;
  }

  /** {@inheritDoc} */
  @Override
  public AxisRules getAxisRules()
  {
    return null; // no specific rules
  }

  /**
   * Indique si le graphique est une enveloppe.
   *
   * @return toujours {@code false}
   */
  public boolean isEnvelope()
  {
    return false; // not an envelope
  }

  /** {@inheritDoc} */
  @Override
  public TooltipFeeder getTooltipFeeder()
  {
    return new DefaultTooltipFeeder(
        AxisOrder.HORIZONTAL_AXIS_VERSUS_VERTICAL_AXIS);
  }

  /**
   * Retourne l'unité courante.
   *
   * @return l'unité courante
   */
  protected abstract Unit getUnit();

  /**
   * Retourne le formateur numérique courant.
   *
   * @return le formateur numérique courant
   */
  protected abstract Formatter getFormatter();

  /** Implémentation par défaut d'une courbe.  */
  private abstract class AbstractCurve implements Curve
  {
    /** {@inheritDoc} */
    @Override
    public Unit getUnit()
    {
      return AbstractShearValueChart.this.getUnit();
    }

    /** {@inheritDoc} */
    @Override
    public Sequence<CurveFragment> getFragments()
    {
      // Each curve is a single fragment whose points are read lazily from shearValue on every
      // call, so the chart reflects the shear value as it stands when drawn.
      return new SmartList<CurveFragment>(1).add2(new CurveFragment()
      {
        @Override
        public int getPointCount()
        {
          return getDiagramValueCount();
        }

        @Override
        public double getX(int index)
        {
          // The horizontal coordinate is whatever the provider derives from the diagram value, so
          // one chart class can plot different quantities of the same points.
          return valueProvider
              .applyAsDouble(getDiagramValue(index));
        }

        // Min, max and percentiles all equal the single value, because a local diagram has one
        // value per point and no spread.
        public double getMinX(int index)
        {
          return getX(index);
        }

        public double getMaxX(int index)
        {
          return getX(index);
        }

        public double getPercentile25(int index)
        {
          return getX(index);
        }

        public double getPercentile50(int index)
        {
          return getX(index);
        }

        public double getPercentile75(int index)
        {
          return getX(index);
        }

        @Override
        public double getY(int index)
        {
          // The vertical coordinate is the position along the nail, matching the metre axis of the
          // chart.
          return getDiagramValue(index).getPoint();
        }

        @Override
        public PointStyle getPointStyle(int index)
        {
          return PointStyle.NONE;
        }

        @Override
        public Color getPointColor(int index)
        {
          return getColor();
        }

        @Override
        public CurveStyle getFragmentStyle()
        {
          return CurveStyle.SOLID;
        }

        @Override
        public Color getFragmentColor()
        {
          return getColor();
        }

        public boolean isEnvelope()
        {
          return false; // not an envelope
        }
      });
    }

    /**
     * Retourne le nombre de point du diagramme.
     *
     * @return le nombre de point du diagramme
     */
    protected abstract int getDiagramValueCount();

    /**
     * Retourne le point du diagramme à l'index donné.
     *
     * @param index l'index du point du diagramme à retourner
     * @return le point du diagramme à l'index donné
     */
    protected abstract DiagramValue getDiagramValue(int index);

    /** {@inheritDoc} */
    @Override
    public Sequence<CurveData> getDatas()
    {
      return new SmartList<>(0); // no additonal datas
    }

    /** {@inheritDoc} */
    @Override
    public CurveStyle getStyle()
    {
      return CurveStyle.SOLID;
    }

    /** {@inheritDoc} */
    @Override
    public Formatter getFormatter()
    {
      return AbstractShearValueChart.this.getFormatter();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isShady()
    {
      return true;
    }

    /**
     * Indique si la courbe est symétrisée.
     *
     * @return toujours {@code false}
     */
    public boolean isMirrored()
    {
      return false; // not mirrored
    }

    /** {@inheritDoc} */
    @Override
    public Object getUserObject()
    {
      return null; // no user object
    }

    /**
     * Indique si la courbe est une enveloppe.
     *
     * @return toujours {@code false}
     */
    public boolean isEnvelope()
    {
      return false; // not an envelope
    }
  }

  /** Implémentation par défaut d'une courbe externe.  */
  private class ExternalCurve extends AbstractCurve
  {
    /** {@inheritDoc} */
    @Override
    public Naming getNaming()
    {
      return getExternalNaming();
    }

    /** {@inheritDoc} */
    @Override
    protected int getDiagramValueCount()
    {
      return shearValue.getExternalDiagramValueCount();
    }

    /** {@inheritDoc} */
    @Override
    protected DiagramValue getDiagramValue(int index)
    {
      return shearValue.getExternalDiagramValue(index);
    }

    /** {@inheritDoc} */
    @Override
    public Color getColor()
    {
      return DARKCYAN;
    }
  } // ExternalCurve

  /** Implémentation par défaut d'une courbe interne.  */
  private class InternalCurve extends AbstractCurve
  {
    /** {@inheritDoc} */
    @Override
    public Naming getNaming()
    {
      return getInternalNaming();
    }

    /** {@inheritDoc} */
    @Override
    protected int getDiagramValueCount()
    {
      return shearValue.getInternalDiagramValueCount();
    }

    /** {@inheritDoc} */
    @Override
    protected DiagramValue getDiagramValue(int index)
    {
      return shearValue.getInternalDiagramValue(index);
    }

    /** {@inheritDoc} */
    @Override
    public Color getColor()
    {
      return PALEVIOLETRED;
    }
  } // InternalCurve

  /** Implémentation par défaut d'une courbe globale.  */
  private class WholeCurve extends AbstractCurve
  {
    /** {@inheritDoc} */
    @Override
    public Naming getNaming()
    {
      return getWholeNaming();
    }

    /** {@inheritDoc} */
    @Override
    protected int getDiagramValueCount()
    {
      return shearValue.getWholeDiagramValueCount();
    }

    /** {@inheritDoc} */
    @Override
    protected DiagramValue getDiagramValue(int index)
    {
      return shearValue.getWholeDiagramValue(index);
    }

    /** {@inheritDoc} */
    @Override
    public Color getColor()
    {
      return STEELBLUE;
    }
  } // WholeCurve
}
