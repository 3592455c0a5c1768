/*
 * Base class for mouse wheel handlers attached to a SmartCellEditor's text field. It gives
 * subclasses the editor's text field, last edited cell and verifier. Wheel events reach
 * mouseWheelMovedWithRightClass only when the edit in progress matches the class this listener was
 * registered under.
 */
package evrilio.talren.gui.propertypanel;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JTextField;

import evrilio.common.event.InterfaceWithArgumentsImpl;

public abstract class SmartMouseWheelListener extends InterfaceWithArgumentsImpl<SmartMouseWheelListener> implements MouseWheelListener {
	private final SmartCellEditor smartCellEditor;
	
	/**
	 * The arguments go to InterfaceWithArgumentsImpl; the editor reference is fixed for the
	 * listener's life.
	 */
	protected SmartMouseWheelListener(SmartCellEditor smartCellEditor, Object... arguments) {
		super(arguments);
		this.smartCellEditor = smartCellEditor;
	}
	
	protected JTextField getTextField() {
		return smartCellEditor.getTextField();
	}
	
	protected int getLastEditedRow() {
		return smartCellEditor.getLastEditedRow();
	}
	
	protected int getLastEditedColumnOnModel() {
		return smartCellEditor.getLastEditedColumnOnModel();
	}
	
	protected int getLastEditedColumnOnView() {
		return smartCellEditor.getLastEditedColumnOnView();
	}
	
	protected InputVerifier getInputVerifier() {
		return smartCellEditor.getInputVerifier();
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// Throws if this listener is not in the editor's map; does nothing if the edit began with a null value.
		if (smartCellEditor.getTempValue() != null && smartCellEditor.getSmartMouseWheelListenerMap().reversedGet(this).equals(smartCellEditor.getTempValue().getClass())) {
			// Only text accepted by the editor's current verifier reaches the subclass, the same
			// check stopCellEditing applies before converting.
			if (smartCellEditor.getInputVerifier().isInputValid(getTextField().getText())) {
				mouseWheelMovedWithRightClass(e);
			}
		}
		
	}

	protected abstract void mouseWheelMovedWithRightClass(MouseWheelEvent e);

}
