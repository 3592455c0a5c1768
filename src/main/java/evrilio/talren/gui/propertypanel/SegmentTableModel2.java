/*
 * Serves the segment table read-only, reading each cell straight from the current project's
 * segments on every call rather than from a copy, so rows follow the project as segments are added
 * or deleted; the three columns are the segment name, then the names of its first and second
 * points.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.model.ReadOnlyDirectTableModel;
import evrilio.talren.business.ProjectUtils;

/**
 * Cette classe représente le modèle utilisé pour le tableau de la liste des
 * segments du projet.
 */
public class SegmentTableModel2 extends ReadOnlyDirectTableModel {

	// Noms des différentes colonnes de la table du tableau
	private final String[] columnNames = {
			Resource.getLabel("numero"),
			Resource.getLabel("point") + " 1",
			Resource.getLabel("point") + " 2"
	};

	/**
	 * One tooltip per column, in the same order as columnNames; the two point columns reuse their
	 * header text.
	 */
	private final String[] tooltips = {
			Resource.getLabel("numero_elements_segments_tip"),
			Resource.getLabel("point") + " 1",
			Resource.getLabel("point") + " 2"
	};

	@Override
	public String[] getTooltips() {
		return tooltips;
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
		// Every column gets the same integer formatter, whatever name is passed.
		return GUIFactory.INTEGER_FORMATTER;
	}

	@Override
	public String getStringForRow(int rowIndex) {
		return "";
	}

	@Override
	public int getRowCount() {
		// Counted anew on each call, so a deletion shrinks the table at its next repaint.
		return ProjectUtils.getProject().getSegmentCount();
	}

	@Override
	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0)
			return String.class;

		return Integer.class;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0)
			return ProjectUtils.getProject().getSegment(rowIndex).getName();

		if (columnIndex == 1)
			return ProjectUtils.getProject().getSegment(rowIndex).getPoint1().getName();

		if (columnIndex == 2)
			return ProjectUtils.getProject().getSegment(rowIndex).getPoint2().getName();

		// Unreachable through JTable, since getColumnCount limits columns to indices 0 to 2.
		return 0d;
	}

}
