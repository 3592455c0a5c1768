/*
 * Abstract base for custom scroll bar components, giving subclasses shared bar colours, a minimum
 * bar width and a change-listener list.
 */
package evrilio.talren.gui;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

  abstract public class ScrollBar extends JComponent{

    protected final EventListenerList eventListenerList = new EventListenerList();
    /**
     * Starts at Integer.MIN_VALUE before any drag has begun.
     */
    protected int mousePositionWhenStartingDrag = Integer.MIN_VALUE;

    protected static final Color BAR_COLOR = new Color(169, 190, 255);
    protected static final Color SELECTED_BAR_COLOR = new Color(255, 212, 153);
    protected static final double MIN_BAR_WIDTH = 3.;

    protected ScrollBar(){}
    /**
     * Listeners are stored under ChangeListener.class, so subclasses fetch them by that type to
     * notify them.
     */
    protected void addChangeListener(ChangeListener changeListener){
      eventListenerList.add(ChangeListener.class, changeListener);
    }

  }
