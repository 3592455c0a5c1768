/*
 * Provides a text-field table cell editor that turns typed text into the column's value type by
 * calling that type's String constructor through reflection. When editing starts it looks up the
 * constructor from the column class and, for Double columns, a formatter from the table model.
 * stopCellEditing then verifies, converts and truncates, and either commits or marks the field red
 * and refuses to stop. Decimals are displayed with the default locale's separator and parsed with
 * either that separator or a dot. Mouse wheel listeners are attached per value class and kept in a
 * reversible map, so they can be removed by class or by listener.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseWheelListener;
import java.lang.reflect.Constructor;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableModel;

import evrilio.common.Formatter;
import evrilio.common.Resource;
import evrilio.common.ReversibleHashMap;
import evrilio.common.model.DirectTableModel;

public class SmartCellEditor extends GenericSmartCellEditor {
	/**
	 * Always one String parameter, so only column types with a public String constructor can be
	 * edited.
	 */
	private Class<?>[] argTypes;
	/**
	 * Set in getTableCellEditorComponent for the column being edited; stopCellEditing uses it to
	 * build the value.
	 */
	private Constructor<?> constructor;
	private Formatter formatter;
	private InputVerifier inputVerifier;
	private final ReversibleHashMap<Class<?>, SmartMouseWheelListener> smartMouseWheelListeners = new ReversibleHashMap<Class<?>, SmartMouseWheelListener>();
	
	/**
	 * Accepts any text, leaving validation to the constructor call in stopCellEditing.
	 */
	private static final InputVerifier DEFAULT_INPUT_VERIFIER = new InputVerifier() {
		@Override
		public boolean isInputValid(String input) {
			return true;
		}		
	};
	
	public SmartCellEditor() {
		this(DEFAULT_INPUT_VERIFIER);
	}
	
	public SmartCellEditor(InputVerifier inputVerifier) {
		super(new JTextField());
		argTypes = new Class[] { String.class };
		this.inputVerifier = inputVerifier;
	}

	@Override
	protected void initDelegate() {
		delegate = new DefaultCellEditor.EditorDelegate() {
			@Override
			public void setValue(Object value) {
				// Decimals are shown with the default locale's separator, e.g. 2.75 appears as
				// 2,75 under a comma locale; other values use toString, and null shows as empty.
				if (value instanceof Double || value instanceof Float) {
					((JTextField) editorComponent).setText(value != null ? value.toString().replace('.', DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator()) : "");
				} else  {
					((JTextField) editorComponent).setText(value != null ? value.toString() : "");
				}
			}

			@Override
			public Object getCellEditorValue() {
				// Returns the raw text; conversion to the column type happens only in
				// stopCellEditing.
				return ((JTextField) editorComponent).getText();
			}
		};
	}

	protected JTextField getTextField() {
		return (JTextField) editorComponent;
	}
	
	public void addSmartMouseWheelListener(Class<?> clazz, SmartMouseWheelListener smartMouseWheelListener) {
		// The class key is what SmartMouseWheelListener compares against the class of the value
		// being edited before it reacts.
		smartMouseWheelListeners.put(clazz, smartMouseWheelListener);
		getTextField().addMouseWheelListener(smartMouseWheelListener);
	}
	
	public void removeSmartMouseWheelListener(SmartMouseWheelListener smartMouseWheelListener) {
		getTextField().removeMouseWheelListener(smartMouseWheelListener);
		smartMouseWheelListeners.reversedRemove(smartMouseWheelListener);
		
	}
	
	public void removeSmartMouseWheelListener(Class<?> clazz) {
		getTextField().removeMouseWheelListener(smartMouseWheelListeners.get(clazz));
		smartMouseWheelListeners.remove(clazz);
	}

	public void removeSmartMouseWheelListeners() {
		// Removes every mouse wheel listener on the text field, including any not added through
		// this class, then empties the map.
		for (MouseWheelListener mouseWheelListener : getTextField().getMouseWheelListeners()) {
			getTextField().removeMouseWheelListener(mouseWheelListener);
		}
		smartMouseWheelListeners.clear();
	}
	
	public Set<Map.Entry<Class<?>, SmartMouseWheelListener>> getSmartMouseWheelListeners() {
		return smartMouseWheelListeners.entrySet();
	}
	
	protected ReversibleHashMap<Class<?>, SmartMouseWheelListener> getSmartMouseWheelListenerMap() {
		return smartMouseWheelListeners;
	}
			
	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        	validatedValue = null;
        	tempValue = value;
        	getTextField().setBorder(new LineBorder(Color.BLACK));
        	try {
        		Class<?> type = table.getColumnClass(column);
        		// Object columns are edited as plain strings.
        		if (type == Object.class) {
        			type = String.class;
        		}
        		constructor = type.getConstructor(argTypes);
        		// Only Double columns get a formatter, looked up by column name from a
        		// DirectTableModel; any other model or type leaves it null, so no truncation
        		// happens.
        		if (type == Double.class) {
					TableModel tableModel = table.getModel();
					if (tableModel instanceof DirectTableModel) {
						formatter = ((DirectTableModel) tableModel).getFormatterFor(tableModel.getColumnName(column));
					} else {
						formatter = null;
					}
					
        		} else {
        			formatter = null;
        		}
			} catch (Exception e) {
				// A column type without a public String constructor makes this return null instead
				// of an editor.
				return null;
			}
        	// Records the edited cell in both view and model column terms for the wheel listeners.
        	lastEditedRow = row;
			lastEditedColumnOnView = column;
			lastEditedColumnOnModel = table.convertColumnIndexToModel(column);
			final JTextField textField = (JTextField) superGetTableCellEditorComponent(table, value, isSelected, row, column);
			textField.requestFocusInWindow();
			// Selects all of the text so typing replaces the current value.
			textField.select(0, textField.getText().length());
			textField.getCaret().setSelectionVisible(true);	
			textField.getCaret().setVisible(true);	
			return textField;
	}

	@Override
	public void cancelCellEditing() {
		getTextField().setBorder(new LineBorder(Color.BLACK));
		getTextField().setToolTipText(null);
		superCancelCellEditing();
	}
		
	@Override
	public boolean stopCellEditing() {
		String s = (String) superGetCellEditorValue();
		// An empty string is committed as is only for String columns; for numeric columns it goes
		// on to conversion, where new Double("") throws and the field turns red.
		if ("".equals(s) && constructor.getDeclaringClass() == String.class) {
			validatedValue = s;
			return superStopCellEditing();
		}
		try {
			// A rejected input is thrown here and rethrown below without the separator retry,
			// ending in the red-border state.
			if (!inputVerifier.isInputValid(s)) {
				throw new InvalidInputException();
			}
			validatedValue = constructor.newInstance(s);
			try {
				// Truncation errors are swallowed, so the parsed value is kept untruncated.
				if (validatedValue instanceof Double && formatter != null) {
					validatedValue = formatter.truncate((Double) validatedValue);
				}
			} catch(Exception e) {
			}
		} catch (Exception e) {
			try {
				if (e instanceof InvalidInputException) {
					throw e;
				}
				// retry with the locale decimal separator replaced by '.'
				validatedValue = constructor.newInstance(s.replace(DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator(), '.'));
				try {
					if (validatedValue instanceof Double && formatter != null) {
						validatedValue = formatter.truncate((Double) validatedValue);
					}
				} catch(Exception ex) {
				}
			} catch (Exception ex) {
				// Returning false keeps editing active; the red border and tooltip flag the
				// rejected text.
				getTextField().setBorder(new LineBorder(Color.RED, 2));
				getTextField().setToolTipText(Resource.getLabel("saisie_incorrecte"));
				return false;
			}
		}
		// Clearing the start value of the edit after a commit stops the wheel listeners from
		// acting until the next edit begins.
		tempValue = null;
		getTextField().setToolTipText(null);
		return superStopCellEditing();
	}

	public InputVerifier getInputVerifier() {
		return inputVerifier;
	}

	public void setInputVerifier(InputVerifier inputVerifier) {
		this.inputVerifier = inputVerifier;
	}
}
