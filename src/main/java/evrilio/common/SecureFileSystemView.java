package evrilio.common;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * A {@link FileSystemView} that hands on to the platform's one but never fails: a query that
 * throws (a drive not ready, a folder that cannot be read, a shell folder the platform cannot
 * resolve) is logged and answered from the plain {@link File} API instead.<br>
 */
public class SecureFileSystemView extends FileSystemView {
	/**
	 * The single instance.
	 */
	private static SecureFileSystemView instance;

	/**
	 * The platform's view.
	 */
	private final FileSystemView fileSystemView;

	/**
	 * Constructs the view on the platform's one.<br>
	 *
	 * @param fileSystemView
	 *            the platform's view
	 */
	private SecureFileSystemView(final FileSystemView fileSystemView) {
		this.fileSystemView = fileSystemView;
	}

	/**
	 * Retrieves the secure view of the file system.<br>
	 *
	 * @return the secure view of the file system
	 */
	public static synchronized FileSystemView getFileSystemView() {
		if (instance == null) {
			// Built lazily under the class lock, so every caller gets the same instance wrapping
			// the platform view.
			instance = new SecureFileSystemView(FileSystemView.getFileSystemView());
		}
		return instance;
	}

	/**
	 * Logs a failure of the platform's view.<br>
	 *
	 * @param query
	 *            the query that failed
	 * @param file
	 *            the file of the query
	 * @param throwable
	 *            the failure
	 */
	private static void logFailure(final String query, final File file, final Throwable throwable) {
		Common.getLogger().warn(SecureFileSystemView.class.getSimpleName() + " - " + query + "(" + file + ") failed: " + throwable);
	}

	@Override
	public File createNewFolder(final File containingDir) throws IOException {
		// Passed on unguarded so that its IOException reaches the caller.
		return fileSystemView.createNewFolder(containingDir);
	}

	@Override
	public File getParentDirectory(final File dir) {
		try {
			return fileSystemView.getParentDirectory(dir);
		} catch (final RuntimeException e) {
			logFailure("getParentDirectory", dir, e);
			// The absolute file gives a parent even to a relative name such as "a.txt".
			return dir == null ? null : dir.getAbsoluteFile().getParentFile();
		}
	}

	@Override
	public String getSystemDisplayName(final File f) {
		try {
			return fileSystemView.getSystemDisplayName(f);
		} catch (final RuntimeException e) {
			logFailure("getSystemDisplayName", f, e);
			if (f == null) {
				return null;
			}
			// A root such as "C:\" has an empty name.
			return f.getName().isEmpty() ? f.getPath() : f.getName();
		}
	}

	@Override
	public Icon getSystemIcon(final File f) {
		try {
			return fileSystemView.getSystemIcon(f);
		} catch (final RuntimeException e) {
			logFailure("getSystemIcon", f, e);
			// Null means the file gets no icon.
			return null;
		}
	}

	@Override
	public File getDefaultDirectory() {
		try {
			return fileSystemView.getDefaultDirectory();
		} catch (final RuntimeException e) {
			logFailure("getDefaultDirectory", null, e);
			// Falls back to the user's home folder.
			return new File(System.getProperty("user.home"));
		}
	}

	@Override
	public boolean isRoot(final File f) {
		try {
			return fileSystemView.isRoot(f);
		} catch (final RuntimeException e) {
			logFailure("isRoot", f, e);
			// A root is an absolute path with no parent, such as "/" or "C:\".
			return f != null && f.isAbsolute() && f.getParentFile() == null;
		}
	}

	@Override
	public File[] getFiles(final File dir, final boolean useFileHiding) {
		try {
			return fileSystemView.getFiles(dir, useFileHiding);
		} catch (final RuntimeException e) {
			logFailure("getFiles", dir, e);
			// listFiles gives null for a file that is not a folder or cannot be read, and an empty
			// array is returned then.
			final File[] files = dir == null ? null : dir.listFiles();
			if (files == null) {
				return new File[0];
			}
			final List<File> list = new ArrayList<File>();
			for (final File file : files) {
				// With hiding on, hidden files are left out.
				if (!useFileHiding || !file.isHidden()) {
					list.add(file);
				}
			}
			return list.toArray(new File[0]);
		}
	}
}
