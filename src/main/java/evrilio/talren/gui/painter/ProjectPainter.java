/*
 * Draws a whole project in layers: the background, green vertical lines at the project's x limits,
 * polygons and then their names, a shaded substratum band, segments, points, walls for wall
 * calculations, loads, reinforcements, comments and finally the current stage. Within each layer
 * the selected item is skipped in the loop and drawn afterwards, so it lands on top of its peers.
 * When a top path across the model is found, the PaintInfo is rebuilt with an envelope made from
 * it, and every layer from the segments onward receives that updated PaintInfo. Loads and
 * reinforcements reach type-specific painters through the two getPainter overloads.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import evrilio.common.DoublePolygon;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.CompiledAnchor;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledStrip;
import evrilio.talren.business.CompiledStrut;
import evrilio.talren.business.DefaultEnvelope;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.GeneralLoad;
import evrilio.talren.business.GeneralReinforcement;
import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.MomentFamily;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.Paintable;
import evrilio.talren.business.Point;
import evrilio.talren.business.ReadOnlyComment;
import evrilio.talren.business.ReadOnlyLoad;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlyReinforcement;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.Segment;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.business.StripFamily;
import evrilio.talren.business.StrutFamily;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.paintinfo.PaintInfoBuilder;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class ProjectPainter extends AbstractPainter<ReadOnlyProject> {
  /**
   * Cyclic gradient from translucent black to translucent gray along one diagonal, repeating every
   * 1.4 user-space units; it is used together with SUBSTRATUM_PAINT2 to shade the substratum.
   */
  public static final Paint SUBSTRATUM_PAINT1 = new GradientPaint(new Point2D.Double(0, 0), Tools.getAlphaizedColor(Color.black, 50),
    new Point2D.Double(1.4, 1.4), Tools.getAlphaizedColor(Color.gray, 50), true);

  /**
   * Same colours as SUBSTRATUM_PAINT1 but along the other diagonal, from (1.4, 0) to (0, 1.4), so
   * filling with both overlays two crossing bandings.
   */
  public static final Paint SUBSTRATUM_PAINT2 = new GradientPaint(new Point2D.Double(1.4, 0), Tools.getAlphaizedColor(Color.black, 50),
    new Point2D.Double(0, 1.4), Tools.getAlphaizedColor(Color.gray, 50), true);

  public ProjectPainter(ReadOnlyProject project) {
    super(project);
  }

  public void paint(Graphics2D g2d, PaintInfo paintInfo) {
    // Read once up front; it decides at the end whether the stage overlay is drawn.
    boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();

    Paintable selectedPaintable = paintInfo.getSelectedPaintable();
    // Sets a default font on the shared Graphics2D, which the painters called below inherit unless
    // they set their own.
    g2d.setFont(new Font("Segoe UI", Font.BOLD, 10));

    if ((paintable.getBackground() != null) && (paintable.getBackground() instanceof StandardBackground)) {
      new BackgroundPainter((StandardBackground) paintable.getBackground()).paint(g2d, paintInfo);
    }
    // Stroke and half-transparent dark green (alpha 127 of 255) for the two x-limit lines.
    g2d.setStroke(new AdaptiveStroke(2.f, paintInfo));
    g2d.setColor(Tools.getAlphaizedColor(Color.green.darker(), 127));
    Rectangle2D bounds = paintInfo.getRealBounds();
    // Each limit line is drawn only when its x lies inside the visible real bounds, and it spans
    // the full visible height; y values are negated, as with all model coordinates drawn here.
    if ((paintable.getXMin() >= bounds.getMinX()) && (paintable.getXMin() <= bounds.getMaxX())) {
      g2d.draw(new Line2D.Double(paintable.getXMin(), -bounds.getY(), paintable.getXMin(), -bounds.getY() + bounds.getHeight()));
    }
    if ((paintable.getXMax() >= bounds.getMinX()) && (paintable.getXMax() <= bounds.getMaxX())) {
      g2d.draw(new Line2D.Double(paintable.getXMax(), -bounds.getY(), paintable.getXMax(), -bounds.getY() + bounds.getHeight()));
    }
    // Polygons are painted in one pass and their names in a second, so no polygon fill covers
    // another polygon's label.
    for (ReadOnlyPolygon polygon : paintable.getPolygonsAsOriginalList()) {
      if (polygon != selectedPaintable) {
        new PolygonPainter(polygon).paint(g2d, paintInfo);
      }
    }
    if (selectedPaintable instanceof ReadOnlyPolygon) {
      new PolygonPainter((ReadOnlyPolygon) selectedPaintable).paint(g2d, paintInfo);
    }

    for (ReadOnlyPolygon polygon : paintable.getPolygonsAsOriginalList()) {
      if (polygon != selectedPaintable) {
        new PolygonPainter(polygon).paintNames(g2d, paintInfo);
      }
    }
    if (selectedPaintable instanceof ReadOnlyPolygon) {
      new PolygonPainter((ReadOnlyPolygon) selectedPaintable).paintNames(g2d, paintInfo);
    }

    // The substratum and envelope need xMin < xMax, every point inside [xMin, xMax] within a 0.001
    // tolerance, at least one point on xMin with linked segments and at least one on xMax with
    // linked segments.
    if (paintable.getXMin() < paintable.getXMax()) {
      boolean valid = true;
      List2<Point> xMinPoints = new SmartList<Point>();
      for (Point point : paintable.getPointsAsOriginalList()) {
        // A point counts as outside only if it is beyond the limit and not within 0.001 of it:
        // with xMin = 0, x = -0.0005 passes, while x = -0.01 sets valid to false and stops the
        // scan.
        if (!Tools.areApproximatelyEqual(point.getX(), paintable.getXMin(), .001) && (point.getX() < paintable.getXMin())) {
          valid = false;
          break;
        }
        if (!Tools.areApproximatelyEqual(point.getX(), paintable.getXMax(), .001) && (point.getX() > paintable.getXMax())) {
          valid = false;
          break;
        }
        // Start points for the bottom and top path searches are the points on xMin that belong to
        // at least one segment.
        if (Tools.areApproximatelyEqual(point.getX(), paintable.getXMin(), .001) && !point.getLinkedSegments().isEmpty()) {
          xMinPoints.add(point);
        }
      }
      if (valid && !xMinPoints.isEmpty()) {
        boolean xMaxPointFound = false;
        for (Point point : paintable.getPointsAsOriginalList()) {
          if (Tools.areApproximatelyEqual(point.getX(), paintable.getXMax(), .001) && !point.getLinkedSegments().isEmpty()) {
            xMaxPointFound = true;
            break;
          }
        }
        if (xMaxPointFound) {
          // The bottom path only decides whether the substratum is drawn; the filled shape itself
          // is a rectangle.
          Sequence<Segment> bottomPath = paintable.getBestBottomPathFromXMinPoints(xMinPoints);
          if (bottomPath != null) {
            // Rectangle between xMin and xMax, from the substratum bottom cotation (negated to
            // drawing y) down to the lower edge of the visible bounds.
            DoublePolygon substratum = new DoublePolygon();
            double substratumBottomCotation = paintable.getSubstratumBottomCotation();
            substratum.addPoint(paintable.getXMin(), -substratumBottomCotation);
            substratum.addPoint(paintable.getXMax(), -substratumBottomCotation);
            substratum.addPoint(new Point2D.Double(paintable.getXMax(), -bounds.getY() + bounds.getHeight()));
            substratum.addPoint(new Point2D.Double(paintable.getXMin(), -bounds.getY() + bounds.getHeight()));
            // Filling the same shape twice, once per gradient, overlays both diagonal bandings.
            g2d.setPaint(SUBSTRATUM_PAINT1);
            g2d.fill(substratum);
            g2d.setPaint(SUBSTRATUM_PAINT2);
            g2d.fill(substratum);
          }

          Sequence<Segment> topPath = paintable.getBestTopPathFromXMinPoints(xMinPoints);
          if (topPath != null) {
            // Replaces the local PaintInfo so every painter below sees the envelope;
            // SegmentPainter uses it to draw edges inside the envelope thicker.
            paintInfo = PaintInfoBuilder.builder(paintInfo).setEnvelope(new DefaultEnvelope<>(paintable, topPath)).build();
          }
        }
      }
    }

    for (Segment segment : paintable.getSegmentsAsOriginalList()) {
      if (segment != selectedPaintable) {
        new SegmentPainter(segment).paint(g2d, paintInfo);
      }
    }
    if (selectedPaintable instanceof Segment) {
      new SegmentPainter((Segment) selectedPaintable).paint(g2d, paintInfo);
    }

    for (Point point : paintable.getPointsAsOriginalList()) {
      if (point != selectedPaintable) {
        new PointPainter(point).paint(g2d, paintInfo);
      }
    }
    if (selectedPaintable instanceof Point) {
      new PointPainter((Point) selectedPaintable).paint(g2d, paintInfo);
    }

    // Walls are drawn only for wall calculations, in one of three modes chosen by the current
    // stage and its situation.
    if (paintable.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION) {
      ReadOnlyStage currentStage = paintable.getCurrentStage();
      // No stage: all walls in list order, with the selected wall last.
      if (currentStage == null) {
        for (ReadOnlyWall wall : paintable.getWallsAsOriginalList()) {
          if (wall != selectedPaintable) {
            new WallPainter(wall).paint(g2d, paintInfo);
          }
        }
        if (selectedPaintable instanceof ReadOnlyWall) {
          new WallPainter((ReadOnlyWall) selectedPaintable).paint(g2d, paintInfo);
        }
      } else if (currentStage.getCurrentSituation() == null) {
        // Stage without a current situation: walls disabled in the stage are drawn first, enabled
        // ones over them, and the selected wall over everything, whether it is enabled or not.
        for (ReadOnlyWall wall : paintable.getWallsAsOriginalList()) {
          if (wall != selectedPaintable && !currentStage.isWallEnabled(wall)) {
            new WallPainter(wall).paint(g2d, paintInfo);
          }
        }
        for (ReadOnlyWall wall : paintable.getWallsAsOriginalList()) {
          if (wall != selectedPaintable && currentStage.isWallEnabled(wall)) {
            new WallPainter(wall).paint(g2d, paintInfo);
          }
        }
        if (selectedPaintable instanceof ReadOnlyWall) {
          new WallPainter((ReadOnlyWall) selectedPaintable).paint(g2d, paintInfo);
        }
      } else {
        // Stage with a current situation: only enabled walls, each drawn with that situation;
        // selection does not change the order here.
        for (ReadOnlyWall wall : paintable.getWallsAsOriginalList()) {
          if (currentStage.isWallEnabled(wall)) {
            new WallPainter(wall, currentStage.getCurrentSituation()).paint(g2d, paintInfo);
          }
        }
      }
    }

    for (ReadOnlyLoad load : paintable.getLoadsAsOriginalList()) {
      if (load != selectedPaintable) {
        getPainter(load).paint(g2d, paintInfo);
      }
    }
    // The selected item is matched against GeneralLoad and GeneralReinforcement, the same types
    // that getPainter dispatches on.
    if (selectedPaintable instanceof GeneralLoad) {
      getPainter((GeneralLoad) selectedPaintable).paint(g2d, paintInfo);
    }

    for (ReadOnlyReinforcement reinforcement : paintable.getReinforcementsAsOriginalList()) {
      if (reinforcement != selectedPaintable) {
        getPainter(reinforcement).paint(g2d, paintInfo);
      }
    }
    if (selectedPaintable instanceof GeneralReinforcement) {
      getPainter((GeneralReinforcement) selectedPaintable).paint(g2d, paintInfo);
    }

    // Comments have no selection handling and are drawn in list order.
    for (ReadOnlyComment comment : paintable.getCommentsAsOriginalList()) {
      new CommentPainter(comment).paint(g2d, paintInfo);
    }

    // The stage overlay is left out of thumbnails.
    if ((paintable.getCurrentStage() != null) && !thumbnailDrawing) {
      new StagePainter(paintable.getCurrentStage()).paint(g2d, paintInfo);
    }
  }

  /**
   * Picks a painter by the concrete load type, testing the three compiled kinds before the three
   * families; returns null when none of them match.
   */
  private static Painter<? extends GeneralLoad> getPainter(GeneralLoad generalLoad) {
    if (generalLoad instanceof CompiledDistributedLoad) {
      return new CompiledDistributedLoadPainter((CompiledDistributedLoad) generalLoad);
    } else if (generalLoad instanceof CompiledLinearLoad) {
      return new CompiledLinearLoadPainter((CompiledLinearLoad) generalLoad);
    } else if (generalLoad instanceof CompiledMoment) {
      return new CompiledMomentPainter((CompiledMoment) generalLoad);
    } else if (generalLoad instanceof DistributedLoadFamily) {
      return new DistributedLoadFamilyPainter((DistributedLoadFamily) generalLoad);
    } else if (generalLoad instanceof LinearLoadFamily) {
      return new LinearLoadFamilyPainter((LinearLoadFamily) generalLoad);
    } else if (generalLoad instanceof MomentFamily) {
      return new MomentFamilyPainter((MomentFamily) generalLoad);
    } else
      return null;
  }

  /**
   * Same dispatch for reinforcements: four compiled kinds, then four families, otherwise null.
   */
  private static Painter<? extends GeneralReinforcement> getPainter(GeneralReinforcement generalReinforcement) {
    if (generalReinforcement instanceof CompiledAnchor) {
      return new CompiledAnchorPainter((CompiledAnchor) generalReinforcement);
    } else if (generalReinforcement instanceof CompiledNail) {
      return new CompiledNailPainter((CompiledNail) generalReinforcement);
    } else if (generalReinforcement instanceof CompiledStrip) {
      return new CompiledStripPainter((CompiledStrip) generalReinforcement);
    } else if (generalReinforcement instanceof CompiledStrut) {
      return new CompiledStrutPainter((CompiledStrut) generalReinforcement);
    } else if (generalReinforcement instanceof AnchorFamily) {
      return new AnchorFamilyPainter((AnchorFamily) generalReinforcement);
    } else if (generalReinforcement instanceof NailFamily) {
      return new NailFamilyPainter((NailFamily) generalReinforcement);
    } else if (generalReinforcement instanceof StripFamily) {
      return new StripFamilyPainter((StripFamily) generalReinforcement);
    } else if (generalReinforcement instanceof StrutFamily) {
      return new StrutFamilyPainter((StrutFamily) generalReinforcement);
    } else
      return null;
  }
}
