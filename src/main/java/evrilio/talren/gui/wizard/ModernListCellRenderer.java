package evrilio.talren.gui.wizard;

import java.awt.Component;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import evrilio.talren.gui.TalrenSubstanceSkin;

/**
 * Renders the items of a list as plain padded rows: the text is given by a function, a selected row
 * is drawn blue.
 *
 * @param <T> the type of the items of the list
 */
public class ModernListCellRenderer<T> implements ListCellRenderer<T> {

    private final Function<T, String> textProvider;
    /**
     * One label is reused for every cell, so each call resets every property it sets.
     */
    private final JLabel label;

    /**
     * @param textProvider gives the text shown for an item
     */
    public ModernListCellRenderer(Function<T, String> textProvider) {
        this.textProvider = textProvider;
        this.label = new JLabel();
        // Opaque, so the background chosen for each cell is actually painted.
        this.label.setOpaque(true);
        this.label.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected,
            boolean cellHasFocus) {
        // A null item shows as an empty row and is never passed to the text provider.
        String text = (value == null) ? "" : textProvider.apply(value);
        label.setText(text);
        // The tooltip repeats the text, so a row too narrow for it can still be read.
        label.setToolTipText(text);
        label.setFont(list.getFont());
        label.setBackground(isSelected ? TalrenSubstanceSkin.MEDIUM_BLUE : TalrenSubstanceSkin.PSEUDO_WHITE);
        label.setForeground(list.getForeground());
        return label;
    }
}
