// Stand-in for the Quaqua colour chooser panels (ch.randelshofer.quaqua), which no package registry serves.
package ch.randelshofer.quaqua.colorchooser;

/**
 * Chooses a colour by its hue, saturation and brightness: Swing's HSV panel.
 */
public class HSBChooser extends DelegatingChooser {

    public HSBChooser() {
        super(HSV);
    }
}
