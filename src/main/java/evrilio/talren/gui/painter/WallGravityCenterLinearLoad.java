/*
 * Presents a wall's weight as a linear load, so that code drawing loads can use it: the load acts
 * at the wall's gravity center, with q equal to the weight and a fixed angle of 90 degrees. It has
 * no spread, signature, group or name, and it returns NullSelectionBounds. Its graphical bounds
 * cover the line from the application point to the zoom-scaled tail.
 */
package evrilio.talren.gui.painter;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.LinearLoadUtils;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class WallGravityCenterLinearLoad implements CompiledLinearLoad {
  private final ReadOnlyWall wall;

  public WallGravityCenterLinearLoad(ReadOnlyWall wall) {
    this.wall = wall;
  }

  public Point2D getPoint() {
    return wall.getGravityCenter();
  }

  public double getPointX() {
    return wall.getGravityCenter().getX();
  }

  public double getPointY() {
    return wall.getGravityCenter().getY();
  }

  /**
   * The tail lies along the load angle at a distance of linearLoadPixelLength / zoom * q /
   * maxAbsQ, so the drawn length depends on q's ratio to the largest absolute q. For example,
   * length 50, zoom 2, q 10 and max 20 give 12.5 model units. At 90 degrees the x offset is
   * essentially zero.
   */
  public Point2D getTailPoint(PaintInfo paintInfo) {
    double zoomFactor = paintInfo.getZoomFactor();
    double maxAbsQ = LinearLoadUtils.getMaximumAbsoluteLinearQ();
    double realQ = getQ();
    return new Point2D.Double(getPointX() + wall.getProject().getLinearLoadPixelLength() / zoomFactor * realQ / maxAbsQ
        * Math.cos(getAngle() * Math.PI / 180.), getPointY() + wall.getProject().getLinearLoadPixelLength() / zoomFactor * realQ / maxAbsQ
        * Math.sin(getAngle() * Math.PI / 180.));
  }

  public double getQ() {
    return wall.getWeight();
  }

  public double getSpreadBaseWidth() {
    return 0;
  }

  public double getSpreadAngle() {
    return 0;
  }

  public double getAbsoluteQ() {
    return Math.abs(getQ());
  }

  public double getAngle() {
    return 90;
  }

  public LoadSignature getSignature() {
    return null;
  }

  public ReadOnlyLoadGroup getGroup() {
    return null;
  }

  public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
    return new DefaultGraphicalBounds(true).setAsUnionWithLine(getPoint(), getTailPoint(paintInfo));
  }

  public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
    return new NullSelectionBounds();
  }

  @Override
  public String getPaintName() {
    return getName();
  }

  @Override
  public String getActivableName() {
    return getName();
  }

  public String getName() {
    return "";
  }

  public String getClassName() {
    return Resource.getLabel("charge_lineaire");
  }
}
