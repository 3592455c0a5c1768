// Stand-in for the Quaqua colour chooser panels (ch.randelshofer.quaqua), which no package registry serves.
package ch.randelshofer.quaqua.colorchooser;

/**
 * Chooses a colour among a box of crayons: Swing's swatches panel.
 */
public class CrayonsChooser extends DelegatingChooser {

    public CrayonsChooser() {
        super(SWATCHES);
    }
}
