package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import evrilio.common.model.LabelModel;

/**
 * The rule the count labels rest on: a label with a model shows the model's text as it is when
 * read, and a text given to the label goes to the model.
 */
class ModeledLabelTest {

	@Test
	void labelShowsTheCurrentTextOfItsModel() {
		String[] text = { "1 surface" };
		LabelModel model = new LabelModel() {
			@Override public String getText() { return text[0]; }
			@Override public void setText(String newText) { text[0] = newText; }
		};
		// The label's own text is no longer shown once a model is set.
		ModeledLabel label = new ModeledLabel("own");
		label.setModel(model);

		assertEquals("1 surface", label.getText());
		// The model changes without telling the label; getText still gives the new text, so the
		// label keeps no copy.
		text[0] = "2 surfaces";
		assertEquals("2 surfaces", label.getText());
		label.setText("typed");
		assertEquals("typed", text[0]);
	}
}
