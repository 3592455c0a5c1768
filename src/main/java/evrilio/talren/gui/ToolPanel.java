package evrilio.talren.gui;

import javax.swing.JPanel;

/**
 * Panel for containing a set of tool buttons.
 */
@SuppressWarnings("serial")
public class ToolPanel extends JPanel {

}
