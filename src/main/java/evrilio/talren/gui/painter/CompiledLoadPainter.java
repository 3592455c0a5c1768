/*
 * Holds the colours shared by the linear load and moment painters, which both extend this base for
 * their compiled load type.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;

import evrilio.talren.business.Activable;
import evrilio.talren.business.CompiledLoad;

public abstract class CompiledLoadPainter<L extends CompiledLoad> extends AbstractPainter<L> {
    protected static final Color GLOW_COLOR = new Color(242, 242, 242);
    protected static final Color ENABLED_LOAD_COLOR = new Color(160, 0, 0);
    protected static final Color DISABLED_LOAD_COLOR = Activable.DISABLED_COLOR;
    protected static final Color SELECTED_ENABLED_LOAD_COLOR = Color.RED;
    /**
     * Selected and disabled use one colour, so selecting a disabled load does not recolour it.
     */
    protected static final Color SELECTED_DISABLED_LOAD_COLOR = Activable.DISABLED_COLOR;
    protected static final Color XQ_LOAD_COLOR = Color.BLUE;

    protected CompiledLoadPainter(L compiledLoad) {
        super(compiledLoad);
    }
}
