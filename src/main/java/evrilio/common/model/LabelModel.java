package evrilio.common.model;

/**
 * The model of the text of a label (see {@code evrilio.common.ModeledLabel}): the label shows
 * the text of its model each time it is painted, so the text can be computed from the data when
 * it is read and always stays current.<br>
 */
public interface LabelModel {

	/**
	 * Retrieves the text to show.<br>
	 *
	 * @return the text to show
	 */
	String getText();

	/**
	 * Sets the text to show, when the label is given one.<br>
	 *
	 * @param text
	 *            the text to show
	 */
	void setText(String text);
}
