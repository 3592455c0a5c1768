package evrilio.talren.file;

import org.xml.sax.SAXException;

/**
 * Exception used to stop XML parsing.
 */
public class StopParseException extends SAXException {
    
    /**
     * Thrown from a SAX handler to end parsing early without marking it as a failure.
     */
    public StopParseException() {
        super();
    }
}
