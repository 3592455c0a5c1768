/*
 * Common base for reinforcements that are members of a reinforcement family, such as nails, strips
 * and struts. The type parameters tie each member type R to its family type F, so getGroup can
 * pass this object with the right type. Graphical bounds are computed by ReinforcementUtils.
 * Names, signature and group come from the family and the member index kept by AbstractMember.
 */
package evrilio.talren.business;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.family.AbstractMember;
import evrilio.talren.business.paintinfo.PaintInfo;

public abstract class VirtualReinforcement<R extends VirtualReinforcement<R,F>,
   F extends ReinforcementFamily<F,R>>
   extends AbstractMember
   implements CompiledReinforcement {

   //******************** Constructor ************************

   protected VirtualReinforcement(final int index) {
      super(index);
   }

   //******************** Methods ***************************

   //************************************************************
   //************************** Core ****************************
   //************************************************************

   @Override
   public String getActivableName() {
      return getName();
   }

   /**
    * Subclasses supply the owning family. Both getSignature and getGroup depend on it.
    */
   public abstract F getFamily();

   //************************************************************
   //************************** Geometry ************************
   //************************************************************

   @Override
   public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
      // One bounds computation serves every reinforcement kind here. Selection bounds, by
      // contrast, are left to each subclass.
      return ReinforcementUtils.getGraphicalBounds(this, paintInfo);
   }

   @Override
   public String getPaintName() {
      return getName();
   }

   //******************** Force application point *************************

   @Override
   public double getPointX() {
      return getPoint().getX();
   }

   @Override
   public double getPointY() {
      return getPoint().getY();
   }

   //************************************************************
   //************************ Interface *************************
   //************************************************************

   @Override
   public ReinforcementSignature getSignature() {
      // The family is passed as the parent compound reinforcement. Two members with the same
      // family and index therefore produce equal signatures.
      return new VirtualReinforcementSignature(getFamily(), index);
   }

   @Override
   public ReadOnlyReinforcementGroup getGroup() { 
      // The unchecked cast relies on each subclass declaring itself as R.
      return getFamily().getGroup((R)this);
   }
}
