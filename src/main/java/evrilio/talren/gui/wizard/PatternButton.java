package evrilio.talren.gui.wizard;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

import evrilio.talren.business.Pattern;

/**
 * <b>
 *  Button with icon
 * </b>
 *
 * <p>
 *  This class offers a toggle button showing the image of a pattern with its name below it.
 *
 *
 */
public class PatternButton extends JToggleButton {
    /**
     * the pattern
     */
    private final Pattern pattern;

    /**
     * PatternButton constructor.
     *
     * @param pattern the pattern
     */
    public PatternButton(Pattern pattern) {
        // The pattern's name is used as the caption and also as the tooltip, and the caption sits
        // below the image.
        super(pattern.getName(), new ImageIcon(pattern.getImage()));
        this.pattern = pattern;
        setVerticalTextPosition(SwingConstants.BOTTOM);
        setHorizontalTextPosition(SwingConstants.CENTER);
        setToolTipText(pattern.getName());
    }

    /**
     * Method to get the pattern.
     *
     * @return The pattern
     */
    public Pattern getPattern() {
        return pattern;
    }
}
