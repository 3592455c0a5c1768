/*
 * Records a move of the situation's left output interval point along with the entered flags of its
 * x and y coordinates. The constructor saves the old coordinates and which coordinates were still
 * unentered. redo writes the new point and marks just those entered; undo writes the old point
 * back and clears just those flags. Flags that were already set when the edit was built are never
 * touched.
 */
package evrilio.talren.gui.undo;

import java.awt.geom.Point2D;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

public class LeftOutputIntervalPointModificationEdit extends
        IndependantTalrenEdit {

    private final Situation situation;
    private final Point2D oldCoordinates;
    private final Point2D newCoordinates;
    /**
     * Set only when x had not been entered when the edit was built, so undo returns it to
     * unentered instead of clearing a value the user had entered earlier.
     */
    private final boolean enablingEditForX;
    private final boolean enablingEditForY;

    public LeftOutputIntervalPointModificationEdit(Situation situation,
                                                   Point2D newCoordinates) {
        this.situation = situation;
        oldCoordinates = new Point2D.Double(situation.getLeftOutputIntervalPointX(),
                                            situation.getLeftOutputIntervalPointY());
        this.newCoordinates = newCoordinates;
        enablingEditForX = !situation.isLeftOutputIntervalPointXEntered();
        enablingEditForY = !situation.isLeftOutputIntervalPointYEntered();
    }

    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        done = false;

        // Old coordinates are restored in full, even for a coordinate whose flag is left
        // untouched.
        situation.setLeftOutputIntervalPoint(oldCoordinates);
        if (enablingEditForX) situation.setLeftOutputIntervalPointXEntered(false);
        if (enablingEditForY) situation.setLeftOutputIntervalPointYEntered(false);
    }

    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        situation.setLeftOutputIntervalPoint(newCoordinates);
        if (enablingEditForX) situation.setLeftOutputIntervalPointXEntered(true);
        if (enablingEditForY) situation.setLeftOutputIntervalPointYEntered(true);
        done = true;
    }

    public String getPresentationName() {
        return Resource.getLabel("deplacer_point_gauche_intervalle_sortie");
    }

    public String getDoneMessage() {
        return Resource.getLabel("point_gauche_intervalle_sortie_modifie");
    }
}
