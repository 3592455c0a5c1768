/*
 * Provides the base for undoable text fields bound to a Source; subclasses implement commitEdit
 * and cancelEdit, and this class decides when they run. Enter commits and, on success, notifies
 * FieldChangeListeners and moves focus to the next component, while Escape cancels. Losing focus
 * commits later on the event thread, unless the field sits in the main frame and that whole window
 * lost focus too. Typing or moving the caret clears the virgin flag. A single ComponentPlugin
 * receives mouse events and paints over the text.
 */
package evrilio.talren.gui.undo.component;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.EventListenerList;

import evrilio.common.Tools;
import evrilio.talren.gui.MainFrame;

public abstract class Field< S extends Field.Source > extends JTextField implements UndoableComponent< S > {
    /**
     * Never null, since the constructor rejects a null source.
     */
    protected final S source;

    /**
     * This String identifies the change that will be undoable using this component
     */
    protected String editPresentationName;

    /**
     * Null means Enter commits without moving focus anywhere.
     */
    protected NextComponentSelector nextComponentSelector;

    /**
     * True while the text has not been edited by the user since it was last committed, cancelled
     * or updated from the {@code Source}.
     */
    protected boolean virgin;

    /**
     * Holds FieldChangeListeners apart from Swing's own listener lists, so they are told only
     * about successful commits.
     */
    private final EventListenerList eventListenerList;

    /** The only plugin allowed on a {@code Field} instance. */
    private ComponentPlugin componentPlugin;

    protected static final Color NORMAL_COLOR = Color.WHITE;
    /**
     * Set by subclasses when a commit fails to parse; any keypress other than Enter or Escape
     * restores NORMAL_COLOR.
     */
    protected static final Color ERROR_COLOR = Tools.darkenOrLightenColor(Color.RED, 0.3f);

