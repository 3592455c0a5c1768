/*
 * A property panel with only a titled border. It has nothing to update and always reports itself
 * correct.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import javax.swing.BorderFactory;

import evrilio.common.Resource;

public class EmptyPropertyPanel extends AbstractPropertyPanel {

	public EmptyPropertyPanel() {
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.GRAY),
				Resource.getLabel("proprietes")));
	}

	public void update() {
	}

	public boolean isCorrect() {
		return true;
	}
}
