package evrilio.talren.gui.print.block;

/**
 * Maps a header string to the text printed in its place.
 */
public interface HeaderReplacer {
    /**
     *
     * @param header the header to replace
     *
     * @return string associated to the header parameter
     */
    String getReplacementStringFor(final String header);
}
