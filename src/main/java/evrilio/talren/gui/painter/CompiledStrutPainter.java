package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;

import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Draws a strut as a line from its head to its tail, with head marker and optional name.
 */
public class CompiledStrutPainter extends CompiledReinforcementPainter<CompiledStrut> {

	private static final Color ENABLED_COLOR = new Color(120, 70, 20);

	public CompiledStrutPainter(CompiledStrut compiledStrut) {
		super(compiledStrut);
	}

	@Override
	public void paint(Graphics2D g2d, PaintInfo paintInfo) {
		paintReinforcement(g2d, paintInfo, ENABLED_COLOR, 4.0f);
	}

}
