package evrilio.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import evrilio.common.model.DirectTableModel;

/**
 * XTable is the {@link JTable} of a {@link DirectTableModel}: its column headers show the
 * model's tooltips, its {@code Double} cells are written with the model's formatter of their
 * column (see {@link ColumnedFormattedRenderer}), its editing can be switched off whatever the
 * model allows, and it can scroll horizontally instead of squeezing its columns.<br>
 */
@SuppressWarnings("serial")
public class XTable extends JTable {
	/**
	 * Whether the cells that the model allows to edit can be edited.
	 */
	private boolean editable;
	/**
	 * Whether the table keeps the preferred widths of its columns and scrolls horizontally.
	 */
	private boolean horizontalScrollEnabled;

	/**
	 * Constructs the table of the given model, editable as far as the model allows.<br>
	 *
	 * @param directTableModel
	 *            the model of the table
	 */
	public XTable(final DirectTableModel directTableModel) {
		super(directTableModel);
		editable = true;
		horizontalScrollEnabled = false;
		// Only Double cells get this renderer; other classes keep JTable's default ones. The
		// renderer keeps the model given here, so a model set later with setModel is not the one
		// whose formatters it reads.
		setDefaultRenderer(Double.class, new ColumnedFormattedRenderer(directTableModel));
	}

	/**
	 * Retrieves the model of this table.<br>
	 *
	 * @return the model of this table
	 */
	public DirectTableModel getDirectTableModel() {
		// The cast throws ClassCastException if setModel was given a model of another type.
		return (DirectTableModel) getModel();
	}

