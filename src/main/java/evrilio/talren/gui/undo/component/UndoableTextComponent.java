/*
 * Binds a text component to a TextSource that reads and writes its string value.
 */
package evrilio.talren.gui.undo.component;

public interface UndoableTextComponent extends UndoableComponent<UndoableTextComponent.TextSource> {

    
    static interface TextSource extends Field.Source {

        public String getText();
        public void setText(String text);
        
    }
    
    
}
