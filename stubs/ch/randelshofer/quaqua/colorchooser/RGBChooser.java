// Stand-in for the Quaqua colour chooser panels (ch.randelshofer.quaqua), which no package registry serves.
package ch.randelshofer.quaqua.colorchooser;

/**
 * Chooses a colour by its red, green and blue: Swing's RGB panel.
 */
public class RGBChooser extends DelegatingChooser {

    public RGBChooser() {
        super(RGB);
    }
}
