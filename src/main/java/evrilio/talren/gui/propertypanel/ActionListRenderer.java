package evrilio.talren.gui.propertypanel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.WallActionUtils;
import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * This class is a sub-class, meant to customize the visualization of the action lists The specific
 * architecture of this class makes it a bit tricky
 */
public class ActionListRenderer extends JPanel implements ListCellRenderer<ReadOnlyWallAction> {

    /**
     * Delegate that produces the base label; each cell reuses its look and then overrides text,
     * opacity and placement.
     */
    private final ListCellRenderer<? super ReadOnlyWallAction> renderer;

    public ActionListRenderer(ListCellRenderer<? super ReadOnlyWallAction> renderer) {
        super(new BorderLayout());
        this.renderer = renderer;
        setOpaque(true);
        setLayout(new BorderLayout());
    }

    @Override
    public Component getListCellRendererComponent(
            JList<? extends ReadOnlyWallAction> list,
            ReadOnlyWallAction value,
            int index,
            boolean isSelected,
            boolean cellHasFocus) {
        // One panel instance serves every cell, so the label left from the previous cell must be
        // removed before adding the new one.
        this.removeAll();
        // get the Component from the basic renderer
        JLabel label = (JLabel)
                renderer.getListCellRendererComponent(
                        list, value, index, isSelected, cellHasFocus);
        // A null value gets the delegate's label unchanged, without the panel's background or
        // tooltip.
        if (value != null) {
            // set the action name as text
            if (value == WallActionUtils.UPSTREAM_EARTH_PRESSURE_ACTION) {
                label.setText(Resource.getLabel("poussee_sol_amont"));
            } else if (value == WallActionUtils.DOWNSTREAM_EARTH_PRESSURE_ACTION) {
                label.setText(Resource.getLabel("butee_sol_aval"));
            } else {
                label.setText(Resource.getLabel("action") + " " + value.getIdentifier());
            }
            // The label is made transparent so the panel's selection background shows through it.
            label.setOpaque(false);
            this.setToolTipText(label.getText());
            // put the label into the renderer panel
            this.add(label, BorderLayout.CENTER);
            // set background color on selection
            this.setBackground(
                    isSelected
                            ? TalrenSubstanceSkin.MEDIUM_BLUE
                            : TalrenSubstanceSkin.PSEUDO_WHITE);
            return this;
        } else {
            return label;
        }
    }
}
