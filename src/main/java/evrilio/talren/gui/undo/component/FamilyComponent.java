/*
 * Puts a small status icon inside parameter fields that are bound to family operators, for plain
 * numbers, one coordinate of a point, or an enum choice. The icon shows whether the value is
 * constant or varies across the family, and whether some family indices carry exceptions. While
 * the pointer is over the icon, each plugin swaps the cursor and the tooltip, and restores the
 * field's own tooltip when the pointer leaves. A left-button release on the icon opens a modal
 * editor for the operator. In the editor, exceptions are added or removed as undoable edits, the
 * main frame is refreshed, and the list is rebuilt from the operator after every change. The
 * double and point editors also let the user change increments, and the double editor lets the
 * user switch between constant and variable.
 */
package evrilio.talren.gui.undo.component;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.ParseException;
import java.util.Collections;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import evrilio.common.GUIFactory;
import evrilio.common.List2;
import evrilio.common.LoggedDialog;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.xml.XMLExportableEnum;
import evrilio.talren.business.EdgeDistanceComparator;
import evrilio.talren.business.Point;
import evrilio.talren.business.PointUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Segment;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.EnumOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.undo.ExceptionAdditionEdit;
import evrilio.talren.gui.undo.ExceptionDeletionEdit;

/**
 * Acts only as a holder for the three nested plugin classes and declares no methods of its own.
 */
public interface FamilyComponent {
	/**
	 * Plugin for a numeric field bound to a DoubleOperator. It draws the status icon at the left
	 * edge of the field, tracks hovering over that icon, and on click opens the DoubleEditor
	 * dialog.
	 */
	public static class DoubleOperatorPlugin implements ComponentPlugin {
		private final DoubleOperator operator;
		private final AbstractDoubleField<?> field;
		/**
		 * True while the pointer is inside the icon area and the status tooltip is showing. It
		 * ensures the field's own tooltip is saved only once per hover and restored only once when
		 * the hover ends.
		 */
		private boolean mouseHover;
		/**
		 * Holds the field's own tooltip while the status tooltip replaces it. It is seeded in the
		 * constructor, so a restore that happens before any hover still puts back a real value.
		 */
		private String tempTooltipText;
		/**
		 * Every handler that reads or writes mouseHover or tempTooltipText holds this monitor, so
		 * enter, move, exit and release never interleave their tooltip swaps.
		 */
		private final Object lockObject;
		
		private static final BufferedImage CONSTANT_VALUE_SPECIAL_ICON = Image.getImage("constant_value_special_icon.png");
		private static final BufferedImage VARIABLE_VALUE_SPECIAL_ICON = Image.getImage("variable_value_special_icon.png");
		
