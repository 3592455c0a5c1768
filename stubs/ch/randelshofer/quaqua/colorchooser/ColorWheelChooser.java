// Stand-in for the Quaqua colour chooser panels (ch.randelshofer.quaqua), which no package registry serves.
package ch.randelshofer.quaqua.colorchooser;

/**
 * Chooses a colour by hue and saturation (a colour wheel): Swing's HSL panel.
 */
public class ColorWheelChooser extends DelegatingChooser {

    public ColorWheelChooser() {
        super(HSL);
    }
}
