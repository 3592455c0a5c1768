package evrilio.talren.gui.undo.component;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.reflect.Array;

import evrilio.common.GUIFactory;
import evrilio.common.Sequence;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ComboBoxEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * This class can be used instead of UndoableEnumComboBox, but gives more flexibility
 * by allowing to change the content of the comboBox dynamically from the source.
 */
public class UndoableComboBox< T > extends GUIFactory.PJComboBox< T >
                                   implements UndoableComponent< UndoableComboBox.ObjectSource< T > > {
    private T previousValue;
    private ObjectSource< T > objectSource;
    private final String editPresentationName;

    /** The edits provided shouldn't check if previousValue == newValue. This is done in {@code UndoableComboBox}. */
    private final EditProvider< T > editProvider;

    public UndoableComboBox( final ObjectSource< T > objectSource,
                             Sequence< T > contents,
                             Class< T > clazz,
                             String editPresentationName ) {
        this( objectSource, contents, clazz, editPresentationName, ComboBoxEdit::new );
    }

    public UndoableComboBox( final ObjectSource< T > objectSource,
                             Sequence< T > contents,
                             Class< T > clazz,
                             String editPresentationName,
                             EditProvider< T > editProvider ) {
        // A typed array is built through reflection because a generic array cannot be created
        // directly.
        super( contents.toArray( (T[]) Array.newInstance( clazz, contents.size() ) ) );
        setSelectedItem2( objectSource.getValue() );
        previousValue = objectSource.getValue();
        this.objectSource = objectSource;
        this.editPresentationName = editPresentationName;
        this.editProvider = editProvider;
        addMouseWheelListener( GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER );

        addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                if ( !MainFrame.isMainFrameInitialized() ) return; // No edit is recorded before the main frame exists
                // Compared by identity, so an equal but distinct object still counts as a change.
                if ( getSelectedItem2() != previousValue ) {
                    MainFrame.getMainFrame().getUndoManager().addEdit( editProvider.getEdit(
                                            previousValue, getSelectedItem2(), objectSource, editPresentationName
                                                                                             ).doo()
                    );
                    MainFrame.getMainFrame().updateAll();
                    // Updated after the edit is recorded, so the edit holds the old value.
                    previousValue = getSelectedItem2();
                }
            } // end itemStateChanged
        } ); // end ItemListener
    } // end UndoableComboBox constructor

    public UndoableComboBox( final ObjectSource< T > objectSource,
                             T[] contents,
                             String editPresentationName ) {
        this( objectSource, contents, editPresentationName, ComboBoxEdit::new );
    }

    public UndoableComboBox( final ObjectSource< T > objectSource,
                             T[] contents,
                             String editPresentationName,
                             EditProvider< T > editProvider ) {
        super( contents );
        setSelectedItem2( objectSource.getValue() );
        previousValue = objectSource.getValue();
        this.objectSource = objectSource;
        this.editPresentationName = editPresentationName;
        this.editProvider = editProvider;
        addMouseWheelListener( GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER );

        addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                if ( !MainFrame.isMainFrameInitialized() ) return; // No edit is recorded before the main frame exists
                if ( getSelectedItem2() != previousValue ) {
                    MainFrame.getMainFrame().getUndoManager().addEdit( editProvider.getEdit(
                                            previousValue, getSelectedItem2(), objectSource, editPresentationName
                                                                                             ).doo()
                    );
                    MainFrame.getMainFrame().updateAll();
                    previousValue = getSelectedItem2();
                }
            } // end itemStateChanged
        } ); // end ItemListener
    } // end UndoableComboBox constructor

    /** Creates the component without a source.
     *  Can only be used if the setSource is used before using the component. */
    public UndoableComboBox( T[] contents,
                             String editPresentationName ) {
        this( contents, editPresentationName, ComboBoxEdit::new );
    }

    /**
     * Leaves objectSource and previousValue null until setSource.
     */
    public UndoableComboBox( T[] contents,
                             String editPresentationName,
                             EditProvider< T > editProvide ) {
        super( contents );
        this.editPresentationName = editPresentationName;
        this.editProvider = editProvide;
    }

    /** Avoids using this method, should only be used inside the UndoableComboBox. */
    @Override @Deprecated
    public void setSelectedItem( Object anObject ) { super.setSelectedItem( anObject ); }
    /** Avoids using this method, should only be used inside the UndoableComboBox. */
    @Override @Deprecated
    public < U extends T > void setSelectedItem2( U anObject ) { super.setSelectedItem2( anObject ); }
    /** Avoids using this method, should only be used inside the UndoableComboBox. */
    @Override @Deprecated
    public void setSelectedIndexWithoutNotifyingItemListeners( int anIndex ) { super.setSelectedIndexWithoutNotifyingItemListeners( anIndex ); }
    /** Avoids using this method, should only be used inside the UndoableComboBox. */
    @Override @Deprecated
    public void setSelectedIndex( int anIndex ) { super.setSelectedIndex( anIndex ); }

    public ObjectSource< T > getSource() {
        return objectSource;
    }

    /** Sets the source of a component created without one. Can only be called once. */
    public void setSource( ObjectSource< T > objectSource ) {
        // A second call would attach a second listener and record each change twice.
        if ( this.objectSource != null ) throw new IllegalStateException( "Source is already set" );
        setSelectedItem2( objectSource.getValue() );
        previousValue = objectSource.getValue();
        this.objectSource = objectSource;
        addMouseWheelListener( GUIFactory.COMBO_BOX_MOUSE_WHEEL_LISTENER );

        addItemListener( new ItemListener() {
            @Override
            public void itemStateChanged( ItemEvent e ) {
                if ( !MainFrame.isMainFrameInitialized() ) return; // No edit is recorded before the main frame exists
                if ( getSelectedItem2() != previousValue ) {
                    MainFrame.getMainFrame().getUndoManager().addEdit( editProvider.getEdit(
                            previousValue, getSelectedItem2(), objectSource, editPresentationName
                                                                                             ).doo()
                    );
                    MainFrame.getMainFrame().updateAll();
                    previousValue = getSelectedItem2();
                }
            } // end itemStateChanged
        } ); // end ItemListener
    } // end setSource

    @Override
    public void updateValueFromSource() {
        if ( objectSource == null ) throw new IllegalStateException( "Source is null" );
        // Listeners are detached so syncing from the source records no edit.
        ItemListener[] itemListeners = getItemListeners();
        for ( ItemListener itemListener : itemListeners ) {
            removeItemListener( itemListener );
        }
        try {
            setSelectedItem2( objectSource.getValue() );
        } catch ( IllegalStateException e ) {}
        // Read back from the component so the baseline matches the shown item.
        previousValue = getSelectedItem2();
        for ( ItemListener itemListener : itemListeners ) {
            addItemListener( itemListener );
        }
    } // end updateValueFromSource

    /**
     * Replaces the items and reselects the source value without recording an edit.
     */
    public void updateContentAndValueFromSource( T[] newContent ) {
        if ( objectSource == null ) throw new IllegalStateException( "Source is null" );
        ItemListener[] itemListeners = getItemListeners();
        for ( ItemListener itemListener : itemListeners ) {
            removeItemListener( itemListener );
        }
        try {
            // Content is set before selecting, so the source value can be found among the new
            // items.
            setNewValues( newContent );
            setSelectedItem2( objectSource.getValue() );
        } catch ( IllegalStateException e ) {}
        previousValue = getSelectedItem2();
        for ( ItemListener itemListener : itemListeners ) {
            addItemListener( itemListener );
        }
    } // end updateContentAndValueFromSource

    // ================= AUXILIARY TYPES ===========

    @FunctionalInterface
    public static interface EditProvider< T > {
        TalrenEdit getEdit( T oldValue, T newValue, ObjectSource< T > source, String editPresentationName );
    }

    public static interface ObjectSource< T > extends Source {
        public T getValue();
        public void setValue( T value );
    }

}
