/*
 * Binds a text area to a TextSource and records every insertion or removal as a TextEdit in the
 * main frame's undo manager. A shared static UpdateManager then debounces the frame-wide refresh:
 * each edit restarts a one-second timer, and losing focus restarts it with no delay, so a burst of
 * typing leads to one updateAll. updateTextFromSource reloads the text from the source with
 * document listeners detached, so that reload records no edit.
 */
package evrilio.talren.gui.undo.component;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;

import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.TextEdit;

public class UndoableTextArea extends JTextArea implements UndoableTextComponent {

    
    private String previousText;
    private final TextSource textSource;
    private final String editPresentationName;

    /**
     * Delay in milliseconds between the last edit and the frame refresh.
     */
    private static final long UPDATE_DELAY = 1000;


    public UndoableTextArea(TextSource textSource, String editPresentationName) {

        // The initial text is set before the document listener is added, so it records no edit.
        super(textSource.getText());

        previousText = textSource.getText();
        this.textSource = textSource;
        this.editPresentationName = editPresentationName;
        
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                if (!MainFrame.isMainFrameInitialized()) return;
                // getText() already holds the new text here while previousText still holds the
                // old; typing c at the end of ab gives offset 2, length 1, old ab, new abc.
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        new TextEdit(e.getOffset(), e.getLength(), e.getType(),
                                previousText, getText(), textSource, editPresentationName).doo());
                // Restarts the shared one-second timer, so the refresh waits until typing pauses.
                UpdateManager.scheduleFutureUpdate();
                previousText = getText();
            }
            @Override
            public void removeUpdate(DocumentEvent e) {
                if (!MainFrame.isMainFrameInitialized()) return;
                MainFrame.getMainFrame().getUndoManager().addEdit(
                        new TextEdit(e.getOffset(), e.getLength(), e.getType(),
                                previousText, getText(), textSource, editPresentationName).doo());
                UpdateManager.scheduleFutureUpdate();
                previousText = getText();
            }
            // Attribute-only changes alter no text and record nothing.
            @Override
            public void changedUpdate(DocumentEvent e) {
            } 
        });
        
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                // Replaces any pending delayed refresh with an immediate one.
                UpdateManager.updateNow();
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
        // JTextArea's default document extends.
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
         * Shared by every UndoableTextArea; it holds the only timer still allowed to run the
         * refresh.
         */
        private static Timer currentTimer = null;
        
        private final static Object LOCK_OBJECT = new Object();
    
        
        
        private static void scheduleFutureUpdate() {
            launchUpdate(UPDATE_DELAY);
        }
        
        private static void updateNow() {
            launchUpdate(0);
        }
        
        
        /**
         * Cancelling and purging the old timer drops its unfired task, and a fresh Timer with its
         * own thread is needed because a cancelled Timer cannot schedule again.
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
                // thread instead of running on the timer thread; any Throwable it throws is
                // discarded.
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
