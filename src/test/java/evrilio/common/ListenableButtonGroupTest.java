package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

/**
 * The rule the undoable radio buttons rest on: the group tells its listeners once per
 * selection, by the user or the program, once the button is selected, and not for a button
 * selected before joining it.
 */
class ListenableButtonGroupTest {

	@Test
	void groupTellsEachSelectionOnceTheButtonIsSelected() {
		JRadioButton a = new JRadioButton("a");
		JRadioButton b = new JRadioButton("b");
		// a is already selected when it joins the group, so adding it must not tell the listeners.
		a.setSelected(true);
		ListenableButtonGroup group = new ListenableButtonGroup();
		List<ActionEvent> events = new ArrayList<>();
		List<Boolean> selectedWhenTold = new ArrayList<>();
		group.addActionListener(e -> {
			events.add(e);
			// Reading isSelected inside the listener shows whether the event comes after the
			// selection, not before.
			selectedWhenTold.add(((JRadioButton) e.getSource()).isSelected());
		});
		group.add(a);
		group.add(b);
		assertEquals(0, events.size());

		b.setSelected(true);
		assertEquals(1, events.size());
		assertSame(b, events.get(0).getSource());
		assertEquals(List.of(true), selectedWhenTold);

		// A click on the button already selected is told too.
		b.doClick();
		assertEquals(2, events.size());
		// The buttons are kept in the order they were added.
		assertEquals(List.of(a, b), group.getButtons());
	}
}
