/*
 * Identifies a member load by its parent compound load and its position in that parent. With this,
 * the member can be checked against a project, written to XML and named. Name and class name are
 * read from the parent at the stored index on each call, so they follow whatever member currently
 * sits there. Equality requires the very same parent object and the same index.
 */
package evrilio.talren.business;

import java.util.Objects;

import evrilio.common.xml.SmartElement;

public class VirtualLoadSignature implements LoadSignature {

   //**************** Variable *********************************** 

   final private CompoundLoad<?> parentCompoundLoad;
   /**
    * Not range-checked when the signature is built; only isSignatureValid compares it with the
    * parent's load count.
    */
   final private int indexInParent;

   //***************** Constructor ******************

   public VirtualLoadSignature(
      final CompoundLoad<?> parentCompoundLoad,
      final int indexInParent) {

      this.parentCompoundLoad = parentCompoundLoad;
      this.indexInParent = indexInParent;
   }

   //***************** Method ********************************

   //******************** Management *************************

   public CompoundLoad<?> getParentCompoundLoad() {
      return parentCompoundLoad;
   }

   public int getIndexInParent() {
      return indexInParent;
   }

   //******************** Information ************************

   @Override
   public boolean isSignatureValid(final ReadOnlyProject project) {
      // Both conditions must hold. For example, a parent with 3 loads makes index 3 invalid, and
      // so does a parent that has been taken out of the project's loads.
      return
         indexInParent < parentCompoundLoad.getLoadCount()
         &&
         project.getLoads().contains2(parentCompoundLoad);
   }

   @Override
   public void identify(final SmartElement element) {
      // Writes the parent's position in its own project's load list as "family" and the index as
      // "member". It uses the parent's project rather than a passed-in one.
      element.setAttribute2(
         "family", parentCompoundLoad.getProject().getLoads().
         indexOf2(parentCompoundLoad));
      element.setAttribute2("member", indexInParent);
   }

   @Override
   public String getName() {
      // Looks up the current member at the stored index, so callers should check isSignatureValid
      // first when the parent may have changed.
      return parentCompoundLoad.getLoadAt(indexInParent).getName();
   }

   @Override
   public String getClassName() {
      return parentCompoundLoad.getLoadAt(indexInParent).getClassName();
   }

   //********************* Other methods *************************************

   @Override
   public boolean equals(final Object object) {

      // The instanceof test is false for null, so equals(null) returns false before any cast.
      if (!(object instanceof VirtualLoadSignature))
         return false;
      else if (object == this)
         return true;
      else {
         final VirtualLoadSignature y = (VirtualLoadSignature)object;

         // The parent is compared by reference, not with equals, so two distinct but alike parents
         // never match.
         return (
            y.parentCompoundLoad == parentCompoundLoad
            &&
            y.indexInParent == indexInParent);
      }
   }

   @Override
   public int hashCode() {
      // Objects.hashCode gives 0 for a null parent. Equal signatures share the same parent object
      // and index, so they always hash alike, which keeps this in line with equals.
      int hash = 5;
      hash = 43 * hash + Objects.hashCode(this.parentCompoundLoad);
      hash = 43 * hash + this.indexInParent;
      return hash;
   }

}
