// Stand-in for Quaqua's Base64 codec (ch.randelshofer.quaqua.ext.base64), which no package registry serves.
package ch.randelshofer.quaqua.ext.base64;

/**
 * Base64 decoding, handed on to java.util.Base64.
 */
public final class Base64 {

    private Base64() {
    }

    /**
     * Decodes Base64 text; line breaks and other characters outside the Base64 alphabet are
     * skipped.
     *
     * @param text the text
     * @return the bytes it encodes
     * @throws IllegalArgumentException when the text is no valid Base64
     */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
