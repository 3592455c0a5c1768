package evrilio.talren.gui.undo.component;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import evrilio.common.Resource;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.gui.image.Image;

/**
 * Interface to be used by classes which can be associated with a variability (i.e variable fields).
 */
public interface VariabilityField
{
  /**
   * A plugin to be used by a field to introduce variability behavior.
   */
  class VariabilityPlugin implements ComponentPlugin
  {
    /** Attached available parameter. */
    private final AvailableParameter availableParameter;

    /** Attached field. */
    private final AbstractDoubleField<?> field;

    // Internal mouse management variables.
    private boolean mouseHover;

    // This variable is used to store the tooltip of the field before it is changed to the variability tooltip
    // when the mouse is over the variability icon and retrieved when the mouse leaves this area.
    private String tempTooltipText;
    /**
     * Guards mouseHover and tempTooltipText, which every mouse handler reads and updates together.
     */
    private final Object lockObject;

    /** Icon displayed to tell that the field is currently associated with a variability. */
    private static final BufferedImage VARIABILITY_USED_SPECIAL_ICON = Image.getImage("variability_used_special_icon.png");

    /** Text displayed associated to the tooltip. */
    private static final String VARIABILITY_TOOLTIP_TEXT = Resource.getLabel("tip_etudier_sensibilite");

    /**
     * Creates a new plugin.
     * @param availableParameter - available parameter attached to this plugin
     * @param field - field attached to this plugin
     */
    public VariabilityPlugin(AvailableParameter availableParameter, AbstractDoubleField<?> field)
    {
      this.availableParameter = availableParameter;
      this.field = field;
      mouseHover = false;
      // Seeded here so that a restore before any hover puts back the field's initial tooltip
      // rather than null.
      tempTooltipText = field.getToolTipText();
      lockObject = new Object();
    }

    /**
     * The icon is drawn at x = 2 and centred vertically: in a 20-pixel field with a 16-pixel icon
     * it starts at y = 2.
     */
    @Override
    public void paintPlugin(Graphics2D g2d)
    {
      // On n'affiche l'icone speciale que pour les inputs autorises a etre variable
      if (field.isEnabled() && isVariableField())
        g2d.drawImage(VARIABILITY_USED_SPECIAL_ICON, 2, (field.getHeight() - VARIABILITY_USED_SPECIAL_ICON.getHeight()) / 2, null);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      synchronized (lockObject)
      {
        // Only the left button acts on the icon; other buttons leave the field untouched.
        if (!SwingUtilities.isLeftMouseButton(e))
          return;
        // The hit box matches the icon drawn in paintPlugin: x from 2 to 2 + width, y vertically
        // centred; commitEdit runs last, so a click outside the icon never commits the text.
        if (isVariableField() && field.isEnabled() //
            && e.getX() >= 2 && e.getX() < 2 + VARIABILITY_USED_SPECIAL_ICON.getWidth() //
            && e.getY() >= (field.getHeight() - VARIABILITY_USED_SPECIAL_ICON.getHeight()) / 2 //
            && e.getY() < (field.getHeight() - VARIABILITY_USED_SPECIAL_ICON.getHeight()) / 2 + VARIABILITY_USED_SPECIAL_ICON.getHeight() //
            && field.commitEdit()) {
          // Clearing the hover state and restoring the saved tooltip before notifying listeners
          // keeps the field from keeping the variability tooltip after the click.
          mouseHover = false;
          field.setToolTipText(tempTooltipText);
          field.repaint();
          for (FieldChangeListener fieldChangeListener : field.getFieldChangeListeners())
            fieldChangeListener.fieldChanged(new FieldChangedEvent(field));
          leftClickAction();
        }
      }
    }

    /**
     * Entry may land directly on the icon, so it runs the same hover test as mouse motion.
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
      synchronized (lockObject)
      {
        // Ne fait quelque chose que si le champs est un variable
        if (isVariableField())
        {
          // On affiche l'icone speciale pour les inputs autorises a etre variable seulement
          if (field.isEnabled() //
              && e.getX() >= 2 && e.getX() < 2 + VARIABILITY_USED_SPECIAL_ICON.getWidth() //
              && e.getY() >= (field.getHeight() - VARIABILITY_USED_SPECIAL_ICON.getHeight()) / 2 //
              && e.getY() < (field.getHeight() - VARIABILITY_USED_SPECIAL_ICON.getHeight()) / 2 + VARIABILITY_USED_SPECIAL_ICON.getHeight())
          {
            // Over the icon the arrow cursor replaces the text cursor, showing it is clickable
            // rather than editable.
            field.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (!mouseHover)
            {
              mouseHover = true;
              // The field's own tooltip is saved only on the transition into the icon area, so
              // repeated move events never overwrite it with the variability text.
              tempTooltipText = field.getToolTipText();
              field.setToolTipText(VARIABILITY_TOOLTIP_TEXT);
              field.repaint();
            }
          }
          else
          {
            field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            if (mouseHover)
            {
              mouseHover = false;
              field.setToolTipText(tempTooltipText);
              field.repaint();
            }
          }
        }
      }
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
      // Leaving the field always ends the hover, even if no motion event reported leaving the icon
      // first.
      synchronized (lockObject)
      {
        // Ne fait quelque chose que si le champs est un variable
        if (isVariableField())
        {
          field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
          if (mouseHover)
          {
            mouseHover = false;
            field.setToolTipText(tempTooltipText);
            field.repaint();
          }
        }
      }
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
      // Drags are handled like moves, so the cursor and tooltip keep following the pointer while a
      // button is held.
      mouseMotionned(e);
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
      mouseMotionned(e);
    }

    /**
     * Action to be done when the mouse is moved on the field.
     * @param e - motion event performed
     */
    private void mouseMotionned(MouseEvent e)
    {
      synchronized (lockObject)
      {
        // Ne fait quelque chose que si le champs est un variable
        if (isVariableField())
        {
          // On affiche l'icone speciale pour les inputs autorises a etre variable seulement
          if (field.isEnabled() //
              && e.getX() >= 2 && e.getX() < 2 + VARIABILITY_USED_SPECIAL_ICON.getWidth() //
              && e.getY() >= (field.getHeight() - VARIABILITY_USED_SPECIAL_ICON.getHeight()) / 2 //
              && e.getY() < (field.getHeight() - VARIABILITY_USED_SPECIAL_ICON.getHeight()) / 2 + VARIABILITY_USED_SPECIAL_ICON.getHeight())
          {
            field.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            if (!mouseHover)
            {
              mouseHover = true;
              tempTooltipText = field.getToolTipText();
              field.setToolTipText(VARIABILITY_TOOLTIP_TEXT);
              field.repaint();
            }
          }
          else
          {
            field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            if (mouseHover)
            {
              mouseHover = false;
              field.setToolTipText(tempTooltipText);
              field.repaint();
            }
          }
        }
      }
    }

    /**
     * Action to be done when the icon has been left clicked on the field.
     */
    private void leftClickAction()
    {
    }

    /**
     * Tells whether the field is considered as a "variable" field and so it must display the variability icon.
     * @return whether the field is a variable field
     */
    private boolean isVariableField()
    {
      // Cas particulier "outrageusement" domainedependant : si c'est un champs descriptor le texte doit etre non vide (non NULL)
      if (field instanceof BlankableDoubleField && !((BlankableDoubleField) field).getSource().isEntered())
        return false;
      // Both the global switch and the parameter must allow variability; a blankable field with
      // nothing entered never shows the icon, whatever these say.
      return ParameterDescriptor.VARIABILITY_ENABLED && availableParameter.isVariableInSituations();
    }
  }

}
