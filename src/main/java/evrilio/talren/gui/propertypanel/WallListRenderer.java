/*
 * Renders each wall in the list by reusing the label produced by a delegate renderer, which keeps
 * its font and state. For a non-null wall, the label shows the wall's name and sits in the centre
 * of this panel, whose background is painted according to selection. A null value gets the
 * delegate's label unchanged.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import evrilio.talren.business.Wall;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * The renderer for walls list (cf. {@link WallTabPanel}).
 *
 * @see WallTabPanel
 */
public class WallListRenderer extends JPanel implements ListCellRenderer<Wall> {
   /** The renderer. */
   private final ListCellRenderer<? super Wall> renderer;

   private final JPanel panel;

   /** The gui manager. */
   private final WallTabPanel tabPanel;

   /** Constructor. */
   public WallListRenderer(ListCellRenderer<? super Wall> renderer, WallTabPanel tabPanel) {
      this.renderer = renderer;
      this.tabPanel = tabPanel;

      panel = new JPanel(new BorderLayout());

      setOpaque(true);
      setLayout(new BorderLayout());
   }

   @Override
   public Component getListCellRendererComponent(JList<? extends Wall> list, Wall value, int index, boolean isSelected, boolean cellHasFocus) {
      // The cast requires the delegate to return a JLabel; any other component makes this throw a
      // ClassCastException.
      JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value != null) {
         label.setText(value.getName());
         // Made transparent so this panel's selection-dependent background shows behind the text.
         label.setOpaque(false);

         // Tool tip text
         setToolTipText(value.getName());

         // Panel
         panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
         panel.setOpaque(true);
         panel.setPreferredSize(new Dimension(20, 20));

         // Swing removes a component from its current parent before adding it, so adding the label
         // again on every call does not stack copies.
         add(label, BorderLayout.CENTER);

         setBackground(isSelected ? TalrenSubstanceSkin.MEDIUM_BLUE : TalrenSubstanceSkin.PSEUDO_WHITE);

         return this;
      } else {
         return label;
      }
   }
}
