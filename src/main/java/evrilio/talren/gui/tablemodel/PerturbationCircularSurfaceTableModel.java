/*
 * Lists each circular failure surface from the situation's stability result manager as a read-only
 * row: surface number, centre x and y, radius, total safety factor, lambda and mu. Values are read
 * from the manager on every call, and each surface is cast to FailureCircle, so the model only
 * fits circular results. Geometry columns stay as Double values for the meter formatter. The three
 * factor columns come back as text that is already formatted, or as a label when the value is NaN.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

public class PerturbationCircularSurfaceTableModel extends ReadOnlyDirectTableModel
{
	private final Situation		situation;
	
	/**
	 * This order fixes the indices used in getValueAt, getFormatterFor and getColumnClass, and the
	 * tooltips array follows the same order.
	 */
	private final String[]		columnNames		= { Resource.getLabel("num_surf"), Resource.getLabel("x0_2"),
															Resource.getLabel("y0_2"), Resource.getLabel("rayon_tip"),
															Resource.getLabel("f_total"), Resource.getLabel("lambda"),
															Resource.getLabel("mu") };
	
	/**
	 * The length unit string is read from the current project's unit system only once, when the
	 * model is built. A later change of units does not reach these tooltips.
	 */
	private final String[]		tooltips		= {
															Resource.getLabel("num_surf_tip"),
															Resource.getLabel("x0", new String[]
															{ "%s",
																	ProjectUtils.getProject().getUnitSystem()
																			.getLengthUnitString() }),
															Resource.getLabel("y0", new String[]
															{ "%s",
																	ProjectUtils.getProject().getUnitSystem()
																			.getLengthUnitString() }),
															Resource
																	.getLabel(
																			"rayon_equivalent",
																			new String[]
																			{
																					"%m",
																					ProjectUtils.getProject()
																							.getUnitSystem()
																							.getLengthUnitString() }),
															Resource.getLabel("f_total_tip"), Resource.getLabel("lambda_tip"),
															Resource.getLabel("mu_tip") };
	
	public PerturbationCircularSurfaceTableModel(final Situation situation)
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
			return ((FailureCircle) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getSurfaceNumber();
		} else if (columnIndex == 1)
		{
			// Coordinates and radius are returned as raw doubles and left to the meter formatter
			// chosen in getFormatterFor.
			return ((FailureCircle) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getCenter().getX();
		} else if (columnIndex == 2)
		{
			return ((FailureCircle) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getCenter().getY();
		} else if (columnIndex == 3)
		{
			return ((FailureCircle) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getRadius();
		} else if (columnIndex == 4)
		{
			final double value = ((FailureCircle) situation.getStabilityResultManager().getFailureSurface(rowIndex))
					.getTotalF();
			// A NaN total factor is shown as a resource label; any other value is turned into text
			// by formatSafetyCoefficient.
			if (Double.isNaN(value))
			{
				return Resource.getLabel("peau");
			} else
			{
				return PropertyPanelUtils.formatSafetyCoefficient(value);
			}
		} else if (columnIndex == 5)
		{
			final double value = ((FailureCircle) situation.getStabilityResultManager().getFailureSurface(rowIndex))
					.getLambda();
			if (Double.isNaN(value))
			{
				return Resource.getLabel("peau");
			} else
			{
				// Lambda and mu are formatted with GUIFactory.DECIMAL_FORMATTER_000 rather than
				// the safety coefficient formatting used for column 4. A NaN value still gives the
				// label.
				return GUIFactory.DECIMAL_FORMATTER_000.format(value);
			}
		} else if (columnIndex == 6)
		{
			final double value = ((FailureCircle) situation.getStabilityResultManager().getFailureSurface(rowIndex)).getMu();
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
		// Columns are matched by header text: columns 1 to 3 get the meter formatter, columns 4 to
		// 6 the safety coefficient formatter, and the number column gets none.
		if (columnName.equals(columnNames[1]) || columnName.equals(columnNames[2]) || columnName.equals(columnNames[3]))
		{
			return PropertyPanel.METER_FORMATTER;
		} else if (columnName.equals(columnNames[4]) || columnName.equals(columnNames[5]) || columnName.equals(columnNames[6]))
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
		// For example, column 5 reports String, column 0 reports Integer and column 2 reports
		// Double, which matches what getValueAt returns for each.
		return columnIndex >= 4 && columnIndex <= 6 ? String.class : columnIndex == 0 ? Integer.class : Double.class;
	}
	
}
