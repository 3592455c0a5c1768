// Stand-in for the Sentinel HASP licence key API (Aladdin.Hasp), which no package registry serves.
// It always refuses: no key is ever found, whatever the feature, scope, vendor code or call.
package Aladdin;

/**
 * A session on a feature of a licence key. No key is ever found: every call fails and leaves the
 * status "licence container not found" for {@link #getLastError()}.
 */
public class Hasp {

    /** The format of {@link #getSessionInfo(String)} that asks for the key's description. */
    public static final String HASP_KEYINFO = "<haspformat format=\"keyinfo\"/>";

    /** The status of a call that found no licence container (key). */
    private static final int HASP_CONTAINER_NOT_FOUND = 7;

    /** The status of the last call. */
    private int lastError = HASP_CONTAINER_NOT_FOUND;

    /**
     * @param featureId the feature the session is for
     */
    public Hasp(long featureId) {
    }

    /**
     * Logs in to the feature on any key: fails, no key is found.
     *
     * @param vendorCode the vendor code
     * @return false
     */
    public boolean login(String vendorCode) {
        // This stub always fails, unlike the real API, which logs in when a key with the feature
        // is present.
        lastError = HASP_CONTAINER_NOT_FOUND;
        return false;
    }

    /**
     * Logs in to the feature on the keys of a scope: fails, no key is found.
     *
     * @param scope the scope (XML)
     * @param vendorCode the vendor code
     * @return false
     */
    public boolean loginScope(String scope, String vendorCode) {
        lastError = HASP_CONTAINER_NOT_FOUND;
        return false;
    }

    /**
     * Closes the session: fails, none is open.
     *
     * @return false
     */
    public boolean logout() {
        lastError = HASP_CONTAINER_NOT_FOUND;
        return false;
    }

    /** @return the status of the last call, never 0 (success) */
    public int getLastError() {
        return lastError;
    }

    /**
     * Describes the session: fails, none is open.
     *
     * @param format the format (XML)
     * @return null
     */
    public String getSessionInfo(String format) {
        lastError = HASP_CONTAINER_NOT_FOUND;
        return null;
    }

    /**
     * Describes the keys of a scope: fails, no key is found.
     *
     * @param scope the scope (XML)
     * @param format the format (XML)
     * @param vendorCode the vendor code
     * @return null
     */
    public String getInfo(String scope, String format, String vendorCode) {
        lastError = HASP_CONTAINER_NOT_FOUND;
        return null;
    }

    /**
     * Reads the memory of the key: fails, no key is found; the buffer is left as it is.
     *
     * @param fileId the memory file
     * @param offset the offset in it
     * @param buffer the bytes to fill
     * @return false
     */
    public boolean read(int fileId, int offset, byte[] buffer) {
        lastError = HASP_CONTAINER_NOT_FOUND;
        return false;
    }
}
