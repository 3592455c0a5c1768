/*
 * Bold, non-clickable title row for a popup menu, padded with four spaces on each side.
 */
package evrilio.talren.gui.tree;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;

import javax.swing.JLabel;

import evrilio.common.Tools;

/**
 * Just here to make a bold title in a JPopupMenu.
 */
public class ContextualTitleLabel extends JLabel {

    public ContextualTitleLabel(String title) {
        super("    " + title + "    ");
        setFont(getFont().deriveFont(Font.BOLD));
        // Width is 20 plus the rounded-up text width measured with an LCD anti-aliased,
        // fractional-metrics context; height is fixed at 24.
        setPreferredSize(new Dimension(20 + (int)Math.ceil(Tools.getStringWidth(getText(), getFont(), new FontRenderContext(null, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB, RenderingHints.VALUE_FRACTIONALMETRICS_ON))), 24));
        // RIGHT_ALIGNMENT is 1.0f, so this sets an X alignment of 0.5.
        setAlignmentX(RIGHT_ALIGNMENT / 2);
    }

}
