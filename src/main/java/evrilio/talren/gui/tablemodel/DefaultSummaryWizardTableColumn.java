/*
 * Describes one column of a summary table whose rows are Nameable objects of type N: header,
 * tooltip, cell class, formatter, editor, and how each cell is read, written and locked. Every
 * method either returns a value fixed at construction or hands the row object to one of the three
 * supplied functions, so the column holds no per-row state. V is the type the setter expects,
 * while values come back as Object.
 */
package evrilio.talren.gui.tablemodel;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.table.TableCellEditor;

import evrilio.common.Formatter;
import evrilio.common.Nameable;

public class DefaultSummaryWizardTableColumn<N extends Nameable, V> implements SummaryWizardTableColumn<N> {

    private final String header;
    private final String tooltip;
    private final Class<?> columnClass;
    private final Formatter formatter;
    /**
     * Returns Object, not V, so a column can show a value of a different type from the one its
     * setter takes.
     */
    private final Function<N, Object> valueGetter;
    private final BiConsumer<N, V> valueSetter;
    /**
     * Tested per row, so one column can be editable for some rows and read-only for others.
     */
    private final Predicate<N> cellEditablePredicate;
    private final TableCellEditor editor;

    public DefaultSummaryWizardTableColumn(final String header,
                                           final String tooltip,
                                           final Class<?> columnClass,
                                           final Formatter formatter,
                                           final Function<N, Object> valueGetter,
                                           final BiConsumer<N, V> valueSetter,
                                           final Predicate<N> cellEditablePredicate,
                                           final TableCellEditor editor) {
        this.header = header;
        this.tooltip = tooltip;
        this.columnClass = columnClass;
        this.formatter = formatter;
        this.valueGetter = valueGetter;
        this.valueSetter = valueSetter;
        this.cellEditablePredicate = cellEditablePredicate;
        this.editor = editor;
    }

    @Override
    public String getHeader() {
        return this.header;
    }

    @Override
    public String getTooltip() {
        return this.tooltip;
    }

    @Override
    public Class<?> getColumnClass() {
        return this.columnClass;
    }

    @Override
    public Formatter getFormatter() {
        return this.formatter;
    }

    @Override
    public Object getValue(final N object) {
        return this.valueGetter.apply(object);
    }

    /**
     * Because V is erased, the cast does no runtime check here. A value of the wrong type is only
     * noticed when the setter uses it as its concrete type, which can throw ClassCastException
     * inside the setter.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void setValue(final Object value, final N object) {
        this.valueSetter.accept(object, (V) value);
    }

    @Override
    public boolean isCellEditable(final N object) {
        return this.cellEditablePredicate.test(object);
    }

    @Override
    public TableCellEditor getEditor() {
        return this.editor;
    }
}
