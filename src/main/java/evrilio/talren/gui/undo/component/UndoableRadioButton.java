/*
 * Creates one radio button per enum constant, optionally filtered, and the buttons together edit a
 * single EnumSource value with undo support. createRadioButtons builds a private ButtonGroup that
 * holds the source, the edit name and the last recorded value, then adds each button to it. The
 * buttons keep only their constant and delegate getSource and updateValueFromSource to that shared
 * group. When the group reports an action, it wraps the change from previousValue to the newly
 * selected constant in a RadioButtonEdit, runs doo(), records it in the main frame's undo manager
 * and refreshes the frame.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;

import evrilio.common.ListenableButtonGroup;
import evrilio.common.Selector;
import evrilio.common.Tools;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.RadioButtonEdit;

public class UndoableRadioButton<T extends Enum<T>> extends JRadioButton implements UndoableEnumComponent<T> {


    private final T value;
    private final ButtonGroup<T> buttonGroup;


    
    /**
     * Private, so buttons come only from createRadioButtons; this is what lets the group cast each
     * of its members to UndoableRadioButton.
     */
    private UndoableRadioButton(T value, ButtonGroup<T> buttonGroup) {
        // The label is the constant's toString().
        super(value.toString());
        this.value = value;
        this.buttonGroup = buttonGroup;
    }



    public T getValue() {
        return value;
    }

    
    
    @Override
    @Deprecated
    public void setSelected(boolean b) {
        super.setSelected(b);
    }
    
    @Override
    @Deprecated
    public void doClick() {
        super.doClick();
    }

    @Override
    @Deprecated
    public void doClick(int pressTime) {
        super.doClick(pressTime);
    }

    
    /**
     * Every button of one set returns the same source and triggers the same group-wide refresh.
     */
    @Override
    public EnumSource<T> getSource() {
        return buttonGroup.getEnumSource();
    }
    
    @Override
    public void updateValueFromSource() {
        buttonGroup.updateValueFromSource();
    }
    


    
    
    






    public static <T extends Enum<T>> UndoableRadioButton<T>[] createRadioButtons(
            EnumSource<T> enumSource, Class<T> clazz, String editPresentationName) {
        // Uses a selector that accepts every constant.
        return createRadioButtons(enumSource, clazz, (T v) -> true, editPresentationName);
    }

    public static <T extends Enum<T>> UndoableRadioButton<T>[] createRadioButtons(
            EnumSource<T> enumSource, Class<T> clazz, Selector<T> filter, String editPresentationName) {
        
        // One group is shared by all buttons created in this call.
        ButtonGroup<T> buttonGroup = new ButtonGroup<>(enumSource, editPresentationName);

        
        T[] enumConstants = Tools.arrayAmong(clazz.getEnumConstants(), filter);
        @SuppressWarnings("unchecked")
        UndoableRadioButton<T>[] radioButtons = new UndoableRadioButton[enumConstants.length];
        for (int i = 0 ; i < radioButtons.length ; i++) {
            T enumConstant = enumConstants[i];
            UndoableRadioButton<T> radioButton = new UndoableRadioButton<>(enumConstant, buttonGroup);
            // Only the button equal to the current source value starts selected; if that value was
            // filtered out, none does.
            radioButton.setSelected(enumSource.getValue() == enumConstant);
            buttonGroup.add(radioButton);
            radioButtons[i] = radioButton;
        }

        return radioButtons;

    }


    
    


    private static class ButtonGroup<T extends Enum<T>> extends ListenableButtonGroup {


        /**
         * Value already recorded; it becomes the old value of the next edit.
         */
        private T previousValue;
        private final EnumSource<T> enumSource;
        private final String editPresentationName;
        
        
        private ButtonGroup(EnumSource<T> enumSource, String editPresentationName) {

            super();
                        
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Actions before the main frame exists record nothing and leave previousValue
                    // unchanged.
                    if (!MainFrame.isMainFrameInitialized()) return;
                    // Selecting the already recorded constant again adds no edit.
                    if (getSelectedRadioButton().getValue() == previousValue) return;
                    MainFrame.getMainFrame().getUndoManager().addEdit(new RadioButtonEdit<>(previousValue,
                            getSelectedRadioButton().getValue(), enumSource, editPresentationName).doo());
                    MainFrame.getMainFrame().updateAll();
                    previousValue = getSelectedRadioButton().getValue();
                }
            });
            previousValue = enumSource.getValue();
            this.enumSource = enumSource;
            this.editPresentationName = editPresentationName;
                    
        }


        
            
            
        /**
         * Returns the first selected member, or null when none is selected.
         */
        private UndoableRadioButton<T> getSelectedRadioButton() {
            for (AbstractButton b : getButtons()) {
                if (b.isSelected()) {
                    return (UndoableRadioButton<T>) b;
                }
            }
            return null;
        }
        
        
        private EnumSource<T> getEnumSource() {
            return enumSource;
        }
        
        
        private synchronized void updateValueFromSource() {
            ActionListener[] actionListeners = getActionListeners();
            // All action listeners are detached while the buttons are set from the source, so no
            // edit is recorded; they are reattached afterwards in their original order.
            for (ActionListener a : actionListeners) removeActionListener(a);
            try {
                for (AbstractButton b : getButtons()) {
                    // getValue is read on each pass, so if the source throws IllegalStateException
                    // midway, buttons already set keep their new state and the rest keep the old
                    // one.
                    b.setSelected(((UndoableRadioButton<T>) b).getValue() == enumSource.getValue());
                }
            } catch (IllegalStateException e) {
                /*ignore*/
            }
            UndoableRadioButton<T> selected = getSelectedRadioButton();
            // When no button matches, for instance because the source value is not among the
            // filtered constants, previousValue falls back to the source value itself.
            previousValue = selected != null ? selected.getValue() : enumSource.getValue();
            for (ActionListener a : actionListeners) addActionListener(a);
        }


    }


    
    
    
    
}