		/**
		 * Layered variants built from the base icon file plus the exceptions overlay file; they
		 * are drawn instead of the plain icon when the operator has at least one exception.
		 */
		private static final BufferedImage CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON = 
				Image.getImage("constant_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
		private static final BufferedImage VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON = 
				Image.getImage("variable_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
		
		private static final String CONSTANT_VALUE_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_constante");
		private static final String VARIABLE_VALUE_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_variable");
		private static final String CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_constante_exceptions");
		private static final String VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_variable_exceptions");
		
		public DoubleOperatorPlugin(DoubleOperator operator, AbstractDoubleField<?> field) {
			this.operator = operator;
			this.field = field;
			mouseHover = false;
			tempTooltipText = field.getToolTipText();
			lockObject = new Object();
		}
		
		@Override
		public void paintPlugin(Graphics2D g2d) {
			// A disabled field gets no icon, and every hit test below also requires isEnabled, so
			// a disabled field has no clickable area either.
			if(field.isEnabled()) {
				// Picks one of four images: constant or variable, each with or without exceptions.
				// For example, a variable operator with two exceptions gets
				// VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON.
				BufferedImage image = isConstantValue() ?
						(operator.getExceptions().isEmpty() ? CONSTANT_VALUE_SPECIAL_ICON : CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON) :
						(operator.getExceptions().isEmpty() ? VARIABLE_VALUE_SPECIAL_ICON : VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON);
				// The image is drawn 2 pixels from the left and centred vertically. For example, a
				// field 24 pixels high and an image 16 pixels high give a top edge at (24 - 16) /
				// 2 = 4.
				g2d.drawImage(image, 2, (field.getHeight() - image.getHeight()) / 2, null); 
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			
		}

		@Override
		public void mousePressed(MouseEvent e) {
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			synchronized(lockObject) {
				// Only the left button opens the editor; other buttons leave the hover state
				// untouched.
				if(!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				// The hit box repeats the geometry used in paintPlugin but takes its size from
				// CONSTANT_VALUE_SPECIAL_ICON for every image, so all four images need that size
				// for clicks to line up with the drawing. For example, with a 16-pixel square icon
				// in a 24-pixel field, x runs from 2 to 17 and y from 4 to 19.
				if(field.isEnabled() && e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					// The typed text is committed first. If commitEdit returns false, nothing else
					// happens and the editor does not open, so the editor never starts from
					// uncommitted text.
					if(field.commitEdit()) {
						// The hover state is cleared and the tooltip restored before the modal
						// editor opens, because the pointer may be elsewhere by the time the
						// editor closes and no exit event may arrive.
						mouseHover = false;
						field.setToolTipText(tempTooltipText);
						field.repaint();
						// Listeners are told about the committed value before the editor opens, so
						// anything they refresh reflects the field's current text.
						for(FieldChangeListener fieldChangeListener : field.getFieldChangeListeners()) {
							fieldChangeListener.fieldChanged(new FieldChangedEvent(field));
						}
						// Because the editor is modal, this call returns only after the dialog has
						// been closed.
						leftClickAction();
					}
					
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			synchronized(lockObject) {
				// Same test as in mouseMotionned, so a pointer that enters the field directly onto
				// the icon gets the hand cursor and the status tooltip at once.
				if(field.isEnabled() && e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					if(!mouseHover) {
						mouseHover = true;
						// The current tooltip is saved at the moment the hover starts, which picks
						// up any change made to the field's tooltip since the constructor ran.
						tempTooltipText = field.getToolTipText();
						// The tooltip text follows the same four-way choice as the image in
						// paintPlugin.
						field.setToolTipText(isConstantValue() ? 
								(operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT) :
								(operator.getExceptions().isEmpty() ? VARIABLE_VALUE_TOOLTIP_TEXT : VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT));
						field.repaint();
					}
				} else {
					// Outside the icon the text cursor is restored, since the rest of the field is
					// a text input.
					field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
					if(mouseHover) {
						mouseHover = false;
						field.setToolTipText(tempTooltipText);
						field.repaint();
					}
				}
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			synchronized(lockObject) {
				// Leaving the field always resets the cursor, and restores the tooltip only when a
				// hover was active, so tempTooltipText is never written back twice.
				field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				if(mouseHover) {
					mouseHover = false;
					field.setToolTipText(tempTooltipText);
					field.repaint();
				}
			}
		}

		/**
		 * Drags and plain moves share one handler, so crossing the icon while a button is held
		 * still updates the cursor and tooltip.
		 */
		@Override
		public void mouseDragged(MouseEvent e) {
			mouseMotionned(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			mouseMotionned(e);
		}
		
		/**
		 * Shared hover logic for motion events. Inside the icon area it starts the hover once;
		 * outside it ends the hover once, with mouseHover as the guard in both directions.
		 */
		private void mouseMotionned(MouseEvent e) {
			synchronized(lockObject) {
				if(field.isEnabled() && e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					if(!mouseHover) {
						mouseHover = true;
						tempTooltipText = field.getToolTipText();
						field.setToolTipText(isConstantValue() ? 
								(operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT) :
								(operator.getExceptions().isEmpty() ? VARIABLE_VALUE_TOOLTIP_TEXT : VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT));
						field.repaint();
					}
				} else {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
					if(mouseHover) {
						mouseHover = false;
						field.setToolTipText(tempTooltipText);
						field.repaint();
					}
				}
			}
		}
		
		/**
		 * Counts as constant either when the operator is flagged constant or when its increment is
		 * exactly 0.0. A variable operator with a zero increment therefore still shows the
		 * constant icon and tooltip.
		 */
		private boolean isConstantValue() {
			return operator.isConstantValue() || operator.getIncrement() == 0.0D;
		}
		
		private void leftClickAction() {
			// The editor builds, shows and blocks inside its own constructor, so the new instance
			// needs no reference.
			new DoubleEditor();
		}
		
		/**
		 * Modal dialog for editing a DoubleOperator. It shows the read-only initial value, a
		 * constant/variable choice, the increment, the range from the first to the last family
		 * member, and the list of exceptions with add and remove buttons.
		 */
		private class DoubleEditor extends LoggedDialog {
			
			/**
			 * Each row shows one exception in the order of operator.getExceptions(), so row i
			 * corresponds to entry i of that collection.
			 */
			private final JList<String> exceptionList;
			private final JScrollPane exceptionListScrollPane;
			/**
			 * The increment label, increment field and the two amplitude labels are enabled only
			 * while the operator is variable; the radio buttons' setValue keeps them in step.
			 */
			private final JLabel incrementLabel;
			private final DoubleField incrementField;
			private final JLabel amplitudeLabel;
			private final JLabel amplitudeValueLabel;
			
			private DoubleEditor() {
				// The dialog is modal and owned by the main frame; its title ends with the
				// operator's role name.
				super(MainFrame.getMainFrame(), Resource.getLabel("editeur_famille") + " : " + operator.getRoleName(), true);
				JPanel mainPanel = new JPanel(new BorderLayout());
				setContentPane(mainPanel);
				// Button panel
				JPanel buttonPanel = new JPanel();
				JButton closeButton = new JButton(Resource.getLabel("fermer"));
				closeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPanel.add(closeButton);
				mainPanel.add(buttonPanel, BorderLayout.SOUTH);
				// Exception panel
				JPanel exceptionPanel = new JPanel(new BorderLayout());
				mainPanel.add(exceptionPanel, BorderLayout.CENTER);
				exceptionList = new JList<String>(getExceptionArray());
				exceptionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// The first exception is preselected when one exists, so the remove button works
				// without a click in the list first.
				if(exceptionList.getModel().getSize() > 0) exceptionList.setSelectedIndex(0);
				exceptionListScrollPane = new JScrollPane(exceptionList);
				// The scroll bars are narrowed to 15 pixels in each direction.
				exceptionListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
				exceptionListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
				exceptionListScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				exceptionPanel.add(exceptionListScrollPane, BorderLayout.CENTER);
				// The second button panel reuses the variable and stacks the add and remove
				// buttons vertically to the right of the list.
				buttonPanel = new JPanel(null);
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
				exceptionPanel.add(buttonPanel, BorderLayout.EAST);
				JButton addButton = new JButton(Image.getIcon("add_icon.png"));
				addButton.addActionListener(new ActionListener() {
					// These fields outlive a single click because the OK handler writes them and
					// the code after setVisible reads them. validated is reset at the start of
					// every click so a previous success cannot leak into the next attempt.
					private LoggedDialog dialog;
					private JTextField indexTextField;
					private JTextField valueTextField;
					private boolean validated = false;
					private int index;
					private double value;

					@Override
					public void actionPerformed(ActionEvent e) {
						validated = false;
						dialog = new LoggedDialog(DoubleEditor.this, Resource.getLabel("ajouter_exception_titre"), true);
						JPanel mainPanel = new JPanel(new BorderLayout());
						dialog.setContentPane(mainPanel);
						JPanel buttonPanel = new JPanel();
						mainPanel.add(buttonPanel, BorderLayout.SOUTH);
						JButton okButton = new JButton(Resource.getLabel("ok"));
						buttonPanel.add(okButton);
						okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
						okButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								try {
									// The user types a 1-based index, which is stored 0-based. For
									// example, typing 3 stores 2, and text that is not an integer
									// shows an error and keeps the dialog open.
									index = Integer.parseInt(indexTextField.getText()) - 1;
								} catch(NumberFormatException ex) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_bizarre"));
									return;
								}
								// Typing 0 or a negative number gives an index below 0, which is
								// refused with a message, and the dialog stays open.
								if(index < 0) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_incorrect"));
									return;
								}
								try {
									String s = valueTextField.getText();
									// A lower-case exponent is upper-cased before parsing, so
									// 1.5e3 reaches the formatter as 1.5E3.
									s = s.replace("e", "E");
									// The same formatter the field uses parses the value, so the
									// exception accepts the same notation as the field.
									value = (double) field.getFormatter().stringToValue(s);
								} catch(ParseException ex) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("valeur_bizarre"));
									return;
								}
								// validated becomes true only after the index and the value have
								// both parsed; disposing the dialog then lets the blocked
								// setVisible call return.
								validated = true;
								dialog.dispose();
							}
						});
						JButton cancelButton = new JButton(Resource.getLabel("annuler"));
						buttonPanel.add(cancelButton);
						cancelButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// Cancelling, like closing the window frame, leaves validated
								// false, so no edit is made.
								validated = false;
								dialog.dispose();
							}
						});
						// Two rows: one for the index and one for the value.
						JPanel inputPanel = new JPanel(new GridLayout(2, 1));
						mainPanel.add(inputPanel, BorderLayout.CENTER);
						JPanel panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("indice") + " :"));
						indexTextField = new JTextField();
						panel.add(indexTextField);
						panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("valeur") + " :"));
						valueTextField = new JTextField();
						panel.add(valueTextField);
						dialog.setResizable(false);
						dialog.setSize(200, 130);
						dialog.setDefaultCloseOperation(LoggedDialog.DISPOSE_ON_CLOSE);
						dialog.setLocationRelativeTo(DoubleEditor.this);
						// Blocks here until OK succeeds or the dialog is cancelled or closed.
						dialog.setVisible(true);
						// Everything good, add an exception and update everything
						if(validated) {
							// The result of doo() on the new edit is handed to the undo manager.
							// After that the main frame is refreshed and the list is rebuilt from
							// the operator, so the new row and its position come from the
							// operator's own order.
							MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionAdditionEdit<Double>(operator, index, value).doo());
							MainFrame.getMainFrame().updateAll();
							exceptionList.setListData(getExceptionArray());
							exceptionList.repaint();
							exceptionListScrollPane.revalidate();
						}
					}
				});
				buttonPanel.add(addButton);
				JButton removeButton = new JButton(Image.getIcon("delete_trash_icon.png"));
				removeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Nothing happens when no row is selected (-1), or when the selection lies
						// beyond the operator's current exception count.
						if(exceptionList.getSelectedIndex() == -1 || exceptionList.getSelectedIndex() >= operator.getExceptions().size()) return;
						// The selected row is mapped back to its exception through the same
						// ordering used in getExceptionArray, and only the family index (the key)
						// is given to the deletion edit.
						MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionDeletionEdit<Double>(operator, 
								new SmartList<>(operator.getExceptions()).get(exceptionList.getSelectedIndex()).getKey()).doo());
						MainFrame.getMainFrame().updateAll();
						// Rebuilding the rows clears the list's previous contents; no row is
						// selected automatically afterwards.
						exceptionList.setListData(getExceptionArray());
						exceptionList.repaint();
						exceptionListScrollPane.revalidate();
					}
				});
				buttonPanel.add(removeButton);
				exceptionPanel.setBorder(BorderFactory.createTitledBorder(MainFrame.STANDARD_LINE_BORDER, Resource.getLabel("exceptions")));
				// Options panel
				JPanel northPanel = new JPanel(new GridLayout(4, 1));
				mainPanel.add(northPanel, BorderLayout.NORTH);
				// Panneau de la valeur initiale
				JPanel initialValuePanel = new JPanel(new GridLayout(1, 2));
				northPanel.add(initialValuePanel);
				initialValuePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				JLabel label = new JLabel(Resource.getLabel("valeur_initiale2") + " :");
				initialValuePanel.add(label);
				// The initial value is shown formatted and disabled; this dialog never changes it.
				String string = field.getFormatter().format(operator.getInitialValue());
				JTextField textField = new JTextField(string);
				textField.setHorizontalAlignment(JTextField.RIGHT);
				textField.setEnabled(false);
				initialValuePanel.add(textField);
				// Panneau caractérisant le variabilité du paramètre
				@SuppressWarnings("unchecked")
				UndoableRadioButton<VariationType>[] radioButtons = UndoableRadioButton.createRadioButtons(
						new UndoableEnumComponent.EnumSource<VariationType>() {
					@Override
					public VariationType getValue() {
						// The selected radio button is derived from the operator's constant flag
						// each time it is asked for.
						return VariationType.getVariationType(operator.isConstantValue());
					}
					
					@Override
					public void setValue(VariationType value) {
						// Writes the constant flag and enables the increment and amplitude
						// controls only for VARIABLE. These fields are read when setValue runs,
						// after the constructor has assigned them.
						operator.setConstantValue(value == VariationType.CONSTANT);
						incrementLabel.setEnabled(value == VariationType.VARIABLE);
						incrementField.setEnabled(value == VariationType.VARIABLE);
						amplitudeLabel.setEnabled(value == VariationType.VARIABLE);
						amplitudeValueLabel.setEnabled(value == VariationType.VARIABLE);
					}
				}, VariationType.class, 
				Resource.getLabel("modification_variabilite_parametre", "%p", operator.getRoleName()));
				// The two radio buttons sit side by side in the order the array holds them.
				JPanel radioPanel = new JPanel(new GridLayout(1, 2));
				northPanel.add(radioPanel);
				radioPanel.add(radioButtons[0]);
				radioPanel.add(radioButtons[1]);
				// Panneau de l'incrément
				JPanel incrementPanel = new JPanel(new GridLayout(1, 2));
				northPanel.add(incrementPanel);
				incrementPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				incrementLabel = new JLabel(Resource.getLabel("increment2") + " :");
				// The starting enabled states come from the same flag that setValue writes, so
				// they match what selecting the current radio button would produce.
				incrementLabel.setEnabled(!operator.isConstantValue());
				incrementPanel.add(incrementLabel);
				// Increment editor bounded to ±1E100, using the field's step and formatter. Each
				// change is written to the operator and then the amplitude label is refreshed.
				incrementField = new DoubleField(new DoubleField.DoubleSource() {
					@Override
					public double getValue() {
						return operator.getIncrement();
					}
					
					@Override
					public void setValue(double value) {
						operator.setIncrement(value);
						// The last family member depends on the increment, so the range shown must
						// follow every change.
						updateAmplitudeValueLabel();
					}
				}, -1E100, 1E100, field.getStep(), field.getFormatter(), 
						Resource.getLabel("modification_increment_parametre", "%p", operator.getRoleName()));
				incrementField.setEnabled(!operator.isConstantValue());
				incrementPanel.add(incrementField);
				// Panneau de l'amplitude
				JPanel amplitudePanel = new JPanel(new GridLayout(1, 2));
				northPanel.add(amplitudePanel);
				amplitudePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				amplitudeLabel = new JLabel(Resource.getLabel("amplitude_valeurs") + " :");
				amplitudePanel.add(amplitudeLabel);
				amplitudeLabel.setEnabled(!operator.isConstantValue());
				amplitudeValueLabel = new JLabel("");
				amplitudePanel.add(amplitudeValueLabel);
				amplitudeValueLabel.setHorizontalAlignment(JLabel.RIGHT);
				amplitudeValueLabel.setEnabled(!operator.isConstantValue());
				// Called once after the label exists, so the range is filled before the dialog is
				// shown.
				updateAmplitudeValueLabel();
				// Frame
				setResizable(false);
				setSize(300, 300);
				setDefaultCloseOperation(LoggedDialog.DISPOSE_ON_CLOSE);
				setLocationRelativeTo(MainFrame.getMainFrame());
				// The dialog is modal, so the constructor, and leftClickAction with it, returns
				// only after the dialog is closed.
				setVisible(true);
			}
			
			/**
			 * Shows the initial value and getRawValue at index size - 1, the last member of the
			 * family, both through the field's formatter and joined by " ~ ".
			 */
			private void updateAmplitudeValueLabel() {
				String string = field.getFormatter().format(operator.getInitialValue()) + " ~ " + field.getFormatter().
						format(operator.getRawValue(operator.getFamily().getSize() - 1).doubleValue());
				amplitudeValueLabel.setText(string);
			}
			
			/**
			 * Builds one display string per exception, with the key shifted to 1-based to match
			 * what the add dialog asks for. For example, an entry with key 2 and value 3.5 reads
			 * as the "index" label, then 3, an arrow, and 3.5 as the formatter writes it.
			 */
			private String[] getExceptionArray() {
				List2<Map.Entry<Integer, Double>> exceptions = new SmartList<>(operator.getExceptions());
				String[] strings = new String[exceptions.size()];
				for(int i = 0; i < strings.length; i++) {
					strings[i] = Resource.getLabel("index") + " " + (exceptions.get(i).getKey() + 1) + " \u2192 " + field.getFormatter().format(
							exceptions.get(i).getValue().doubleValue());
				}
				return strings;
			}
		}
		
		/**
		 * The two choices offered by the radio buttons; each constant's toString returns its
		 * localized label, which the buttons display.
		 */
		private static enum VariationType {
			
			CONSTANT() {
				@Override
				public String toString() {
					return Resource.getLabel("valeur_constante");
				}
			},
			
			VARIABLE() {
				@Override
				public String toString() {
					return Resource.getLabel("valeur_variable");
				}
			};
			
			/**
			 * Maps the operator's boolean flag onto a choice: true gives CONSTANT and false gives
			 * VARIABLE.
			 */
			private static VariationType getVariationType(final boolean constantVariation) {
				return constantVariation ? CONSTANT : VARIABLE;
			}
		}
	}
	
	/**
	 * Plugin for a field that edits one coordinate of a point bound to a PointOperator. It draws
	 * the same status icon, and on click opens the PointEditor, where both increments and the
	 * point exceptions can be edited.
	 */
	public static class PointOperatorPlugin implements ComponentPlugin {
		private final PointOperator operator;
		/**
		 * Selects which increment decides the constant or variable look, and which increment field
		 * receives first focus in the editor.
		 */
		private final Coordinate coordinate;
		/**
		 * Mouse handling and hover state work as in DoubleOperatorPlugin: the icon area sits 2
		 * pixels from the left and is centred vertically.
		 */
		private final AbstractDoubleField<?> field;
		private boolean mouseHover;
		private String tempTooltipText;
		private final Object lockObject;
		
		private static final BufferedImage CONSTANT_VALUE_SPECIAL_ICON = Image.getImage("constant_value_special_icon.png");
		private static final BufferedImage VARIABLE_VALUE_SPECIAL_ICON = Image.getImage("variable_value_special_icon.png");
		
		private static final BufferedImage CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON = 
				Image.getImage("constant_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
		private static final BufferedImage VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON = 
				Image.getImage("variable_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
		
		private static final String CONSTANT_VALUE_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_constante");
		private static final String VARIABLE_VALUE_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_variable");
		private static final String CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_constante_exceptions");
		private static final String VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_variable_exceptions");
		
		public PointOperatorPlugin(PointOperator operator, Coordinate coordinate, AbstractDoubleField<?> field) {
			this.operator = operator;
			this.coordinate = coordinate;
			this.field = field;
			mouseHover = false;
			tempTooltipText = field.getToolTipText();
			lockObject = new Object();
		}
		
		@Override
		public void paintPlugin(Graphics2D g2d) {
			if(field.isEnabled()) {
				// Same four-way image choice as the double plugin, but constant here depends only
				// on this coordinate's increment.
				BufferedImage image = isConstantValue() ?
						(operator.getExceptions().isEmpty() ? CONSTANT_VALUE_SPECIAL_ICON : CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON) :
						(operator.getExceptions().isEmpty() ? VARIABLE_VALUE_SPECIAL_ICON : VARIABLE_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON);
				g2d.drawImage(image, 2, (field.getHeight() - image.getHeight()) / 2, null); 
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			
		}

		@Override
		public void mousePressed(MouseEvent e) {
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			synchronized(lockObject) {
				if(!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				// Same hit box as paintPlugin, sized from CONSTANT_VALUE_SPECIAL_ICON.
				if(field.isEnabled() && e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					// The typed text is committed, listeners are notified, and only then is the
					// editor opened; a failed commit does nothing.
					if(field.commitEdit()) {
						mouseHover = false;
						field.setToolTipText(tempTooltipText);
						field.repaint();
						for(FieldChangeListener fieldChangeListener : field.getFieldChangeListeners()) {
							fieldChangeListener.fieldChanged(new FieldChangedEvent(field));
						}
						leftClickAction();
					}
					
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			synchronized(lockObject) {
				// Entering directly onto the icon starts the hover, as in mouseMotionned.
				if(field.isEnabled() && e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					if(!mouseHover) {
						mouseHover = true;
						tempTooltipText = field.getToolTipText();
						field.setToolTipText(isConstantValue() ? 
								(operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT) :
								(operator.getExceptions().isEmpty() ? VARIABLE_VALUE_TOOLTIP_TEXT : VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT));
						field.repaint();
					}
				} else {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
					if(mouseHover) {
						mouseHover = false;
						field.setToolTipText(tempTooltipText);
						field.repaint();
					}
				}
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			synchronized(lockObject) {
				// Leaving always resets the cursor, and restores the tooltip only if a hover was
				// active.
				field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				if(mouseHover) {
					mouseHover = false;
					field.setToolTipText(tempTooltipText);
					field.repaint();
				}
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			mouseMotionned(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			mouseMotionned(e);
		}
		
		/**
		 * Starts or ends the hover exactly once per crossing of the icon boundary, guarded by
		 * mouseHover.
		 */
		private void mouseMotionned(MouseEvent e) {
			synchronized(lockObject) {
				if(field.isEnabled() && e.getX() >= 2 && e.getX() < 2 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					if(!mouseHover) {
						mouseHover = true;
						tempTooltipText = field.getToolTipText();
						field.setToolTipText(isConstantValue() ? 
								(operator.getExceptions().isEmpty() ? CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT) :
								(operator.getExceptions().isEmpty() ? VARIABLE_VALUE_TOOLTIP_TEXT : VARIABLE_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT));
						field.repaint();
					}
				} else {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
					if(mouseHover) {
						mouseHover = false;
						field.setToolTipText(tempTooltipText);
						field.repaint();
					}
				}
			}
		}
		
		/**
		 * There is no constant flag here: a coordinate counts as constant when its own increment
		 * is exactly 0.0. For example, an X increment of 0 with a Y increment of 2 shows constant
		 * on the X field and variable on the Y field.
		 */
		private boolean isConstantValue() {
			if(coordinate == Coordinate.X) {
				return operator.getXIncrement() == 0.0D;
			}
			return operator.getYIncrement() == 0.0D;
		}
		
		private void leftClickAction() {
			new PointEditor();
		}
		
		/**
		 * Modal dialog for a PointOperator. It shows the initial X and Y, both increments, the
		 * range from the first to the last point, and the exceptions, plus a wizard that derives
		 * both increments from a segment direction and a distance.
		 */
		@SuppressWarnings("serial")
		private class PointEditor extends LoggedDialog {
			
			private final JList<String> exceptionList;
			private final JScrollPane exceptionListScrollPane;
			private final DoubleField xIncrementField;
			private final DoubleField yIncrementField;
			private final JLabel amplitudeValueLabel;
			
			private PointEditor() {
				super(MainFrame.getMainFrame(), Resource.getLabel("editeur_famille") + " : " + operator.getRoleName(), true);
				JPanel mainPanel = new JPanel(new BorderLayout());
				setContentPane(mainPanel);
				// Button panel
				JPanel buttonPanel = new JPanel();
				// Opens the segment wizard, which turns a chosen segment, a direction along it and
				// a distance into X and Y increments.
				JButton wizardButton = new JButton(Resource.getLabel("assistant_segment"));
				wizardButton.setToolTipText(Resource.getLabel("tip_assistant_segment"));
				wizardButton.addActionListener(new ActionListener() {
					// These fields hold the wizard's widgets and the values accepted by OK between
					// the OK handler and the code after setVisible; validated is reset on each
					// click.
					private LoggedDialog dialog;
					private GUIFactory.PJComboBox<Segment> segmentComboBox;
					private JRadioButton firstPointRadioButton;
					private JRadioButton secondPointRadioButton;
					private JTextField distanceTextField;
					private boolean validated = false;
					private Segment segment;
					private Point point;
					private double distance;

					@Override
					public void actionPerformed(ActionEvent e) {
						validated = false;
						dialog = new LoggedDialog(PointEditor.this, Resource.getLabel("assistant_segment"), true);
						JPanel mainPanel = new JPanel(new BorderLayout());
						dialog.setContentPane(mainPanel);
						JPanel buttonPanel = new JPanel();
						mainPanel.add(buttonPanel, BorderLayout.SOUTH);
						JButton okButton = new JButton(Resource.getLabel("ok"));
						buttonPanel.add(okButton);
						okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
						okButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								// With no segment selected, OK does nothing and the dialog stays
								// open.
								segment = segmentComboBox.getSelectedItem2();
								if(segment == null) return;
								JRadioButton selectedRadioButton = firstPointRadioButton.isSelected() ? firstPointRadioButton : secondPointRadioButton;
								point = null;
								// The selected direction is turned back into a Point by matching
								// the radio button's text against "class name + space + name" for
								// each project point. The first match wins, and no match leaves
								// the dialog open.
								for(Point aPoint : ProjectUtils.getProject().getPoints()) {
									if(selectedRadioButton.getText().equals(aPoint.getClassName() + " " + aPoint.getName())) {
										point = aPoint;
										break;
									}
								}
								if(point == null) return;
								try {
									String s = distanceTextField.getText();
									// The distance is parsed the same way as values elsewhere,
									// with a lower-case exponent upper-cased first.
									s = s.replace("e", "E");
									distance = (double) field.getFormatter().stringToValue(s);
								} catch(ParseException ex) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("valeur_bizarre"));
									return;
								}
								// A negative distance is refused without a message, and the dialog
								// stays open.
								if(distance < 0.0D) return;
								validated = true;
								dialog.dispose();
							}
						});
						JButton cancelButton = new JButton(Resource.getLabel("annuler"));
						buttonPanel.add(cancelButton);
						cancelButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								validated = false;
								dialog.dispose();
							}
						});
						JPanel inputPanel = new JPanel(new GridLayout(3, 1));
						mainPanel.add(inputPanel, BorderLayout.CENTER);
						JPanel panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("segment_longer") + " :"));
						// The segments are copied into a list before sorting, ordered by
						// EdgeDistanceComparator relative to the operator's initial point.
						List2<Segment> segments = new SmartList<>(ProjectUtils.getProject().getSegments());
						// With no segments in the project the handler returns before the dialog is
						// shown, and the increments are left unchanged.
						if(segments.isEmpty()) return;
						Collections.sort(segments, new EdgeDistanceComparator(operator.getInitialPoint()));
						// The combo box is created from the sorted array, so the order of its
						// entries follows the comparator.
						segmentComboBox = new GUIFactory.PJComboBox<Segment>(segments.toArray(new Segment[segments.size()]));
						// Each segment is displayed by its paint name instead of its toString.
						segmentComboBox.setRenderer(new DefaultListCellRenderer() {
							@Override
							public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index,
									final boolean isSelected, final boolean cellHasFocus) {
								JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
								if(value != null) {
									label.setText(((Segment) value).getPaintName());
								}
								return label;
							}
						});
						// The first segment in sorted order is preselected.
						segmentComboBox.setSelectedIndex(0);
						segmentComboBox.addItemListener(new ItemListener() {
							@Override
							public void itemStateChanged(ItemEvent e) {
								// A change of selection also fires a DESELECTED event for the old
								// item; only SELECTED refreshes the direction buttons, so they
								// update once per change.
								if(e.getStateChange() != ItemEvent.SELECTED) return;
								updatePointRadioButtons();
							}
						});
						panel.add(segmentComboBox);
						panel = new JPanel(new GridLayout(1, 3));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("direction") + " :"));
						// The button group makes the two direction choices exclusive.
						ButtonGroup buttonGroup = new ButtonGroup();
						firstPointRadioButton = new JRadioButton("", true);
						buttonGroup.add(firstPointRadioButton);
						panel.add(firstPointRadioButton);
						secondPointRadioButton = new JRadioButton("", false);
						buttonGroup.add(secondPointRadioButton);
						panel.add(secondPointRadioButton);
						// Fills the direction labels for the preselected segment before the dialog
						// is shown.
						updatePointRadioButtons();
						panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("distance_entre_membres") + " :"));
						distanceTextField = new JTextField();
						panel.add(distanceTextField);
						dialog.setResizable(false);
						dialog.setSize(500, 150);
						dialog.setDefaultCloseOperation(LoggedDialog.DISPOSE_ON_CLOSE);
						dialog.setLocationRelativeTo(PointEditor.this);
						dialog.setVisible(true);
						// The increment vector has the given length and points at the absolute
						// angle from the segment's other endpoint to the chosen one. For example,
						// an angle of 0 and a distance of 2 give an X increment of 2 and a Y
						// increment of 0, and an angle of π/2 gives 0 and 2.
						if(validated) {
							double absoluteAngle = PointUtils.getAbsoluteAngle(segment.getOtherPoint(point), point);
							double xIncrement = Math.cos(absoluteAngle) * distance;
							double yIncrement = Math.sin(absoluteAngle) * distance;
							// The increments are written as six-decimal text and committed through
							// the fields, so they reach the operator through each field's
							// DoubleSource, which also refreshes the range label.
							xIncrementField.setTextAndCommit(GUIFactory.DECIMAL_FORMATTER_000000.format(xIncrement));
							yIncrementField.setTextAndCommit(GUIFactory.DECIMAL_FORMATTER_000000.format(yIncrement));
						}
					}
					
					// Labels the two direction buttons with the segment's endpoints and selects
					// the first. A vertical segment (equal X) puts the endpoint with the lower Y
					// first; otherwise the endpoint with the larger X comes first. For example,
					// endpoints (5,0) and (1,0) put the point at (5,0) first, and (0,3) and (0,1)
					// put the point at (0,1) first.
					private void updatePointRadioButtons() {
						// doClick selects the first button through the button group, so a change
						// of segment always resets the direction to the first choice.
						firstPointRadioButton.doClick();
						Segment selectedSegment = segmentComboBox.getSelectedItem2();
						if(selectedSegment.getPoint1().getX() == selectedSegment.getPoint2().getX()) {
							if(selectedSegment.getPoint1().getY() < selectedSegment.getPoint2().getY()) {
								firstPointRadioButton.setText(selectedSegment.getPoint1().getClassName() + " " 
								+ selectedSegment.getPoint1().getName());
								secondPointRadioButton.setText(selectedSegment.getPoint2().getClassName() + " " 
										+ selectedSegment.getPoint2().getName());
							} else {
								firstPointRadioButton.setText(selectedSegment.getPoint2().getClassName() + " " 
										+ selectedSegment.getPoint2().getName());
								secondPointRadioButton.setText(selectedSegment.getPoint1().getClassName() + " " 
										+ selectedSegment.getPoint1().getName());
							}
						} else if(selectedSegment.getPoint1().getX() > selectedSegment.getPoint2().getX()) {
							firstPointRadioButton.setText(selectedSegment.getPoint1().getClassName() + " " 
									+ selectedSegment.getPoint1().getName());
							secondPointRadioButton.setText(selectedSegment.getPoint2().getClassName() + " " 
									+ selectedSegment.getPoint2().getName());
						} else {
							firstPointRadioButton.setText(selectedSegment.getPoint2().getClassName() + " " 
									+ selectedSegment.getPoint2().getName());
							secondPointRadioButton.setText(selectedSegment.getPoint1().getClassName() + " " 
									+ selectedSegment.getPoint1().getName());
						}
					}
				});
				buttonPanel.add(wizardButton);
				JButton closeButton = new JButton(Resource.getLabel("fermer"));
				closeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPanel.add(closeButton);
				mainPanel.add(buttonPanel, BorderLayout.SOUTH);
				// Exception panel
				JPanel exceptionPanel = new JPanel(new BorderLayout());
				mainPanel.add(exceptionPanel, BorderLayout.CENTER);
				// The first exception is preselected when one exists, as in the double editor.
				exceptionList = new JList<String>(getExceptionArray());
				exceptionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				if(exceptionList.getModel().getSize() > 0) exceptionList.setSelectedIndex(0);
				exceptionListScrollPane = new JScrollPane(exceptionList);
				exceptionListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
				exceptionListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
				exceptionListScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				exceptionPanel.add(exceptionListScrollPane, BorderLayout.CENTER);
				buttonPanel = new JPanel(null);
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
				exceptionPanel.add(buttonPanel, BorderLayout.EAST);
				JButton addButton = new JButton(Image.getIcon("add_icon.png"));
				addButton.addActionListener(new ActionListener() {
					// State shared between this click's OK handler and the code after setVisible;
					// validated is reset at the start of every click.
					private LoggedDialog dialog;
					private JTextField indexTextField;
					private JTextField xValueTextField;
					private JTextField yValueTextField;
					private boolean validated = false;
					private int index;
					private double xValue;
					private double yValue;

					@Override
					public void actionPerformed(ActionEvent e) {
						validated = false;
						dialog = new LoggedDialog(PointEditor.this, Resource.getLabel("ajouter_exception_titre"), true);
						JPanel mainPanel = new JPanel(new BorderLayout());
						dialog.setContentPane(mainPanel);
						JPanel buttonPanel = new JPanel();
						mainPanel.add(buttonPanel, BorderLayout.SOUTH);
						JButton okButton = new JButton(Resource.getLabel("ok"));
						buttonPanel.add(okButton);
						okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
						okButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								try {
									// The 1-based index typed by the user is stored 0-based, and
									// anything below 1 is refused.
									index = Integer.parseInt(indexTextField.getText()) - 1;
								} catch(NumberFormatException ex) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_bizarre"));
									return;
								}
								if(index < 0) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_incorrect"));
									return;
								}
								try {
									String s = xValueTextField.getText();
									s = s.replace("e", "E");
									// X and Y are parsed separately, each with a lower-case
									// exponent upper-cased first; a failure in either shows a
									// message and keeps the dialog open.
									xValue = (double) field.getFormatter().stringToValue(s);
								} catch(ParseException ex) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("valeur_bizarre"));
									return;
								}
								try {
									String s = yValueTextField.getText();
									s = s.replace("e", "E");
									yValue = (double) field.getFormatter().stringToValue(s);
								} catch(ParseException ex) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("valeur_bizarre"));
									return;
								}
								// Reached only when the index, X and Y have all parsed.
								validated = true;
								dialog.dispose();
							}
						});
						JButton cancelButton = new JButton(Resource.getLabel("annuler"));
						buttonPanel.add(cancelButton);
						cancelButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								validated = false;
								dialog.dispose();
							}
						});
						// Three rows: index, X value and Y value.
						JPanel inputPanel = new JPanel(new GridLayout(3, 1));
						mainPanel.add(inputPanel, BorderLayout.CENTER);
						JPanel panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("indice") + " :"));
						indexTextField = new JTextField();
						panel.add(indexTextField);
						panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("valeur") + " X :"));
						xValueTextField = new JTextField();
						panel.add(xValueTextField);
						panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("valeur") + " Y :"));
						yValueTextField = new JTextField();
						panel.add(yValueTextField);
						dialog.setResizable(false);
						dialog.setSize(200, 160);
						dialog.setDefaultCloseOperation(LoggedDialog.DISPOSE_ON_CLOSE);
						dialog.setLocationRelativeTo(PointEditor.this);
						dialog.setVisible(true);
						// Everything good, add an exception and update everything
						if(validated) {
							// The two parsed values are combined into a Point2D.Double for the
							// exception, then the same sequence follows: undoable edit, main frame
							// refresh, list rebuild.
							MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionAdditionEdit<Point2D>(operator, index, new Point2D.Double(xValue, yValue)).doo());
							MainFrame.getMainFrame().updateAll();
							exceptionList.setListData(getExceptionArray());
							exceptionList.repaint();
							exceptionListScrollPane.revalidate();
						}
					}
				});
				buttonPanel.add(addButton);
				JButton removeButton = new JButton(Image.getIcon("delete_trash_icon.png"));
				removeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The guard and the row-to-key mapping work as in the double editor.
						if(exceptionList.getSelectedIndex() == -1 || exceptionList.getSelectedIndex() >= operator.getExceptions().size()) return;
						MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionDeletionEdit<Point2D>(operator, 
								new SmartList<>(operator.getExceptions()).get(exceptionList.getSelectedIndex()).getKey()).doo());
						MainFrame.getMainFrame().updateAll();
						exceptionList.setListData(getExceptionArray());
						exceptionList.repaint();
						exceptionListScrollPane.revalidate();
					}
				});
				buttonPanel.add(removeButton);
				exceptionPanel.setBorder(BorderFactory.createTitledBorder(MainFrame.STANDARD_LINE_BORDER, Resource.getLabel("exceptions")));
				// Options panel
				JPanel northPanel = new JPanel(new GridLayout(3, 1));
				mainPanel.add(northPanel, BorderLayout.NORTH);
				// Panneau de la valeur initiale
				JPanel initialValuePanel = new JPanel(new GridLayout(1, 4, 10, 0));
				northPanel.add(initialValuePanel);
				initialValuePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				JLabel label = new JLabel(Resource.getLabel("valeur_x_initiale") + " :");
				initialValuePanel.add(label);
				String string = field.getFormatter().format(operator.getInitialPointX());
				JTextField textField = new JTextField(string);
				textField.setHorizontalAlignment(JTextField.RIGHT);
				textField.setEnabled(false);
				initialValuePanel.add(textField);
				label = new JLabel(Resource.getLabel("valeur_y_initiale") + " :");
				initialValuePanel.add(label);
				string = field.getFormatter().format(operator.getInitialPointY());
				textField = new JTextField(string);
				textField.setHorizontalAlignment(JTextField.RIGHT);
				textField.setEnabled(false);
				initialValuePanel.add(textField);
				// Panneau de l'incrément
				JPanel incrementPanel = new JPanel(new GridLayout(1, 4, 10, 0));
				northPanel.add(incrementPanel);
				incrementPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				label = new JLabel(Resource.getLabel("increment_x") + " :");
				incrementPanel.add(label);
				// The increment fields use the six-decimal formatter rather than the field's own,
				// matching the text the wizard writes into them through setTextAndCommit.
				xIncrementField = new DoubleField(new DoubleField.DoubleSource() {
					@Override
					public double getValue() {
						return operator.getXIncrement();
					}
					
					@Override
					public void setValue(double value) {
						// Each increment change refreshes the range, since the last point depends
						// on both increments.
						operator.setXIncrement(value);
						updateAmplitudeValueLabel();
					}
				}, -1E100, 1E100, field.getStep(), GUIFactory.DECIMAL_FORMATTER_000000, 
						Resource.getLabel("modification_increment_x_parametre", "%p", operator.getRoleName()));
				incrementPanel.add(xIncrementField);
				label = new JLabel(Resource.getLabel("increment_y") + " :");
				incrementPanel.add(label);
				yIncrementField = new DoubleField(new DoubleField.DoubleSource() {
					@Override
					public double getValue() {
						return operator.getYIncrement();
					}
					
					@Override
					public void setValue(double value) {
						operator.setYIncrement(value);
						updateAmplitudeValueLabel();
					}
				}, -1E100, 1E100, field.getStep(), GUIFactory.DECIMAL_FORMATTER_000000, 
						Resource.getLabel("modification_increment_y_parametre", "%p", operator.getRoleName()));
				incrementPanel.add(yIncrementField);
				// Panneau de l'amplitude
				JPanel amplitudePanel = new JPanel(new GridLayout(1, 2));
				northPanel.add(amplitudePanel);
				amplitudePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				label = new JLabel(Resource.getLabel("amplitude_valeurs") + " :");
				amplitudePanel.add(label);
				amplitudeValueLabel = new JLabel("");
				amplitudePanel.add(amplitudeValueLabel);
				amplitudeValueLabel.setHorizontalAlignment(JLabel.RIGHT);
				// Fills the range once before the dialog is shown.
				updateAmplitudeValueLabel();
				// When editing the Y coordinate, move the first focus to the Y increment field
				xIncrementField.addFocusListener(new FocusAdapter() {
					// Ensures focus moves only the first time; after that the user can put focus
					// on the X field freely.
					private boolean focusTransferred = false;
					
					@Override
					public void focusGained(FocusEvent e) {
						// Only an editor opened from a Y-coordinate field forwards focus, so the
						// increment for that coordinate is ready for typing.
						if(coordinate == Coordinate.Y && !focusTransferred) {
							yIncrementField.requestFocusInWindow();
							focusTransferred = true;
						}
					}
				});
				// Frame
				setResizable(false);
				// The dialog is modal, so the constructor returns only after the dialog is closed.
				setSize(550, 270);
				setDefaultCloseOperation(LoggedDialog.DISPOSE_ON_CLOSE);
				setLocationRelativeTo(MainFrame.getMainFrame());
				setVisible(true);
			}
			
			/**
			 * Shows the initial point and getRawValue at index size - 1 as two point labels joined
			 * by " ~ ", each coordinate through the field's formatter.
			 */
			private void updateAmplitudeValueLabel() {
				String string = Resource.getLabel("point2") + "[" + field.getFormatter().format(operator.getInitialPointX()) + ";" +
						field.getFormatter().format(operator.getInitialPointY()) + "] ~ " + Resource.getLabel("point2") + "[" + 
						field.getFormatter().format(operator.getRawValue(operator.getFamily().getSize() - 1).getX()) + ";" + 
						field.getFormatter().format(operator.getRawValue(operator.getFamily().getSize() - 1).getY()) + "]";
				amplitudeValueLabel.setText(string);
			}
			
			/**
			 * One row per exception: the 1-based index, an arrow, then the point's X and Y in
			 * brackets separated by a semicolon.
			 */
			private String[] getExceptionArray() {
				List2<Map.Entry<Integer, Point2D>> exceptions = new SmartList<>(operator.getExceptions());
				String[] strings = new String[exceptions.size()];
				for(int i = 0; i < strings.length; i++) {
					strings[i] = Resource.getLabel("index") + " " + (exceptions.get(i).getKey() + 1) + " \u2192 " + Resource.getLabel("point2") + "[" + 
							field.getFormatter().format(exceptions.get(i).getValue().getX()) + ";" +
							field.getFormatter().format(exceptions.get(i).getValue().getY()) + "]";
				}
				return strings;
			}
		}
		
		/**
		 * Names which coordinate of the point a PointOperatorPlugin's field edits.
		 */
		public static enum Coordinate {
			X,
			Y
		}
	}
	
	/**
	 * Plugin for a combo box bound to an EnumOperator. It always shows the constant icon, with an
	 * overlay when exceptions exist, and on click opens an editor that manages the exceptions
	 * only.
	 */
	public static class EnumOperatorPlugin<E extends Enum<E> & XMLExportableEnum<E>> implements ComponentPlugin {
		private final EnumOperator<E> operator;
		/**
		 * The field is the combo box itself, so the icon is positioned against the combo's width
		 * rather than a text field's left edge.
		 */
		private final UndoableEnumComboBox<E> field;
		private boolean mouseHover;
		private String tempTooltipText;
		private final Object lockObject;
		
		/**
		 * Only the constant images exist here, because this plugin shows no variable state.
		 */
		private static final BufferedImage CONSTANT_VALUE_SPECIAL_ICON = Image.getImage("constant_value_special_icon.png");
		
		private static final BufferedImage CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON = 
				Image.getImage("constant_value_special_icon.png", "value_with_exceptions_layered_special_icon.png");
		
		private static final String CONSTANT_VALUE_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_constante");
		private static final String CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT = Resource.getLabel("tip_valeur_constante_exceptions");
		
		public EnumOperatorPlugin(EnumOperator<E> operator, UndoableEnumComboBox<E> field) {
			this.operator = operator;
			this.field = field;
			mouseHover = false;
			tempTooltipText = field.getToolTipText();
			lockObject = new Object();
		}
		
		@Override
		public void paintPlugin(Graphics2D g2d) {
			if(field.isEnabled()) {
				BufferedImage image = operator.getExceptions().isEmpty() ? CONSTANT_VALUE_SPECIAL_ICON : CONSTANT_VALUE_WITH_EXCEPTIONS_SPECIAL_ICON;
				// The icon is drawn 40 pixels in from the right edge and centred vertically. For
				// example, in a combo 120 pixels wide the icon starts at x = 80.
				g2d.drawImage(image, field.getWidth() - 40, (field.getHeight() - image.getHeight()) / 2, null); 
			}
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			
		}

		@Override
		public void mousePressed(MouseEvent e) {
			
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			synchronized(lockObject) {
				if(!SwingUtilities.isLeftMouseButton(e)) {
					return;
				}
				// The hit box matches the right-anchored position, with x from width - 40 to width
				// - 40 + icon width.
				if(field.isEnabled() && e.getX() >= field.getWidth() - 40 && e.getX() < field.getWidth() - 40 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					// A click on the icon would otherwise leave the combo's popup open behind the
					// modal editor.
					field.hidePopup();
					mouseHover = false;
					field.setToolTipText(tempTooltipText);
					field.repaint();
					// No commit step here: the combo's value is not re-read before the editor
					// opens.
					leftClickAction();
				}
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			synchronized(lockObject) {
				if(field.isEnabled() && e.getX() >= field.getWidth() - 40 && e.getX() < field.getWidth() - 40 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					if(!mouseHover) {
						mouseHover = true;
						tempTooltipText = field.getToolTipText();
						// Only two tooltips apply: constant, with or without exceptions.
						field.setToolTipText(operator.getExceptions().isEmpty() ?
								CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT);
						field.repaint();
					}
				} else {
					// Outside the icon the default cursor is restored, not the text cursor used by
					// the numeric plugins.
					field.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					if(mouseHover) {
						mouseHover = false;
						field.setToolTipText(tempTooltipText);
						field.repaint();
					}
				}
			}
		}

		@Override
		public void mouseExited(MouseEvent e) {
			synchronized(lockObject) {
				// Leaving restores the default cursor, and restores the tooltip only if a hover
				// was active.
				field.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				if(mouseHover) {
					mouseHover = false;
					field.setToolTipText(tempTooltipText);
					field.repaint();
				}
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			mouseMotionned(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			mouseMotionned(e);
		}
		
		/**
		 * Same hover logic as the other plugins, using the right-anchored icon position.
		 */
		private void mouseMotionned(MouseEvent e) {
			synchronized(lockObject) {
				if(field.isEnabled() && e.getX() >= field.getWidth() - 40 && e.getX() < field.getWidth() - 40 + CONSTANT_VALUE_SPECIAL_ICON.getWidth() &&
						e.getY() >= ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) && 
						e.getY() < ((field.getHeight() - CONSTANT_VALUE_SPECIAL_ICON.getHeight()) / 2) + CONSTANT_VALUE_SPECIAL_ICON.getHeight()) {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					if(!mouseHover) {
						mouseHover = true;
						tempTooltipText = field.getToolTipText();
						field.setToolTipText(operator.getExceptions().isEmpty() ?
								CONSTANT_VALUE_TOOLTIP_TEXT : CONSTANT_VALUE_WITH_EXCEPTIONS_TOOLTIP_TEXT);
						field.repaint();
					}
				} else {
					field.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					if(mouseHover) {
						mouseHover = false;
						field.setToolTipText(tempTooltipText);
						field.repaint();
					}
				}
			}
		}
		
		private void leftClickAction() {
			// Blocks until the modal editor is closed.
			new EnumEditor();
		}
		
		/**
		 * Modal dialog listing an EnumOperator's exceptions, with the read-only initial value and
		 * add and remove buttons; it has no increment or variation controls.
		 */
		@SuppressWarnings("serial")
		private class EnumEditor extends LoggedDialog {
			
			private final JList<String> exceptionList;
			private final JScrollPane exceptionListScrollPane;
			
			private EnumEditor() {
				super(MainFrame.getMainFrame(), Resource.getLabel("editeur_famille") + " : " + operator.getRoleName(), true);
				JPanel mainPanel = new JPanel(new BorderLayout());
				setContentPane(mainPanel);
				// Button panel
				JPanel buttonPanel = new JPanel();
				JButton closeButton = new JButton(Resource.getLabel("fermer"));
				closeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						dispose();
					}
				});
				buttonPanel.add(closeButton);
				mainPanel.add(buttonPanel, BorderLayout.SOUTH);
				// Exception panel
				JPanel exceptionPanel = new JPanel(new BorderLayout());
				mainPanel.add(exceptionPanel, BorderLayout.CENTER);
				exceptionList = new JList<String>(getExceptionArray());
				exceptionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				// The first exception is preselected when one exists.
				if(exceptionList.getModel().getSize() > 0) exceptionList.setSelectedIndex(0);
				exceptionListScrollPane = new JScrollPane(exceptionList);
				exceptionListScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(15,15));
				exceptionListScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(15,15));
				exceptionListScrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
				exceptionPanel.add(exceptionListScrollPane, BorderLayout.CENTER);
				buttonPanel = new JPanel(null);
				buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.PAGE_AXIS));
				buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));
				exceptionPanel.add(buttonPanel, BorderLayout.EAST);
				JButton addButton = new JButton(Image.getIcon("add_icon.png"));
				addButton.addActionListener(new ActionListener() {
					private LoggedDialog dialog;
					private JTextField indexTextField;
					// The value is picked from the enum's constants instead of being typed, so the
					// OK handler only has to validate the index.
					private GUIFactory.PJComboBox<E> valueComboBox;
					private boolean validated = false;
					private int index;
					private E value;

					@SuppressWarnings("unchecked")
					@Override
					public void actionPerformed(ActionEvent e) {
						validated = false;
						dialog = new LoggedDialog(EnumEditor.this, Resource.getLabel("ajouter_exception_titre"), true);
						JPanel mainPanel = new JPanel(new BorderLayout());
						dialog.setContentPane(mainPanel);
						JPanel buttonPanel = new JPanel();
						mainPanel.add(buttonPanel, BorderLayout.SOUTH);
						JButton okButton = new JButton(Resource.getLabel("ok"));
						buttonPanel.add(okButton);
						okButton.setFont(okButton.getFont().deriveFont(Font.BOLD));
						okButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								try {
									// The 1-based index typed by the user is stored 0-based; text
									// that is not an integer, or any number below 1, is refused.
									index = Integer.parseInt(indexTextField.getText()) - 1;
								} catch(NumberFormatException ex) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_bizarre"));
									return;
								}
								if(index < 0) {
									JOptionPane.showMessageDialog(dialog, Resource.getLabel("indice_incorrect"));
									return;
								}
								// The value comes straight from the combo box's current selection.
								value = valueComboBox.getSelectedItem2();
								validated = true;
								dialog.dispose();
							}
						});
						JButton cancelButton = new JButton(Resource.getLabel("annuler"));
						buttonPanel.add(cancelButton);
						cancelButton.addActionListener(new ActionListener() {
							@Override
							public void actionPerformed(ActionEvent e) {
								validated = false;
								dialog.dispose();
							}
						});
						// Two rows: the index field and the value combo box.
						JPanel inputPanel = new JPanel(new GridLayout(2, 1));
						mainPanel.add(inputPanel, BorderLayout.CENTER);
						JPanel panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("indice") + " :"));
						indexTextField = new JTextField();
						panel.add(indexTextField);
						panel = new JPanel(new GridLayout(1, 2));
						inputPanel.add(panel);
						panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
						panel.add(new JLabel(Resource.getLabel("valeur") + " :"));
						// Constants with a body are subclasses of the enum, whose own constants are null
						E[] values = (E[]) operator.getInitialValue().getClass().getEnumConstants();
						// getSuperclass gives the declaring enum, whose constants are returned
						// instead.
						if(values == null) values = (E[]) operator.getInitialValue().getClass().getSuperclass().getEnumConstants();
						valueComboBox = new GUIFactory.PJComboBox<E>(values);
						panel.add(valueComboBox);
						dialog.setResizable(false);
						dialog.setSize(300, 130);
						dialog.setDefaultCloseOperation(LoggedDialog.DISPOSE_ON_CLOSE);
						dialog.setLocationRelativeTo(EnumEditor.this);
						dialog.setVisible(true);
						// Everything good, add an exception and update everything
						if(validated) {
							// The diamond infers the edit's type from the operator and the value;
							// the refresh sequence then matches the other editors.
							MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionAdditionEdit<>(operator, index, value).doo());
							MainFrame.getMainFrame().updateAll();
							exceptionList.setListData(getExceptionArray());
							exceptionList.repaint();
							exceptionListScrollPane.revalidate();
						}
					}
				});
				buttonPanel.add(addButton);
				JButton removeButton = new JButton(Image.getIcon("delete_trash_icon.png"));
				removeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// The guard and the row-to-key mapping work as in the double editor.
						if(exceptionList.getSelectedIndex() == -1 || exceptionList.getSelectedIndex() >= operator.getExceptions().size()) return;
						MainFrame.getMainFrame().getUndoManager().addEdit(new ExceptionDeletionEdit<E>(operator, 
								new SmartList<>(operator.getExceptions()).get(exceptionList.getSelectedIndex()).getKey()).doo());
						MainFrame.getMainFrame().updateAll();
						exceptionList.setListData(getExceptionArray());
						exceptionList.repaint();
						exceptionListScrollPane.revalidate();
					}
				});
				buttonPanel.add(removeButton);
				exceptionPanel.setBorder(BorderFactory.createTitledBorder(MainFrame.STANDARD_LINE_BORDER, Resource.getLabel("exceptions")));
				// Options panel
				JPanel northPanel = new JPanel(new GridLayout(1, 1));
				mainPanel.add(northPanel, BorderLayout.NORTH);
				// Panneau de la valeur initiale
				JPanel initialValuePanel = new JPanel(new GridLayout(1, 2));
				northPanel.add(initialValuePanel);
				initialValuePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				JLabel label = new JLabel(Resource.getLabel("valeur_initiale2") + " :");
				initialValuePanel.add(label);
				// The initial value is shown with its toString, the same text used for each
				// exception row.
				JTextField textField = new JTextField(operator.getInitialValue().toString());
				textField.setHorizontalAlignment(JTextField.RIGHT);
				textField.setEnabled(false);
				initialValuePanel.add(textField);
				// Frame
				setResizable(false);
				setSize(300, 210);
				setDefaultCloseOperation(LoggedDialog.DISPOSE_ON_CLOSE);
				setLocationRelativeTo(MainFrame.getMainFrame());
				setVisible(true);
			}
			
			/**
			 * One row per exception: the 1-based index, an arrow, then the constant's toString.
			 */
			private String[] getExceptionArray() {
				List2<Map.Entry<Integer, E>> exceptions = new SmartList<>(operator.getExceptions());
				String[] strings = new String[exceptions.size()];
				for(int i = 0; i < strings.length; i++) {
					strings[i] = Resource.getLabel("index") + " " + (exceptions.get(i).getKey() + 1) + " \u2192 " + exceptions.get(i).getValue().toString();
				}
				return strings;
			}
		}
	}
}
