/*
 * Shows each failure surface held by the situation's stability result manager as one read-only
 * row: surface number, point count, then soil, load and total safety factors. Rows are not cached.
 * Every call to getRowCount or getValueAt reads the manager again, so the table follows its
 * current count and surfaces. Every cell casts the surface to FailurePolyline, so this model only
 * fits results made of polygonal surfaces; any other kind throws ClassCastException.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class NonPerturbationPolygonalSurfaceTableModel extends ReadOnlyDirectTableModel
{
	/**
	 * The source of all results; the row count and every cell value are fetched through it on
	 * demand.
	 */
	private final Situation		situation;
	
	/**
	 * This order fixes the column indices used in getValueAt, getFormatterFor and getColumnClass,
	 * and the tooltips array must keep the same order.
	 */
	private final String[]		columnNames		= { Resource.getLabel("num_surf"), Resource.getLabel("nb_point"), Resource
															.getLabel("f_sol"), Resource.getLabel("f_surch"),
															Resource.getLabel("f_total") };
	
	private final String[]		tooltips		= { Resource.getLabel("num_surf_tip"), Resource.getLabel("nb_point_tip"),
															Resource.getLabel("f_sol_tip"), Resource
																	.getLabel("f_surch_tip"),
															Resource.getLabel("f_total_tip") };
	
	public NonPerturbationPolygonalSurfaceTableModel(final Situation situation)
	{
		this.situation = situation;
	}
	
	@Override
	public int getRowCount()
	{
		return situation.getStabilityResultManager().getFailureSurfaceCount();
	}
	
	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}
	
	@Override
	public String getColumnName(final int col)
	{
		return columnNames[col];
	}
	
	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		if (columnIndex == 0)
		{
			return ((FailurePolyline) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfaceNumber();
		} else if (columnIndex == 1)
		{
			return ((FailurePolyline) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfacePointCount();
		} else if (columnIndex == 2)
		{
			// A NaN factor is shown as a resource label instead of a number; any other value
			// becomes text through formatSafetyCoefficient. This is why getColumnClass reports
			// String for columns 2 to 4.
			final double value = ((FailurePolyline) situation.getStabilityResultManager().getFailureSurface(rowIndex))
					.getSoilF();
			if (Double.isNaN(value))
			{
				return Resource.getLabel("peau");
			} else
			{
				return PropertyPanelUtils.formatSafetyCoefficient(value);
			}
		} else if (columnIndex == 3)
		{
			final double value = ((FailurePolyline) situation.getStabilityResultManager().getFailureSurface(rowIndex))
					.getLoadF();
			if (Double.isNaN(value))
			{
				return Resource.getLabel("peau");
			} else
			{
				return PropertyPanelUtils.formatSafetyCoefficient(value);
			}
		} else if (columnIndex == 4)
		{
			final double value = ((FailurePolyline) situation.getStabilityResultManager().getFailureSurface(rowIndex))
					.getTotalF();
			if (Double.isNaN(value))
			{
				return Resource.getLabel("peau");
			} else
			{
				return PropertyPanelUtils.formatSafetyCoefficient(value);
			}
		}
		// Any column index past 4 falls through to zero.
		return 0d;
	}
	
	@Override
	public Formatter getFormatterFor(final String columnName)
	{
		// Columns are matched by header text, so the three factor columns get the safety
		// coefficient formatter and the two number columns get none.
		if (columnName.equals(columnNames[2]) || columnName.equals(columnNames[3]) || columnName.equals(columnNames[4]))
		{
			return PropertyPanel.SAFETY_COEFFICIENT_FORMATTER;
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
	public String[] getTooltips()
	{
		return tooltips;
	}
	
	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return columnIndex >= 2 && columnIndex <= 4 ? String.class : Integer.class;
	}
	
}
