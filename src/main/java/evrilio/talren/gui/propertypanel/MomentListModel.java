/*
 * Exposes the project's moment loads as a Swing list model, reading the count and each element
 * from the current project on every call rather than keeping a copy.
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.AbstractListModel;

import evrilio.talren.business.Moment;
import evrilio.talren.business.ProjectUtils;

public class MomentListModel extends AbstractListModel<Moment> {
   private final MomentTabPanel tabPanel;
   
   public MomentListModel(MomentTabPanel tabPanel) {
      this.tabPanel = tabPanel;
   }

   @Override
   public int getSize() {
      return ProjectUtils.getProject().getLoadCount(Moment.class);
   }

   @Override
   public Moment getElementAt(int index) {
      // The index must be below getLoadCount(Moment.class).
      return ProjectUtils.getProject().getLoads(Moment.class).get(index);
   }
   
   
}
