/*
 * Shows a sequence of compiled strips as a table, one row per strip, with a row number, the name
 * and the geometry and traction values: coordinates, horizontal spacing, inclination, spread base
 * width, spread angle, tr, length and width. Reads go straight to the compiled strip's getters.
 * Only rows whose element is a RealStrip accept edits, and each edit goes through an undoable edit
 * registered with the main frame's undo manager, followed by a full GUI refresh. Headers,
 * tooltips, formatters, values and setters all rely on the same column index order, so a column
 * added or moved must change in every one of them.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.RealStrip;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class StripTableModel1 extends PassiveDirectTableModel
{
	/**
	 * Held by reference, so the row count and cell values follow whatever the sequence contains at
	 * the moment they are read.
	 */
	private final Sequence<CompiledStrip> compiledStrips;
	/**
	 * Index here is the column index used by every other method; column 0 is the unlabelled
	 * row-number column. getFormatterFor matches on these label strings, so two columns whose
	 * labels resolve to the same text would get the same formatter.
	 */
	private final String[] columnNames = new String[]
	{
		"",
		Resource.getLabel("nom"),
		Resource.getLabel("x"),
		Resource.getLabel("y"),
		Resource.getLabel("espace_horizontale_clou"),
		Resource.getLabel("inclinaison_horizontal"),
		Resource.getLabel("largeur_base_diffusion"),
		Resource.getLabel("angle_diffusion"),
		Resource.getLabel("tr_pas_unite"),
		Resource.getLabel("longueur_bande"),
		Resource.getLabel("largeur_bande")
	};
	/**
	 * Parallel to columnNames by index, with each "%s" replaced by the project's unit string.
	 * Field initializers run at construction, so ProjectUtils.getProject() must already return a
	 * project then, and a later change of unit system shows only in a newly built model.
	 */
	private final String[] tooltips = new String[]
	{
		null,
		Resource.getLabel("nom"),
		Resource.getLabel("x_tip" , new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}) ,
		Resource.getLabel("y_tip" , new String[]{"%s" ,ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}) ,
		Resource.getLabel("espace_horizontale_clou_tip", new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}) ,
		Resource.getLabel("inclinaison_horizontal_tip", new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}) ,
		Resource.getLabel("largeur_base_diffusion_tip", new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}) ,
		Resource.getLabel("angle_diffusion_tip", new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}) ,
		Resource.getLabel("tr_pas_unite_tip" , new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
		Resource.getLabel("longueur_bande_tip", new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
		Resource.getLabel("largeur_bande_tip", new String[]{"%s" , ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
	};

	public StripTableModel1(Sequence<CompiledStrip> compiledStrips)
	{
		this.compiledStrips = compiledStrips;
	}
	
	@Override
	public String[] getTooltips()
	{
		return tooltips;
	}
	
	/**
	 * Chooses by header text, not by index. Column 8 (tr) gets the project's unit-dependent
	 * formatter, column 0 gets the integer formatter and column 7 the angle formatter. Every other
	 * column, column 5 included, falls through to METER_FORMATTER.
	 */
	@Override
	public Formatter getFormatterFor(String columnName)
	{
		if (columnName.equals(columnNames[8]))
		{
			return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
		}
		else
		{
			if (columnName.equals(columnNames[0])) {
				return GUIFactory.INTEGER_FORMATTER;
			} else if (columnName.equals(columnNames[7])) {
				return PropertyPanel.ANGLE_FORMATTER;
			} else {
				return PropertyPanel.METER_FORMATTER;
			}
		}
		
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

	/**
	 * Every column except the name is reported as Double.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex)
	{
		return (columnIndex == 1 ? String.class : Double.class);
	}



	/**
	 * Column 0 is computed rather than stored: it holds the 1-based position, so row 0 shows 1 and
	 * row 4 shows 5. Any index past 10 yields 0.0.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		if (columnIndex == 0) {
			return rowIndex + 1;
		} else if (columnIndex == 1) {
			return compiledStrips.get(rowIndex).getName();
		} else if (columnIndex == 2) {
			return compiledStrips.get(rowIndex).getPointX();
		} else if (columnIndex == 3) {
			return compiledStrips.get(rowIndex).getPointY();
		} else if (columnIndex == 4) {
			return compiledStrips.get(rowIndex).getHorizontalSpacing();
		} else if (columnIndex == 5) {
			return compiledStrips.get(rowIndex).getAngle();
		} else if (columnIndex == 6) {
			return compiledStrips.get(rowIndex).getSpreadBaseWidth();
		} else if (columnIndex == 7) {
			return compiledStrips.get(rowIndex).getSpreadAngle();
		} else if (columnIndex == 8) {
			return compiledStrips.get(rowIndex).getTr();
		} else if (columnIndex == 9) {
			return compiledStrips.get(rowIndex).getLength();
		} else if (columnIndex == 10) {
			return compiledStrips.get(rowIndex).getWidth();
		} else {
			return 0.0;
		}
	}

	/**
	 * A cell is editable only when three things hold: it is not the row-number column, its
	 * displayed value is not the string "-", and the row holds a RealStrip. Because of
	 * short-circuiting, column 0 returns false before any strip is read. For other columns the
	 * value is fetched before the instanceof test, so the getter also runs for strips that are not
	 * RealStrip.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return (columnIndex > 0) && !String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-") && compiledStrips.get(rowIndex) instanceof RealStrip;
	}

	/**
	 * Each branch builds an edit from the target strip, the new value and a getter/setter pair.
	 * Calling doo() applies the change, and its result is handed to addEdit, so the value and its
	 * undo entry change together. The cast to RealStrip throws ClassCastException for any other
	 * strip type; isCellEditable is what keeps such rows out of editing through the table.
	 */
	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{
		if (columnIndex == 1) {
			// The name and the fields shared with other reinforcements go through
			// RealReinforcement accessors.
			MainFrame.getMainFrame().getUndoManager().addEdit(new StringEdit<RealReinforcement>((RealStrip) compiledStrips.get(rowIndex), (String) aValue, RealReinforcement::getName, RealReinforcement::setName, Resource.getLabel("modification_nom_bande")).doo());
		} else if (columnIndex == 2) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealReinforcement>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealReinforcement::getPointX, RealReinforcement::setPointX, Resource.getLabel("modification_x_bande")).doo());
		} else if (columnIndex == 3) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealReinforcement>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealReinforcement::getPointY, RealReinforcement::setPointY, Resource.getLabel("modification_y_bande")).doo());
		} else if (columnIndex == 4) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealReinforcement>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealReinforcement::getHorizontalSpacing, RealReinforcement::setHorizontalSpacing, Resource.getLabel("modification_espace_horizontal_bande")).doo());
		} else if (columnIndex == 5) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealReinforcement>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealReinforcement::getAngle, RealReinforcement::setAngle, Resource.getLabel("modification_angle_bande")).doo());
		} else if (columnIndex == 6) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealReinforcement>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealReinforcement::getSpreadBaseWidth, RealReinforcement::setSpreadBaseWidth, Resource.getLabel("modification_largeur_base_diffusion_bande")).doo());
		} else if (columnIndex == 7) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealReinforcement>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealReinforcement::getSpreadAngle, RealReinforcement::setSpreadAngle, Resource.getLabel("modification_angle_diffusion_bande")).doo());
		} else if (columnIndex == 8) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealReinforcement>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealReinforcement::getTr, RealReinforcement::setTr, Resource.getLabel("modification_tr_bande")).doo());
		} else if (columnIndex == 9) {
			// Length and width exist on RealStrip itself, so these two edits are typed on
			// RealStrip instead of RealReinforcement.
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealStrip>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealStrip::getLength, RealStrip::setLength, Resource.getLabel("modification_longueur_bande")).doo());
		} else if (columnIndex == 10) {
			MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<RealStrip>((RealStrip) compiledStrips.get(rowIndex), (Double) aValue, RealStrip::getWidth, RealStrip::setWidth, Resource.getLabel("modification_largeur_bande")).doo());
		}

		// Runs after every call, even when no branch matched, so all views re-read the model and
		// show the new value.
		MainFrame.getMainFrame().updateAll();
	
	}
 
	/**
	 * An empty array, so this table offers no sort choices.
	 */
	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters()
	{
		return new DirectTableModel.Sorter<?>[0];
	}
}
