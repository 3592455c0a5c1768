/*
 * Renders each moment in a list by taking a wrapped renderer's label, setting its text to the
 * moment's name and placing it in this panel, whose background marks selection with the skin's
 * colors. One instance serves every cell, so each call resets the text, tooltip and background.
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

import evrilio.talren.business.Moment;
import evrilio.talren.gui.TalrenSubstanceSkin;

public class MomentListRenderer extends JPanel implements ListCellRenderer<Moment> {

   private final ListCellRenderer<? super Moment> renderer;
   private final JPanel panel;
   private final MomentTabPanel tabPanel;

   public MomentListRenderer(
           ListCellRenderer<? super Moment> renderer,
           MomentTabPanel tabPanel) {
      this.renderer = renderer;
      this.tabPanel = tabPanel;
      panel = new JPanel(new BorderLayout());

      setOpaque(true);
      setLayout(new BorderLayout());
   }

   @Override
   public Component getListCellRendererComponent(
           JList<? extends Moment> list,
           Moment value,
           int index,
           boolean isSelected,
           boolean cellHasFocus) {

      // The delegate must return a JLabel, or this cast throws.
      JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      if (value != null) {
         label.setText(value.getName());
         label.setOpaque(false);
         this.setToolTipText(value.getName());
         panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
         panel.setOpaque(true);
         panel.setPreferredSize(new Dimension(20, 20));
         add(label, BorderLayout.CENTER);
         // Selection is shown on this panel's background as MEDIUM_BLUE, otherwise PSEUDO_WHITE,
         // because the label was made transparent above.
         setBackground(isSelected ? TalrenSubstanceSkin.MEDIUM_BLUE : TalrenSubstanceSkin.PSEUDO_WHITE);
         return this;
      }
      // A null value gets the delegate's label unchanged, without the name, tooltip or background.
      return label;
   }
}
