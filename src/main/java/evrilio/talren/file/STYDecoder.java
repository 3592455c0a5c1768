/*
 * Reads the STY result stream, which the situation's variability result manager supplies, into a
 * tree of smart elements that getContent hands out. decode must run first, and getContent returns
 * null until a decode succeeds.
 */
package evrilio.talren.file;

import java.io.IOException;
import java.io.InputStream;

import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

import evrilio.common.Resource;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.VariabilityResultFileExtension;

public class STYDecoder {
    
    private final Situation situation;
    /**
     * Stays null until a decode parses a stream. A later decode that finds no stream or fails
     * keeps the earlier tree.
     */
    private SmartElement content;
    
    public STYDecoder(Situation situation) {
        this.situation = situation;
        this.content = null;
    }
    
    public void decode(Whiteboard whiteboard) throws DecoderException {
        InputStream is = situation.getVariabilityResultManager().
                getResultFileInputStream(VariabilityResultFileExtension.STY);
        try {
            if(is != null) {
                this.content = XMLUtils.convertXMLTree(
                        new SAXBuilder().build(is).getRootElement());
                is.close();
            }
        } catch (IOException | JDOMException e) {
            whiteboard.addContent(
                    new Text(
                            Resource.getLabel("impossible_lire_resultats_etude"),
                            Styles.ERROR_STYLE));
        } finally {
            try {
                if(is != null) {
                    is.close();
                }
            } catch (IOException e) {}
        }
    }
    
    public SmartElement getContent() {
        return this.content;
    }
}
