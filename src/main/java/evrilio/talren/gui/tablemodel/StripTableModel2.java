/*
 * Shows a second table over the same kind of compiled-strip sequence, with the backfill and
 * friction settings: row number, name, backfill volumic weight, weighting type, traction
 * calculation mode, mu0 and mu1. It uses the same pattern as the first strip table. Values are
 * read directly from each compiled strip, edits are allowed only on RealStrip rows, and each
 * accepted change becomes an undoable edit applied through the main frame's undo manager, followed
 * by a full refresh. The column index order ties columnNames, tooltips, getValueAt and setValueAt
 * together.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.WeightingType;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.EnumEdit;

public class StripTableModel2 extends PassiveDirectTableModel
{
	private final Sequence<CompiledStrip> compiledStrips;
	private final String[] columnNames = new String[]
	{
		"",
		Resource.getLabel("nom"),
		Resource.getLabel("poids_volumique_remblai"),
		Resource.getLabel("type_ponderation"),
		Resource.getLabel("calcul_traction_pas_unite"),
		Resource.getLabel("mu0"),
		Resource.getLabel("mu1")
	};
	
	/**
	 * Parallel to columnNames by index. Only the volumic weight tooltip takes a unit string, read
	 * from the project once at construction.
	 */
	private final String[] tooltips = new String[] {
		 null,
		 Resource.getLabel("nom"),
		 Resource.getLabel("poids_volumique_remblai_unite_tip", new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getVolumicWeightUnitString()}),
		 Resource.getLabel("type_ponderation_tip"),
		 Resource.getLabel("calcul_traction_tip"),
		 Resource.getLabel("mu0_tip"),
		 Resource.getLabel("mu1_tip")
	 };
	
	public StripTableModel2(Sequence<CompiledStrip> compiledStrips)
	{
		this.compiledStrips = compiledStrips;
	}
	
	@Override
	public String[] getTooltips()
	{
		return tooltips;
	}

	@Override
	public Formatter getFormatterFor(String columnName)
	{
		// Column 2 (volumic weight) gets the project's unit-dependent formatter and column 0 the
		// integer formatter. Every other column, the two enum columns included, gets
		// METER_FORMATTER.
		return columnName.equals(columnNames[2]) ? PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject()) : columnName.equals(columnNames[0]) ? GUIFactory.INTEGER_FORMATTER :   PropertyPanel.METER_FORMATTER;
	}

	@Override
	public String getStringForRow(int rowIndex)
	{
		return "";
	}

	@Override
	public int getRowCount()
	{
		return compiledStrips.size();
	}

	@Override
	public int getColumnCount()
	{
		return columnNames.length;
	}
	
	@Override
	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return (columnIndex == 1 ? String.class : Double.class);
	}

	/**
	 * Column 0 is the 1-based row position. Columns 3 and 4 return the WeightingType and
	 * CalculationMode values that setValueAt casts back, and an index past 6 yields 0.0.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (columnIndex == 0) {
			return rowIndex + 1;
		} else if (columnIndex == 1) {
			return compiledStrips.get(rowIndex).getName();
		} else if (columnIndex == 2) {
			return compiledStrips.get(rowIndex).getBackfillVolumicWeight();
		} else if (columnIndex == 3) {
			return compiledStrips.get(rowIndex).getWeightingType();
		} else if (columnIndex == 4) {
			return compiledStrips.get(rowIndex).getCalculationMode();
		} else if (columnIndex == 5) {
			return compiledStrips.get(rowIndex).getMu0();
		} else if (columnIndex == 6) {
			return compiledStrips.get(rowIndex).getMu1();
		} else {
			return 0.0;
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		// Same rule as the first strip table: editing is refused for the row-number column, for a
		// cell whose value prints as "-", and for any strip that is not a RealStrip.
		return (columnIndex > 0) && !String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-") && compiledStrips.get(rowIndex) instanceof RealStrip;
	}

	/**
	 * Only columns 2 to 6 have a branch here. Each one wraps the change in an edit whose doo()
	 * applies it before the result is recorded by the undo manager. The enum columns use EnumEdit
	 * with its type inferred from the cast, so the cell editor must hand back a WeightingType or
	 * CalculationMode constant, or the cast throws ClassCastException.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		if (columnIndex == 2) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealStrip>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealStrip::getBackfillVolumicWeight, RealStrip::setBackfillVolumicWeight, Resource.getLabel("modification_poids_volumique_remblai")).doo());
		} else if (columnIndex == 3) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<>((RealStrip) compiledStrips.get(rowIndex), (WeightingType) aValue, RealStrip::getWeightingType, RealStrip::setWeightingType, Resource.getLabel("modification_type_poids_volumique")).doo());
		} else if (columnIndex == 4) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new EnumEdit<>((RealStrip) compiledStrips.get(rowIndex), (CalculationMode) aValue, RealStrip::getCalculationMode, RealStrip::setCalculationMode, Resource.getLabel("modification_calcul_traction_bande")).doo());
		} else if (columnIndex == 5) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealStrip>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealStrip::getMu0, RealStrip::setMu0, Resource.getLabel("modification_mu0")).doo());
		} else if (columnIndex == 6) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealStrip>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealStrip::getMu1, RealStrip::setMu1, Resource.getLabel("modification_mu1")).doo());
		}

		// Runs for every call, including a column with no branch, so all views re-read their
		// models.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters()
	{
		return new DirectTableModel.Sorter<?>[0];
	}
}
