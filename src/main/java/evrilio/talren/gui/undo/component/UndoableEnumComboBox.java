/*
 * Shows the constants of an enum type, or those a selector accepts, in a combo box bound to an
 * EnumSource, and turns each user selection change into an undoable edit. The item listener
 * compares the selection with previousValue, builds an edit through the EditProvider, runs doo()
 * on it, hands it to the main frame's undo manager and refreshes the frame. updateValueFromSource
 * goes the other way: it copies the source value into the box with listeners detached, so no edit
 * is recorded. An optional ComponentPlugin receives mouse events and paints over the box.
 */
package evrilio.talren.gui.undo.component;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import evrilio.common.GUIFactory;
import evrilio.common.Selector;
import evrilio.common.Tools;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.EnumComboBoxEdit;
import evrilio.talren.gui.undo.TalrenEdit;

public class UndoableEnumComboBox<T extends Enum<T>> extends GUIFactory.PJComboBox<T> implements UndoableEnumComponent<T> {

    
    /**
     * Last selection already recorded in an edit or loaded from the source; it becomes the old
     * value of the next edit.
     */
    private T previousValue;
    private final EnumSource<T> enumSource;
    private final String editPresentationName;
    private final EditProvider<T> editProvider;
    private ComponentPlugin componentPlugin;





    public UndoableEnumComboBox(EnumSource<T> enumSource, Class<T> enumClass, String editPresentationName) {
        // Uses the EnumComboBoxEdit constructor as the default EditProvider.
        this(enumSource, enumClass, editPresentationName, EnumComboBoxEdit::new);
    }

    public UndoableEnumComboBox(EnumSource<T> enumSource, Class<T> enumClass, String editPresentationName, EditProvider<T> editProvider) {
        this(enumSource, enumClass.getEnumConstants(), editPresentationName, editProvider);
    }

    public UndoableEnumComboBox(EnumSource<T> enumSource, Class<T> enumClass, Selector<T> selector, String editPresentationName) {
        this(enumSource, enumClass, selector, editPresentationName, EnumComboBoxEdit::new);
    }

    public UndoableEnumComboBox(EnumSource<T> enumSource, Class<T> enumClass, Selector<T> selector, String editPresentationName, EditProvider<T> editProvider) {
        // Only the constants that Tools.arrayAmong keeps for the selector become items.
        this(enumSource, Tools.arrayAmong(enumClass.getEnumConstants(), selector), editPresentationName, editProvider);
    }

    private UndoableEnumComboBox(EnumSource<T> enumSource, T[] contents, String editPresentationName, EditProvider<T> editProvider) {

        super(contents);

        // The selection is set before the item listener exists, so loading the initial value
        // records no edit.
        setSelectedItem2(enumSource.getValue());
        previousValue = enumSource.getValue();
        this.enumSource = enumSource;
        this.editPresentationName = editPresentationName;
        this.editProvider = editProvider;

        addMouseWheelListener(GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER);

        addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // Before the main frame exists nothing is recorded and previousValue is kept, so a
                // change from A to B made then is not undoable and the next edit still starts from
                // A.
                if (!MainFrame.isMainFrameInitialized()) return;
                // previousValue is updated only after the edit is recorded, so a later event for
                // the same change finds both values equal and adds nothing.
                if (getSelectedItem2() == previousValue) return;
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        editProvider.getEdit(previousValue,
                                getSelectedItem2(), enumSource, editPresentationName).doo());
                MainFrame.getMainFrame().updateAll();
                previousValue = getSelectedItem2();
            }
        });

        componentPlugin = null;

    }





    /**
     * These setters only delegate to the superclass; a change made through setSelectedItem or
     * setSelectedIndex still reaches the item listener and is recorded as an edit, whereas
     * updateValueFromSource loads a value without recording one.
     */
    @Override
    @Deprecated
    public void setSelectedItem(Object anObject) {
        super.setSelectedItem(anObject);
    }

    @Override
    @Deprecated
    public <U extends T> void setSelectedItem2(U anObject) {
        super.setSelectedItem2(anObject);
    }

    @Override
    @Deprecated
    public void setSelectedIndexWithoutNotifyingItemListeners(int anIndex2) {
        super.setSelectedIndexWithoutNotifyingItemListeners(anIndex2);
    }

    @Override
    @Deprecated
    public void setSelectedIndex(int anIndex) {
        super.setSelectedIndex(anIndex);
    }


    @Override
    public EnumSource<T> getSource() {
        return enumSource;
    }

    @Override
    public void updateValueFromSource() {
        // Every item listener, not only the undo one, is detached for the update and reattached
        // afterwards in its original order.
        ItemListener[] itemListeners = getItemListeners();
        for (ItemListener l : itemListeners) removeItemListener(l);
        try {
            // If the source throws IllegalStateException the box keeps its current selection;
            // either way previousValue is then read from what is shown, so the next user change
            // starts from the displayed value.
            setSelectedItem2(enumSource.getValue());
        } catch (IllegalStateException e) {
            /*ignore*/
        }
        previousValue = getSelectedItem2();
        for (ItemListener l : itemListeners) addItemListener(l);
    }


    public synchronized void installPlugin(ComponentPlugin componentPlugin) {

        // The old plugin's mouse listeners are removed first, so only the newest plugin receives
        // events.
        if (this.componentPlugin != null) {
            removeMouseListener(this.componentPlugin);
            removeMouseMotionListener(this.componentPlugin);
        }

        this.componentPlugin = componentPlugin;


        // A null plugin adds nothing here, since AWT ignores null listeners, and it also turns off
        // plugin painting.
        addMouseListener(componentPlugin);
        addMouseMotionListener(componentPlugin);

    }


    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The plugin draws after the box itself, so its marks appear on top.
        if (componentPlugin != null) componentPlugin.paintPlugin((Graphics2D) g);
    }


    @FunctionalInterface
    public interface EditProvider<T extends Enum<T>> {
        TalrenEdit getEdit(T oldValue, T newValue, EnumSource<T> enumSource, String editPresentationName);
    }

    
}
