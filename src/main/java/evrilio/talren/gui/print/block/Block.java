/*
 * Contract for a drawn page element: a movable, selectable rectangle with position, size, hit
 * testing, a name, and drawing onto a Graphics2D.
 */
package evrilio.talren.gui.print.block;

import java.awt.Graphics2D;

import evrilio.talren.gui.print.StringDrawingMethod;

public interface Block {

    int getX();
    void setX(int x);
    int getY();
    void setY(int y);
    boolean isSelected();
    void setSelected(boolean sel);
    boolean contains(int x,int y);
    int getWidth();
    int getHeight();
    void drawBlock(Graphics2D g2d, StringDrawingMethod stringDrawingMethod);
    String getName();

}
