package evrilio.talren.gui.worker;

import evrilio.common.Resource;

/**
 * Messaggio di import di un segmento
 */
public class SegmentIntersectsAnotherMessage implements ImportMessage {

    private final String point1Name;
    private final String point2Name;

    /**
     * Costruttore
     *
     * @param point1Name nome di un punto
     * @param point2Name nome di un punto
     */
    public SegmentIntersectsAnotherMessage(String point1Name, String point2Name) {
        // Names are kept only for display in the report line.
        this.point1Name = point1Name;
        this.point2Name = point2Name;
    }

    @Override
    public String getMessage() {
        // Same "(p1/p2)" layout as the other segment messages, e.g. "<label> (4/9)".
        return Resource.getLabel("raison_4") + " (" + point1Name + "/" + point2Name + ")";
    }

}
