package evrilio.talren.gui.propertypanel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import evrilio.common.GUIFactory;

/**
 * Coloured cell of a wall combination table showing one coefficient (a gamma or a psi) of a term.
 */
public class CombinationTermLabel extends JLabel {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor.
	 * @param value the coefficient shown
	 * @param background the colour of the term the coefficient belongs to
	 */
	public CombinationTermLabel(double value, Color background) {
		super(GUIFactory.DECIMAL_FORMATTER_00.format(value), SwingConstants.CENTER);
		// A JLabel paints no background unless it is opaque, so without this the term colour would
		// not show.
		setOpaque(true);
		setBackground(background);
		// Four pixels on each side keep the number off the coloured edge.
		setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
	}
}
