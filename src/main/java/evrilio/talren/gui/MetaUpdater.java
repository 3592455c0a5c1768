/*
 * Applies a pending zip of replacement files by extracting each entry into the working directory
 * tree. Directory entries are created. A file entry overwrites its target after the old file has
 * been renamed to a .bak backup. The first entry that resolves outside the working directory or
 * fails to copy stops the run, and every backup made so far is renamed back. On full success the
 * backups and the zip are deleted. update() logs each step and catches every Exception, so callers
 * get no result.
 */
package evrilio.talren.gui;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;

public class MetaUpdater {

    /**
     * The path is relative, so the file is looked up in the working directory, and its presence is
     * what triggers update().
     */
    private static final File UPDATER_UPDATE_FILE = new File("updater_update.zip");

    /**
     * The suffix for the backup file
     */
    private static final String BACKUP_SUFFIX = ".bak";

    /**
     * Size of the buffer
     */
    private static final int BUFFER_SIZE = 16_384;

    /**
     * Canonical paths are compared, so an entry named ../x, or a link resolving above the working
     * directory, gives false. A failure to resolve either path also gives false.
     */
    private static boolean isInWorkingDirectory(File file) {
        try {
            File base = new File(".").getCanonicalFile();
            // Path.startsWith compares whole name elements, so a sibling directory whose name
            // merely begins with the same characters doesn't match.
            return file.getCanonicalFile().toPath().startsWith(base.toPath());
        } catch(IOException e) {
            return false;
        }
    }

