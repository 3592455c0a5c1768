/*
 * Finds project points that coincide on both coordinates within a tolerance of 0.001 and reports
 * them with ERROR gravity. A single pairwise scan, getDuplicatedPoints, drives both the pass
 * result and the message, which lists the names of the coinciding points. Both rescan the project
 * each time they run.
 */
package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.Point;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.gui.tree.GeometryNode;

/**
 * Objet de contrôle de la géométrie des couches, vérifiant qu'aucun point ne peut être confondu avec un autre.
 */
public class GeometryDuplicatedPointsError
extends AbstractCachedControl<GeometryNode.ExternalizableGeometryController> {

  public GeometryDuplicatedPointsError(GeometryNode.ExternalizableGeometryController externalizableGeometryController) {
    super(externalizableGeometryController);
  }

  @Override
  protected boolean isPassedImpl() {
    // Passes only when the scan finds no coinciding pair, so a project with fewer than two points
    // always passes.
    return getDuplicatedPoints(controllable.getProject()).isEmpty();
  }

  @Override
  public ControlGravity getGravity() {
    return ControlGravity.ERROR;
  }

  @Override
  public String getMessage() {
    // Rescans the project, so the names listed match its current points.
    List2<String> duplicatedPoints = getDuplicatedPoints(controllable.getProject());
    StringBuilder message = new StringBuilder(Resource.getLabel("points_identiques_erreur") + " : ");
    for (int i = 0; i < duplicatedPoints.size(); i++) {
      message.append(duplicatedPoints.get(i));
      // A separator is added only between names: ["P1", "P2"] gives "label : P1, P2".
      if (i + 1 < duplicatedPoints.size())
        message.append(", ");
    }
    return message.toString();
  }

  /**
   * Compares each unordered pair once, because j starts after i, so the work grows with the square
   * of the point count. Names come back in the order first detected and without repeats.
   */
  public static List2<String> getDuplicatedPoints(ReadOnlyProject project) {
    List2<String> pointNames = new SmartList<>();
    for (int i = 0; i < project.getPointCount(); i++) {
      Point pointI = project.getPoint(i);
      for (int j = i + 1; j < project.getPointCount(); j++) {
        Point pointJ = project.getPoint(j);
        // Both X and Y must be approximately equal under Tools.areApproximatelyEqual with
        // tolerance 0.001; equality on one axis alone is not enough.
        if (Tools.areApproximatelyEqual(pointI.getX(), pointJ.getX(), 0.001)
        &&  Tools.areApproximatelyEqual(pointI.getY(), pointJ.getY(), 0.001)) {
          // The contains checks list a point only once even if it matches several others. For
          // example, A, B and C at one spot give A, B, C rather than A, B, A, C, B, C.
          if (! pointNames.contains(pointI.getName()))
            pointNames.add(pointI.getName());
          if (! pointNames.contains(pointJ.getName()))
            pointNames.add(pointJ.getName());
        }
      }
    }
    return pointNames;
  }
}
