package evrilio.talren.gui.propertypanel;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import evrilio.common.GUIFactory;

/**
 * Opens a help dialog showing one image; every button press creates the dialog anew from the
 * values fixed at construction.
 */
public class HelpButtonAction implements ActionListener {

    private final JFrame parent;
    private final String titre;
    private final boolean isModal;
    private final Image img;

    /**
     * Creates an action showing a help dialog with an image.
     *
     * @param parent  the parent frame
     * @param titre   the title to provide for the dialog
     * @param isModal true if the dialog is a modal or false else
     * @param img     the image to display in the dialog
     */
    public HelpButtonAction(JFrame parent, String titre, boolean isModal, Image img) {
        this.parent = parent;
        this.titre = titre;
        this.isModal = isModal;
        this.img = img;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Nothing is cached between events, so repeated presses each produce a fresh dialog.
        GUIFactory.createImageDialog(parent, titre, isModal, img);
    }
}
