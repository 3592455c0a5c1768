package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;

import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Draws a strip as a line from its head to its tail, with head marker and optional name.
 */
public class CompiledStripPainter extends CompiledReinforcementPainter<CompiledStrip> {

	private static final Color ENABLED_COLOR = new Color(230, 120, 0);

	public CompiledStripPainter(CompiledStrip compiledStrip) {
		super(compiledStrip);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		paintReinforcement(g2d, paintInfo, ENABLED_COLOR, 3.0f);
	}

}
