package evrilio.common.model;

/**
 * A {@link LabelModel} whose text is only computed by {@link #getText()}: a text given to the
 * label is ignored.<br>
 */
public abstract class ReadOnlyLabelModel implements LabelModel {

	/**
	 * Ignored: the text of a read-only label model is only computed by {@link #getText()}.<br>
	 *
	 * @param text
	 *            the ignored text
	 */
	@Override
	public void setText(final String text) {
		// nothing to do: the text is computed
	}
}
