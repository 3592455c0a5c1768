package evrilio.common.model;

/**
 * Marks a {@link DirectTableModel} whose columns change with the data it shows (their number,
 * names or classes): a table showing it must rebuild its columns when the model says that its
 * structure changed, or when its column count no longer matches (see
 * {@code evrilio.common.DynamicXTable}).<br>
 */
public interface DynamicDirectTableModel {
}
