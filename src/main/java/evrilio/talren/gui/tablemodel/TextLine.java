package evrilio.talren.gui.tablemodel;

/**
 * Line of a combination result table holding a sentence only, in the description column.
 */
public class TextLine implements AbstractCombinationResultTableModel.Line {

	private final String text;

	public TextLine(final String text) {
		this.text = text;
	}

	@Override
	public String getValueAt(final int columnIndex) {
		// Only column 3, the description column, holds the text. Every other column is empty.
		return columnIndex == 3 ? text : "";
	}
}
