/*
 * Presents one numeric property of any object T as a table row with a name, unit and description,
 * read through a getter and written, when a setter was given, through an undoable edit. The
 * constructor with no setter makes a read-only row. The row is editable exactly when the setter is
 * non-null, and writes on a read-only row are ignored. Accepted values are truncated, wrapped in a
 * DoubleEdit run with doo() and registered with the main frame's undo manager, and then the whole
 * UI is refreshed.
 */
package evrilio.talren.gui.tablemodel;

import java.util.Locale;
import java.util.function.ObjDoubleConsumer;
import java.util.function.ToDoubleFunction;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.DoubleEdit;

public class DefaultWallGeometryTableRow<T> implements WallGeometryTableRow {

    private final T object;
    private final String propertyName;
    private final ToDoubleFunction<T> propertyValueGetter;
    /**
     * Null for read-only rows. This null is the only editability flag, used by both
     * setPropertyValue and isPropertyValueEditable.
     */
    private final ObjDoubleConsumer<T> propertyValueSetter;
    private final String propertyUnit;
    private final String propertyDescription;

    public DefaultWallGeometryTableRow(final T object, final String propertyName,
                                       final ToDoubleFunction<T> propertyValueGetter,
                                       final ObjDoubleConsumer<T> propertyValueSetter,
                                       final String propertyUnit,
                                       final String propertyDescription) {
        this.object = object;
        this.propertyName = propertyName;
        this.propertyValueGetter = propertyValueGetter;
        this.propertyValueSetter = propertyValueSetter;
        this.propertyUnit = propertyUnit;
        this.propertyDescription = propertyDescription;
    }

    /**
     * Read-only row: with no setter, isPropertyValueEditable returns false and setPropertyValue
     * does nothing.
     */
    public DefaultWallGeometryTableRow(final T object, final String propertyName,
                                       final ToDoubleFunction<T> propertyValueGetter,
                                       final String propertyUnit,
                                       final String propertyDescription) {
        this.object = object;
        this.propertyName = propertyName;
        this.propertyValueGetter = propertyValueGetter;
        this.propertyValueSetter = null;
        this.propertyUnit = propertyUnit;
        this.propertyDescription = propertyDescription;
    }

    @Override
    public String getPropertyName() {
        return this.propertyName;
    }

    @Override
    public double getPropertyValue() {
        return this.propertyValueGetter.applyAsDouble(this.object);
    }

    @Override
    public void setPropertyValue(final double value) {
        // The null check makes writes on a read-only row a silent no-op instead of building an
        // edit with no setter.
        if (this.propertyValueSetter != null) {
            MainFrame.getMainFrame().getUndoManager()
                    .addEdit(new DoubleEdit<>(this.object,
                                              GUIFactory.DECIMAL_FORMATTER_000.truncate(value),
                                              this.propertyValueGetter,
                                              this.propertyValueSetter,
                                              Resource.getLabel("modification_de")
                                              + " \"" + this.propertyDescription.substring(0, 1)
                                                      .toLowerCase(Locale.getDefault())
                                              + this.propertyDescription.substring(1) + "\"").doo());
            // Runs only after an edit was applied and registered, so a read-only row triggers no
            // refresh.
            MainFrame.getMainFrame().updateAll();
        }
    }

    @Override
    public boolean isPropertyValueEditable() {
        return this.propertyValueSetter != null;
    }

    @Override
    public String getPropertyUnit() {
        return this.propertyUnit;
    }

    @Override
    public String getPropertyDescription() {
        return this.propertyDescription;
    }
}
