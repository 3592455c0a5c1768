package evrilio.common;

import javax.swing.Icon;
import javax.swing.JLabel;

import evrilio.common.model.LabelModel;

/**
 * A {@link JLabel} whose text can come from a {@link LabelModel}: with a model, the label shows
 * the model's text, read each time the label is painted or measured, so a text computed by the
 * model stays current without the label being told; a text given to the label goes to the
 * model.<br>
 */
@SuppressWarnings("serial")
public class ModeledLabel extends JLabel {
	/**
	 * The model of the text, {@code null} if the label keeps its own text.
	 */
	private LabelModel model;

	/**
	 * Constructs an empty label.<br>
	 */
	public ModeledLabel() {
		super();
	}

	/**
	 * Constructs a label showing an icon.<br>
	 *
	 * @param icon
	 *            the icon
	 */
	public ModeledLabel(final Icon icon) {
		super(icon);
	}

	/**
	 * Constructs a label showing a text.<br>
	 *
	 * @param text
	 *            the text
	 */
	public ModeledLabel(final String text) {
		super(text);
	}

	/**
	 * Constructs a label showing an icon.<br>
	 *
	 * @param icon
	 *            the icon
	 * @param horizontalAlignment
	 *            the horizontal alignment (see {@link JLabel#setHorizontalAlignment(int)})
	 */
	public ModeledLabel(final Icon icon, final int horizontalAlignment) {
		super(icon, horizontalAlignment);
	}

	/**
	 * Constructs a label showing a text.<br>
	 *
	 * @param text
	 *            the text
	 * @param horizontalAlignment
	 *            the horizontal alignment (see {@link JLabel#setHorizontalAlignment(int)})
	 */
	public ModeledLabel(final String text, final int horizontalAlignment) {
		super(text, horizontalAlignment);
	}

	/**
	 * Constructs a label showing a text and an icon.<br>
	 *
	 * @param text
	 *            the text
	 * @param icon
	 *            the icon
	 * @param horizontalAlignment
	 *            the horizontal alignment (see {@link JLabel#setHorizontalAlignment(int)})
	 */
	public ModeledLabel(final String text, final Icon icon, final int horizontalAlignment) {
		super(text, icon, horizontalAlignment);
	}

	/**
	 * Constructs a label showing the text of a model.<br>
	 *
	 * @param model
	 *            the model of the text
	 */
	public ModeledLabel(final LabelModel model) {
		super();
		// setModel fires the text change and revalidates, so the label is measured with the
		// model's text from the start.
		setModel(model);
	}

	/**
	 * Constructs a label showing the text of a model.<br>
	 *
	 * @param model
	 *            the model of the text
	 * @param horizontalAlignment
	 *            the horizontal alignment (see {@link JLabel#setHorizontalAlignment(int)})
	 */
	public ModeledLabel(final LabelModel model, final int horizontalAlignment) {
		super("", horizontalAlignment);
		setModel(model);
	}

	/**
	 * Constructs a label showing the text of a model and an icon.<br>
	 *
	 * @param model
	 *            the model of the text
	 * @param icon
	 *            the icon
	 * @param horizontalAlignment
	 *            the horizontal alignment (see {@link JLabel#setHorizontalAlignment(int)})
	 */
	public ModeledLabel(final LabelModel model, final Icon icon, final int horizontalAlignment) {
		super(null, icon, horizontalAlignment);
		setModel(model);
	}

	/**
	 * Sets the model of the text.<br>
	 *
	 * @param model
	 *            the model of the text, {@code null} for the label to keep its own text
	 */
	public void setModel(final LabelModel model) {
		// Read before the model changes, so that listeners get the text shown before and after.
		// With no model before, this is the label's own text.
		final String oldText = getText();
		this.model = model;
		// JLabel's own setText is bypassed once a model is set, so this event is what tells
		// listeners and UI delegates of the new text.
		firePropertyChange("text", oldText, getText());
		// A new text may change the preferred size, hence revalidate as well as repaint.
		revalidate();
		repaint();
	}

	/**
	 * Retrieves the text shown.<br>
	 *
	 * @return the text of the model if there is one, the label's own text otherwise
	 */
	@Override
	public String getText() {
		// The model is still null while JLabel's constructor runs.
		return model != null ? model.getText() : super.getText();
	}

	/**
	 * Sets the text shown: it goes to the model if there is one.<br>
	 *
	 * @param text
	 *            the text
	 */
	@Override
	public void setText(final String text) {
		// With a model, JLabel's own text is left untouched. It shows again if the model is later
		// set to null.
		if (model != null) {
			final String oldText = getText();
			model.setText(text);
			// The new text is read back through the model, so the event carries what the model
			// actually gives, not the argument.
			firePropertyChange("text", oldText, getText());
			revalidate();
			repaint();
		} else {
			super.setText(text);
		}
	}
}
