/*
 * A table cell editor for a check box, combo box or text field that records where the current edit
 * happens and keeps the committed value apart from the value being edited. Starting an edit stores
 * the row, the view column and the model column, keeps the incoming value as a temporary, and
 * clears the committed value. Stopping captures the component's value. getCellEditorValue returns
 * only that captured value, so it is null between the start and the stop. The super-prefixed
 * methods give subclasses the plain DefaultCellEditor behaviour without these overrides.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;

public class GenericSmartCellEditor extends DefaultCellEditor {

  /**
   * Each of these indices holds −1 until an edit first starts.
   */
  protected int lastEditedRow;

  protected int lastEditedColumnOnView;

  protected int lastEditedColumnOnModel;

  /**
   * The committed value is set on stop, reset to null at each new edit, and left unchanged by
   * cancel.
   */
  protected Object validatedValue;

  /**
   * The value the cell held when editing began. It is cleared on stop but kept on cancel.
   */
  protected Object tempValue;

  public GenericSmartCellEditor(final JCheckBox checkBox) {
    super(checkBox);
    initCellEditor();
  }

  public GenericSmartCellEditor(final JComboBox comboBox) {
    super(comboBox);
    initCellEditor();
  }

  public GenericSmartCellEditor(final JTextField textField) {
    super(textField);
    initCellEditor();
  }

  private void initCellEditor() {
    lastEditedRow = -1;
    lastEditedColumnOnView = -1;
    lastEditedColumnOnModel = -1;

    // Replaces the delegate that the DefaultCellEditor constructor installed, so values move
    // according to the actual component type.
    initDelegate();
  }

  protected void initDelegate() {
    this.delegate = new DefaultCellEditor.EditorDelegate() {

      public void setValue(final Object value) {
        // A null value gives an empty text field. A check box is ticked for Boolean true or the
        // string "true".
        if (editorComponent instanceof JComboBox) {
          ((JComboBox) editorComponent).setSelectedItem(value);
        } else if (editorComponent instanceof JTextField) {
          ((JTextField) editorComponent).setText((value != null) ? value.toString() : "");
        } else if (editorComponent instanceof JCheckBox) {
          ((JCheckBox) editorComponent).setSelected((value instanceof Boolean) ? ((Boolean) value).booleanValue() : "true".equals(value));
        }
      }

      public Object getCellEditorValue() {
        if (editorComponent instanceof JComboBox) {
          return ((JComboBox) editorComponent).getSelectedItem();
        } else if (editorComponent instanceof JTextField) {
          return ((JTextField) editorComponent).getText();
        } else {
          // Any component that is neither a combo box nor a text field is treated as a check box.
          return ((JCheckBox) editorComponent).isSelected();
        }
      }

      public boolean shouldSelectCell(final EventObject anEvent) {
        // Mouse drags do not select the cell; other events do.
        if (anEvent instanceof java.awt.event.MouseEvent) {
          final MouseEvent e = (MouseEvent) anEvent;
          return e.getID() != java.awt.event.MouseEvent.MOUSE_DRAGGED;
        }
        return true;
      }

      public boolean stopCellEditing() {
        if (editorComponent instanceof JComboBox) {
          final JComboBox comboBox = (JComboBox) editorComponent;
          // For an editable combo, the action call commits the typed text as the selected item.
          // That item then overwrites validatedValue. This runs after the outer stopCellEditing
          // has already captured the uncommitted item, so the committed one wins.
          if (comboBox.isEditable()) {
            // Commit edited value.
            comboBox.actionPerformed(new ActionEvent(
                GenericSmartCellEditor.this, 0, ""));
            validatedValue = comboBox.getSelectedItem();
          }
        }
        return super.stopCellEditing();
      }
    };
  }

  public Component getTableCellEditorComponent(final JTable table,
                                               final Object value,
                                               final boolean isSelected,
                                               final int row, final int column) {
    validatedValue = null;
    tempValue = value;
    lastEditedRow = row;
    lastEditedColumnOnView = column;
    // The model column stays correct after columns are reordered. For example, view column 0
    // showing model column 2 records 2.
    lastEditedColumnOnModel = table.convertColumnIndexToModel(column);
    return super.getTableCellEditorComponent(table, value, isSelected, row,
                                             column);
  }

  /**
   * Lets subclasses get the standard editor component without resetting the stored row, columns or
   * values.
   */
  protected Component superGetTableCellEditorComponent(final JTable table,
      final Object value, final boolean isSelected, final int row,
      final int column) {
    return super.getTableCellEditorComponent(table, value, isSelected, row,
                                             column);
  }

  public int getLastEditedRow() {
    return lastEditedRow;
  }

  public int getLastEditedColumnOnView() {
    return lastEditedColumnOnView;
  }

  public int getLastEditedColumnOnModel() {
    return lastEditedColumnOnModel;
  }

  /**
   * Returns the value captured on stop, not the live component content.
   */
  public Object getCellEditorValue() {
    return validatedValue;
  }

  protected Object superGetCellEditorValue() {
    return super.getCellEditorValue();
  }

  public void cancelCellEditing() {
    super.cancelCellEditing();
  }

  protected void superCancelCellEditing() {
    super.cancelCellEditing();
  }

  public boolean stopCellEditing() {
    // The value is captured before the superclass stops editing. For editable combos, the
    // delegate's stop then replaces it.
    validatedValue = super.getCellEditorValue();
    tempValue = null;
    return super.stopCellEditing();
  }

  /**
   * This skips the capture above and leaves tempValue as it is. Only the delegate's editable-combo
   * branch can still set validatedValue.
   */
  protected boolean superStopCellEditing() {
    return super.stopCellEditing();
  }

  protected Object getTempValue() {
    return tempValue;
  }

}
