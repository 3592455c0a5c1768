package evrilio.talren.gui.undo.component;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.CheckBoxEdit;

/**
 * Check box whose toggles become undoable edits of a boolean source.
 */
public class UndoableCheckBox extends JCheckBox implements UndoableComponent< UndoableCheckBox.BooleanSource > {
    private boolean previousValue;
    private final BooleanSource booleanSource;
    private final String editPresentationName;

    /**
     * @param booleanSource instance of BooleanSource that provides the value for the component
     * @param editPresentationName string giving info about the edit (see UndoManager)
     */
    public UndoableCheckBox( BooleanSource booleanSource, String editPresentationName ) {
        this( booleanSource, null, editPresentationName );
    }

    /**
     * @param booleanSource instance of BooleanSource that provides the value for the component
     * @param text the text to be displayed in the CheckBox
     * @param editPresentationName string giving info about the edit (see UndoManager)
     */
    public UndoableCheckBox( BooleanSource booleanSource, String text, String editPresentationName ) {
        super( text );
        setSelected( booleanSource.getValue() );
        // Baseline for the next change; a toggle back to this value records nothing.
        previousValue = booleanSource.getValue();
        this.booleanSource = booleanSource;
        this.editPresentationName = editPresentationName;

        addChangeListener( new ChangeListener() {
            @Override
            public void stateChanged( ChangeEvent e ) {
                // Before the main frame exists, toggles change the box only; previousValue stays
                // as is.
                if ( !MainFrame.isMainFrameInitialized() ) return; // No edit is recorded before the main frame exists

                if ( isSelected() != previousValue ) {
                    MainFrame.getMainFrame().getUndoManager().addEdit(
                            new CheckBoxEdit( previousValue, isSelected(), booleanSource, editPresentationName ).doo()
                    );
                    MainFrame.getMainFrame().updateAll();
                    // Updated after the edit is recorded, so the edit holds the old value.
                    previousValue = isSelected();
                }
            }
        }); // end ChangeListener
    } // end UndoableCheckBox constructor

    /** Avoids using this setSelected, should only be used for initialization. */
    @Override @Deprecated
    public void setSelected( boolean selected ) { super.setSelected( selected ); }
    /** Avoids using this doClick, should only be used for initialization. */
    @Override @Deprecated
    public void doClick() { super.doClick(); }
    /** Avoids using this doClick, should only be used for initialization. */
    @Override @Deprecated
    public void doClick( int pressTime ) { super.doClick( pressTime ); }

    public BooleanSource getSource() {
        return booleanSource;
    }

    @Override
    public void updateValueFromSource() {
        // Listeners are detached while syncing so refreshing from the source records no edit.
        ChangeListener[] changeListeners = getChangeListeners();
        for ( ChangeListener changeListener : changeListeners ) {
            removeChangeListener( changeListener );
        }
        try {
            setSelected( booleanSource.getValue() );
        } catch ( IllegalStateException e ) {}
        // Read back from the component so the baseline matches what is shown.
        previousValue = isSelected();
        for ( ChangeListener changeListener : changeListeners ) {
            addChangeListener( changeListener );
        }
    } // end updateValueFromSource

    // ================ SOURCE ====================

    public static interface BooleanSource extends Source {
        public boolean getValue();
        public void setValue( boolean value );
    }

} // end UndoableCheckBox
