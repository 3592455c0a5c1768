/*
 * Replaces a component's key binding. When the stored keystroke is non-null, the action moves
 * focus to the next component; otherwise it runs the original bound action. The keystroke is fixed
 * at construction, so the chosen branch never changes for an instance.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

public class ForwardFocusToComponentAction extends WrappedAction {

  private final KeyStroke keystroke;

  private final JComponent nextComponent;

  public ForwardFocusToComponentAction(final JComponent component, final KeyStroke keyStroke,
                                       final JComponent nextComponent) {
    super(component, keyStroke);
    this.keystroke = keyStroke;
    this.nextComponent = nextComponent;
  }


  @Override
  public void actionPerformed(ActionEvent e) {
    if (keystroke != null) {
      nextComponent.requestFocusInWindow();
    } else {
      invokeOriginalAction(e);
    }
  }


}
