/*
 * Imports segments in steps a caller drives: createObject builds a placeholder segment joined to
 * two sentinel points, the endpoint field workers from getFieldWorkers swap in project points
 * found by name, and addObject validates the result and adds it through an undoable edit.
 * removeObjects clears the existing segments, also undoably, and finalizeImport refreshes the main
 * frame once at the end. The sentinels are shared static state compared by identity. A segment
 * whose endpoint column failed still holds a sentinel, so addObject skips it without adding a
 * second message.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardSegment;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.SegmentAdditionEdit;
import evrilio.talren.gui.undo.SegmentsDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

/**
 * Lavoratore per l'importazione dei segmenti
 */
public class SegmentImportWorker implements ImportWorker<Segment> {

    // I punti "nulli" saranno riconosciuti come tali e non verranno usati da nessuno (NON vanno mai aggiunti al progetto!!)
    private static final Point NULL_POINT_1 = new StandardPoint(ProjectUtils.NULL_PROJECT, "-1");
    private static final Point NULL_POINT_2 = new StandardPoint(ProjectUtils.NULL_PROJECT, "-2");

    @Override
    public boolean objectsExist() {
        return ProjectUtils.getProject().getSegmentCount() > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport) {
        // Every segment of the project goes into a single deletion edit, and the edit returned by
        // doo() is registered with the undo manager so the clearing can be undone.
        MainFrame.getMainFrame().getUndoManager().addEdit(
                new SegmentsDeletionEdit(ProjectUtils.getProject().getSegments()).doo());
    }

    @Override
    public Segment createObject(ImportReport importReport) {
        // Si usano dei punti fittizi
        return new StandardSegment(ProjectUtils.getProject(), SegmentUtils.getNextValidNumber(0), NULL_POINT_1, NULL_POINT_2);
    }

    @Override
    public void addObject(Segment object, ImportReport importReport) {
        // Identity comparison means only the two shared sentinel instances count here; a project
        // point that happens to be named "-1" is a different object and passes.
        if ((object.getPoint1() == NULL_POINT_1) || (object.getPoint2() == NULL_POINT_2)) {
            return; // Se almeno uno è un punto nullo, non fa niente e non disturba nessuno (è questo il trucco basato sull'oggetto "raw" usato durante l'import)
        }

        // Punti coincidenti...
        if (object.getLength() < 0.001) {
            // Lengths below 0.001 count as coincident endpoints even when the two points are
            // distinct objects at the same place. The checks run in order and only the first
            // failure is reported.
            importReport.addImportMessage(new SamePointsMessage(object.getPoint1().getName(), object.getPoint2().getName()));
            return;
        }

        // Segmento esistente...
        for (Segment segment : ProjectUtils.getProject().getSegments()) {
            // Orientation is ignored: a new A/B segment matches an existing A/B or B/A, with
            // points compared by identity.
            if ((segment.getPoint1() == object.getPoint1()) && (segment.getPoint2() == object.getPoint2())
                    || (segment.getPoint1() == object.getPoint2()) && (segment.getPoint2() == object.getPoint1())) {
                importReport.addImportMessage(new SegmentAlreadyExistsMessage(object.getPoint1().getName(), object.getPoint2().getName()));
                return;
            }
        }

        // Intersezione con un altro segmento...
        for (Segment segment : ProjectUtils.getProject().getSegments()) {
            // Because duplicates are ruled out first, a segment sharing both endpoints with an
            // existing one is reported as existing, not as intersecting.
            if (segment.strictlyIntersects(object)) {
                importReport.addImportMessage(new SegmentIntersectsAnotherMessage(object.getPoint1().getName(), object.getPoint2().getName()));
                return;
            }
        }

        // Aggiunge
        MainFrame.getMainFrame().getUndoManager().addEdit(new SegmentAdditionEdit(object).doo());
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        // The whole frame is refreshed once after all rows, not after each added segment.
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public Sequence<FieldWorker<? super Segment>> getFieldWorkers() {
        // This order decides which column sets point 1 and which sets point 2. Each worker checks
        // its new point against the other endpoint as it stands at that moment.
        return new SmartList<FieldWorker<? super Segment>>(2)
                .add2(new SegmentPoint1FieldWorker())
                .add2(new SegmentPoint2FieldWorker());
    }

}
