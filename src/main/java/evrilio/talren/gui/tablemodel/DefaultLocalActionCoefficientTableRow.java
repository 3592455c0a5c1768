/*
 * Presents one coefficient attached to a Situation as a table row with an upper (sup) and lower
 * (inf) value, each read and written through a caller-supplied getter and setter pair. Unlike the
 * row for a wall action, it has no visibility rule, so both values are always offered. Reads go
 * straight to the situation on each call. Each write is wrapped in a DoubleEdit that is run with
 * doo() and registered with the main frame's undo manager, and then the whole UI is refreshed.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

public class DefaultLocalActionCoefficientTableRow implements LocalActionCoefficientTableRow {

    /**
     * The situation whose coefficients this row reads and writes. Rows share it, so edits made
     * through one row show on the next read of any other.
     */
    private final Situation situation;
    private final String coefficientName;
    private final String character;
    /**
     * The sup and inf pairs must target the same coefficient for undo to restore the value that
     * was changed.
     */
    private final ToDoubleFunction<Situation> supValueGetter;
    private final ObjDoubleConsumer<Situation> supValueSetter;
    private final ToDoubleFunction<Situation> infValueGetter;
    private final ObjDoubleConsumer<Situation> infValueSetter;
    private final String concernedActionDescription;

    public DefaultLocalActionCoefficientTableRow(final Situation situation, final String coefficientName,
                                                 final String character,
                                                 final ToDoubleFunction<Situation> supValueGetter,
                                                 final ObjDoubleConsumer<Situation> supValueSetter,
                                                 final ToDoubleFunction<Situation> infValueGetter,
                                                 final ObjDoubleConsumer<Situation> infValueSetter,
                                                 final String concernedActionDescription) {
        this.situation = situation;
        this.coefficientName = coefficientName;
        this.character = character;
        this.supValueGetter = supValueGetter;
        this.supValueSetter = supValueSetter;
        this.infValueGetter = infValueGetter;
        this.infValueSetter = infValueSetter;
        this.concernedActionDescription = concernedActionDescription;
    }

    @Override
    public String getCoefficientName() {
        return this.coefficientName;
    }

    @Override
    public String getCharacter() {
        return this.character;
    }

    /**
     * No cached value: each call applies the getter to the situation, so the cell reflects edits
     * made through undo, redo or other views.
     */
    @Override
    public double getSupValue() {
        return this.supValueGetter.applyAsDouble(this.situation);
    }

    /**
     * The edit is given the new value, the sup getter and setter and a label. Calling doo() before
     * addEdit means the change is made before it is registered with the undo manager.
     */
    @Override
    public void setSupValue(final double value) {
        MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(this.situation,
                                                                           value,
                                                                           this.supValueGetter,
                                                                           this.supValueSetter,
                                                                           Resource.getLabel("modification_de")
                                                                           + " \""
                                                                           + Tools.convertToPretty(coefficientName)
                                                                           + "\"").doo());
        // Refreshing after registration lets every view read the updated situation.
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public double getInfValue() {
        return this.infValueGetter.applyAsDouble(this.situation);
    }

    /**
     * Same flow as setSupValue, through the inf getter and setter.
     */
    @Override
    public void setInfValue(final double value) {
        MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(this.situation,
                                                                           value,
                                                                           this.infValueGetter,
                                                                           this.infValueSetter,
                                                                           Resource.getLabel("modification_de")
                                                                           + " \""
                                                                           + Tools.convertToPretty(coefficientName)
                                                                           + "\"").doo());
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public String getConcernedActionDescription() {
        return this.concernedActionDescription;
    }
}
