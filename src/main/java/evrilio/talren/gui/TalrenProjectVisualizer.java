/*
 * Shows a thumbnail preview of the selected project file beside a file chooser. updateFromFile
 * parses the file as XML and takes the base64 text of a "thumbnail" child of the root element. It
 * decodes that text into an image and repaints. A missing file, a missing element or any failure
 * leaves Image.NULL_IMAGE, and paintComponent then draws without a frame.
 */
package evrilio.talren.gui;

import ch.randelshofer.quaqua.ext.base64.Base64;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.jdom.input.SAXBuilder;

import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.gui.image.Image;

public class TalrenProjectVisualizer extends JComponent implements PreviewAccessory {
    private BufferedImage image;

    public TalrenProjectVisualizer() {
        // The size is fixed at 260 by 210 pixels; the image is drawn at offset 5,5 and is not
        // scaled to fit.
        setMinimumSize(new Dimension(260, 210));
        setPreferredSize(new Dimension(260, 210));
        image = Image.NULL_IMAGE;
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        g.drawImage(image, 5, 5, null);
        g.setColor(Color.DARK_GRAY);
        // The identity test against NULL_IMAGE skips the frame. Width-1 and height-1 put the
        // rectangle on the image's outer pixels: a 250 by 200 image gets a frame from (5,5) to
        // (254,204).
        if (image != Image.NULL_IMAGE)
            g.drawRect(5, 5, image.getWidth() - 1, image.getHeight() - 1);
    }

    public void updateFromFile(File file, FileChooser fileChooser) {
        // Null, directories and paths that do not exist clear the preview instead of being parsed.
        if ((file == null) || !file.isFile()) {
            image = Image.NULL_IMAGE;
            repaint();
            return;
        }

        // Obtain document
        FileInputStream fileInputStream = null;

        try {
            // External entities and DTDs are never loaded from the previewed file
            SAXBuilder saxBuilder = new SAXBuilder();
            saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            fileInputStream = new FileInputStream(file);
            SmartElement eprj = XMLUtils.convertXMLTree(saxBuilder.build(
                fileInputStream).getRootElement());

            // Closing here and again in finally does no harm, since closing an already closed
            // stream has no effect; the finally block covers exits by exception.
            fileInputStream.close();

            if (!eprj.childExists2("thumbnail")) {
                image = Image.NULL_IMAGE;
                repaint();
                return;
            }

            SmartElement eviewPoints = eprj.getChild2("thumbnail");
            // ImageIO.read returns null for unrecognised data. In that case image becomes
            // NULL_IMAGE.
            image = ImageIO.read(new ByteArrayInputStream(Base64.decode(
                    eviewPoints.getText())));
            if (image == null)
                image = Image.NULL_IMAGE;
        } catch (Exception ex) {
            // Any parse, decode or read failure ends in the empty preview instead of reaching the
            // caller.
            image = Image.NULL_IMAGE;
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException ioex) {
            }
        }

        repaint();
    }
}