	/**
	 * Checks whether the cells that the model allows to edit can be edited.<br>
	 *
	 * @return {@code true} if the table is editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * Sets whether the cells that the model allows to edit can be edited. An edition in
	 * progress is cancelled when the table stops being editable.<br>
	 *
	 * @param editable
	 *            {@code true} to let the model decide, {@code false} for no cell to be editable
	 */
	public void setEditable(final boolean editable) {
		this.editable = editable;
		// getCellEditor is null when no cell is being edited, hence the isEditing check.
		// Cancelling, rather than stopping, drops the typed value instead of writing it into the
		// model.
		if (!editable && isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		repaint();
	}

	/**
	 * Checks whether a cell can be edited: the table must be editable and the model must allow
	 * it.<br>
	 *
	 * @param row
	 *            the row of the cell in the view
	 * @param column
	 *            the column of the cell in the view
	 * @return {@code true} if the cell can be edited
	 */
	@Override
	public boolean isCellEditable(final int row, final int column) {
		// When the table is not editable, the model is not asked.
		return isEditable() && super.isCellEditable(row, column);
	}

	/**
	 * Sets whether the table keeps the preferred widths of its columns, and scrolls horizontally
	 * in its scroll pane when they are wider than it, instead of fitting its columns in its
	 * width.<br>
	 *
	 * @param horizontalScrollEnabled
	 *            {@code true} to scroll horizontally
	 */
	public void setHorizontalScrollEnabled(final boolean horizontalScrollEnabled) {
		this.horizontalScrollEnabled = horizontalScrollEnabled;
		// AUTO_RESIZE_SUBSEQUENT_COLUMNS is JTable's default mode, so turning the scroll off
		// restores the usual fitting.
		setAutoResizeMode(horizontalScrollEnabled ? AUTO_RESIZE_OFF : AUTO_RESIZE_SUBSEQUENT_COLUMNS);
	}

	/**
	 * With the horizontal scroll, the table is only as wide as its viewport when its columns are
	 * narrower than it, so that it still fills it.<br>
	 */
	@Override
	public boolean getScrollableTracksViewportWidth() {
		if (horizontalScrollEnabled) {
			final Container parent = getParent();
			// Returning false lets the table grow wider than the viewport. Returning true when the
			// columns are narrower stretches it to the viewport's width, so no empty band is left
			// at the right. Outside a viewport it never tracks.
			return parent instanceof JViewport && getPreferredSize().width < parent.getWidth();
		}
		return super.getScrollableTracksViewportWidth();
	}

	/**
	 * Retrieves a column of the table by its position in the view.<br>
	 *
	 * @param column
	 *            the column in the view
	 * @return the column
	 */
	public TableColumn getColumn(final int column) {
		// This is a view index, which differs from the model index once the user has moved
		// columns.
		return getColumnModel().getColumn(column);
	}

	/**
	 * Scrolls the table in its viewport so that the given row is visible.<br>
	 *
	 * @param row
	 *            the row in the view; an index out of the table does nothing
	 */
	public void scrollRowToVisible(final int row) {
		// An out-of-range index, such as the -1 of getSelectedRow with no selection, is ignored
		// instead of computing a rectangle outside the table.
		if (row >= 0 && row < getRowCount()) {
			// The rectangle is that of the first column, so a horizontally scrolled table may also
			// move back to its left edge.
			scrollRectToVisible(getCellRect(row, 0, true));
		}
	}

	/**
	 * Creates a header whose tooltips are the model's ones (see
	 * {@link DirectTableModel#getTooltips()}).<br>
	 */
	@Override
	protected JTableHeader createDefaultTableHeader() {
		return new JTableHeader(columnModel) {
			@Override
			public String getToolTipText(final MouseEvent event) {
				final int column = columnAtPoint(event.getPoint());
				// After setModel with another kind of model, the header falls back to its default
				// tooltip.
				if (column >= 0 && getModel() instanceof DirectTableModel) {
					final String[] tooltips = ((DirectTableModel) getModel()).getTooltips();
					// Tooltips are indexed by model column, so each one stays with its column
					// after the columns are reordered.
					final int modelColumn = getColumnModel().getColumn(column).getModelIndex();
					// A null array, or one shorter than the columns, gives the default tooltip for
					// the uncovered columns.
					if (tooltips != null && modelColumn < tooltips.length) {
						return tooltips[modelColumn];
					}
				}
				return super.getToolTipText(event);
			}
		};
	}

	/**
	 * ColumnedFormattedRenderer renders the cells of a {@link DirectTableModel}: a
	 * {@code Double} is written with the formatter the model gives for its column (see
	 * {@link DirectTableModel#getFormatterFor(String)}), "#" if the formatter rejects it, any
	 * other value as its string. The rows can be painted with given background colours, and
	 * the selection and the focus can be left unpainted.<br>
	 */
	public static class ColumnedFormattedRenderer extends DefaultTableCellRenderer {
		/**
		 * The model giving the formatters.
		 */
		private final DirectTableModel directTableModel;
		/**
		 * The background colours of the rows, used in turn, {@code null} for the table's ones.
		 */
		private final Color[] rowColors;
		/**
		 * Whether the selected cells are painted as selected.
		 */
		private final boolean selectionPainted;
		/**
		 * Whether the cell having the focus shows it.
		 */
		private final boolean focusPainted;
		/**
		 * The horizontal alignment of the cells.
		 */
		private int alignement;

		/**
		 * Constructs a renderer with the table's colours, the selection and the focus being
		 * painted, the cells aligned on the right.<br>
		 *
		 * @param directTableModel
		 *            the model giving the formatters
		 */
		public ColumnedFormattedRenderer(final DirectTableModel directTableModel) {
			this(directTableModel, null, true, true);
		}

		/**
		 * Constructs a renderer whose cells are aligned on the right.<br>
		 *
		 * @param directTableModel
		 *            the model giving the formatters
		 * @param rowColors
		 *            the background colours of the rows, the first for the first row, the
		 *            second for the second one and so on in turn; {@code null} or empty for
		 *            the table's colours
		 * @param selectionPainted
		 *            {@code true} for the selected cells to be painted as selected
		 * @param focusPainted
		 *            {@code true} for the cell having the focus to show it
		 */
		public ColumnedFormattedRenderer(final DirectTableModel directTableModel, final Color[] rowColors,
				final boolean selectionPainted, final boolean focusPainted) {
			super();
			this.directTableModel = directTableModel;
			// The copy keeps later changes to the caller's array out of the renderer. An empty
			// array is kept as null, which also keeps the modulo at the row colours from dividing
			// by zero.
			this.rowColors = rowColors == null || rowColors.length == 0 ? null : rowColors.clone();
			this.selectionPainted = selectionPainted;
			this.focusPainted = focusPainted;
			this.alignement = SwingConstants.RIGHT;
		}

		/**
		 * Sets the horizontal alignment of the cells.<br>
		 *
		 * @param alignement
		 *            one of {@link SwingConstants#LEFT}, {@link SwingConstants#CENTER},
		 *            {@link SwingConstants#RIGHT}, {@link SwingConstants#LEADING} or
		 *            {@link SwingConstants#TRAILING}
		 */
		public void setAlignement(final int alignement) {
			this.alignement = alignement;
		}

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
				final boolean hasFocus, final int row, final int column) {
			// With selectionPainted false, a selected cell is drawn exactly like an unselected
			// one, row colour included.
			final boolean selected = selectionPainted && isSelected;
			super.getTableCellRendererComponent(table, format(table, value, column), selected,
					focusPainted && hasFocus, row, column);
			if (!selected && rowColors != null) {
				// The row is the view row, so the colours follow the order on screen. With 3
				// colours, row 4 gets rowColors[1].
				setBackground(rowColors[row % rowColors.length]);
			}
			setHorizontalAlignment(alignement);
			// This one component paints every cell, so each property must be set again on every
			// call, as the alignment is above.
			return this;
		}

		/**
		 * Formats the value of a cell.<br>
		 *
		 * @param table
		 *            the table of the cell
		 * @param value
		 *            the value of the cell
		 * @param column
		 *            the column of the cell in the view
		 * @return the text of a {@code Double} formatted for its column, the value itself
		 *         otherwise
		 */
		private Object format(final JTable table, final Object value, final int column) {
			if (!(value instanceof Double)) {
				return value;
			}
			final Formatter formatter = directTableModel
					.getFormatterFor(directTableModel.getColumnName(table.convertColumnIndexToModel(column)));
			if (formatter == null) {
				// Without a formatter, the Double goes to the default rendering, which writes its
				// toString.
				return value;
			}
			try {
				return formatter.valueToString(value);
			} catch (final ParseException exception) {
				// A rejected value shows "#" instead of throwing while the table is painted.
				return "#";
			}
		}
	}
}
