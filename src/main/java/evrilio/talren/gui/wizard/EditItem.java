/*
 * Wraps an undo edit as a list item whose label is built as HTML on each toString call. An
 * asterisk marks every edit other than the one the main frame reports as saved. A null edit stands
 * for the initial state and is labelled with the last opening time, formatted for the configured
 * language.
 */
package evrilio.talren.gui.wizard;

import java.text.DateFormat;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.file.Config;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * List item wrapping a {@code TalrenEdit}.
 * 
 */
public class EditItem
{
   /** Revisit.  */
   private final TalrenEdit talrenEdit;

   /**
    * Create an {@code EditItem}.
    *
    * @param talrenEdit revisit
    */
   public EditItem(TalrenEdit talrenEdit)
   {
      this.talrenEdit = talrenEdit;
   }

   /**
    * Return the revisit.
    *
    * @return the revisit
    */
   public TalrenEdit getTalrenEdit()
   {
      return talrenEdit;
   }

   // --------------------------------------------------------------------------

   /** {@inheritDoc} */
   @Override
   public String toString()
   {
      String modifiedFlag = "<html>"; //$NON-NLS-1$

      // Compared by reference, so only the saved edit is left unmarked; the null initial state is
      // also starred once a different edit is saved.
      if (talrenEdit != MainFrame.getMainFrame().getSavedEdit())
         modifiedFlag += "* "; //$NON-NLS-1$

      if (talrenEdit == null)
         modifiedFlag += DateFormat
               .getTimeInstance(DateFormat.MEDIUM,
                     Config.getConfig().getLanguage().getLocale())
               .format(MainFrame.getMainFrame().getLastOpeningDate())
               + " - " + Resource.getLabel("etat_initial"); //$NON-NLS-1$ //$NON-NLS-2$
      else
         modifiedFlag += Tools.convertToPretty(talrenEdit.toString());

      // Closes the tag opened above, so the list can render the label as HTML.
      modifiedFlag += "</html>"; //$NON-NLS-1$

      return modifiedFlag;
   }
}
