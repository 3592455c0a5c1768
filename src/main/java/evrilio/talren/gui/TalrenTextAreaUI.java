package evrilio.talren.gui;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jvnet.substance.SubstanceTextAreaUI;
import org.jvnet.substance.utils.SubstanceCoreUtilities;

/**
 * {@link TalrenTextArea}'s UI.
 */
public class TalrenTextAreaUI extends SubstanceTextAreaUI {

  /**
   * Constructor for this UI.
   * 
   * @param comp
   *          The component on which to install this UI.
   */
  public TalrenTextAreaUI(final JComponent comp) {
    super(comp);
  }

  /**
   * Invoked by the SwingUtilities class.
   * 
   * @param comp
   *          The component to create the user-interface delegate for.
   * @return The User Interface Delegate for the specified component.
   */
  public static ComponentUI createUI(JComponent comp) {
    // This checks that the UI is created on the event dispatch thread, as Substance requires.
    SubstanceCoreUtilities.testComponentCreationThreadingViolation(comp);
    return new TalrenTextAreaUI(comp);
  }

}
