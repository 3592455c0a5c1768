package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JComponent;

import evrilio.common.Formatter;
import evrilio.common.GUIFactory;
import evrilio.common.Tools;
import evrilio.talren.business.Situation;

/**
 * Interface implemented by all graphical panels allowing to set values
 * for calculation input parameters.
 */
public interface PropertyPanel
{
    /**
     * Color used for graphical items associated with project objects.
     */
    public Color OBJECT_PROJECT_COLOR = Tools.darkenOrLightenColor(Color.ORANGE, 0.2f);
    
    /**
     * Color used for graphical items associated with database objects.
     */
    public Color OBJECT_DATABASE_COLOR = Tools.darkenOrLightenColor(Color.MAGENTA, 0.3f);
    
    /**
     * Shared listener that passes the focused component to PropertyPanelUtils; the event source
     * must be a JComponent or the cast fails.
     */
    public FocusListener VISIBILITY_FOCUS_LISTENER = new FocusAdapter()
    {
        public void focusGained(FocusEvent e)
        {
            PropertyPanelUtils.componentFocusGained((JComponent) e.getSource());
        }
    };
    
    /**
     * Delay in ms before an error notification is displayed.
     */
    public int ERROR_NOTIFICATION_TIMER = 200;
    
    /**
     * The width for all buttons.
     */
    public int BUTTON_WIDTH = 90;
    
    /**
     * The width for all combo boxes.
     */
    public int COMBO_BOX_WIDTH = 40;
    
    /**
     * A field width in columns, not pixels like the button width.
     */
    public int FIELD_WIDTH = 5;
    
    /**
     * Formatter for display of meter lengths.
     */
    public Formatter METER_FORMATTER = GUIFactory.DECIMAL_FORMATTER_000;
    
    /**
     * Formatter for display of angles.
     */
    public Formatter ANGLE_FORMATTER = GUIFactory.DECIMAL_FORMATTER_00;
    
    /**
     * Formatter for display of safety factor sets.
     */
    public Formatter SAFETY_FACTOR_SET_FORMATTER = GUIFactory.DECIMAL_FORMATTER_000;
    
    // formatter for safety factors and coefficients
    public Formatter SAFETY_COEFFICIENT_FORMATTER = GUIFactory.DECIMAL_FORMATTER_0000;
    /**
     * Scientific form for safety coefficients too large for the four-decimal formatter.
     */
    public Formatter BIG_SAFETY_COEFFICIENT_FORMATTER = GUIFactory.SCIENTIFIC_FORMATTER_00E00;
    
    /**
     * Updates some values of this panel.
     */
    public void update();
    
    /**
     * Tests whether this panel is correct according to the current state
     * of the Project object.
     * 
     * @return the panel correctness
     */
    public boolean isCorrect();
    
    /**
     * Tests whether this property panel must display a graphical version
     * of the wall, for the situation given by getSituationForWallPanel().
     * 
     * @return true if the wall must be displayed, and false otherwise
     */
    public boolean mustShowWallPanel();
    
    /**
     * Returns the situation for which the wall is displayed.
     * 
     * @return the situation to display in the GUI
     */
    public Situation getSituationForWallPanel();
}
