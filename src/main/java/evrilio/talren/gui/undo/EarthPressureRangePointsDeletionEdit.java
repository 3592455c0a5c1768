package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.talren.business.EarthPressureRangePoint;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;

/**
 * Édition de suppression des points de détermination de la butée d'une situation.
 */
@SuppressWarnings("Java8ReplaceLambdaWithMethodRef")
public class EarthPressureRangePointsDeletionEdit extends IndependantTalrenEdit {

    /**
     * Séquence des points de détermination de la butée de la situation.
     */
    private final Sequence<EarthPressureRangePoint> earthPressureRangePoints;

    /**
     * Situation de la séquence de points de détermination de la butée.
     */
    private final Situation situation;


    /**
     * Constructeur de la classe EarthPressureRangePointsDeletionEdit.
     *
     * @param situation  la situation de la séquence de points de détermination de la butée
     */
    public EarthPressureRangePointsDeletionEdit(Situation situation) {
        // The sequence is captured before deletion, and undo re-adds its points. It relies on this
        // sequence staying intact after removeEarthPressureRangePoints.
        earthPressureRangePoints = situation.getEarthPressureRangePoints();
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

        done = false;

        // Undo does not clear the situation first. It assumes the situation holds no range points
        // at this moment, which the matching redo leaves true.
        earthPressureRangePoints.forEach(earthPressureRangePoint -> {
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

        // The selection is dropped before removal so that the graphical panel never keeps a
        // selected object that is no longer in the situation.
        if (earthPressureRangePoints.contains2(MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable())) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
        situation.removeEarthPressureRangePoints();

        done = true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getPresentationName() {
        return Resource.getLabel("supprimer_points_recherche");
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String getDoneMessage() {
        return Resource.getLabel("points_recherche_supprimes");
    }
}
