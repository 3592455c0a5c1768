/*
 * Represents text made of a fixed label followed by a changeable value, and caches its measured
 * pixel size until that value changes. setVariableText and getDimensions both lock on the key
 * object, so instances that share a key also share that lock. A measurement therefore cannot
 * interleave with a value update made through these two methods. DefaultKey makes keys equal when
 * their identifiers are equal.
 */
package evrilio.common.task;

import java.awt.Dimension;
import java.awt.font.FontRenderContext;

import javax.swing.text.Style;

import evrilio.common.Dimension2D;

public class VariableText extends Text {
    private String variableText = "";
    /**
     * Cached measured size; null means the next getDimensions call must measure again.
     */
    private Dimension dimensions = null;
    private final Key key;

    public VariableText(final String text, final Style style, final Key key) {
        super(text, style);
        this.key = key;
    }

    public String getVariableText() {
        return variableText;
    }

    public void setVariableText(final String variableText) {
        synchronized(key) {
            // A null argument throws NullPointerException here. Only a different value clears the
            // cache, so setting the same string again keeps the measured size.
            if (!variableText.equals(this.variableText)) {
                this.dimensions = null;
            }
            this.variableText = variableText;
        }
    }

    @Override
    protected String getTotalText() {
        final String t = getText();
        // The space is added only when the label is non-empty: label Speed with value 42 gives
        // Speed 42, while an empty label gives just 42.
        return t + (t.isEmpty() ? "" : " ") + getVariableText();
    }

    @Override
    public Dimension getDimensions(final FontRenderContext fontRenderContext) {
        synchronized(key) {
            if (this.dimensions == null) {
                final Dimension2D dim = (new AnalysisResult(this.getTotalText(), style, fontRenderContext)).getTotalDimensions();
                // Rounds up so the area never cuts text off, e.g. 12.3 by 4.01 becomes 13 by 5;
                // later calls return this same instance until the value changes.
                this.dimensions = new Dimension((int)Math.ceil(dim.getWidth()), (int)Math.ceil(dim.getHeight()));
            }
            return this.dimensions;
        }
    }

    public Key getKey() {
        return key;
    }

    @Override
    public String toString() {
        return super.toString() + "[" + key + "]";
    }

    public static interface Key {}
    public static class DefaultKey implements Key {
        private final Object identifier;

        public DefaultKey(final Object identifier) {
            // Rejecting null here lets hashCode, equals and toString dereference the identifier
            // without checks.
            if (identifier == null) {
                throw new NullPointerException("Identifier is null");
            }
            this.identifier = identifier;
        }

        @Override
        public int hashCode() {
            return identifier.hashCode();
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof DefaultKey)) {
                return false;
            }

            return identifier.equals(((DefaultKey)obj).identifier);
        }

        @Override
        public String toString() {
            return identifier.toString();
        }
    }
}
