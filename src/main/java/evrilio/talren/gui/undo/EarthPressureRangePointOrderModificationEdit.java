package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.Situation;

/**
 * Édition de la modification de l'ordre des points de détermination de la butée d'une situation.
 */
@SuppressWarnings("Java8ReplaceLambdaWithMethodRef")
public class EarthPressureRangePointOrderModificationEdit extends IndependantTalrenEdit {

    /**
     * Séquence des points de détermination de la butée en cours à l'instant précédent.
     */
    private final Sequence<EarthPressureRangePoint> oldEarthPressureRangePoints;

    /**
     * Nouvelle liste des points de détermination de la butée.
     */
    private final EarthPressureRangePoint[] newEarthPressureRangePoints;

    /**
     * Situation de la collection de points de détermination de la butée.
     */
    private final Situation situation;


    /**
     * Constructeur.
     *
     * @param newEarthPressureRangePoints   nouvelle liste des points de détermination de la butée
     * @param situation                     situation de la collection de points de détermination de la butée
     */
    public EarthPressureRangePointOrderModificationEdit(EarthPressureRangePoint[] newEarthPressureRangePoints,
                                                        Situation situation) {
        // The current sequence is kept as the state to restore on undo, and nothing here copies
        // it. Undo relies on this sequence still holding the old points after the situation has
        // been cleared.
        oldEarthPressureRangePoints = situation.getEarthPressureRangePoints();
        this.newEarthPressureRangePoints = newEarthPressureRangePoints;
        this.situation = situation;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        // The flag is cleared before the list is rebuilt, so canRedo reflects the undone state
        // even if an add call fails.
        done = false;
        // The situation is emptied first so that re-adding the old points gives exactly the old
        // order, with no duplicates.
        situation.removeEarthPressureRangePoints();
        oldEarthPressureRangePoints.forEach(earthPressureRangePoint -> {
            situation.addEarthPressureRangePoint(earthPressureRangePoint);
        });
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // The list is cleared and then rebuilt from the array in array order, since the edit
        // records a reordering and not a single move.
        situation.removeEarthPressureRangePoints();
        for (EarthPressureRangePoint earthPressureRangePoint : newEarthPressureRangePoints) {
            situation.addEarthPressureRangePoint(earthPressureRangePoint);
        }
        // The flag is set only after every point has been added, so an exception part way through
        // leaves the edit still undoable.
        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("modifier_ordre_point_recherche");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("points_recherche_reordonnes");
    }
}
