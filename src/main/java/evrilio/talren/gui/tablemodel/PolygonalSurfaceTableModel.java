package evrilio.talren.gui.tablemodel;

import evrilio.talren.business.Situation;

/**
 * Printed table of the points of the situation's polygonal failure surface: the same rows and
 * columns as {@link PolygonalSurfacePointTableModel}, none of them editable.
 */
public class PolygonalSurfaceTableModel extends PolygonalSurfacePointTableModel
{
	public PolygonalSurfaceTableModel(final Situation situation)
	{
		super(situation);
	}
	
	@Override
	public boolean isCellEditable(final int row, final int col)
	{
		// No cell is editable, so the inherited setValueAt is never reached from a table.
		return false;
	}
}
