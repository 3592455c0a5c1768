/*
 * Identifies a member reinforcement by its parent compound reinforcement and its index in that
 * parent. With this, the member can be validated against a project, written to XML and named. Name
 * and class name are looked up in the parent at the stored index on each call, so they reflect the
 * member currently at that position. Two signatures are equal only when they share the same parent
 * object and the same index.
 */
package evrilio.talren.business;

import java.util.Objects;

import evrilio.common.xml.SmartElement;

public class VirtualReinforcementSignature
   implements ReinforcementSignature {

   //**************** Variables *************************************

   final private CompoundReinforcement<?> parentCompoundReinforcement;
   /**
    * The index is not range-checked when the signature is created; isSignatureValid compares it
    * with the parent's reinforcement count.
    */
   final private int indexInParent;

   //***************** Constructor ******************

   public VirtualReinforcementSignature(
      CompoundReinforcement<?> parentCompoundReinforcement,
      final int indexInParent) {
      this.parentCompoundReinforcement = parentCompoundReinforcement;
      this.indexInParent = indexInParent;
   }

   //***************** Methods ********************************

   //******************** Management *************************

   public CompoundReinforcement<?> getParentCompoundReinforcement() {
      return parentCompoundReinforcement;
   }

   public int getIndexInParent() {
      return indexInParent;
   }

   //******************** Information ************************

   @Override
   public boolean isSignatureValid(final ReadOnlyProject project) {
      // Valid only if the index is below the parent's count and the parent is still listed in the
      // project's reinforcements. For example, a parent holding 2 members makes index 2 invalid.
      return
         indexInParent <
         parentCompoundReinforcement.getReinforcementCount()
         && project.getReinforcements().contains2(parentCompoundReinforcement);
   }

   @Override
   public void identify(final SmartElement element) {
      // The "family" attribute is the parent's position in its own project's reinforcement list,
      // not in any project passed by the caller.
      element.setAttribute2(
         "family",
         parentCompoundReinforcement.getProject().getReinforcements().
         indexOf2(parentCompoundReinforcement));
      
      element.setAttribute2("member", indexInParent);
   }

   @Override
   public String getName() {
      // Reads from whichever member now holds the stored index, so a stale signature should be
      // checked with isSignatureValid first.
      return parentCompoundReinforcement.
         getReinforcementAt(indexInParent).getName();
   }

   @Override
   public String getClassName() {
      return parentCompoundReinforcement.
         getReinforcementAt(indexInParent).getClassName();
   }

   //********************* Other methods *************************************
   
   @Override
   public boolean equals(final Object object) {

      // A null argument fails instanceof and returns false before the cast.
      if (!(object instanceof VirtualReinforcementSignature))
         return false;
      else if (object == this)
         return true;
      else {
         final VirtualReinforcementSignature y =
            (VirtualReinforcementSignature)object;

         // The parent is compared by reference, so separate parents with identical content are
         // never equal.
         return (
            y.parentCompoundReinforcement == parentCompoundReinforcement
            &&
            y.indexInParent == indexInParent);
      }
   }

   @Override
   public int hashCode() {
      // Equal signatures share the parent object and index, so they always produce the same hash.
      // A null parent adds 0 through Objects.hashCode.
      int hash = 7;
      hash = 97 * hash + Objects.hashCode(this.parentCompoundReinforcement);
      hash = 97 * hash + this.indexInParent;
      return hash;
   }
   
}
