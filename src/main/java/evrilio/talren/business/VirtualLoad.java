/*
 * Common base for loads that live as members of a load family. The self-referencing type
 * parameters tie each member type L to its family type F. This lets getGroup hand this object to
 * the family with the right type. Name, signature and group are all derived from the family and
 * the member index kept by AbstractMember.
 */
package evrilio.talren.business;

import evrilio.talren.business.family.AbstractMember;

public abstract class VirtualLoad<L extends VirtualLoad<L,F>,
   F extends LoadFamily<F,L>>
   extends AbstractMember implements CompiledLoad {

   //******************** Constructor ************************

   protected VirtualLoad(final int index) {
      super(index);
   }

   //******************** Methods ***************************

   //************************************************************
   //************************* Main *****************************
   //************************************************************

   @Override
   public String getActivableName() {
      return getName();
   }

   /**
    * Subclasses supply the owning family. Both getSignature and getGroup rely on it.
    */
   public abstract F getFamily();

   @Override
   public String getPaintName() {
      return getName();
   }

   //************************************************************
   //************************ Interface *************************
   //************************************************************

   @Override
   public LoadSignature getSignature() {
      // The signature names the member by its family, acting as the parent compound load, plus its
      // index. Two objects with the same family and index therefore give equal signatures.
      return new VirtualLoadSignature(getFamily(), index);
   }

   @Override
   public ReadOnlyLoadGroup getGroup() {
      // The unchecked cast holds because each subclass declares itself as L. The result may be
      // null when the load belongs to no group.
      return getFamily().getGroup((L)this);
   }

}
