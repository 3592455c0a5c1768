package evrilio.common;

import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

import evrilio.common.model.DirectTableModel;

/**
 * DynamicXTable is the {@link XTable} of a model whose columns change with its data (see
 * {@link evrilio.common.model.DynamicDirectTableModel}): whenever its column count no longer
 * matches the model's one, at a change of the model or before being laid out or painted, it
 * rebuilds its columns from the model. A rebuilt column keeps the renderer, the editor and the
 * width that its model column had.<br>
 */
@SuppressWarnings("serial")
public class DynamicXTable extends XTable {

	/**
	 * Constructs the table of the given model.<br>
	 *
	 * @param directTableModel
	 *            the model of the table
	 */
	public DynamicXTable(final DirectTableModel directTableModel) {
		super(directTableModel);
	}

	@Override
	public void tableChanged(final TableModelEvent e) {
		// Called by JTable's constructor too, before the column model exists.
		if (columnModel != null && e != null && e.getFirstRow() != TableModelEvent.HEADER_ROW
				&& updateColumns()) {
			// The columns were just rebuilt, and the original event may name cells of the old
			// layout, so JTable is told instead that all rows changed.
			super.tableChanged(new TableModelEvent(getModel()));
		} else {
			super.tableChanged(e);
		}
	}

	@Override
	public void doLayout() {
		// The count is checked before layout and painting too, so the table never lays out or
		// paints columns that no longer match the model.
		updateColumns();
		super.doLayout();
	}

	@Override
	protected void paintComponent(final Graphics g) {
		updateColumns();
		super.paintComponent(g);
	}

	/**
	 * Rebuilds the columns from the model if their count no longer matches.<br>
	 *
	 * @return {@code true} if the columns have been rebuilt
	 */
	private boolean updateColumns() {
		if (getModel() == null || getColumnModel().getColumnCount() == getModel().getColumnCount()) {
			return false;
		}
		// An edit in progress is cancelled, not committed, because its column is about to be
		// replaced.
		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		// Keyed by model index, so the settings follow the model column even if the user moved it
		// on screen.
		final Map<Integer, TableColumn> oldColumns = new HashMap<Integer, TableColumn>();
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			final TableColumn column = getColumnModel().getColumn(i);
			oldColumns.put(column.getModelIndex(), column);
		}
		// Rebuilds every column in model order, so any order the user set is lost.
		createDefaultColumnsFromModel();
		for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
			final TableColumn column = getColumnModel().getColumn(i);
			final TableColumn oldColumn = oldColumns.get(column.getModelIndex());
			if (oldColumn != null) {
				column.setCellRenderer(oldColumn.getCellRenderer());
				column.setCellEditor(oldColumn.getCellEditor());
				column.setPreferredWidth(oldColumn.getPreferredWidth());
			}
		}
		return true;
	}
}
