/*
 * Draws a control-status badge just to the right of a tree node's label and gives the node's
 * compiled control messages as its tooltip. Both read the wrapped Controllable through a fresh
 * DefaultControlSet on every call, so they always show the current state. To place the badge,
 * customizePaint measures the label with the current font: the part inside the first <b>...</b>
 * pair in bold, and the part after it in the regular style.
 */
package evrilio.talren.gui.tree;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import evrilio.common.Tools;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.gui.image.Image;

/**
 * Partial implementation of interface {@link TalrenNode}.
 */
public abstract class AbstractControllableNode extends AbstractTalrenNode {

    /**
     * Queried on each paint, tooltip and icon request, so nothing here caches control results.
     */
    protected final Controllable controllable;

    /**
     * @param controllable must not be <code>null</code>
     */
    public AbstractControllableNode(Controllable controllable) {
        this.controllable = controllable;
    }

	@Override
	public void customizePaint(Graphics2D g2d, boolean mouseOnNode, boolean selected, boolean expanded, boolean hasFocus, int indexInChildren) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Only the first <b>...</b> pair is split out, and text before "<b>" is dropped; e.g.
        // "<b>Geometry</b> (3 / 2)" gives textB "Geometry" and text " (3 / 2)". Without both tags
        // the whole raw string is prettified into text, and textB stays empty.
        String rawText = getText(mouseOnNode, selected, expanded, hasFocus, indexInChildren);
        String textB = "";
        String text = "";
        int startB = rawText.indexOf("<b>");
        int endB = rawText.indexOf("</b>");
        if (startB > -1 && endB > -1) {
            textB = textB + rawText.substring(startB + 3, endB);
            text = text + rawText.substring(endB + 4);
            textB = Tools.convertToPretty(textB);
            text = Tools.convertToPretty(text);
        } else {
        	text = Tools.convertToPretty(rawText);
        }

        // The bold part is measured with a bold-derived font because it is drawn bold, so its
        // width differs from the plain measurement.
        double sizeB = g2d.getFont().deriveFont(Font.BOLD).getStringBounds(textB, g2d.getFontRenderContext()).getWidth();
        double size = g2d.getFont().getStringBounds(text, g2d.getFontRenderContext()).getWidth();

        // A null or unlisted gravity matches none of the branches below, so no badge is drawn.
        ControlGravity controlGravity = controllable.getControls(new DefaultControlSet()).getWorstGravity();
        // The badge is drawn 7 px past the end of the measured text and one pixel above the node's
        // origin.
        int offset = 7;
        if (controlGravity == ControlGravity.ERROR) {
            g2d.drawImage(Image.getImage("error_message_layered_icon.png"), (int)(sizeB + size) + offset, -1, null);
        } else if (controlGravity == ControlGravity.TEMPORARY_ERROR) {
            g2d.drawImage(Image.getImage("temporary_error_message_layered_icon.png"), (int)(sizeB + size) + offset, -1, null);
        } else if (controlGravity == ControlGravity.WARNING) {
            g2d.drawImage(Image.getImage("warning_message_layered_icon.png"), (int)(sizeB + size) + offset, -1, null);
        } else if (controlGravity == ControlGravity.INFORMATION) {
            g2d.drawImage(Image.getImage("info_message_layered_icon.png"), (int)(sizeB + size) + offset, -1, null);
        }
	}

	@Override
	public String getTooltip() {
		return controllable.getControls(new DefaultControlSet()).compileControlsToString();
	}
    
}
