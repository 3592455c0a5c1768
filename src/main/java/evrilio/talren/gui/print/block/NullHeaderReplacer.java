/*
 * Returns every header unchanged, a no-op HeaderReplacer.
 */
package evrilio.talren.gui.print.block;

public class NullHeaderReplacer implements HeaderReplacer {
    @Override
    public String getReplacementStringFor(final String header) { return header; }
}
