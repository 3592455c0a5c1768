/*
 * Provides an integer text field that turns each committed change into a TalrenEdit from an
 * EditProvider, IntegerFieldEdit by default. The field applies the edit with doo, records it with
 * the main frame's undo manager when a presentation name is set, and then refreshes the whole UI.
 * Text is parsed by formatValue, clamped to min and max, and compared with lastCommitedValue, so
 * an unchanged value makes no edit. Ctrl plus the mouse wheel steps the committed value by one,
 * and updateValueFromSource pulls a new value without creating an edit.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.IntegerFieldEdit;
import evrilio.talren.gui.undo.TalrenEdit;

public class IntegerField extends AbstractIntegerField< IntegerField.IntegerSource > {

    public static interface IntegerSource extends AbstractIntegerField.AbstractIntegerSource {
    }

    /**
     * Lets callers choose which TalrenEdit records a change; it receives the value before and
     * after the commit.
     */
    public static interface EditProvider {
        public TalrenEdit getEdit( int oldValue, int newValue, IntegerSource source, String editPresentationName );
    }

    private final EditProvider editProvider;

    public IntegerField( IntegerSource source, int min, int max, String editPresentationName ) {
       this( source, min, max, editPresentationName, IntegerFieldEdit::new );
    }

    public IntegerField( IntegerSource source, int min, int max, String editPresentationName, EditProvider editProvider ) {
        super( source, min, max, editPresentationName );
        this.editProvider = editProvider;

        // The superclass has already set lastCommitedValue, so the field starts showing it.
        setText( ""+lastCommitedValue );

        addMouseWheelListener( new MouseWheelListener() {
            @Override
            public void mouseWheelMoved( MouseWheelEvent e ) {
                if ( !isEnabled() ) return;
                // Without Ctrl held the wheel does nothing here.
                if ( (e.getModifiers() & MouseWheelEvent.CTRL_MASK) != MouseWheelEvent.CTRL_MASK ) return;

                // Typed text is committed first so the step starts from it; unparsable text stops
                // the step and leaves the error colour showing.
                if ( !commitEdit() ) return;
                for ( FieldChangeListener fieldChangeListener : getFieldChangeListeners() ) {
                    fieldChangeListener.fieldChanged( new FieldChangedEvent( IntegerField.this ) );
                }

                // A negative rotation (wheel turned away from the user) adds one; at the limit,
                // for example 5 with max 5, the value stays 5 and the second commit makes no edit.
                if ( e.getWheelRotation() < 0 ) {
                    int newValue = lastCommitedValue + 1;
                    if ( newValue > max ) newValue = max;
                    setText( ""+newValue );
                    if ( commitEdit() ) {
                        for ( FieldChangeListener fieldChangeListener : getFieldChangeListeners() ) {
                            fieldChangeListener.fieldChanged( new FieldChangedEvent( IntegerField.this ) );
                        }
                    }
                } else {
                    int newValue = lastCommitedValue - 1;
                    if ( newValue < min ) newValue = min;
                    setText( ""+newValue );
                    if ( commitEdit() ) {
                        for ( FieldChangeListener fieldChangeListener : getFieldChangeListeners() ) {
                            fieldChangeListener.fieldChanged( new FieldChangedEvent( IntegerField.this ) );
                        }
                    }
                }
            } // end mouseWheelMoved
        } ); // end MouseWheelListener
    } // end IntegerField constructor

    /** @return true if commit successful */
    @Override
    protected boolean commitEdit() {
        // Returning true here means callers still notify listeners although nothing was parsed or
        // stored.
        if ( !MainFrame.isMainFrameInitialized() ) return true; // No edit is recorded before the main frame exists

        String text = getText();
        int value =  formatValue( text );
        // formatValue reports unparsable text as Integer.MAX_VALUE; the field keeps the bad text,
        // selected, for correction.
        if ( value == Integer.MAX_VALUE ) {
            // The format is bad
            setBackground( ERROR_COLOR );
            if ( isVisible() ) requestFocusInWindow();
            selectAll();
            virgin = false;
            return false;
        }

        // Out-of-range input is clamped, not rejected; with min 0 and max 10, typing 15 commits 10
        // and the text is rewritten to "10".
        if ( value < min ) value = min;
        if ( value > max ) value = max;

        setBackground( NORMAL_COLOR );
        String formattedValue = ""+value;
        setText( formattedValue );
        if ( value != lastCommitedValue ) {
            int oldValue = lastCommitedValue;
            lastCommitedValue = value;
            // Without a presentation name the edit is still applied to the source, but nothing
            // enters the undo history.
            if ( editPresentationName != null ) {
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        editProvider.getEdit(oldValue, value, source, editPresentationName).doo()
                );
            } else {
                editProvider.getEdit(oldValue, value, source, editPresentationName).doo();
            }
            // The whole UI is refreshed only when the committed value actually changed.
            MainFrame.getMainFrame().updateAll();
        }
        selectAll();
        virgin = true;

        return true;
    } // end commitEdit

    @Override
    protected void cancelEdit() {
        setBackground( NORMAL_COLOR );
        setText( ""+lastCommitedValue );
        selectAll();
        virgin = true;
    } // end cancelEdit

    @Override
    public void updateValueFromSource() {
        int value = source.getValue();
        if ( value < min ) value = min;
        if ( value > max ) value = max;
        // Reading from the source creates no edit and notifies no listener; a source value of -3
        // with min 0 shows 0 while the source keeps -3.
        if ( value != lastCommitedValue ) {
            lastCommitedValue = value;
        }
        setBackground( NORMAL_COLOR );
        setText( ""+lastCommitedValue );
        selectAll();
        virgin = true;
    }

}
