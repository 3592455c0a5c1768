/*
 * Presents a soil layer's intrinsic-curve points as rows of number, sigma and tau, reading and
 * writing straight through to the SoilLayer, so the layer holds all the row data. Each add, remove
 * or edit fires a table event and then redraws the owning panel's chart from the layer's full
 * point list, clearing the title and legend again. Edits also call the main frame's updateAll.
 * Sigma and tau labels depend on the project's unit system at the time they are looked up.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.geom.Point2D;

import javax.swing.event.TableModelEvent;

import evrilio.common.Formatter;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.model.DirectTableModel;
import evrilio.talren.business.IntrinsicCurveValue;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.UnitSystem;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.curve.Curve;

public class NonLinearCurveTableModel extends DirectTableModel
{
   private final SoilLayer soilLayer;
   private final NonLinearCurvePropertyPanel nonLinearCurvePropertyPanel;
   /**
    * Headers are resolved once, when the model is created, so a later change of unit system does
    * not show in them until a new model is built.
    */
   private final String[] columnNames = new String[] { Resource.getLabel("numero"),
         Resource.getLabel(NonLinearCurveTableModel.getSigmaLabel()),
         Resource.getLabel(NonLinearCurveTableModel.getTauLabel()) };
   private final String[] tooltips = new String[] { Resource.getLabel("numero_elements_intrinseque_courbe_tip"),
         Resource.getLabel("sigma_tip"), Resource.getLabel("tau_tip") };

   public NonLinearCurveTableModel(final SoilLayer soilLayer,
         final NonLinearCurvePropertyPanel nonLinearCurvePropertyPanel)
   {
      // Row template handed to DirectTableModel; the layer decides the actual new point, because
      // addRow does not store the values it receives.
      super(new Object[] { "", 0, 0 });
      this.soilLayer = soilLayer;
      this.nonLinearCurvePropertyPanel = nonLinearCurvePropertyPanel;
   }

   public Object[] addRow(final Object[] values)
   {
      // The layer grows first, so getRowCount() - 1 is the new row: with 3 points the count
      // becomes 4 and the insert event names row 3.
      this.soilLayer.addIntrinsicCurveValue();
      fireTableModelChanged(new int[] { getRowCount() - 1, getRowCount() - 1, -1, TableModelEvent.INSERT });
      this.nonLinearCurvePropertyPanel.getCurvePanel().setChart(Resource.getLabel("intrinseque_courbe_assistant"),
            new Curve[] {
                  NonLinearCurveTableModel.createCurveFromIntrinsicCurveValue(this.soilLayer.getIntrinsicCurveValues()) },
            this.nonLinearCurvePropertyPanel.getChartInfo());
      this.nonLinearCurvePropertyPanel.getCurvePanel().setChartTitle(null);
      this.nonLinearCurvePropertyPanel.getCurvePanel().getChart().removeLegend();
      return values;
   }

   @Override
   public Object[] removeRow(final int rowIndex)
   {
      // The first point can never be removed: null is returned, with no event and no redraw.
      if (rowIndex == 0)
      {
         return null;
      }
      // The event is fired and the row is read before the layer drops the point, so getRow still
      // sees the removed values, which are returned afterwards.
      fireTableModelChanged(new int[] { rowIndex, rowIndex, -1, TableModelEvent.DELETE });
      final Object[] values = getRow(rowIndex);
      this.soilLayer.removeIntrinsicCurveValue(rowIndex);
      this.nonLinearCurvePropertyPanel.getCurvePanel().setChart(Resource.getLabel("intrinseque_courbe_assistant"),
            new Curve[] {
                  NonLinearCurveTableModel.createCurveFromIntrinsicCurveValue(this.soilLayer.getIntrinsicCurveValues()) },
            this.nonLinearCurvePropertyPanel.getChartInfo());
      this.nonLinearCurvePropertyPanel.getCurvePanel().setChartTitle(null);
      this.nonLinearCurvePropertyPanel.getCurvePanel().getChart().removeLegend();
      return values;
   }


   @Override
   public String[] getTooltips()
   {
      return this.tooltips;
   }

   @Override
   public Formatter getFormatterFor(final String columnName)
   {
      // Every column gets the same formatter, chosen from the project's unit system; the column
      // name is not used.
      return PropertyPanelUtils.getSystemUnitDependantFormatter(this.soilLayer.getProject());
   }

   @Override
   public String getStringForRow(final int rowIndex)
   {
      return "";
   }

   @Override
   public DirectTableModel.Sorter<?>[] getAvailableSorters()
   {
      // An empty array, so the table offers no sorting.
      return new DirectTableModel.Sorter<?>[0];
   }

   @Override
   public int getRowCount()
   {
      return this.soilLayer.getIntrinsicCurveValueCount();
   }

   @Override
   public int getColumnCount()
   {
      return this.columnNames.length;
   }

   @Override
   public String getColumnName(final int columnIndex)
   {
      return this.columnNames[columnIndex];
   }

   @Override
   public Class<?> getColumnClass(final int columnIndex)
   {
      // Column 0 holds the 1-based row number as an Integer, and the sigma and tau columns are
      // Doubles.
      return columnIndex == 0 ? Integer.class : Double.class;
   }

   @Override
   public boolean isCellEditable(final int rowIndex, final int columnIndex)
   {
      // The first row's tau is locked while its sigma stays editable; column 0 is never editable.
      if (rowIndex == 0 && columnIndex == 2)
      {
         return false;
      }
      return columnIndex > 0;
   }

   @Override
   public Object getValueAt(final int rowIndex, final int columnIndex)
   {
      if (columnIndex == 0)
      {
         // Row index 0 is shown as 1.
         return rowIndex + 1;
      }
      else if (columnIndex == 1)
      {
         return this.soilLayer.getIntrinsicCurveValue(rowIndex).getSigma();
      }
      else if (columnIndex == 2)
      {
         return this.soilLayer.getIntrinsicCurveValue(rowIndex).getTau();
      }
      // Fallback for a column index other than 0, 1 or 2; the model declares only three columns.
      return 0.0;
   }

   @Override
   public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
   {
      if (columnIndex == 1)
      {
         // The cast requires the editor to deliver a Double, which is why the table panel installs
         // its editor for Double.class.
         this.soilLayer.getIntrinsicCurveValue(rowIndex).setSigma((Double) aValue);
      }
      else if (columnIndex == 2)
      {
         this.soilLayer.getIntrinsicCurveValue(rowIndex).setTau((Double) aValue);
      }
      // The event, the chart redraw and updateAll run even when the column was not 1 or 2, so
      // nothing was written.
      fireTableModelChanged(new int[] { rowIndex, rowIndex, columnIndex });
      this.nonLinearCurvePropertyPanel.getCurvePanel().setChart(Resource.getLabel("intrinseque_courbe_assistant"),
            new Curve[] {
                  NonLinearCurveTableModel.createCurveFromIntrinsicCurveValue(this.soilLayer.getIntrinsicCurveValues()) },
            this.nonLinearCurvePropertyPanel.getChartInfo());
      this.nonLinearCurvePropertyPanel.getCurvePanel().setChartTitle(null);
      this.nonLinearCurvePropertyPanel.getCurvePanel().getChart().removeLegend();
      MainFrame.getMainFrame().updateAll();
   }

   /**
    * Turns points into a chart curve named "T", keeping the layer's order with sigma on x and tau
    * on y; an empty sequence gives a curve with no points.
    */
   public static Curve createCurveFromIntrinsicCurveValue(
         final Sequence<IntrinsicCurveValue> intrinsicCurveValues)
   {
      final List2<Point2D> points = new SmartList<Point2D>();
      for (final IntrinsicCurveValue intrinsicCurveValue : intrinsicCurveValues)
      {
         points.add(
               new Point2D.Double(intrinsicCurveValue.getSigma(), intrinsicCurveValue.getTau()));
      }
      return new Curve("T", points, Resource.getLabel(NonLinearCurveTableModel.getSigmaLabel()),
            Resource.getLabel(NonLinearCurveTableModel.getTauLabel()));
   }

   /**
    * Picks the resource key for the current unit system; any unit system other than KN, MN or T
    * gives the empty key "". The project is queried again for each comparison.
    */
   public static String getSigmaLabel()
   {
      if (ProjectUtils.getProject().getUnitSystem() == UnitSystem.KN)
      {
         return "sigma_kn";
      }
      else if (ProjectUtils.getProject().getUnitSystem() == UnitSystem.MN)
      {
         return "sigma_mn";
      }
      else if (ProjectUtils.getProject().getUnitSystem() == UnitSystem.T)
      {
         return "sigma_t";
      }
      return "";
   }

   /**
    * Same unit-system mapping as getSigmaLabel, giving the tau keys.
    */
   public static String getTauLabel()
   {
      if (ProjectUtils.getProject().getUnitSystem() == UnitSystem.KN)
      {
         return "tau_kn";
      }
      else if (ProjectUtils.getProject().getUnitSystem() == UnitSystem.MN)
      {
         return "tau_mn";
      }
      else if (ProjectUtils.getProject().getUnitSystem() == UnitSystem.T)
      {
         return "tau_t";
      }
      return "";
   }
}
