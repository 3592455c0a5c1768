package evrilio.talren.gui;

/**
 * Update type for indicating how the graphical interface should be updated.
 */
public enum UpdateType {

  /**
   * Update all properties of the interface, including when zooming, and rebuild
   * the tree.
   */
  ALL_WITH_ZOOM,

  /** Update all properties of the interface and rebuild the tree. */
  ALL,

  /** Update all properties of the interface and do not rebuild the tree. */
  ALL_WITHOUT_TREE,

  /**
   * Update the interface's graphics without updating most other properties and do
   * not rebuild the tree.
   */
  JUST_GRAPHICS;
}
