/*
 * An ActivablePrototype with no name: getActivableName always returns null.
 */
package evrilio.talren.gui.propertypanel;

import evrilio.talren.business.ActivablePrototype;

public final class NullActivable implements ActivablePrototype
{
   @Override
   public String getActivableName()
   {
      return null;
   }
}
