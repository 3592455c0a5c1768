// Stand-in for the Substance look and feel (org.jvnet.substance, version 5), which no package registry serves.
package org.jvnet.substance.utils.scroll;

import javax.swing.plaf.metal.MetalScrollButton;

/**
 * The arrow button of a scroll bar.
 */
public class SubstanceScrollButton extends MetalScrollButton {

    /**
     * @param direction one of the SwingConstants NORTH, SOUTH, EAST, WEST
     * @param width the width of the scroll bar
     * @param freeStanding whether the scroll bar stands apart from a scroll pane
     */
    public SubstanceScrollButton(int direction, int width, boolean freeStanding) {
        super(direction, width, freeStanding);
    }
}
