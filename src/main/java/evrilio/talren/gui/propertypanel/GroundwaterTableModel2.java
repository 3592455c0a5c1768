/*
 * A table model over one stage's groundwater points that reads the stage on every call. The
 * columns are a 1-based row number, X, Y and an angle; the angle column is left out when the stage
 * uses a calculated interstitial-pressure mesh. An edit to X, Y or the angle becomes an undoable
 * edit on the point, followed by a full main-frame update. Header names and tooltips are built
 * once per model from the project's length and angle units.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.geom.Point2D;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.model.DirectTableModel;
import evrilio.common.model.PassiveDirectTableModel;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.GroundwaterPointAngleModificationEdit;
import evrilio.talren.gui.undo.GroundwaterPointModificationEdit;

public class GroundwaterTableModel2 extends PassiveDirectTableModel {

	private final Stage stage;
	/**
	 * The unit placeholders are filled from the project's unit system when the model is built.
	 * These final arrays are not rebuilt later.
	 */
	private final String[] columnNamesWithAngle =
			new String[]{
		Resource.getLabel("numero"),
		Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
		Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
		Resource.getLabel(
		"angle_degree",
		new String[]{"%d", ProjectUtils.getProject().getUnitSystem().getAngleUnitString()})
	};
	private final String[] tooltipsWithAngle =
			new String[]{
		Resource.getLabel("numero_elements_groundwater_tip"),
		Resource.getLabel("x_point_tip"),
		Resource.getLabel("y_point_tip"),
		Resource.getLabel(
		"angle_degree_tip")
	};
	/**
	 * Built from the same labels and arguments as the first three angle-variant headers. Used when
	 * the angle column is hidden.
	 */
	private final String[] columnNamesWithoutAngle =
			new String[]{
		Resource.getLabel("numero"),
		Resource.getLabel("x_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()}),
		Resource.getLabel("y_m", new String[]{"%m", ProjectUtils.getProject().getUnitSystem().getLengthUnitString()})
	};
	private final String[] tooltipsWithoutAngle =
			new String[]{
		Resource.getLabel("numero_elements_groundwater_tip"),
		Resource.getLabel("x_point_tip"),
		Resource.getLabel("y_point_tip")
	};

	public GroundwaterTableModel2(Stage stage) {
		this.stage = stage;
	}

	@Override
	public int getRowCount() {
		return stage.getGroundwaterPointCount();
	}

	@Override
	public int getColumnCount() {
		// The mesh-based hydraulic type hides the angle column, which gives 3 columns instead of
		// 4.
		return stage.getHydraulicConditionType()
				== HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH
						? columnNamesWithoutAngle.length : columnNamesWithAngle.length;
	}

	@Override
	public String getColumnName(int col) {
		return stage.getHydraulicConditionType()
				== HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH
						? columnNamesWithoutAngle[col] : columnNamesWithAngle[col];
	}

	@Override
	public String getStringForRow(int rowIndex) {
		// Returns an empty string for every row and offers no sorters, so no row text or sorting
		// is provided.
		return "";
	}

	@Override
	public DirectTableModel.Sorter<?>[] getAvailableSorters() {
		return new DirectTableModel.Sorter[]{};
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (columnIndex == 0) {
			// The row number is shown 1-based, so row index 0 displays 1. Any column past 3 falls
			// through to 0.0.
			return rowIndex + 1;
		} else if (columnIndex == 1) {
			return stage.getGroundwaterPoint(rowIndex).getX();
		} else if (columnIndex == 2) {
			return stage.getGroundwaterPoint(rowIndex).getY();
		} else if (columnIndex == 3) {
			return stage.getGroundwaterPoint(rowIndex).getAngle();
		}
		return 0.0;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Every column except the row number is editable.
		return col > 0;
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		// Each branch compares the new value with the point's current value and records an edit
		// only when they differ, so confirming an unchanged cell adds nothing to the undo history.
		// The value must be a Double for the cast.
		if (col == 1) {
			final double x = (Double) value;
			if (x != stage.getGroundwaterPoint(row).getX()) {
				// Changing X keeps the point's current Y, and the Y branch below keeps the current
				// X.
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new GroundwaterPointModificationEdit(
						stage.getGroundwaterPoint(row),
						new Point2D.Double(
						x,
						stage.getGroundwaterPoint(row).getY())).doo());
				MainFrame.getMainFrame().updateAll();
			}
		} else if (col == 2) {
			final double y = (Double) value;
			if (y != stage.getGroundwaterPoint(row).getY()) {
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new GroundwaterPointModificationEdit(
						stage.getGroundwaterPoint(row),
						new Point2D.Double(stage.getGroundwaterPoint(row).getX(), y)).doo());
				MainFrame.getMainFrame().updateAll();
			}
		} else if (col == 3) {
			final double angle = (Double) value;
			if (angle != stage.getGroundwaterPoint(row).getAngle()) {
				MainFrame.getMainFrame().getUndoManager().addEdit(
						new GroundwaterPointAngleModificationEdit(
						stage.getGroundwaterPoint(row),
						angle).doo());

				MainFrame.getMainFrame().updateAll();
			}
		}
		// The change notice for this row and column is fired even when no edit was recorded.
		fireTableModelChanged(new int[]{row, row, col});
	}

	@Override
	public String[] getTooltips() {
		return stage.getHydraulicConditionType()
				== HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH
						? tooltipsWithoutAngle : tooltipsWithAngle;
	}

	@Override
	public Formatter getFormatterFor(String columnName) {
		// Formatters are chosen by header text: X and Y share the meter formatter, the angle
		// header gets the angle formatter, and any other column gets null.
		if (columnName.equals(columnNamesWithAngle[1])
				|| columnName.equals(columnNamesWithAngle[2])) {
			return PropertyPanel.METER_FORMATTER;
		} else if (columnName.equals(columnNamesWithAngle[3])) {
			return PropertyPanel.ANGLE_FORMATTER;
		}
		return null;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Returns Integer for the row number and Double for the rest. This sends the data columns
		// to the Double renderer and editor that the panel registers.
		return columnIndex == 0 ? Integer.class : Double.class;
	}
}
