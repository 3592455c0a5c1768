package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;

import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Draws a nail as a line from its head to its tail, with head marker and optional name.
 */
public class CompiledNailPainter extends CompiledReinforcementPainter<CompiledNail> {

	private static final Color ENABLED_COLOR = new Color(0, 90, 200);

	public CompiledNailPainter(CompiledNail compiledNail) {
		super(compiledNail);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		// A 1.5-pixel line, the thinnest of the reinforcement lines; thumbnails always use 0.5
		// instead.
		paintReinforcement(g2d, paintInfo, ENABLED_COLOR, 1.5f);
	}

}
