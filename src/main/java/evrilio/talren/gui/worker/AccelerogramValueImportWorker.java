/*
 * Collects accelerogram rows during an import, passing each finished row to a consumer supplied by
 * the caller and running a finalizer supplied by the caller at the end. It never reports existing
 * objects, so there is nothing to remove, and its only state is those two callbacks.
 */
package evrilio.talren.gui.worker;

import java.util.function.Consumer;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.gui.wizard.AccelerogramValue;
import evrilio.talren.gui.wizard.ImportReport;

public class AccelerogramValueImportWorker implements ImportWorker<AccelerogramValue> {

    private final Consumer<AccelerogramValue> accelerogramValueAdder;
    private final Runnable finalizer;

    public AccelerogramValueImportWorker(Consumer<AccelerogramValue> accelerogramValueAdder, Runnable finalizer) {
        this.accelerogramValueAdder = accelerogramValueAdder;
        this.finalizer = finalizer;
    }

    @Override
    public boolean objectsExist() {
        return false;
    }

    @Override
    public void removeObjects(ImportReport importReport) {
        // Nothing to do
    }

    @Override
    public AccelerogramValue createObject(ImportReport importReport) {
        // Placeholder row at time 0 and acceleration 0. The field workers return new pairs built
        // from it, so the object they return, not this one, carries the parsed values.
        return new AccelerogramValue(0.0, 0.0);
    }

    @Override
    public void addObject(AccelerogramValue object, ImportReport importReport) {
        accelerogramValueAdder.accept(object);
    }

    @Override
    public void finalizeImport(ImportReport importReport) {
        finalizer.run();
    }

    @Override
    public Sequence<FieldWorker<? super AccelerogramValue>> getFieldWorkers() {
        // Time is listed before acceleration. Each worker copies the other component from the pair
        // it receives, so neither one loses the value the other wrote.
        return new SmartList<FieldWorker<? super AccelerogramValue>>(2).add2(new AccelerogramValueTimeFieldWorker()).add2(new AccelerogramValueAccelerationFieldWorker());
    }
}
