/*
 * Shows each failure surface from the situation's stability result manager as one read-only row:
 * surface number, point count, soil, load and total safety factors, then lambda and mu. Each cell
 * reads the manager again and casts the surface to FailurePolyline, so only polygonal results fit.
 * Every factor column is returned as text, and a NaN value in any of them is replaced by a
 * resource label.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class PerturbationPolygonalSurfaceTableModel extends ReadOnlyDirectTableModel
{
	private final Situation		situation;
	
	/**
	 * This order fixes the column indices used in getValueAt, getFormatterFor and getColumnClass,
	 * and the tooltips array must match it.
	 */
	private final String[]		columnNames		= { Resource.getLabel("num_surf"), Resource.getLabel("nb_point"), Resource
															.getLabel("f_sol"), Resource.getLabel("f_surch"),
															Resource.getLabel("f_total"), Resource.getLabel("lambda"),
															Resource.getLabel("mu") };
	
	private final String[]		tooltips		= { Resource.getLabel("num_surf_tip"), Resource.getLabel("nb_point_tip"),
															Resource.getLabel("f_sol_tip"), Resource
																	.getLabel("f_surch_tip"),
															Resource.getLabel("f_total_tip"), Resource.getLabel("lambda_tip"),
															Resource.getLabel("mu_tip") };
	
	public PerturbationPolygonalSurfaceTableModel(final Situation situation)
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
			// Soil, load and total factors all go through formatSafetyCoefficient unless they are
			// NaN.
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
		} else if (columnIndex == 5)
		{
			// Lambda and mu use GUIFactory.DECIMAL_FORMATTER_000 instead of the safety coefficient
			// formatting; a NaN value still shows the label.
			final double value = ((FailurePolyline) situation.getStabilityResultManager().getFailureSurface(rowIndex))
					.getLambda();
			if (Double.isNaN(value))
			{
				return Resource.getLabel("peau");
			} else
			{
				return GUIFactory.DECIMAL_FORMATTER_000.format(value);
			}
		} else if (columnIndex == 6)
		{
			final double value = ((FailurePolyline) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getMu();
			if (Double.isNaN(value))
			{
				return Resource.getLabel("peau");
			} else
			{
				return GUIFactory.DECIMAL_FORMATTER_000.format(value);
			}
		}
		// Any column index past 6 falls through to zero.
		return 0d;
	}
	
	@Override
	public Formatter getFormatterFor(final String columnName)
	{
		// Only the headers of columns 4 to 6 are matched here, so columns 2 and 3 match no name
		// and get null.
		if (columnName.equals(columnNames[4]) || columnName.equals(columnNames[5]) || columnName.equals(columnNames[6]))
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
		// Columns 4 to 6 report String, and columns 0 to 3 report Integer.
		return columnIndex >= 4 && columnIndex <= 6 ? String.class : Integer.class;
	}
	
}
