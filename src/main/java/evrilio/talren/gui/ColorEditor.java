package evrilio.talren.gui;

import ch.randelshofer.quaqua.colorchooser.ColorWheelChooser;
import ch.randelshofer.quaqua.colorchooser.CrayonsChooser;
import ch.randelshofer.quaqua.colorchooser.SwatchesChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.table.TableCellEditor;

import evrilio.common.Common;
import evrilio.common.Resource;

/**
 * Editeur de cellule comportant une couleur
 */
public class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    // Couleur courante
    private Color currentColor;
    // Bouton permettant d'afficher le color chooser
    private final JButton button;
    // Marqueur
    protected static final String EDIT = "edit";
    // Numéro de la dernière ligne éditée
    private int lastEditedRow = -1;
    // Information concernant la fenêtre de choix des couleurs
    private JDialog lastDialog;
    /**
     * Kept as fields because the OK and Cancel listeners created inside actionPerformed read them
     * after the dialog opens.
     */
    private JColorChooser lastColorChooser;

    /**
     * Constructeur
     */
    public ColorEditor() {
        button = new JButton();
        button.setActionCommand(EDIT);
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

    /**
     * Click sur le bouton de l'éditeur
     *
     * @param e Evénement
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the editor button sends EDIT. Any other command just logs the current colour, which
        // throws if that colour is null.
        if (e.getActionCommand().equals(EDIT)) {
            // Estompe de la couleur sur laquelle l'utilisateur a cliqué
            button.setBackground(currentColor);
            // Construction du Color Chooser
            lastColorChooser = new JColorChooser(currentColor);
            // The Quaqua panels replace the default chooser panels.
            lastColorChooser.setChooserPanels(new AbstractColorChooserPanel[]{new ColorWheelChooser(), new CrayonsChooser(), new SwatchesChooser()});
            // The dialog is modal, so setVisible(true) below blocks until OK or Cancel disposes
            // it.
            lastDialog = JColorChooser.createDialog(MainFrame.getMainFrame(), Resource.getLabel("choisissez_couleur"), true, lastColorChooser,
                    // Bouton OK
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            lastDialog.dispose();
                            // Only OK copies the chosen colour. Cancel still stops editing, so the
                            // table receives the unchanged colour.
                            currentColor = lastColorChooser.getColor();
                            fireEditingStopped();
                        }
                    },
                    // Bouton CANCEL
                    new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            lastDialog.dispose();
                            fireEditingStopped();
                        }
                    });
            lastDialog.setSize(576, 612);
            lastDialog.setLocationRelativeTo(MainFrame.getMainFrame());
            lastDialog.setVisible(true);
        } else {
            Common.getLogger().debug("La nouvelle couleur est " + currentColor.toString());
        }
    }

    /**
     * @return Valeur courante
     */
    @Override
    public Object getCellEditorValue() {
        return currentColor;
    }

    /**
     * @param table Table
     * @param value Valeur courante (couleur)
     * @param isSelected Vrai si la cellule courante est sélectionnée
     * @param row Ligne de la cellule courante
     * @param column Colonne de la cellule courante
     * @return Composant assurant l'édition
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cell value must be a Color, or null. Any other type throws ClassCastException.
        currentColor = (Color) value;
        lastEditedRow = row;
        return button;
    }

    /**
     * @return Numéro de la dernière ligne éditée
     */
    public int getLastEditedRow() {
        // This is -1 until a cell has been edited.
        return lastEditedRow;
    }

} // Fin de ColorEditor