    public static void update() {
        try {
            if(UPDATER_UPDATE_FILE.exists()) {
                Common.getLogger().info("An update for the updater is available");
                Common.getLogger().info("Applying the update...");
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(UPDATER_UPDATE_FILE);
                    // Pairs of target and backup, recorded only for files whose rename to .bak
                    // succeeded. They drive both the rollback and the cleanup below.
                    List2<Map.Entry<File, File>> backupFiles = new SmartList<>();
                    var success = true;
                    // Entries are processed in archive order, and the loop breaks at the first
                    // failure, leaving later entries untouched.
                    for(ZipEntry entry: Collections.list(zipFile.entries())) {
                        var path = entry.getName();
                        if(path.endsWith("/")) {
                            Common.getLogger().info("Deploying the directory " + path + "...");
                            // Zip entry names use '/', which is turned into a backslash before the
                            // File is built.
                            var directory = new File(path.replace("/", "\\"));
                            if(!isInWorkingDirectory(directory)) {
                                Common.getLogger().info("Directory " + path + " can't be created");
                                success = false;
                                break;
                            }
                            // mkdirs returns false both on failure and when the directory already
                            // exists, so false alone doesn't fail the update.
                            var created = directory.mkdirs();
                            if(created) {
                                Common.getLogger().info("Directory " + path + " successfully created");
                            } else {
                                Common.getLogger().info("Directory " + path + " not created, but maybe it already existed");
                            }
                        } else {
                            Common.getLogger().info("Deploying the file " + path + "...");
                            File targetFile = new File(path.replace("/", "\\"));
                            if(!isInWorkingDirectory(targetFile)) {
                                Common.getLogger().info("File " + path + " can't be copied");
                                success = false;
                                break;
                            }
                            // The backup sits next to the target, so lib\a.jar becomes
                            // lib\a.jar.bak. A stale backup from an earlier run is deleted first
                            // so the rename can succeed.
                            File backupFile = new File(targetFile.getAbsolutePath() + BACKUP_SUFFIX);
                            if(targetFile.exists()) {
                                boolean deleted = true;
                                if(backupFile.exists()) {
                                    deleted = backupFile.delete();
                                }
                                // If either the delete or the rename fails, no pair is recorded
                                // for this file.
                                if(deleted && targetFile.renameTo(backupFile)) {
                                    backupFiles.add(new AbstractMap.SimpleEntry<>(targetFile, backupFile));
                                }
                            }
                            boolean copied = false;
                            {
                                InputStream inputStream = null;
                                try {
                                    inputStream = zipFile.getInputStream(entry);
                                    {
                                        BufferedOutputStream outputStream = null;
                                        try {
                                            // FileOutputStream creates or truncates the target. If
                                            // it can't be opened, for example because a parent
                                            // directory is missing, copied stays false.
                                            outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
                                            try {
                                                byte[] buffer = new byte[BUFFER_SIZE];
                                                int read;
                                                // Copies in 16 KiB chunks until read returns -1 at
                                                // the end of the entry.
                                                while((read = inputStream.read(buffer)) != -1) {
                                                    outputStream.write(buffer, 0, read);
                                                }
                                                // copied becomes true only after the whole entry has
                                                // been written and both streams have closed without
                                                // error. Closing the buffered stream flushes its
                                                // last bytes, so a close failure counts as a failed
                                                // copy.
                                                try {
                                                    inputStream.close();
                                                    try {
                                                        outputStream.close();
                                                        copied = true;
                                                    } catch(IOException ignored) {
                                                        //Close exception, ignore it
                                                    }
                                                } catch(IOException ignored) {
                                                    //Close exception, ignore it
                                                    try {
                                                        outputStream.close();
                                                    } catch(IOException ex) {
                                                        //Close exception, ignore it
                                                    }
                                                }
                                            } catch(IOException ignored) {
                                                // A read or write error lands here: both streams are
                                                // closed and copied stays false.
                                                try {
                                                    inputStream.close();
                                                    try {
                                                        outputStream.close();
                                                    } catch(IOException ex) {
                                                        //Close exception, ignore it
                                                    }
                                                } catch(IOException ex) {
                                                    //Close exception, ignore it
                                                    try {
                                                        outputStream.close();
                                                    } catch(IOException exc) {
                                                        //Close exception, ignore it
                                                    }
                                                }
                                            }
                                        } catch(IOException ignored) {
                                            //Open exception, ignore it
                                            if(inputStream != null) {
                                                // The output file couldn't be opened, so only the
                                                // input stream needs closing.
                                                try {
                                                    inputStream.close();
                                                } catch(IOException ex) {
                                                    //Close exception, ignore it
                                                }
                                            }
                                        }
                                    }
                                } catch(IOException ignored) {
                                    //Open exception, ignore it
                                }
                            }
                            if(copied) {
                                Common.getLogger().info("File " + path + " successfully copied");
                            } else {
                                Common.getLogger().info("File " + path + " can't be copied");
                                success = false;
                                break;
                            }
                        }
                    }
                    try {
                        // The zip is closed before either the rollback or the cleanup runs.
                        zipFile.close();
                    } catch(IOException ignore) {
                        //Close exception, ignore it
                    }
                    if(!success) {
                        // Rollback: for each backed-up file, the partly or fully written target is
                        // removed and the .bak is renamed back. If that fails, the backup is
                        // deleted when possible.
                        for(var backupFile: backupFiles) {
                            Common.getLogger().info("Restoring the file " + backupFile.getKey().getAbsolutePath() + "...");
                            // A missing target counts as removed, since the copy may have failed
                            // before creating it.
                            var deleted = !backupFile.getKey().exists() || backupFile.getKey().delete();
                            if(deleted && backupFile.getValue().renameTo(backupFile.getKey())) {
                                Common.getLogger().info("File " + backupFile.getKey().getAbsolutePath() + " successfully restored");
                            } else {
                                deleted = backupFile.getValue().delete();
                                if(deleted) {
                                    Common.getLogger().warn("File " + backupFile.getKey().getAbsolutePath() + " can't be restored and it doesn't exist anymore");
                                } else {
                                    Common.getLogger().warn("File " + backupFile.getKey().getAbsolutePath() + " can't be restored, it could disturb some future updates");
                                }
                            }
                        }
                        Common.getLogger().info("Update not applied");
                    } else {
                        // On success the backups are deleted, then the zip itself, so the update
                        // isn't found again on a later call. Any failed deletion only changes the
                        // final message; the new files stay in place.
                        for(var backupFile: backupFiles) {
                            var deleted = backupFile.getValue().delete();
                            success &= deleted;
                            if(!deleted) {
                                Common.getLogger().warn("Backup file " + backupFile.getValue().getAbsolutePath() + " can't be deleted");
                            }
                        }
                        var deleted = UPDATER_UPDATE_FILE.delete();
                        success &= deleted;
                        if(!deleted) {
                            Common.getLogger().warn("Update file can't be deleted, it could be applied one more time");
                        }
                        if(success) {
                            Common.getLogger().info("Update successfully applied");
                        } else {
                            Common.getLogger().info("Update applied with error(s)");
                        }
                    }
                } catch(IOException ignored) {
                    // Reached when the ZipFile can't be opened, before any file has been touched.
                    Common.getLogger().info("Update not applied");
                    if(zipFile != null) {
                        try {
                            zipFile.close();
                        } catch(IOException ex) {
                            //Close exception, ignore it
                        }
                    }
                }
            }
        } catch(Exception e) {
            // Any other Exception is only logged as a warning, so update() returns normally.
            Common.getLogger().warn(e.toString());
        }
    }
}
