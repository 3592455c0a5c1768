// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalScrollBarUI;

import org.jvnet.substance.api.ComponentState;
import org.jvnet.substance.api.SubstanceColorScheme;
import org.jvnet.substance.api.SubstanceSkin;
import org.jvnet.substance.utils.SubstanceCoreUtilities;
import org.jvnet.substance.utils.scroll.SubstanceScrollButton;

/**
 * UI of scroll bars: a flat thumb in the colours the current skin gives the scroll bar, on a
 * track of the "ScrollBar.track" colour.
 */
public class SubstanceScrollBarUI extends MetalScrollBarUI {

    /**
     * @param component the scroll bar this UI is for
     */
    public SubstanceScrollBarUI(JComponent component) {
    }

    public static ComponentUI createUI(JComponent component) {
        SubstanceCoreUtilities.testComponentCreationThreadingViolation(component);
        return new SubstanceScrollBarUI(component);
    }

    @Override
    protected JButton createDecreaseButton(int orientation) {
        decreaseButton = new SubstanceScrollButton(orientation, scrollBarWidth, isFreeStanding);
        return decreaseButton;
    }

    @Override
    protected JButton createIncreaseButton(int orientation) {
        increaseButton = new SubstanceScrollButton(orientation, scrollBarWidth, isFreeStanding);
        return increaseButton;
    }

    /** The scheme the current skin gives the scroll bar, or null outside a skin. */
    private SubstanceColorScheme getColorScheme(JComponent component) {
        SubstanceSkin skin = SubstanceLookAndFeel.getCurrentSkin();
        return skin == null ? null : skin.getColorScheme(component, ComponentState.DEFAULT);
    }

    @Override
    protected void paintTrack(Graphics g, JComponent component, Rectangle trackBounds) {
        if (getColorScheme(component) == null) {
            super.paintTrack(g, component, trackBounds);
            return;
        }
        g.setColor(trackColor);
        g.fillRect(trackBounds.x, trackBounds.y, trackBounds.width, trackBounds.height);
    }

    @Override
    protected void paintThumb(Graphics g, JComponent component, Rectangle thumbBounds) {
        SubstanceColorScheme scheme = getColorScheme(component);
        if (scheme == null) {
            super.paintThumb(g, component, thumbBounds);
            return;
        }
        if (thumbBounds.isEmpty() || !scrollbar.isEnabled()) {
            return;
        }
        // A flat fill and outline, where Substance paints the thumb with the skin's gradient and
        // border painters.
        g.setColor(scheme.getMidColor());
        g.fillRect(thumbBounds.x, thumbBounds.y, thumbBounds.width - 1, thumbBounds.height - 1);
        g.setColor(scheme.getLineColor());
        g.drawRect(thumbBounds.x, thumbBounds.y, thumbBounds.width - 1, thumbBounds.height - 1);
    }
}
