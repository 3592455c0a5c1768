/*
 * Records moving a real strut's point. The old coordinates are copied at construction and the new
 * point is kept as given; redo sets the new point and undo sets the old one. If a coordinate had
 * not been entered before the move, redo marks it entered and undo marks it unentered again. A
 * coordinate that was already entered keeps its flag.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrut;

public class StrutModificationEdit extends IndependantTalrenEdit {
    private final RealStrut strut;
    private final String strutName;
    private final Point2D oldPoint;
    private final Point2D newPoint;
    /**
     * True when X was not entered at construction. For example, X unentered and Y entered give
     * true and false, so redo and undo toggle only X's flag.
     */
    private final boolean enablingEditForX;
    private final boolean enablingEditForY;

    public StrutModificationEdit(RealStrut strut, Point2D newPoint) {
        this.strut = strut;
        strutName = strut.getName();
        oldPoint = new Point2D.Double(strut.getPointX(), strut.getPointY());
        this.newPoint = newPoint;
        enablingEditForX = ! strut.isPointXEntered();
        enablingEditForY = ! strut.isPointYEntered();
    }

    public void undo() throws CannotUndoException {
        if (! canUndo())
            throw new CannotUndoException();

        done = false;
        strut.setPoint(oldPoint);
        if (enablingEditForX)
            strut.setPointXEntered(false);
        if (enablingEditForY)
            strut.setPointYEntered(false);
    }

    public void redo() throws CannotRedoException {
        if (! canRedo())
            throw new CannotRedoException();

        strut.setPoint(newPoint);
        if (enablingEditForX)
            strut.setPointXEntered(true);
        if (enablingEditForY)
            strut.setPointYEntered(true);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("deplacer_buton", new String[]{"%b", strutName});
    }

    public String getDoneMessage() {
        return Resource.getLabel("buton_deplace");
    }
}
