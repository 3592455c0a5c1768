/*
 * Draws one compiled moment at its application point as an open circular arc with an arrowhead
 * whose end shows the sign of M, plus a marker dot, an optional name label and, in an XQ
 * yield-design analysis, the XQ value. The checks for shown, greyed, skipped and XQ-marked loads,
 * the colours, the dot and the label steps match the linear load painter. What differs is that the
 * drawing's size does not depend on M, only on its sign. The selection brackets and labels are
 * placed at fixed positions rather than turned by a load angle.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.XQValue;
import evrilio.talren.gui.TalrenFontPolicy;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

public class CompiledMomentPainter extends CompiledLoadPainter<CompiledMoment> {
    public CompiledMomentPainter(CompiledMoment compiledMoment) {
        super(compiledMoment);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        double zoomFactor = paintInfo.getZoomFactor();
        boolean selected = paintInfo.getSelectedPaintable() == paintable;
        boolean enabled;
        boolean xq = false;
        // The group's signature takes priority over the load's own, as for linear loads.
        LoadSignature signature = paintable.getGroup() == null ? paintable.getSignature() : paintable.getGroup().getSignature();
        // No signature or no current stage means enabled; a load disabled in the stage is not
        // drawn at all when a situation is current, and is drawn greyed otherwise.
        if (signature == null) {
            enabled = true;
        } else if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(signature)) {
                if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
                    return;
                }
                enabled = false;
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }

        // Every condition must hold for the XQ colour; the order guards each later call against a
        // null stage, situation or calculation method.
        if (signature != null
                && ProjectUtils.getProject().getCurrentStage() != null
                && ProjectUtils.getProject().getCurrentStage().isLoadEnabled(signature)
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getParametricalAnalysis() == ParametricalAnalysis.XQ
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isLoadEnabledForXQ(signature)) {
            xq = true;
        }

        AdaptiveStroke normalStroke;
        if (thumbnailDrawing) {
            normalStroke = new AdaptiveStroke(0.5f, paintInfo);
        } else {
            normalStroke = new AdaptiveStroke(selected ? 2.2f : 0.8f, paintInfo);
        }

        AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20, new float[]{9, 7}, 0, true, paintInfo);


        double realM = paintable.getM();

        // Y is negated to go from model coordinates, with Y up, to screen coordinates, with Y
        // down.
        Point2D basePoint = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
        g2d.setStroke(normalStroke);
        g2d.setColor(enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR);

        if (selected) {
            g2d.setStroke(hyphenStroke);
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
        }

        // A zero moment has no sense of rotation, so neither the arc nor the arrowhead is drawn;
        // only the dot, any brackets and the labels remain.
        if (realM != 0) {
            g2d.setStroke(normalStroke);
            g2d.setColor(enabled ? (xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR) : DISABLED_LOAD_COLOR);
            // Radius 25 pixels, from -50 to 230 degrees, leaving an 80-degree gap centred on the
            // bottom of the circle.
            Arc2D arc = new Arc2D.Double(basePoint.getX() - 25d / zoomFactor, basePoint.getY() - 25d / zoomFactor, 50d / zoomFactor, 50d / zoomFactor, -50, 280, Arc2D.OPEN);
            g2d.draw(arc);

            // Dashes in the selection colour are laid over the solid arc.
            if (selected) {
                g2d.setStroke(hyphenStroke);
                g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
                g2d.draw(arc);
            }

            // Thumbnails show the arc but no arrowhead.
            if (!thumbnailDrawing) {
                DoublePolygon triangle = new DoublePolygon();
                // Positive M puts the tip 25 pixels out at 230 degrees, the lower-left end of the
                // arc, because subtracting the cosine and adding the sine on a Y-down screen
                // reflect 50 degrees through the centre. The wings lie 10 pixels from the tip,
                // reflected the same way to 160 and 100 degrees, so the head points
                // counterclockwise.
                if (realM > 0) {
                    double tempAngle = 50;
                    Point2D triangleBasePoint = new Point2D.Double(
                            basePoint.getX() - (25 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180),
                            basePoint.getY() + (25 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180));
                    triangle.addPoint(triangleBasePoint
                    );

                    tempAngle -= 70;
                    triangle.addPoint(new Point2D.Double(
                            triangleBasePoint.getX() - (10 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180),
                            triangleBasePoint.getY() + (10 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180)
                    ));

                    tempAngle -= 60;
                    triangle.addPoint(new Point2D.Double(
                            triangleBasePoint.getX() - (10 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180),
                            triangleBasePoint.getY() + (10 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180)
                    ));
                } else {
                    // Negative M mirrors this to the lower-right end at -50 degrees, with wings
                    // reflected to 20 and 80 degrees, so the head points clockwise.
                    double tempAngle = 130;
                    Point2D triangleBasePoint = new Point2D.Double(
                            basePoint.getX() - (25 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180),
                            basePoint.getY() + (25 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180));
                    triangle.addPoint(triangleBasePoint
                    );

                    tempAngle += 70;
                    triangle.addPoint(new Point2D.Double(
                            triangleBasePoint.getX() - (10 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180),
                            triangleBasePoint.getY() + (10 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180)
                    ));

                    tempAngle += 60;
                    triangle.addPoint(new Point2D.Double(
                            triangleBasePoint.getX() - (10 / zoomFactor) * Math.cos(tempAngle * Math.PI / 180),
                            triangleBasePoint.getY() + (10 / zoomFactor) * Math.sin(tempAngle * Math.PI / 180)
                    ));
                }

                // When selected, the arrowhead is filled in the selection colour rather than
                // dashed like the arc.
                g2d.setColor(selected ? (enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR) : (enabled ? xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR));
                g2d.fill(triangle);
            }
        }

        // Brackets are two pairs of arcs at 7 and 11 pixels: one pair centred on 210 and 205
        // degrees on the left, the other on 30 and 25 degrees on the right; they never turn with
        // any angle.
        if (selected) {
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[]{50, 2.4f}, 0.0f, true, paintInfo));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 7d / zoomFactor, basePoint.getY() - 7d / zoomFactor, 14d / zoomFactor, 14d / zoomFactor, 150, 120, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 11d / zoomFactor, basePoint.getY() - 11d / zoomFactor, 22d / zoomFactor, 22d / zoomFactor, 160, 90, Arc2D.OPEN));

            g2d.draw(new Arc2D.Double(basePoint.getX() - 7d / zoomFactor, basePoint.getY() - 7d / zoomFactor, 14d / zoomFactor, 14d / zoomFactor, 330, 120, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 11d / zoomFactor, basePoint.getY() - 11d / zoomFactor, 22d / zoomFactor, 22d / zoomFactor, -20, 90, Arc2D.OPEN));
        }

        // A black disk sits under a smaller green, or red when selected, one, forming a ringed dot
        // at the point.
        double size1 = selected ? 3.5d : 2.5d;
        g2d.setColor(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(basePoint.getX() - size1 / zoomFactor, basePoint.getY() - size1 / zoomFactor, 2 * size1 / zoomFactor, 2 * size1 / zoomFactor));

        double size2 = selected ? 2.5d : 1.5d;
        g2d.setColor(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(basePoint.getX() - size2 / zoomFactor, basePoint.getY() - size2 / zoomFactor, 2 * size2 / zoomFactor, 2 * size2 / zoomFactor));

        // The name is placed 4 pixels below the point and always anchored top-left-centred, since
        // the moment has no line direction to place it along.
        if (ProjectUtils.getProject().getShowLoadNames() && !thumbnailDrawing) {
            g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8f));
            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
                    basePoint.getX(), basePoint.getY() + 4 / zoomFactor,
                    NewAnchorLocation.TOP_LEFT_CENTERED, g2d.getFont()
            );
            // The glow outline is stroked 3 wide before the fill, between the prepare and restore
            // calls, which must stay paired.
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3.0f));
            fontShape.draw(g2d);
            g2d.setPaint(xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR);
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }

        // A null anywhere in the result chain surfaces as NullPointerException and counts as no
        // result; with no match or a NaN value no label is drawn.
        if (xq
                && !thumbnailDrawing) {
            XQValue xqValue;
            try {
                xqValue = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXQValues().stream().filter((anXQValue) -> {
                    return anXQValue.getLoad() != null && anXQValue.getLoad().getSignature().equals(signature);
                }).findAny().orElse(null);
            } catch (NullPointerException e) {
                xqValue = null;
            }
            double value = xqValue == null ? Double.NaN : xqValue.getXQ();
            if (!Double.isNaN(value)) {
                g2d.setFont(TalrenFontPolicy.STANDARD_FONT.deriveFont(8f));
                // The XQ label goes 16 pixels below the point, under the name label.
                NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape("XQ=" + GUIFactory.DECIMAL_FORMATTER_000.format(value),
                        basePoint.getX(), basePoint.getY() + 16 / zoomFactor,
                        NewAnchorLocation.TOP_LEFT_CENTERED, g2d.getFont()
                );
                fontShape.prepareGraphics2D(g2d, zoomFactor);
                g2d.setPaint(GLOW_COLOR);
                g2d.setStroke(new BasicStroke(3.0f));
                fontShape.draw(g2d);
                g2d.setPaint(xq ? XQ_LOAD_COLOR : ENABLED_LOAD_COLOR);
                fontShape.fill(g2d);
                fontShape.restoreGraphics2D(g2d);
            }
        }
    }
}
