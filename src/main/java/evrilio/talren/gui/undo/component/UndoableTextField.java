/*
 * Binds a text field to a TextSource and records every insertion or removal as a TextEdit in the
 * main frame's undo manager. Its own static UpdateManager, separate from the one text areas use,
 * schedules the frame refresh one second after the last edit and remembers which fields have been
 * edited. Losing focus forces an immediate refresh only when this field is in that list.
 * updateTextFromSource reloads the text from the source with document listeners detached, so that
 * reload records no edit.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.TextEdit;

public class UndoableTextField extends JTextField implements UndoableTextComponent {

    
    private String previousText;
    private final TextSource textSource;
    private final String editPresentationName;

    /**
     * Delay in milliseconds between the last edit and the frame refresh.
     */
    private static final long UPDATE_DELAY = 1000;


    
    public UndoableTextField(TextSource textSource, String editPresentationName) {

        // The initial text is set before the document listener is added, so it records no edit.
        super(textSource.getText());

        previousText = textSource.getText();
        this.textSource = textSource;
        this.editPresentationName = editPresentationName;
        
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                if (!MainFrame.isMainFrameInitialized()) return;
                // getText() already reflects the change here; typing c at the end of ab gives
                // offset 2, length 1, old ab, new abc.
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        new TextEdit(e.getOffset(), e.getLength(), e.getType(),
                                previousText, getText(), textSource, editPresentationName).doo());
                // Besides restarting the timer, this marks the field as edited so that a later
                // focus loss commits at once.
                UpdateManager.scheduleFutureUpdate(UndoableTextField.this);
                previousText = getText();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                if (!MainFrame.isMainFrameInitialized()) return;
                // Deleting b from abc gives offset 1, length 1, old abc, new ac.
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        new TextEdit(e.getOffset(), e.getLength(), e.getType(),
                                previousText, getText(), textSource, editPresentationName).doo());
                UpdateManager.scheduleFutureUpdate(UndoableTextField.this);
                previousText = getText();
            }
            @Override
            public void changedUpdate(DocumentEvent e) {
            } 
        });
        
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Refreshes immediately only if this field has edits not yet committed by a focus
                // loss.
                UpdateManager.commitNowEdit(UndoableTextField.this);
            }
        });

    }
    

    @Override
    @Deprecated
    public void setText(String t) {
        super.setText(t);
    }

    
    @Override
    public TextSource getSource() {
        return textSource;
    }
    
    
    @Override
    public void updateValueFromSource() {
        updateTextFromSource();
    }
    
    
    public void updateTextFromSource() {
        // The cast is needed because getDocumentListeners is declared on AbstractDocument, which
        // JTextField's default document extends.
        DocumentListener[] documentListeners = ((AbstractDocument) getDocument()).getDocumentListeners();
        for (DocumentListener d : documentListeners) getDocument().removeDocumentListener(d);
        try {
            // If the source throws IllegalStateException the current text stays, and previousText
            // is then aligned with it.
            setText(textSource.getText());
        } catch (IllegalStateException e) {
            /*ignore*/
        }
        previousText = getText();
        // Keeps the caret within the new length, since setCaretPosition rejects positions past the
        // end; a caret at 10 over a 4-character text moves to 4.
        setCaretPosition(Math.min(getCaretPosition(), getDocument().getLength()));
        for (DocumentListener d : documentListeners) getDocument().addDocumentListener(d);
    }


    
    
    
    
    
    //===============================================================//
    // ----------------- Update manager for this class ------------- //
    //===============================================================//

    
    
    
    
    
    private static class UpdateManager {

        
        /**
         * The only timer still allowed to run the refresh for text fields; text areas keep their
         * own timer, so their edits do not cancel it.
         */
        private static Timer currentTimer = null;

        /**
         * Fields edited since their last focus loss, each added only when contains2 reports it
         * absent; entries leave only through commitNowEdit, not when the delayed refresh fires, so
         * a field left after the timer has fired still triggers one more refresh.
         */
        private final static List2<UndoableTextComponent> EDITED_FIELDS = new SmartList<>();
        
        
        private final static Object LOCK_OBJECT = new Object();
    
        
        
        private static void scheduleFutureUpdate(UndoableTextComponent field) {
            // The timer is restarted before the field is listed, each step under its own lock, so
            // this method never holds both locks together.
            launchUpdate(UPDATE_DELAY);
            synchronized(EDITED_FIELDS) {
                if (!EDITED_FIELDS.contains2(field)) EDITED_FIELDS.add(field);
            }
        }
        
        private static void commitNowEdit(UndoableTextComponent field) {
            synchronized(EDITED_FIELDS) {
                // A field with no listed edits causes no refresh on focus loss, and removing it
                // means a second focus loss without new edits does nothing.
                if (EDITED_FIELDS.contains2(field)) {
                    EDITED_FIELDS.remove(field);
                    launchUpdate(0);
                }
            }
        }
        
        
        
        /**
         * Cancelling and purging the old timer drops its unfired task, and a fresh Timer is needed
         * because a cancelled Timer cannot schedule again.
         */
        private static void launchUpdate(long delay) {
            
            synchronized(LOCK_OBJECT) {
                if (currentTimer != null) {
                    currentTimer.cancel();
                    currentTimer.purge();
                    currentTimer = null;
                }
                
                currentTimer = new Timer("updateManager");
                currentTimer.schedule(new UpdateAction(), delay);
            }
            
        }
        
        
        private static class UpdateAction extends TimerTask{
            @Override
            public void run() {
                // The refresh touches Swing components, so it is posted to the event dispatch
                // thread; any Throwable it throws is discarded.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MainFrame.getMainFrame().updateAll();
                        } catch (Throwable t) {
                            /*ignore*/
                        }
                    }
                });
            }
        }
        
        
    
    }
    
    
    
    
}
