package evrilio.talren.gui.wizard;

import ch.randelshofer.quaqua.colorchooser.CMYKChooser;
import ch.randelshofer.quaqua.colorchooser.ColorWheelChooser;
import ch.randelshofer.quaqua.colorchooser.HSBChooser;
import ch.randelshofer.quaqua.colorchooser.RGBChooser;
import ch.randelshofer.quaqua.colorchooser.SwatchesChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.colorchooser.AbstractColorChooserPanel;

import evrilio.common.Resource;
import evrilio.common.Tools;

/**
 * Sélectionneur de couleur.
 * 
 */
public class ColorWizard
{
   /** Sélecteur de couleur.  */
   private static JColorChooser colorChooser;

   /** Dialogue associé.  */
   private static JDialog dialog;

   /** Couleur sélectionnée.  */
   private static Color color;

   /** Aperçu de la couleur sélectionnée.  */
   private static JLabel previewComponent;

   /**
    * Crée un {@code ColorWizard}.
    *
    */
   private ColorWizard()
   {
      // rien
   }

   /**
    * Affiche un sélecteur de couleur.
    *
    * @param parent fenêtre mère
    * @param currentColor couleur courante
    * @return la nouvelle couleur sélectionnée, ou {@code null} si cancel
    */
   public static Color showColorChooser(Window parent, Color currentColor)
   {
      // State is held in static fields shared across calls, so the chooser must be used from one
      // thread at a time, as with Swing's event thread.
      colorChooser = new JColorChooser(currentColor);

      // Autres onglets :
      colorChooser.setChooserPanels(new AbstractColorChooserPanel[]
      {
         new ColorWheelChooser(),
         new SwatchesChooser(),
         new RGBChooser(),
         new HSBChooser(),
         new CMYKChooser(),
      });
      
      // Initial.
      previewComponent = new JLabel(Resource.getLabel("apercu_couleur"), //$NON-NLS-1$
            new ImageIcon(getThumbnailIcon(colorChooser.getColor())),
            SwingConstants.LEFT);
      
      previewComponent.setHorizontalTextPosition(SwingConstants.LEFT);
      previewComponent.setPreferredSize(new Dimension(300, 32));
      previewComponent.setMinimumSize(new Dimension(300, 32));

      // Mise à jour sur changement de couleur du composant d'aperçu :
      previewComponent.addPropertyChangeListener(
            new PropertyChangeListener()
            {
               @Override
               public void propertyChange(PropertyChangeEvent evt)
               {
                  // A change of foreground is the signal used to redraw the thumbnail with the
                  // chooser's current colour.
                  if (evt.getPropertyName().equals("foreground")) //$NON-NLS-1$
                     previewComponent.setIcon(new ImageIcon(getThumbnailIcon(
                           colorChooser.getColor())));
               }
            });

      colorChooser.setPreviewPanel(previewComponent);

      dialog = JColorChooser.createDialog(parent,
            Resource.getLabel("choisissez_couleur"), true, colorChooser, //$NON-NLS-1$
            new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  // OK stores the chosen colour before closing; Cancel stores null, which is what
                  // the caller receives.
                  color = colorChooser.getColor();
                  dialog.dispose();
               }
            }, new ActionListener()
            {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                  color = null;
                  dialog.dispose();
               }

            });

      // The chooser may have put the preview in a holder of its own; the holder, left empty by the
      // move below, is taken away with it.
      final Container previewHolder = previewComponent.getParent();

      // Ajoute l'aperçu en tête du premier panneau du dialogue :
      for (Component component : ((JPanel)dialog.getContentPane())
            .getComponents())
      {
         // The preview is put at index 0 of the first JPanel only, so it shows once, at the head
         // of that panel.
         if (component instanceof JPanel)
         {
            ((JPanel)component).add(previewComponent, 0);
            break;
         }
      }
      if (previewHolder != null && previewHolder.getComponentCount() == 0 && previewHolder.getParent() != null)
         previewHolder.getParent().remove(previewHolder);

      // sizing
      dialog.setSize(576, 612);

      dialog.setLocationRelativeTo(parent);
      // The dialog is modal, so this call blocks until OK or Cancel has set color, and the return
      // below reads that result.
      dialog.setVisible(true);

      return color;
   }

   /**
    * Retourne l'icône vignette.
    *
    * @param color couleur à représenter
    * @return l'icône vignette
    */
   private static Image getThumbnailIcon(Color color)
   {
      // Génère l'icône de la vignette :
      int w = 150, h = 32;
      BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = image.createGraphics();

      g2d.setColor(Color.DARK_GRAY);
      // Four lines leave the corner pixels empty, giving a 1-pixel border with clipped corners
      // around the 150 × 32 thumbnail.
      g2d.drawLine(1, 0, w - 2, 0);
      g2d.drawLine(w - 1, 1, w - 1, h - 2);
      g2d.drawLine(w - 2, h - 1, 1, h - 1);
      g2d.drawLine(0, h - 2, 0, 1);

      // Remplissage avec la couleur sur fond alpha :
      g2d.setColor(Tools.getAlphaizedColor(color, 0xB4));
      g2d.fillRect(1, 1, w - 2, h - 2);

      g2d.dispose();
      return image;
   }
}
