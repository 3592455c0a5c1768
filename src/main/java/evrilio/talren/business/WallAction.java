/*
 * Mutable view of a wall action within a situation. It adds setters for the identifier, the
 * enabled flag, the action nature and character, and the psi and gamma weighting factors. It can
 * be exported as an XML prototype and acts as a source of modifications.
 */
package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

public interface WallAction
   extends ReadOnlyWallAction, XMLExportablePrototype,
   ModificationSource {

   /**
    * Narrowed so that callers get the mutable Situation.
    */
   @Override
   Situation getSituation();

   //****************************** Property ******************************

   void setIdentifier(int identifier);

   /**
    * This flag is the situation-level test that WallActionStreamFactory checks, alongside the
    * stage-level load test.
    */
   void setEnabled(boolean value);

   //***************************** Weighting ***********************

   void setActionNature(ActionNature value);

   void setActionCharacter(ActionCharacter value);

   void setPsi0(double value);

   void setPsi1(double value);

   void setPsi2(double value);

   /**
    * The lower and upper gamma factors are set separately.
    */
   void setGammaInf(double value);

   void setGammaSup(double value);

   //************************ Clonable ***********************

   WallAction cloneWallAction(Situation situation);
}
