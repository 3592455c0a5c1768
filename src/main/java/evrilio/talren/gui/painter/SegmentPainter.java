/*
 * Draws one segment as a line whose colour shows selection and whose width shows envelope
 * membership. When the project allows it, the segment's name is then drawn at its centre with a
 * pale glow, fading in as the segment grows on screen.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.Tools;
import evrilio.talren.business.Edge;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class SegmentPainter extends AbstractPainter<Segment> {
  private final static Color GLOW_COLOR = new Color(182, 230, 242); // azure clair

  public SegmentPainter(Segment segment) {
    super(segment);
  }

  public void paint(Graphics2D g2d, PaintInfo paintInfo) {
    // A segment that reports it should not be painted produces no output at all.
    if (!paintable.shouldActuallyPaint())
      return;
    boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();

    double zoomFactor = paintInfo.getZoomFactor();
    boolean selected = (paintInfo.getSelectedPaintable() == paintable);
    Envelope envelope = paintInfo.getEnvelope();
    // Envelope membership is false when no envelope was set, for example when ProjectPainter found
    // no top path.
    boolean inEnvelope = (envelope != null) ? envelope.isEdgeInEnvelope((Edge) paintable) : false;
    g2d.setPaint(selected ? Color.RED : Color.BLACK);
    if (thumbnailDrawing) {
      g2d.setStroke(new AdaptiveStroke(.25f, paintInfo));
    } else {
      // Width 3 for envelope edges whether selected or not, 2 for other selected segments and 1
      // otherwise; selection still shows through the red colour. Thumbnails always use a thin 0.25
      // stroke.
      g2d.setStroke(new AdaptiveStroke(selected ? (inEnvelope ? 3f : 2f) : (inEnvelope ? 3f : 1f), paintInfo));
    }
    g2d.draw(new Line2D.Double(paintable.getPoint1().getX(), -paintable.getPoint1().getY(),
      paintable.getPoint2().getX(), -paintable.getPoint2().getY()));
    // Segment length scaled by zoom: there is no label below 10, opacity rises linearly between 10
    // and 30 and is full from 30 on; for example, 20 gives 255 * 10 / 20 = 127 after truncation.
    double lengthToDraw = paintable.getLength() * zoomFactor;
    if (lengthToDraw >= 10) {
      int alpha;
      if (lengthToDraw >= 30) {
        alpha = 255;
      } else {
        alpha = (int) (255 * (lengthToDraw - 10) / 20);
      }
      g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(7f));
      Point2D center = paintable.getCenter();
      // Names are shown only when no stage situation is active, the project's show-names option is
      // on, and the drawing is not a thumbnail.
      if (((ProjectUtils.getProject().getCurrentStage() == null)
        || (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null))
        && (ProjectUtils.getProject().getShowSegmentNames()) && !thumbnailDrawing) {
        NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
          center.getX(), -center.getY(), NewAnchorLocation.BOTH_AXES_CENTERED,
          g2d.getFont());
        // The name's outline is drawn with a 3-wide stroke in the glow colour before the text is
        // filled, giving a halo that keeps the name readable over lines; prepare and restore are
        // called as a pair around the drawing.
        fontShape.prepareGraphics2D(g2d, zoomFactor);
        g2d.setPaint(Tools.getAlphaizedColor(GLOW_COLOR, alpha));
        g2d.setStroke(new BasicStroke(3f));
        fontShape.draw(g2d);
        g2d.setPaint(Tools.getAlphaizedColor(selected ? Color.RED : Color.BLACK, alpha));
        fontShape.fill(g2d);
        fontShape.restoreGraphics2D(g2d);
      }
    }
  }
}
