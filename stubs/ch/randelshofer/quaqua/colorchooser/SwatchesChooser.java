// Stand-in for the Quaqua colour chooser panels (ch.randelshofer.quaqua), which no package registry serves.
package ch.randelshofer.quaqua.colorchooser;

/**
 * Chooses a colour among swatches: Swing's swatches panel.
 */
public class SwatchesChooser extends DelegatingChooser {

    public SwatchesChooser() {
        super(SWATCHES);
    }
}