    protected Field( S source, String editPresentationName ) {
        super();
        if ( source == null ) {
            throw new IllegalArgumentException( "Source is null" );
        }
        this.source = source;
        setBackground( NORMAL_COLOR );
        nextComponentSelector = null;
        this.editPresentationName = editPresentationName;
        virgin = true;
        eventListenerList = new EventListenerList();
        addFocusListener( new FocusListener() {
            // Set only in the deferred focus-loss handler; while it is true, regaining focus does
            // not reselect the text, so a return to the window keeps the user's caret.
            private boolean mainFrameAlsoLostFocus = false;

            @Override
            public void focusGained( FocusEvent e ) {
                if ( !mainFrameAlsoLostFocus ) selectAll();
            }

            @Override
            public synchronized void focusLost( FocusEvent e ) {
                // The commit is deferred to the event thread so it runs after the focus change
                // completes; the 50 ms sleep below pauses that thread too.
                SwingUtilities.invokeLater( new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Fields in dialogs or other windows commit at once; only fields
                            // inside the main frame wait to learn whether the whole window lost
                            // focus.
                            if ( SwingUtilities.getWindowAncestor( Field.this ) != MainFrame.getMainFrame() ) {
                                if ( commitEdit() ) {
                                    for ( FieldChangeListener fieldChangeListener : getFieldChangeListeners() ) {
                                        fieldChangeListener.fieldChanged( new FieldChangedEvent( Field.this ) );
                                    }
                                }
                            } else {
                                // Wait to know whether the main frame lost focus too
                                Thread.sleep( 50 );
                                // When the whole main window lost focus, the pending text is left
                                // uncommitted and the helper's flag is reset, so the next focus
                                // loss is judged afresh.
                                mainFrameAlsoLostFocus = MainFrame.getMainFrame().getFocusHelper().isWindowLostFocus();
                                if ( !mainFrameAlsoLostFocus ) {
                                    if ( commitEdit() ) {
                                        for ( FieldChangeListener fieldChangeListener : getFieldChangeListeners() ) {
                                            fieldChangeListener.fieldChanged( new FieldChangedEvent( Field.this ) );
                                        }
                                    }
                                } else {
                                    // Reset the variable
                                    MainFrame.getMainFrame().getFocusHelper().resetWindowLostFocus();
                                }
                            }
                        } catch ( InterruptedException e ) {
                        }
                    } // end run
                } );
            } // end focusLost
        } ); // end FocusListener

        addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent e ) {
                // A failed commit keeps focus here so the text can be corrected; listeners and
                // focus transfer happen only on success.
                if ( !commitEdit() ) return;
                for ( FieldChangeListener fieldChangeListener : getFieldChangeListeners() ) {
                    fieldChangeListener.fieldChanged( new FieldChangedEvent( Field.this ) );
                }
                // The next component is fetched anew at each check, so a selector may answer
                // differently each time; focus moves only to a visible, enabled one.
                if ( nextComponentSelector != null &&
                     nextComponentSelector.getNextComponent() != null &&
                     nextComponentSelector.getNextComponent().isVisible() &&
                     nextComponentSelector.getNextComponent().isEnabled() ) {
                    nextComponentSelector.getNextComponent().requestFocusInWindow();
                }
            }
        }); // end ActionListener

        addKeyListener( new KeyAdapter() {
            @Override
            public void keyPressed( KeyEvent e ) {
                // Escape restores the last committed value; Enter is excluded below so that
                // committing is not counted as an edit.
                if ( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
                    cancelEdit();
                } else if ( e.getKeyCode() != KeyEvent.VK_ENTER ) {
                    setBackground( NORMAL_COLOR );
                    setVirgin( false );
                }
            } // end keyPressed
        }); // end KeyListener

        addCaretListener( new CaretListener() {
            @Override
            public void caretUpdate( CaretEvent e ) {
                // Caret moves while another component owns focus, such as from a setText by
                // updateValueFromSource, do not count as edits.
                if ( KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner()
                         != Field.this ) return;
                // A selection from mark 0 to the end is what selectAll leaves after a commit or
                // focus gain, so it keeps virgin; for text "12", dot 2 and mark 0 return here.
                if ( e.getDot() == getText().length() && e.getMark() == 0 ) return;
                setVirgin( false );
            }
        }); // end CaretListener

        setHorizontalAlignment( SwingConstants.RIGHT );

        componentPlugin = null;
    } // end Field constructor

    @Override
    public S getSource() {
        return source;
    }

    public String getEditPresentationName() {
        return editPresentationName;
    }

    public void setEditPresentationName( String editPresentationName ) {
        this.editPresentationName = editPresentationName;
    }

    /** @return true if commit successful */
    protected abstract boolean commitEdit();

    protected abstract void cancelEdit();

    public void setNextComponent( JComponent c ) {
        nextComponentSelector = new SimpleNextComponentSelector( c );
    }

    public void setNextComponent( NextComponentSelector nextComponentSelector ) {
        this.nextComponentSelector = nextComponentSelector;
    }

    public boolean isVirgin() {
        return virgin;
    }

    private void setVirgin( boolean virgin ) {
        this.virgin = virgin;
    }

    /** Replaces the text and commits it at once, notifying the field change listeners on success. */
    public void setTextAndCommit( String text ) {
        // Cancelling first drops any pending typed text and the error colour before the new text
        // replaces it and is committed.
        cancelEdit(); // Ensures that last value is correct
        setText( text );
        if ( commitEdit() ) {
            for ( FieldChangeListener fieldChangeListener : getFieldChangeListeners() ) {
                fieldChangeListener.fieldChanged( new FieldChangedEvent( Field.this ) );
            }
        }
    }

    public void addFieldChangeListener( FieldChangeListener fieldChangeListener ) {
        eventListenerList.add( FieldChangeListener.class, fieldChangeListener );
    }

    public void removeFieldChangeListener( FieldChangeListener fieldChangeListener ) {
        eventListenerList.remove( FieldChangeListener.class, fieldChangeListener );
    }

    public FieldChangeListener[] getFieldChangeListeners() {
        return eventListenerList.getListeners( FieldChangeListener.class );
    }

    /**
     * Sets the only plugin that is allowed for this {@code Field}.
     * If it was previously present, plugin is removed to be replaced by the new one.
     * @param componentPlugin the new plugin.
     */
    public synchronized void installPlugin( ComponentPlugin componentPlugin ) {
        // Removing the old plugin's listeners keeps exactly one plugin on the mouse; passing null
        // uninstalls it, as AWT ignores null listeners and paintComponent skips a null plugin.
        if ( this.componentPlugin != null ) {
            removeMouseListener( this.componentPlugin );
            removeMouseMotionListener( this.componentPlugin );
        }

        this.componentPlugin = componentPlugin;

        addMouseListener( componentPlugin );
        addMouseMotionListener( componentPlugin );
    }

    @Override
    protected void paintComponent( Graphics g ) {
        super.paintComponent(g);
        // The plugin paints after the text, so its drawing lies on top.
        if ( componentPlugin != null ) {
            componentPlugin.paintPlugin( (Graphics2D)g );
        }
    }

    public static interface Source extends UndoableComponent.Source {
    }
}
