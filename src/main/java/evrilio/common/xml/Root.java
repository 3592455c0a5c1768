package evrilio.common.xml;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Puts a tree of {@link SmartElement}s into a document, to write it with an
 * {@code org.jdom.output.XMLOutputter}.
 */
public final class Root
{
    private Root() {
    }

    /**
     * Makes a document whose root element is the given element.
     * <p>
     * An element already planted in another document is moved to the new one; an element that is
     * the child of another element is copied, so its tree is left as it is.
     *
     * @param root the root element, a {@link DefaultSmartElement}
     *
     * @return the new document
     */
    public static Document plant(final SmartElement root) {
        Element element = (Element)root;
        // An element with a parent is cloned so the caller's tree stays whole, because a JDOM
        // document refuses a root that still has a parent.
        if (element.getParentElement() != null) element = (Element)element.clone();
        else element.detach();
        return new Document(element);
    }
}
