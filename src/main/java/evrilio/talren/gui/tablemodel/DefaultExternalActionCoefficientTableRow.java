/*
 * Presents one coefficient of a wall action as a table row with an upper (sup) and lower (inf)
 * value, each read and written through a getter and setter pair on the action. Which value is
 * shown depends on the action's current character: sup only for an unfavorable action, inf only
 * for a favorable one. Writes go through the main frame's undo manager as a DoubleEdit, and the
 * whole UI is refreshed after each one. The two setters differ only in which getter/setter pair
 * they hand to the edit.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.WallAction;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

/**
 * Rows hold no coefficient values themselves. Every read goes through the getters to the action,
 * so a change made elsewhere shows on the next read.
 */
public class DefaultExternalActionCoefficientTableRow implements ExternalActionCoefficientTableRow {

    private final WallAction action;
    private final String coefficientName;
    private final String character;
    /**
     * The getter/setter pairs let one row class serve any coefficient: the caller chooses which
     * field of the WallAction each pair reads and writes.
     */
    private final ToDoubleFunction<WallAction> supValueGetter;
    private final ObjDoubleConsumer<WallAction> supValueSetter;
    private final ToDoubleFunction<WallAction> infValueGetter;
    private final ObjDoubleConsumer<WallAction> infValueSetter;
    private final String concernedActionDescription;

    public DefaultExternalActionCoefficientTableRow(final WallAction action, final String coefficientName,
                                                    final String character,
                                                    final ToDoubleFunction<WallAction> supValueGetter,
                                                    final ObjDoubleConsumer<WallAction> supValueSetter,
                                                    final ToDoubleFunction<WallAction> infValueGetter,
                                                    final ObjDoubleConsumer<WallAction> infValueSetter,
                                                    final String concernedActionDescription) {
        this.action = action;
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
     * Read from the action on every call, so changing its character switches the visible cell. For
     * any value of getActionCharacter other than UNFAVORABLE and FAVORABLE, neither sup nor inf is
     * visible.
     */
    @Override
    public boolean isSupValueVisible() {
        return this.action.getActionCharacter() == ActionCharacter.UNFAVORABLE;
    }

    @Override
    public double getSupValue() {
        return this.supValueGetter.applyAsDouble(action);
    }

    /**
     * Builds a DoubleEdit from the action, the new value and the sup getter and setter, runs doo()
     * on it and registers what doo() returns with the undo manager. This setter does not check
     * isSupValueVisible.
     */
    @Override
    public void setSupValue(final double value) {
        MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(this.action,
                                                                           value,
                                                                           this.supValueGetter,
                                                                           this.supValueSetter,
                                                                           Resource.getLabel("modification_de")
                                                                           + " \""
                                                                           + Tools.convertToPretty(coefficientName)
                                                                           + "\"").doo());
        // Refreshes the UI after the edit is applied and registered, so views read the new
        // coefficient.
        MainFrame.getMainFrame().updateAll();
    }

    @Override
    public boolean isInfValueVisible() {
        // Mirrors isSupValueVisible: the inf cell is shown only for a FAVORABLE action, so at most
        // one of the two cells is visible at a time.
        return this.action.getActionCharacter() == ActionCharacter.FAVORABLE;
    }

    @Override
    public double getInfValue() {
        return this.infValueGetter.applyAsDouble(action);
    }

    /**
     * Same flow as setSupValue but through the inf getter and setter, so undo and redo touch only
     * the inf coefficient.
     */
    @Override
    public void setInfValue(final double value) {
        MainFrame.getMainFrame().getUndoManager().addEdit(new DoubleEdit<>(this.action,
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
