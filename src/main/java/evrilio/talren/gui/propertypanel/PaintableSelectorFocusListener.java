package evrilio.talren.gui.propertypanel;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import evrilio.talren.business.Paintable;
import evrilio.talren.gui.MainFrame;

/**
 * A {@link FocusListener} that selects attached {@link Paintable}, used a sensitivity policy.
 */
public class PaintableSelectorFocusListener extends FocusAdapter
{
   /**
    * Selected on focus gain when the authorizer allows it.
    */
   private final Paintable paintable;
   private final SelectionAuthorizer selectionAuthorizer;

   /**
    * Creates a new {@link PaintableSelectorFocusListener} that will apply always selection on focus
    * gained.
    * @param paintable the paintable that will be selected when gaining focus (and authorized).
    */
   public PaintableSelectorFocusListener(final Paintable paintable)
   {
      this(paintable, new AlwaysSelectionAuthorizer());
   }

   /**
    * Creates a new {@link PaintableSelectorFocusListener}.
    * @param paintable the paintable that will be selected when gaining focus (and authorized).
    * @param selectionAuthorizer a filter that will tell if the paintable has to be selected or not.
    */
   public PaintableSelectorFocusListener(final Paintable paintable,
         final SelectionAuthorizer selectionAuthorizer)
   {
      this.paintable = paintable;
      this.selectionAuthorizer = selectionAuthorizer;
   }

   /**
    * Sets the selection only when it differs from the current one, so focus changes on the same
    * paintable trigger no repeated selection events.
    */
   @Override
   public synchronized void focusGained(final FocusEvent e)
   {
      if (this.selectionAuthorizer.shouldAuthorizeSelection()
            && MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() != this.paintable)
      {
         MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(this.paintable);
      }
   }
}
