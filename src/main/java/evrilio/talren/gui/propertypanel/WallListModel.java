package evrilio.talren.gui.propertypanel;

import javax.swing.AbstractListModel;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Wall;

/**
 * The model for walls list (cf. {@link WallTabPanel}).
 *
 * @see WallTabPanel
 */
public class WallListModel extends AbstractListModel<Wall> {
   /** The gui manager. */
   private final WallTabPanel tabPanel;

   /** Constructor. */
   public WallListModel(WallTabPanel tabPanel) {
      this.tabPanel = tabPanel;
   }

   @Override
   public int getSize() {
      // Size and elements are read live from the current project on every call, so nothing is
      // cached here; callers must fire list events when walls change.
      return ProjectUtils.getProject().getWallCount();
   }

   @Override
   public Wall getElementAt(int index) {
      // Index must lie in 0 to getSize() minus one, matching the project's wall order.
      return ProjectUtils.getProject().getWall(index);
   }
}
