// Stand-in for the Quaqua colour chooser panels (ch.randelshofer.quaqua), which no package registry serves.
package ch.randelshofer.quaqua.colorchooser;

/**
 * Chooses a colour by its cyan, magenta, yellow and black: Swing's CMYK panel.
 */
public class CMYKChooser extends DelegatingChooser {

    public CMYKChooser() {
        super(CMYK);
    }
}
