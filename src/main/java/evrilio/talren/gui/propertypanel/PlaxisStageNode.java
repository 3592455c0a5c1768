/*
 * Tree node for a Plaxis phase that wraps a SmartElement and reads the id, number, last step and
 * calculation flag from it on every call, with nothing cached.
 */
package evrilio.talren.gui.propertypanel;

import javax.swing.tree.DefaultMutableTreeNode;

import evrilio.common.Resource;
import evrilio.common.xml.SmartElement;

/**
 * Represents a Plaxis phase in the JTree.
 */
@SuppressWarnings("serial")
public class PlaxisStageNode extends DefaultMutableTreeNode
{
   /** @serial include */
   private final SmartElement element;

   public PlaxisStageNode(final SmartElement element)
   {
      this.element = element;
   }

   public String getId()
   {
      return this.element.getAttributeValue2("id");
   }

   public boolean isCalculated()
   {
      // The phase counts as calculated only when the integer value text is exactly "1".
      return this.element.getChild2("calculationresult").getChild2("integervalue").getText().equals(
            "1");
   }

   public int getNumber()
   {
      // Integer.parseInt throws NumberFormatException when the text is not an integer.
      return Integer.parseInt(this.element.getChild2("number").getText());
   }

   public int getLastStep()
   {
      return Integer.parseInt(this.element.getChild2("laststep").getText());
   }

   @Override
   public String toString()
   {
      final String calculated = " (" + Resource.getLabel(isCalculated() ? "calculee" : "non_calculee")
            + ")";
      // The label is identification [name] plus the status, falling back to name plus status when
      // building it throws NullPointerException.
      try
      {
         return this.element.getChild2("identification").getText()
               + " ["
               + this.element.getAttributeValue2("name")
               + "]" + calculated;
      }
      catch (final NullPointerException e)
      {
         return this.element.getAttributeValue2("name") + calculated;
      }
   }
}
