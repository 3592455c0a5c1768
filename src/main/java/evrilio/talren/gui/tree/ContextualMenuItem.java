/*
 * JMenuItem for tree context menus, with constructors for each mix of optional icon, font style
 * and enabled state. Each constructor sets up the label (and icon), then the font, then the
 * enabled flag, and attaches the action listener last.
 */
package evrilio.talren.gui.tree;

import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Just here for abstraction
 */
public class ContextualMenuItem extends JMenuItem {

    public ContextualMenuItem(String title, ActionListener actionListener) {
        super(title);
        addActionListener(actionListener);
    }

    public ContextualMenuItem(String title, Icon icon, ActionListener actionListener) {
        super(title, icon);
        addActionListener(actionListener);
    }

    public ContextualMenuItem(String title, int fontStyle, ActionListener actionListener) {
        super(title);
        // deriveFont(int) changes only the style (for example Font.BOLD) and keeps the item's
        // current size and family.
        setFont(getFont().deriveFont(fontStyle));
        addActionListener(actionListener);
    }

    public ContextualMenuItem(String title, Icon icon, int fontStyle, ActionListener actionListener) {
        super(title, icon);
        setFont(getFont().deriveFont(fontStyle));
        addActionListener(actionListener);
    }

    public ContextualMenuItem(String title, boolean enabled, ActionListener actionListener) {
        super(title);
        // A disabled item still holds its listener; Swing just does not fire it while disabled.
        this.setEnabled(enabled);
        addActionListener(actionListener);
    }

    public ContextualMenuItem(String title, Icon icon, boolean enabled, ActionListener actionListener) {
        super(title, icon);
        this.setEnabled(enabled);
        addActionListener(actionListener);
    }

    public ContextualMenuItem(String title, int fontStyle, boolean enabled, ActionListener actionListener) {
        super(title);
        setFont(getFont().deriveFont(fontStyle));
        this.setEnabled(enabled);
        addActionListener(actionListener);
    }

    public ContextualMenuItem(String title, Icon icon, int fontStyle, boolean enabled, ActionListener actionListener) {
        super(title, icon);
        setFont(getFont().deriveFont(fontStyle));
        this.setEnabled(enabled);
        addActionListener(actionListener);
    }

    /**
     * Returns this, unlike setAccelerator, so the item can be configured inside an array
     * initializer such as the getContextualMenuContent ones.
     */
    public ContextualMenuItem setAccelerator2(KeyStroke keyStroke) {
        this.setAccelerator(keyStroke);
        return this;
    }

}
