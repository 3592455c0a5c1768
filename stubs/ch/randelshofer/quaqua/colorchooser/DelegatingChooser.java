// Stand-in for the Quaqua colour chooser panels (ch.randelshofer.quaqua), which no package registry serves.
package ch.randelshofer.quaqua.colorchooser;

import java.awt.BorderLayout;

import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.colorchooser.ColorChooserComponentFactory;

/**
 * A chooser panel that hands on to one of the panels of Swing's own JColorChooser.
 */
abstract class DelegatingChooser extends AbstractColorChooserPanel {

    /** Index of the swatches panel among Swing's default chooser panels. */
    static final int SWATCHES = 0;

    /** Index of the hue, saturation, value panel among Swing's default chooser panels. */
    static final int HSV = 1;

    /** Index of the hue, saturation, lightness panel among Swing's default chooser panels. */
    static final int HSL = 2;

    /** Index of the red, green, blue panel among Swing's default chooser panels. */
    static final int RGB = 3;

    /** Index of the cyan, magenta, yellow, black panel among Swing's default chooser panels. */
    static final int CMYK = 4;

    /** The Swing panel this one hands on to. */
    private final AbstractColorChooserPanel delegate;

    /**
     * @param index the index of the Swing panel among the default ones (SWATCHES, HSV, HSL, RGB,
     *          CMYK)
     */
    DelegatingChooser(int index) {
        delegate = ColorChooserComponentFactory.getDefaultChooserPanels()[index];
    }

    @Override
    public void installChooserPanel(JColorChooser enclosingChooser) {
        delegate.installChooserPanel(enclosingChooser);
        super.installChooserPanel(enclosingChooser);
    }

    @Override
    public void uninstallChooserPanel(JColorChooser enclosingChooser) {
        super.uninstallChooserPanel(enclosingChooser);
        delegate.uninstallChooserPanel(enclosingChooser);
        remove(delegate);
    }

    @Override
    protected void buildChooser() {
        setLayout(new BorderLayout());
        add(delegate, BorderLayout.CENTER);
    }

    /** The Swing panel follows the chooser's selection model itself. */
    @Override
    public void updateChooser() {
    }

    @Override
    public String getDisplayName() {
        return delegate.getDisplayName();
    }

    @Override
    public int getMnemonic() {
        return delegate.getMnemonic();
    }

    @Override
    public int getDisplayedMnemonicIndex() {
        return delegate.getDisplayedMnemonicIndex();
    }

    @Override
    public Icon getSmallDisplayIcon() {
        return delegate.getSmallDisplayIcon();
    }

    @Override
    public Icon getLargeDisplayIcon() {
        return delegate.getLargeDisplayIcon();
    }
}
