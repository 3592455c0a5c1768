/*
 * Supplies the first ten anchor columns (row number, name, position, spacing, inclination, spread
 * width and angle, Tr, grouted length) directly from a sequence of compiled anchors. Reads go
 * through getValueAt by column index. Writes go through setValueAt, which wraps each change in an
 * undoable edit applied before it is registered, then refreshes the main frame. Headers and
 * tooltips are resolved once at construction from resource labels and the project's unit system,
 * and formatters are picked by header text.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.RealReinforcement;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanel;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.undo.DoubleEdit;
import evrilio.talren.gui.undo.StringEdit;

public class AnchorTableModel1 extends PassiveDirectTableModel {

	/**
	 * Kept by reference, so row count and values reflect the sequence's contents at each call.
	 */
	private final Sequence<CompiledAnchor> compiledAnchors;

	/**
	 * Array positions are the column indices used by getValueAt, setValueAt and getFormatterFor;
	 * reordering this array without those branches would mislabel or misformat columns.
	 */
	private final String[] columnNames = new String[] {
		"", Resource.getLabel("nom"), Resource.getLabel("x"), Resource.getLabel("y"), Resource.getLabel("espace_horizontale_clou"),
		Resource.getLabel("inclinaison_horizontal"), Resource.getLabel("largeur_base_diffusion"), Resource.getLabel("angle_diffusion"),
		Resource.getLabel("tr_pas_unite"), Resource.getLabel("longueur_scellee")
	};

	/**
	 * Aligned one-to-one with columnNames, with no tooltip for the row-number column; units are
	 * read from the project when the model is created.
	 */
	private final String[] tooltips = new String[] {
		null, Resource.getLabel("nom"), Resource.getLabel("x_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
		Resource.getLabel("y_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
		Resource.getLabel("espace_horizontale_clou_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
		Resource.getLabel("inclinaison_horizontal_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
		Resource.getLabel("largeur_base_diffusion_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
		Resource.getLabel("angle_diffusion_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()}),
		Resource.getLabel("tr_pas_unite_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getForceUnitString()}),
		Resource.getLabel("longueur_scellee_tip", new String[] {"%s", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()})
	};

	public AnchorTableModel1(final Sequence<CompiledAnchor> compiledAnchors) {
		this.compiledAnchors = compiledAnchors;
	}

	@Override
	public String[] getTooltips() {
		return tooltips;
	}

	@Override
	public Formatter getFormatterFor(final String columnName) {
		// Formatters are chosen by comparing column names, not indices. Two columns with the same
		// label would receive the first matching formatter. Column 8 (Tr) follows the project's
		// unit system, columns 5 (the inclination) and 7 use the angle formatter, and all others
		// fall back to the meter formatter.
		if (columnName.equals(columnNames[8])) {
			return PropertyPanelUtils.getSystemUnitDependantFormatter(ProjectUtils.getProject());
		} else if (columnName.equals(columnNames[0])) {
			return GUIFactory.INTEGER_FORMATTER;
		} else if (columnName.equals(columnNames[5]) || columnName.equals(columnNames[7])) {
			return PropertyPanel.ANGLE_FORMATTER;
		} else {
			return PropertyPanel.METER_FORMATTER;
		}
	}

	@Override
	public String getStringForRow(final int rowIndex) {
		return "";
	}

	@Override
	public int getRowCount() {
		return compiledAnchors.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(final int columnIndex) {
		return columnNames[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex) {
		// Only the name column is declared as text; every other column is declared Double.
		return columnIndex == 1 ? String.class : Double.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		// Column 0 is derived from the row index, so row 0 shows 1; the other columns read the
		// anchor at that row.
		if (columnIndex == 0) {
			return rowIndex + 1;
		} else if (columnIndex == 1) {
			return compiledAnchors.get(rowIndex).getName();
		} else if (columnIndex == 2) {
			return compiledAnchors.get(rowIndex).getPointX();
		} else if (columnIndex == 3) {
			return compiledAnchors.get(rowIndex).getPointY();
		} else if (columnIndex == 4) {
			return compiledAnchors.get(rowIndex).getHorizontalSpacing();
		} else if (columnIndex == 5) {
			return compiledAnchors.get(rowIndex).getAngle();
		} else if (columnIndex == 6) {
			return compiledAnchors.get(rowIndex).getSpreadBaseWidth();
		} else if (columnIndex == 7) {
			return compiledAnchors.get(rowIndex).getSpreadAngle();
		} else if (columnIndex == 8) {
			return compiledAnchors.get(rowIndex).getTr();
		} else if (columnIndex == 9) {
			return compiledAnchors.get(rowIndex).getGroutedLength();
		}
		// Indices beyond the ten known columns yield 0.0 instead of throwing.
		return 0.;
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex) {
		// Checks run in order: the row-number column is rejected first, then cells whose displayed
		// value prints as "-", then rows that are not RealAnchor, which the casts in setValueAt
		// depend on.
		return columnIndex > 0 && !String.valueOf(getValueAt(rowIndex, columnIndex)).equals("-") && compiledAnchors.get(rowIndex) instanceof RealAnchor;
	};

	@Override
	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		// Each branch pairs the row's RealAnchor and the new value with the getter and setter of
		// that column; doo() applies the edit before the undo manager records it.
		if (columnIndex == 1) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new StringEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (String) aValue, RealReinforcement::getName,
							RealReinforcement::setName, Resource.getLabel("modification_nom_tirant")).doo());
		} else if (columnIndex == 2) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (Double) aValue, RealReinforcement::getPointX,
							RealReinforcement::setPointX, Resource.getLabel("modification_x_tirant")).doo());
		} else if (columnIndex == 3) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (Double) aValue, RealReinforcement::getPointY,
							RealReinforcement::setPointY, Resource.getLabel("modification_y_tirant")).doo());
		} else if (columnIndex == 4) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (Double) aValue,
							RealReinforcement::getHorizontalSpacing, RealReinforcement::setHorizontalSpacing,
							Resource.getLabel("modification_espace_horizontale_tirant")).doo());
		} else if (columnIndex == 5) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (Double) aValue, RealReinforcement::getAngle,
							RealReinforcement::setAngle, Resource.getLabel("modification_angle_tirant")).doo());
		} else if (columnIndex == 6) {
			MainFrame.getMainFrame().getUndoManager().addEdit(
					new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (Double) aValue, RealReinforcement::getSpreadBaseWidth,
							RealReinforcement::setSpreadBaseWidth, Resource.getLabel("modification_largeur_base_diffusion_tirant")).doo());
		} else if (columnIndex == 7) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (Double) aValue, RealReinforcement::getSpreadAngle,
							RealReinforcement::setSpreadAngle, Resource.getLabel("modification_angle_diffusion_tirant")).doo());
		} else if (columnIndex == 8) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (Double) aValue, RealReinforcement::getTr,
							RealReinforcement::setTr, Resource.getLabel("modification_tr_tirant")).doo());
		} else if (columnIndex == 9) {
			MainFrame.getMainFrame().getUndoManager()
					.addEdit(new DoubleEdit<>((RealAnchor) compiledAnchors.get(rowIndex), (Double) aValue, RealAnchor::getGroutedLength,
							RealAnchor::setGroutedLength, Resource.getLabel("modification_longueur_scellee")).doo());
		}
		// Runs for every column index, including ones with no branch, which then only cause a
		// refresh.
		MainFrame.getMainFrame().updateAll();
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		// An empty array means this model offers no sorting.
		return new DirectTableModel.Sorter[0];
	}

}
