package evrilio.talren.business;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * <code>NullPaintable</code> is a placeholder for the null Pattern of the {@code Paintable} interface. Its main goal is
 * to simplify the handling of a possible null paintElement during the initialize step of paintEngines by returning
 * always invisible values.
 */
public final class NullPaintable implements Paintable {
    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Always invisible, so callers that compute extents or draw ignore it.
        return new DefaultGraphicalBounds(/*invisible=*/true);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return new NullSelectionBounds();
    }

    @Override
    public String getPaintName() {
        return "";
    }
}
