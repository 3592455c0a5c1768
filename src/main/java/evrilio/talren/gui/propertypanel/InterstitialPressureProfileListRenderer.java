/*
 * Renders each profile row by asking a wrapped ListCellRenderer for its label, setting the label's
 * text to the profile's name, and returning this panel with the label placed in its centre. The
 * panel's opaque background carries the selection colour, and the label is made transparent so
 * that colour shows through. A null value skips all of this and returns the wrapped renderer's
 * component unchanged.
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

import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * Describes the rendering of each item of the {@link InterstitialPressureProfile} list.
 */
public class InterstitialPressureProfileListRenderer extends JPanel implements ListCellRenderer<InterstitialPressureProfile> {

    private final ListCellRenderer<? super InterstitialPressureProfile> renderer;
    private final JPanel panel;
    private final InterstitialPressureProfileTabPanel tabPanel;

    /**
     * Constructor.
     *
     * @param renderer the {@link ListCellRenderer}
     * @param tabPanel the tabPanel where the {@link InterstitialPressureProfile} list is displayed
     */
    public InterstitialPressureProfileListRenderer(ListCellRenderer<? super InterstitialPressureProfile> renderer,
                                                   InterstitialPressureProfileTabPanel tabPanel) {
        this.renderer = renderer;
        this.tabPanel = tabPanel;

        panel = new JPanel(new BorderLayout());
        setOpaque(true);
        setLayout(new BorderLayout());
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends InterstitialPressureProfile> list,
                                                  InterstitialPressureProfile value,
                                                  int index,
                                                  boolean isSelected,
                                                  boolean cellHasFocus) {
        // The cast requires the wrapped renderer to return a JLabel, as a default Swing list
        // renderer does.
        JLabel label = (JLabel) renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value != null) {
            label.setText(value.getName());
            label.setOpaque(false);
            // The tooltip is set on this panel, the component the list actually receives, not on
            // the label.
            setToolTipText(value.getName());
            panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            panel.setOpaque(true);
            panel.setPreferredSize(new Dimension(20, 20));
            add(label, BorderLayout.CENTER);
            // Medium blue for the selected row and pseudo-white otherwise; focus does not change
            // the colour.
            setBackground(isSelected ? TalrenSubstanceSkin.MEDIUM_BLUE : TalrenSubstanceSkin.PSEUDO_WHITE);
            return this;
        }
        // si la valeur est null (ne devrait jamais arriver cependant :-), on renvoie donc directement le renderer
        return label;
    }
}
