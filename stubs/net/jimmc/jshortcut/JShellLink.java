// Stand-in for JShortcut's JShellLink (net.jimmc.jshortcut), which no package registry serves; it reads the
// Windows shortcut (.lnk) file itself instead of through the library's native code.
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * A Windows shortcut file, {@code <folder>/<name>.lnk}, and the path of its target.
 */
public class JShellLink {

    /** The flag of a link that holds a LinkTargetIDList. */
    private static final int HAS_LINK_TARGET_ID_LIST = 0x1;

    /** The flag of a link that holds a LinkInfo. */
    private static final int HAS_LINK_INFO = 0x2;

    /** The LinkInfo flag of a target on a local volume (with a local base path). */
    private static final int VOLUME_ID_AND_LOCAL_BASE_PATH = 0x1;

    /** The LinkInfo flag of a target on a network share. */
    private static final int COMMON_NETWORK_RELATIVE_LINK_AND_PATH_SUFFIX = 0x2;

    /** The size of the header of a link file. */
    private static final int HEADER_SIZE = 0x4C;

    private final String folder;

    private final String name;

    private String path;

    /**
     * @param folder the folder of the shortcut file
     * @param name its name, without the ".lnk" extension
     */
    public JShellLink(String folder, String name) {
        this.folder = folder;
        this.name = name;
    }

    /**
     * Reads the shortcut file: the path of the target is its local base path (or the name of its
     * network share) followed by its common path suffix.
     *
     * @throws IOException when the file cannot be read or names no target path
     */
    public void load() throws IOException {
        // The .lnk bytes are read directly, so this works on any platform, unlike JShortcut, whose
        // load goes through native Windows code.
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(new File(folder, name + ".lnk").toPath()))
                .order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (buffer.getInt(0) != HEADER_SIZE) {
                throw new IOException("Not a shortcut file: " + name);
            }
            int linkFlags = buffer.getInt(0x14);
            int position = HEADER_SIZE;
            if ((linkFlags & HAS_LINK_TARGET_ID_LIST) != 0) {
                position += 2 + Short.toUnsignedInt(buffer.getShort(position));
            }
            if ((linkFlags & HAS_LINK_INFO) == 0) {
                throw new IOException("The shortcut names no target path: " + name);
            }
            int linkInfoFlags = buffer.getInt(position + 8);
            String suffix = readString(buffer, position + buffer.getInt(position + 24));
            if ((linkInfoFlags & VOLUME_ID_AND_LOCAL_BASE_PATH) != 0) {
                path = readString(buffer, position + buffer.getInt(position + 16)) + suffix;
            } else if ((linkInfoFlags & COMMON_NETWORK_RELATIVE_LINK_AND_PATH_SUFFIX) != 0) {
                int networkLink = position + buffer.getInt(position + 20);
                String shareName = readString(buffer, networkLink + buffer.getInt(networkLink + 8));
                path = suffix.isEmpty() ? shareName : shareName + "\\" + suffix;
            } else {
                throw new IOException("The shortcut names no target path: " + name);
            }
        } catch (IndexOutOfBoundsException e) {
            throw new IOException("Truncated shortcut file: " + name, e);
        }
    }

    /** Reads a zero-terminated string of the system code page. */
    private static String readString(ByteBuffer buffer, int offset) {
        int end = offset;
        while (buffer.get(end) != 0) {
            end++;
        }
        return new String(buffer.array(), offset, end - offset, Charset.forName("windows-1252"));
    }

    /** @return the path of the target, once loaded */
    public String getPath() {
        return path;
    }
}
