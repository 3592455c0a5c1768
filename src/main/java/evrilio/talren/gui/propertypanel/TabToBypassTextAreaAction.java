package evrilio.talren.gui.propertypanel;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Moves the focus out of a JTextArea on TAB / shift TAB instead of inserting a tabulation;
 * any other keystroke keeps its original action.
 */
public class TabToBypassTextAreaAction extends WrappedAction {
	private final KeyStroke keystroke;
    /**
     * The keystroke is kept so actionPerformed can tell which binding fired, since the same class
     * wraps both TAB and shift TAB.
     */
    public TabToBypassTextAreaAction(JTextArea textArea, KeyStroke keyStroke){
    	super(textArea, keyStroke);
    	this.keystroke = keyStroke;
    }
	@Override
	public void actionPerformed(ActionEvent e) {
		final KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		// Identity comparison works because KeyStroke.getKeyStroke returns shared cached instances
		// for equal strokes.
		if (keystroke == KeyStroke.getKeyStroke("shift TAB")) {
			manager.focusPreviousComponent();
		} else if (keystroke == KeyStroke.getKeyStroke("TAB")) {
			manager.focusNextComponent();				
		} else {
			invokeOriginalAction(e);
		}

	}
}
