/*
 * Edits the points of the situation's polygonal surface in a table: a one-based number, x, y, and
 * a pore pressure column only when the stage's hydraulic condition is
 * GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE. Column count, headers, tooltips, values, edits and
 * formatters all check that condition again on each call, so changing the stage type changes the
 * table shape without rebuilding the model. Each accepted edit becomes an edit object whose doo()
 * runs before it is added to the main frame's undo manager, and a full frame update follows.
 */
package evrilio.talren.gui.tablemodel;

import java.awt.geom.Point2D;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.DynamicDirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.PolygonalSurfacePointModificationEdit;
import evrilio.talren.gui.undo.PolygonalSurfacePointPorePressureModificationEdit;

public class PolygonalSurfacePointTableModel extends PassiveDirectTableModel implements DynamicDirectTableModel
{
	private final Situation	situation;
	
	/**
	 * Headers for the mode without pore pressure; the length unit is read from the project only
	 * once, when the model is built.
	 */
	private final String[]	columnNames1	= {
											Resource.getLabel("numero"),
											Resource.getLabel("x_m", new String[]
											{ "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
											Resource.getLabel("y_m", new String[]
											{ "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }) };
	
	protected final String[]	tooltips1		= { Resource.getLabel("numero_elements_surface_quelconque_tip"),
														Resource.getLabel("x_point_tip"), Resource.getLabel("y_point_tip") };
	
	/**
	 * Headers for the pore pressure mode. The first three are built from the same keys and
	 * arguments as columnNames1.
	 */
	private final String[]	columnNames2	= {
											Resource.getLabel("numero"),
											Resource.getLabel("x_m", new String[]
											{ "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
											Resource.getLabel("y_m", new String[]
											{ "%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString() }),
											Resource.getLabel("u_unite", new String[]
											{ "%u",
													ProjectUtils.getProject().getUnitSystem().getPressureUnitString() }) };
	
	protected final String[]	tooltips2		= { Resource.getLabel("numero_elements_surface_quelconque_tip"),
														Resource.getLabel("x_point_tip"), Resource.getLabel("y_point_tip"),
														Resource.getLabel("u_unite_polysurface_tip") };
	
	public PolygonalSurfacePointTableModel(final Situation situation)
	{
		this.situation = situation;
	}
	
	@Override
	public int getRowCount()
	{
		return situation.getPolygonalSurfacePointCount();
	}
	
	@Override
	public int getColumnCount()
	{
		return situation.getStage().getHydraulicConditionType()
				.equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) ? columnNames2.length
				: columnNames1.length;
	}
	
	@Override
	public String getColumnName(final int col)
	{
		return situation.getStage().getHydraulicConditionType()
				.equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) ? columnNames2[col] : columnNames1[col];
	}
	
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		if (columnIndex == 0)
		{
			// Numbering starts at 1 and comes from the row position, not from the point.
			return rowIndex + 1;
		} else if (columnIndex == 1)
		{
			return situation.getPolygonalSurfacePoint(rowIndex).getX();
		} else if (columnIndex == 2)
		{
			return situation.getPolygonalSurfacePoint(rowIndex).getY();
		} else if (situation.getStage().getHydraulicConditionType()
				.equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)
				&& columnIndex == 3)
		{
			return situation.getPolygonalSurfacePoint(rowIndex).getPorePressure();
		}
		// Also returned for column 3 when the pore pressure column does not exist in the current
		// mode.
		return 0d;
	}
	
	@Override
	public boolean isCellEditable(final int row, final int col)
	{
		// Only the number column is read-only.
		return col > 0;
	}
	
	@Override
	public void setValueAt(final Object value, final int row, final int col)
	{
		if (col == 1)
		{
			// The editor must pass a Double, or this cast throws. x is clamped to the project's
			// range: with XMin 0 and XMax 50, typing -3 stores 0.
			double x = (Double) value;
			if (x < ProjectUtils.getProject().getXMin())
			{
				x = ProjectUtils.getProject().getXMin();
			} else if (x > ProjectUtils.getProject().getXMax())
			{
				x = ProjectUtils.getProject().getXMax();
			}
			// An equal value records nothing, so no empty undo step is added. The replacement
			// point keeps the current y.
			if (x != situation.getPolygonalSurfacePoint(row).getX())
			{
				// doo() runs on the new edit first and its result is passed to the undo manager,
				// then updateAll refreshes the frame.
				MainFrame.getMainFrame()
						.getUndoManager()
						.addEdit(
								new PolygonalSurfacePointModificationEdit(situation.getPolygonalSurfacePoint(row),
										new Point2D.Double(x, situation.getPolygonalSurfacePoint(row).getY())).doo());
				MainFrame.getMainFrame().updateAll();
			}
		} else if (col == 2)
		{
			final double y = (Double) value;
			if (y != situation.getPolygonalSurfacePoint(row).getY())
			{
				MainFrame.getMainFrame()
						.getUndoManager()
						.addEdit(
								new PolygonalSurfacePointModificationEdit(situation.getPolygonalSurfacePoint(row),
										new Point2D.Double(situation.getPolygonalSurfacePoint(row).getX(), y)).doo());
				MainFrame.getMainFrame().updateAll();
			}
		} else if (situation.getStage().getHydraulicConditionType()
				.equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE)
				&& col == 3)
		{
			// Pore pressure can only be edited in the given-hydraulic-data mode; in the other mode
			// column 3 is not shown.
			final double porePressure = (Double) value;
			if (porePressure != situation.getPolygonalSurfacePoint(row).getPorePressure())
			{
				MainFrame
						.getMainFrame()
						.getUndoManager()
						.addEdit(
								new PolygonalSurfacePointPorePressureModificationEdit(
										situation.getPolygonalSurfacePoint(row), porePressure).doo());
				MainFrame.getMainFrame().updateAll();
			}
		}
		// Fired on every call, even when the value was unchanged or the column matched no branch.
		fireTableModelChanged(new int[]
		{ row, row, col });
	}
	
	@Override
	public String[] getTooltips()
	{
		return situation.getStage().getHydraulicConditionType()
				.equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) ? tooltips2 : tooltips1;
	}
	
	@Override
	public Formatter getFormatterFor(final String columnName)
	{
		// x and y are found by the columnNames2 headers, which are built like those in
		// columnNames1, so they match in either mode. The pore pressure column gets a formatter
		// based on the unit system of the stage's project.
		if (columnName.equals(columnNames2[1]) || columnName.equals(columnNames2[2]))
		{
			return PropertyPanel.METER_FORMATTER;
		} else if (situation.getStage().getHydraulicConditionType()
				.equals(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE) && columnName.equals(columnNames2[3]))
		{
			return PropertyPanelUtils.getSystemUnitDependantFormatter(situation.getStage().getProject());
		} else
		{
			return null;
		}
	}
	
	@Override
	public String getStringForRow(final int rowIndex)
	{
		return "";
	}
	
	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters()
	{
		// No sorters are offered, so rows keep point order and the one-based numbers in column 0
		// stay tied to point positions.
		return new DirectTableModel.Sorter[0];
	}
	
	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return columnIndex == 0 ? Integer.class : Double.class;
	}
	
}
