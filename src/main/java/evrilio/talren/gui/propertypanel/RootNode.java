package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;

/**
 * The root node of the activation tree.
 */
public class RootNode extends AbstractParentActivationNode<ActivableSet> {

  /**
   * Constructor.<br>
   * Initializes the children of this node depending on the content of the project.
   * 
   * @param stage
   *          the stage
   */
  public RootNode(Stage stage) {
    super(ActivableSet.ALL_ACTIVABLE_OBJECTS, null, stage);

    // Each group node is added only when the project has items of that kind, so empty categories
    // never show in the tree.
    if (ProjectUtils.getProject().getPolygonCount() > 0) {
      addChild(new AllPolygonsNode(this, stage));
    }

    // Walls appear only in wall calculations, even when the project contains walls.
    if (ProjectUtils.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
        && ProjectUtils.getProject().getWallCount() > 0) {
      addChild(new AllWallsNode(this, stage));
    }

    if (ProjectUtils.getProject().getCompiledLoadCount() > 0) {
      addChild(new AllLoadsNode(this, stage));
    }

    if (ProjectUtils.getProject().getCompiledReinforcementCount() > 0) {
      addChild(new AllReinforcementsNode(this, stage));
    }
  }

}
