package evrilio.talren.gui.worker;

import evrilio.common.Resource;

/**
 * Messaggio di import di un segmento
 */
public class SegmentAlreadyExistsMessage implements ImportMessage {

    /**
     * Names are stored as given; the message only shows them and never resolves them back to
     * points.
     */
    private final String point1Name;
    private final String point2Name;

    /**
     * Costruttore
     *
     * @param point1Name nome di un punto
     * @param point2Name nome di un punto
     */
    public SegmentAlreadyExistsMessage(String point1Name, String point2Name) {
        this.point1Name = point1Name;
        this.point2Name = point2Name;
    }

    @Override
    public String getMessage() {
        // The label is followed by both endpoint names, e.g. points "3" and "7" give "<label>
        // (3/7)".
        return Resource.getLabel("raison_2") + " (" + point1Name + "/" + point2Name + ")";
    }

}
