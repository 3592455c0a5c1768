/*
 * Stores many named files inside one random-access container file and keeps an in-memory list of
 * its records, ordered by their byte offset in the file. The constructor locks the file, reads or
 * creates a fixed header, loads the record list, and repairs a container that ends early or has
 * extra trailing bytes. putFile, deleteFile and compact change both the list and the bytes on disk
 * under one monitor, the record list, which getStoreLockObject also exposes. Deleting a file
 * leaves free space that later puts can reuse; compact rewrites the container without it. A
 * sibling ".lck" XML file records which user and host hold the container.
 */
package evrilio.common.result;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipOutputStream;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.SmartList;
import evrilio.common.ZipUtils;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * On-disk layout: bytes 0-2 hold the format version, 3-5 the software extension and 6-15 the
 * software version, each zero-padded; bytes 16-19 hold the record count as an int. Records follow
 * back to back from offset 20. An empty-space record is a type byte 0 plus a long content size, 9
 * bytes of header in all. A file record is a type byte (1, 2 or 3), a name-length byte, the name
 * as two-byte chars, then stored size, original size and modification time as longs, and a
 * reserved int.
 */
public class ResultContainer {

    /**
     * Path of the container; the lock file path and the temporary compaction path are both derived
     * from it.
     */
    private final File file;
    /**
     * compact closes this handle and opens a new one on the same path, so a handle fetched earlier
     * through getStoreFile is closed after compaction.
     */
    private RandomAccessFile storeFile;

    /**
     * When true, the exclusive lock taken at open is kept until close; when false, the container
     * sits under a shared lock and each change upgrades to an exclusive lock for its duration.
     */
    private final boolean permanentLock;
    /**
     * Holds either the exclusive or the shared lock, depending on permanentLock and on whether a
     * change is in progress; it is null once the container is closed.
     */
    private FileLock fileLock;

    /**
     * Header strings kept in memory, trimmed of their zero padding; updateHeader rewrites them on
     * disk before any change.
     */
    private String formatVersion;
    private String softwareExtension;
    private String softwareVersion;

    /**
     * Records in file order, empty spaces included, so each record's location equals the previous
     * record's location plus its total size. The list doubles as the monitor for every public
     * operation.
     */
    private final List2<ResultRecord> resultRecords;
    /**
     * Set by close so that a second close returns 0 instead of closing the handle again.
     */
    private boolean closed;

    /**
     * 3 + 3 + 10 bytes of header strings put the int record count at offset 16.
     */
    private static final long RECORD_COUNT_LOCATION = 16;

    /**
     * The 4-byte record count ends at 16 + 4 = 20, where the first record starts; a file shorter
     * than this is treated as having no header.
     */
    private static final long RECORD_START_LOCATION = 20;

    /**
     * Chunk size used when deflating, copying a file into the container and copying records during
     * compaction.
     */
    protected static final int BUFFER_SIZE = 16384;

    // Files at least this big are put into the result container without
    // compression
    private static final long FILE_SIZE_THRESHOLD_FOR_PLAIN_STORAGE = 200 * 1024 * 1024;

    /**
     * Replaces the container's own extension to form the lock file name, as getLockFile shows.
     */
    public static final String LOCK_EXTENSION = ".lck";

    /**
     * Opens the container with a lock held until close.
     */
    public ResultContainer(File file) throws IOException {
        this(file, true);
    }

    /**
     * Takes an exclusive lock without blocking and throws UnavailableResultContainerException,
     * carrying the parsed lock file contents, when another holder has it. Then it either loads an
     * existing header and records or writes a new header with zero records. The container is reset
     * to empty if reading hits end of file, and trimmed if it is longer than its records account
     * for. Without a permanent lock it ends by syncing to disk and switching to a shared lock.
     */
    public ResultContainer(File file, boolean permanentLock) throws IOException {
        Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Opening container " + file.getName() + "...");

        this.file = file;
        storeFile = new RandomAccessFile(file, "rw");

        this.permanentLock = permanentLock;
        try {
            long startTime = System.currentTimeMillis();

            // tryLock returns null when another process holds an overlapping lock; when this JVM
            // already holds one, it throws OverlappingFileLockException instead, which the outer
            // catch handles.
            fileLock = storeFile.getChannel().tryLock();
            if (fileLock == null) {
                // The handle is closed before throwing, since the caller never receives this
                // object.
                storeFile.close();

                File lockFile = getLockFile(file);

                SmartElement lockInfo = null;
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(lockFile);
                    // Any read or parse failure is swallowed, leaving lockInfo null, so the
                    // exception is still thrown without holder details.
                    lockInfo = XMLUtils.convertXMLTree(createSAXBuilder().build(fileInputStream).getRootElement());
                    fileInputStream.close();
                } catch (Exception exception) {
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException exception) {
                        }
                    }
                }

                throw new UnavailableResultContainerException(lockInfo);
            }

            // A lock file left over from an earlier holder is removed before this holder's details
            // are written.
            File lockFile = getLockFile(file);
            lockFile.delete();

            SmartElement lockInfo = new DefaultSmartElement("lock");
            // The lock file records the JVM's user.name property and the local host name, so a
            // blocked opener can report who holds the container.
            lockInfo.setAttribute2("userName", System.getProperties().getProperty("user.name"));
            String systemName;
            try {
                systemName = InetAddress.getLocalHost().getHostName();
            } catch (Exception exception) {
                // A host name lookup failure is not fatal; "?" is stored in its place.
                systemName = "?";
            }
            lockInfo.setAttribute2("systemName", systemName);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(lockFile);
                // Write failures are ignored, so opening succeeds even when the lock file cannot
                // be created; the file lock alone guards the container.
                new XMLOutputter(Format.getPrettyFormat().setIndent("    ")).output(Root.plant(lockInfo), fileOutputStream);
                fileOutputStream.close();
            } catch (IOException exception) {
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException exception) {
                    }
                }
            }

            Common.getLogger().debug(
                    ResultContainer.class.getSimpleName() + " - Lock acquired successfully (" + fileLock.toString() + ") in "
                            + (System.currentTimeMillis() - startTime) + " ms");
        } catch (OverlappingFileLockException exception) {
            // Reached when this JVM already holds a lock on the file, for example when another
            // ResultContainer is open on the same path.
            File lockFile = getLockFile(file);

            SmartElement lockInfo = null;
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(lockFile);
                lockInfo = XMLUtils.convertXMLTree(createSAXBuilder().build(fileInputStream).getRootElement());
                fileInputStream.close();
            } catch (Exception exception2) {
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException exception2) {
                    }
                }
            }

            throw new UnavailableResultContainerException(lockInfo);
        }

        resultRecords = new SmartList<ResultRecord>();

        // A file of at least 20 bytes is read as an existing container; anything shorter,
        // including a newly created empty file, gets a fresh header written from offset 0.
        if (file.length() >= RECORD_START_LOCATION) {
            try {
                long startTime = System.currentTimeMillis();

                Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Loading header...");
                // The three header strings are read in order into fixed buffers of 3, 3 and 10
                // bytes, matching the write side below.
                byte[] array = new byte[3];
                storeFile.read(array);
                // trim also removes the zero bytes used as padding, since they sort below the
                // space character.
                formatVersion = new String(array).trim();
                Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Container is written in the format version " + formatVersion);

                storeFile.read(array);
                softwareExtension = new String(array).trim();

                array = new byte[10];
                storeFile.read(array);
                softwareVersion = new String(array).trim();

                int recordCount = storeFile.readInt();

                Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Loading record(s) (" + recordCount + ")...");
                for (int i = 0; i < recordCount; i++) {
                    // The record's start offset is kept so the loop can jump to its end using the
                    // record's total size rather than reading the content.
                    long currentLocation = storeFile.getFilePointer();

                    int recordType = storeFile.readUnsignedByte();
                    if (recordType == 0) {
                        long size = storeFile.readLong();

                        ResultEmptySpace resultEmptySpace = new ResultEmptySpace(this, size);
                        resultEmptySpace.setLocation(currentLocation);
                        resultRecords.add(resultEmptySpace);

                        // Skipping by total size moves past the 9-byte header plus the free
                        // content, landing on the next record.
                        storeFile.seek(currentLocation + resultEmptySpace.getTotalSize());

                        Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Empty space of " + size + " byte(s) read");
                    } else if (recordType == 1 || recordType == 2 || recordType == 3) {
                        // The name length is one unsigned byte and each name char takes two bytes,
                        // mirroring writeChars on the put side.
                        int fileNameSize = storeFile.readUnsignedByte();

                        StringBuilder nameBuilder = new StringBuilder(fileNameSize);
                        for (int j = 0; j < fileNameSize; j++) {
                            nameBuilder.append(storeFile.readChar());
                        }
                        String fileName = nameBuilder.toString();

                        long fileSize = storeFile.readLong();
                        long originalFileSize = storeFile.readLong();
                        long modificationDate = storeFile.readLong();
                        int reserved = storeFile.readInt();

                        ResultFile resultFile;
                        if (recordType == 1) {
                            // Format 1.0 ZIP records carry no usable original size, so -1 marks it
                            // unknown and reserved is forced to 0.
                            if (formatVersion.equals("1.0")) {
                                resultFile = new ResultZipFile(this, fileName, fileSize, -1L, new Date(
                                        modificationDate), 0);
                            } else {
                                resultFile = new ResultZipFile(this, fileName, fileSize, originalFileSize, new Date(modificationDate), reserved);
                            }
                        } else if (recordType == 2) {
                            resultFile = new ResultZlibFile(this, fileName, fileSize, originalFileSize, new Date(modificationDate), reserved);
                        } else {
                            resultFile = new ResultPlainFile(this, fileName, fileSize, new Date(modificationDate), reserved);
                        }
                        resultFile.setLocation(currentLocation);
                        resultRecords.add(resultFile);

                        // Jumps to the end of the stored content without reading it.
                        storeFile.seek(currentLocation + resultFile.getTotalSize());

                        // Reads the last byte of the record
                        storeFile.seek(storeFile.getFilePointer() - 1);
                        // Reading the record's final byte throws EOFException when the record
                        // claims to extend past the end of the file, which sends loading into the
                        // reinitialization path below.
                        storeFile.readByte();

                        if (formatVersion.equals("1.0")) {
                            Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Result file \"" + fileName + "\" of " + fileSize + " byte(s) (ZIP) read");
                        } else if (resultFile.getOriginalFileSize() == -1L) {
                            Common.getLogger().debug(
                                    ResultContainer.class.getSimpleName() + " - Result file \"" + fileName + "\" of " + fileSize
                                            + " byte(s) (ZIP) (compression ratio unavailable) read");
                        } else {
                            Common.getLogger().debug(
                                    ResultContainer.class.getSimpleName() + " - Result file \"" + fileName + "\" of " + fileSize + " byte(s) ("
                                            + (recordType == 1 ? "ZIP" : recordType == 2 ? "ZLIB" : "PLAIN") + ") (compression ratio="
                                            + (int) (resultFile.getCompressionRatio() * 100) + "%) read");
                        }
                    }
                }

                Common.getLogger().debug(
                        ResultContainer.class.getSimpleName() + " - Record(s) loaded in " + (System.currentTimeMillis() - startTime) + " ms");

                // Updates result container from format version 1.0 to the
                // format version 1.1
                if (formatVersion.equals("1.0")) {
                    // The upgrade rewrites only the version string and each ZIP record's
                    // original-size field; other records and the header tail are left as they are.
                    Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Updating container to format version 1.1...");
                    startTime = System.currentTimeMillis();

                    storeFile.seek(0);

                    formatVersion = "1.1";
                    storeFile.writeBytes(formatVersion.substring(0, Math.min(formatVersion.length(), 3)));
                    if (formatVersion.length() < 3) {
                        storeFile.write(new byte[3 - formatVersion.length()]);
                    }

                    for (ResultRecord resultRecord : resultRecords) {
                        if (resultRecord instanceof ResultZipFile) {
                            ResultZipFile resultFile = (ResultZipFile) resultRecord;

                            // Offset of the original-size long: type byte, name-length byte, two
                            // bytes per name char, then the 8-byte stored size. For a 5-char name
                            // this is location + 1 + 1 + 10 + 8 = location + 20.
                            storeFile.seek(resultFile.getLocation() + 1 + 1 + resultFile.getFileName().length() * 2 + 8);

                            storeFile.writeLong(resultFile.getOriginalFileSize());
                        }
                    }

                    Common.getLogger().debug(
                            ResultContainer.class.getSimpleName() + " - Container updated in " + (System.currentTimeMillis() - startTime) + " ms");
                }

                // Informs how much space could be saved in this container and
                // computes compression ratio in it
                long lostSize = 0;
                // lostSize adds up empty-space records; once any file has an unknown original size
                // (-1), the ratio totals stop growing and no ratio is logged.
                long dataStorageSize = 0;
                long dataOriginalSize = 0;
                boolean incorrect = false;
                for (ResultRecord resultRecord : resultRecords) {
                    if (resultRecord instanceof ResultEmptySpace) {
                        lostSize += resultRecord.getTotalSize();
                    } else if (!incorrect) {
                        ResultFile resultFile = (ResultFile) resultRecord;
                        if (resultFile.getOriginalFileSize() == -1L) {
                            incorrect = true;
                        } else {
                            dataStorageSize += resultFile.getContentSize();
                            dataOriginalSize += resultFile.getOriginalFileSize();
                        }
                    }
                }
                if (lostSize > 0) {
                    Common.getLogger().info(ResultContainer.class.getSimpleName() + " - " + lostSize + " bytes could be freed by compacting container");
                }
                if (!incorrect && !resultRecords.isEmpty()) {
                    Common.getLogger().info(
                            ResultContainer.class.getSimpleName() + " - Total compression ratio="
                                    + (int) ((dataOriginalSize == 0 ? 1 : dataStorageSize / (double) dataOriginalSize) * 100) + "%");
                }
            } catch (EOFException exception) {
                // A truncated container is reset to zero records instead of failing to open. Every
                // record entry is dropped, while the extension and software version bytes already
                // on disk are kept.
                Common.getLogger().warn(ResultContainer.class.getSimpleName() + " - Container seems to be corrupted, it should be reinitialized");
                long startTime = System.currentTimeMillis();

                storeFile.seek(0);

                formatVersion = "1.3";
                storeFile.writeBytes(formatVersion.substring(0, Math.min(formatVersion.length(), 3)));
                if (formatVersion.length() < 3) {
                    storeFile.write(new byte[3 - formatVersion.length()]);
                }

                storeFile.seek(RECORD_COUNT_LOCATION);
                storeFile.writeInt(0);

                // Cutting the file to 20 bytes discards all record bytes, which keeps the size
                // check below at zero.
                storeFile.setLength(RECORD_START_LOCATION);

                resultRecords.clear();

                Common.getLogger().info(
                        ResultContainer.class.getSimpleName() + " - Container reinitialized in " + (System.currentTimeMillis() - startTime) + " ms");
            }
        } else {
            Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Creating new empty container...");
            long startTime = System.currentTimeMillis();

            // Writes a 20-byte header: version, extension and software version, each cut or
            // zero-padded to its field width, then a record count of 0.
            formatVersion = "1.3";
            storeFile.writeBytes(formatVersion.substring(0, Math.min(formatVersion.length(), 3)));
            if (formatVersion.length() < 3) {
                storeFile.write(new byte[3 - formatVersion.length()]);
            }

            softwareExtension = ResultFormat.getSoftwareExtension();
            storeFile.writeBytes(softwareExtension.substring(0, Math.min(softwareExtension.length(), 3)));
            if (softwareExtension.length() < 3) {
                storeFile.write(new byte[3 - softwareExtension.length()]);
            }

            softwareVersion = ResultFormat.getSoftwareVersion();
            storeFile.writeBytes(softwareVersion.substring(0, Math.min(softwareVersion.length(), 10)));
            if (softwareVersion.length() < 10) {
                storeFile.write(new byte[10 - softwareVersion.length()]);
            }

            storeFile.writeInt(0);

            Common.getLogger().debug(
                    ResultContainer.class.getSimpleName() + " - New empty container created in " + (System.currentTimeMillis() - startTime) + " ms");
        }

        // A positive delta means bytes past the last known record, such as a partly written
        // record, and those bytes are cut off. Example: records ending at offset 5000 in a
        // 5200-byte file give a delta of 200 and a new length of 5000. A negative delta is left
        // untouched here.
        long sizeDelta = getPotentiallyCorruptedSizeDelta();
        if (sizeDelta > 0) {
            Common.getLogger().warn(ResultContainer.class.getSimpleName() + " - Container seems to be corrupted, it should be truncated");
            long startTime = System.currentTimeMillis();
            storeFile.setLength(storeFile.length() - sizeDelta);
            Common.getLogger().info(ResultContainer.class.getSimpleName() + " - Container truncated in " + (System.currentTimeMillis() - startTime) + " ms");
        }

        closed = false;

        // Container is now loaded, shared lock should be now acquired if it
        // must not remain permanent
        if (!permanentLock) {
            // Data is forced to disk before the exclusive lock is given up, so readers that then
            // take shared locks see the loaded or repaired state.
            storeFile.getChannel().force(true);
            if (fileLock != null) {
                fileLock.release();
            }

            // Shared lock over the whole possible range; it may be null if another process holds
            // an exclusive lock at that moment.
            fileLock = storeFile.getChannel().tryLock(0, Long.MAX_VALUE, true);
        }

        Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Container opened and ready to go");
    }

    /**
     * Any mismatch counts: a positive delta means extra trailing bytes, a negative one means
     * records claim more bytes than the file holds.
     */
    public boolean isCorrupted() throws IOException {
        synchronized (resultRecords) {
            return getPotentiallyCorruptedSizeDelta() != 0;
        }
    }

    /**
     * Expected length is the 20-byte header plus every record's total size, empty spaces included,
     * compared with the real file length.
     */
    private long getPotentiallyCorruptedSizeDelta() throws IOException {
        long theoricalTotalSize = RECORD_START_LOCATION;
        for (ResultRecord resultRecord : resultRecords) {
            theoricalTotalSize += resultRecord.getTotalSize();
        }
        return storeFile.length() - theoricalTotalSize;
    }

    /**
     * Reads go through the record-list monitor so they do not interleave with updateHeader during
     * a change.
     */
    public String getFormatVersion() {
        synchronized (resultRecords) {
            return formatVersion;
        }
    }

    public String getSoftwareExtension() {
        synchronized (resultRecords) {
            return softwareExtension;
        }
    }

    public String getSoftwareVersion() {
        synchronized (resultRecords) {
            return softwareVersion;
        }
    }

    /**
     * The count includes empty-space records, so it can exceed the number of stored files.
     */
    public int getRecordCount() {
        synchronized (resultRecords) {
            return resultRecords.size();
        }
    }

    /**
     * Returns a copy taken under the monitor, so callers can iterate it while other threads change
     * the list.
     */
    protected ResultRecord[] getResultRecords() {
        synchronized (resultRecords) {
            return resultRecords.toArray(new ResultRecord[resultRecords.size()]);
        }
    }

    public String[] getAllFileNames() {
        return getAllFileNames(new IdentityFileNameFilter());
    }

    /**
     * Names come back in container order, keeping only those the filter accepts; empty spaces are
     * skipped.
     */
    public String[] getAllFileNames(FileNameFilter fileNameFilter) {
        List2<String> fileNames = new SmartList<String>();

        synchronized (resultRecords) {
            for (ResultRecord resultRecord : resultRecords) {
                if (resultRecord instanceof ResultFile) {
                    ResultFile resultFile = (ResultFile) resultRecord;
                    if (fileNameFilter.accept(resultFile.getFileName())) {
                        fileNames.add(resultFile.getFileName());
                    }
                }
            }
        }

        return fileNames.toArray(new String[fileNames.size()]);
    }

    /**
     * Linear search by exact, case-sensitive name equality, returning the first match or null;
     * putFile deletes any same-named entry first, which keeps names unique.
     */
    protected ResultFile findResultFile(String fileName) {
        synchronized (resultRecords) {
            for (ResultRecord resultRecord : resultRecords) {
                if (resultRecord instanceof ResultFile) {
                    ResultFile resultFile = (ResultFile) resultRecord;
                    if (resultFile.getFileName().equals(fileName)) {
                        return resultFile;
                    }
                }
            }

            return null;
        }
    }

    public boolean fileExists(String fileName) {
        return findResultFile(fileName) != null;
    }

    /**
     * Returns the stored (possibly compressed) size, and 0 both for a missing name and for an
     * empty stored file.
     */
    public long getFileSize(String fileName) {
        ResultFile resultFile = findResultFile(fileName);
        if (resultFile == null) {
            return 0;
        }

        return resultFile.getContentSize();
    }

    /**
     * Returns 0 when the name is missing; a file loaded from a 1.0 container may report -1.
     */
    public long getOriginalFileSize(String fileName) {
        ResultFile resultFile = findResultFile(fileName);
        if (resultFile == null) {
            return 0;
        }

        return resultFile.getOriginalFileSize();
    }

    public Date getFileModificationDate(String fileName) {
        ResultFile resultFile = findResultFile(fileName);
        if (resultFile == null) {
            return null;
        }

        return resultFile.getModificationDate();
    }

    /**
     * Returns null for an unknown name; reading is delegated to the record's own stream.
     */
    public InputStream getFileInputStream(String fileName) throws IOException {
        ResultFile resultFile = findResultFile(fileName);
        if (resultFile == null) {
            return null;
        }

        long startTime = System.currentTimeMillis();
        InputStream inputStream = resultFile.getInputStream();

        Common.getLogger().debug(
                ResultContainer.class.getSimpleName() + " - Input stream returned for \"" + fileName + "\" in " + (System.currentTimeMillis() - startTime)
                        + " ms");
        return inputStream;
    }

    /**
     * Uses a monitor that is already started and never stopped, so the put always runs to the end.
     */
    public void putFile(File file) throws IOException {
        putFile(file, new ProgressMonitor().setStarted());
    }

    /**
     * Adds or replaces one file under its simple name. Small files are deflated in memory, large
     * ones copied as is; the record goes into the first free space that fits, or else at the end.
     * A missing source file is ignored. Stopping the monitor returns early; before any record is
     * written, the container is unchanged.
     */
    public void putFile(File file, ProgressMonitor progressMonitor) throws IOException {
        try {
            synchronized (resultRecords) {
                // Does not do anything if file does not exist
                if (!file.exists()) {
                    return;
                }

                Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Putting result file \"" + file.getName() + "\"...");
                long startTime = System.currentTimeMillis();

                // Upgrades to an exclusive lock: the shared lock is released first because one
                // channel cannot hold both, and a concurrent shared holder makes tryLock return
                // null.
                if (!permanentLock) {
                    if (fileLock != null) {
                        fileLock.release();
                    }

                    fileLock = storeFile.getChannel().tryLock();
                    if (fileLock == null) {
                        throw new UnavailableResultContainerException(readLockInfo(getLockFile(this.file)));
                    }
                }

                // The header is brought up to the current format and software version before any
                // record is written.
                updateHeader();

                ResultFile foundResultFile = findResultFile(file.getName());
                if (progressMonitor.isStopped()) {
                    return;
                }

                if (foundResultFile != null) {
                    Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Already exists, will be firstly deleted");
                    // The old copy becomes free space first, and that space may immediately be
                    // reused by the new copy below.
                    deleteFileImpl(foundResultFile);
                }

                if (progressMonitor.isStopped()) {
                    return;
                }

                // Type codes match the record type byte: 1 ZIP, 2 raw deflate, 3 plain. The value
                // starts at 2 and becomes 3 only for large files.
                int preferredStorageType = 2;
                long toReadBytes;
                InputStream inputStream;
                // Files under 209,715,200 bytes (200 MiB) are compressed fully in memory before
                // anything is written, so the stored size is known for the record header.
                if (file.length() < FILE_SIZE_THRESHOLD_FOR_PLAIN_STORAGE) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                    if (preferredStorageType == 1) {
                        ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);
                        zipOutputStream.setLevel(1);

                        ZipUtils.addFileToZip(zipOutputStream, file);

                        zipOutputStream.close();
                    } else {
                        // The true flag makes the deflater emit raw deflate data without the zlib
                        // header and checksum, at its fastest level.
                        Deflater deflater = new Deflater(Deflater.BEST_SPEED, true);
                        DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream, deflater, BUFFER_SIZE);
                        FileInputStream fileInputStream = new FileInputStream(file);
                        byte[] buffer = new byte[BUFFER_SIZE];
                        int count;
                        while ((count = fileInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                            deflaterOutputStream.write(buffer, 0, count);

                            if (progressMonitor.isStopped()) {
                                return;
                            }
                        }

                        fileInputStream.close();
                        deflaterOutputStream.close();
                        // end frees the deflater's native memory, which closing the stream does
                        // not do for a deflater supplied by the caller.
                        deflater.end();
                    }

                    if (progressMonitor.isStopped()) {
                        return;
                    }

                    byte[] array = byteArrayOutputStream.toByteArray();

                    if (progressMonitor.isStopped()) {
                        return;
                    }

                    toReadBytes = array.length;
                    inputStream = new ByteArrayInputStream(array);
                } else {
                    // Large files are streamed straight from disk and their stored size equals
                    // their length.
                    toReadBytes = file.length();
                    inputStream = new FileInputStream(file);

                    // File is too big, result file will be put without
                    // compression
                    preferredStorageType = 3;
                }

                // Looks for an empty space big enough to hold the file
                ResultEmptySpace biggerResultEmptySpace = null;
                // Total bytes the new record will take, header plus content, used to test whether
                // a free space can hold it.
                long futureTotalSize = ResultFile.getFutureTotalSize(file, toReadBytes);
                for (ResultRecord resultRecord : resultRecords) {
                    if (!(resultRecord instanceof ResultEmptySpace)) {
                        continue;
                    }

                    ResultEmptySpace resultEmptySpace = (ResultEmptySpace) resultRecord;
                    // First fit: a space must match exactly or leave at least 9 bytes, enough for
                    // a new empty-space header. Example: a 100-byte space takes a 91-byte record,
                    // leaving an empty space with 0 content bytes, or a 100-byte record exactly,
                    // but not a 95-byte one.
                    if (resultEmptySpace.getTotalSize() >= futureTotalSize + 9
                            || (resultEmptySpace.getTotalSize() == futureTotalSize)) {
                        biggerResultEmptySpace = resultEmptySpace;
                        break;
                    }
                }

                // Has this result file to be placed at a specific location in
                // the list or at the end
                if (biggerResultEmptySpace != null) {
                    Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Will be placed in an empty space");

                    ResultFile resultFile;
                    if (preferredStorageType == 1) {
                        resultFile = ResultZipFile.createResultZipFile(this, file, toReadBytes);
                    } else if (preferredStorageType == 2) {
                        resultFile = ResultZlibFile.createResultZlibFile(this, file, toReadBytes);
                    } else {
                        resultFile = ResultPlainFile.createResultPlainFile(this, file);
                    }
                    resultFile.setLocation(biggerResultEmptySpace.getLocation());
                    // The file record takes the empty space's list slot, keeping the list in
                    // location order.
                    resultRecords.add(resultRecords.indexOf(biggerResultEmptySpace), resultFile);
                    resultRecords.remove(biggerResultEmptySpace);

                    storeFile.seek(resultFile.getLocation());
                    // The record header written here must follow the same field order the
                    // constructor reads.
                    storeFile.writeByte(preferredStorageType);

                    storeFile.writeByte(resultFile.getFileName().length());
                    storeFile.writeChars(resultFile.getFileName());

                    storeFile.writeLong(resultFile.getContentSize());
                    storeFile.writeLong(resultFile.getOriginalFileSize());
                    storeFile.writeLong(resultFile.getModificationDate().getTime());
                    storeFile.writeInt(0);

                    // Content is written right after the header, since the file pointer already
                    // sits there.
                    putFileImpl(inputStream, progressMonitor);

                    // If there still is empty space, adds a new empty space
                    // after the file
                    if (biggerResultEmptySpace.getTotalSize() > futureTotalSize) {
                        ResultEmptySpace newResultEmptySpace = new ResultEmptySpace(this, biggerResultEmptySpace.getTotalSize()
                                - 9 - resultFile.getTotalSize());
                        newResultEmptySpace.setLocation(resultFile.getLocation() + resultFile.getTotalSize());
                        resultRecords.add(resultRecords.indexOf(resultFile) + 1, newResultEmptySpace);

                        // The record count is rewritten only when a record is added; an exact fit
                        // swaps one record for another and leaves the count unchanged.
                        storeFile.seek(RECORD_COUNT_LOCATION);
                        storeFile.writeInt(resultRecords.size());

                        storeFile.seek(newResultEmptySpace.getLocation());
                        storeFile.writeByte(0);
                        storeFile.writeLong(newResultEmptySpace.getContentSize());
                    }
                } else {
                    Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Will be placed at the end");

                    ResultFile resultFile;
                    if (preferredStorageType == 1) {
                        resultFile = ResultZipFile.createResultZipFile(this, file, toReadBytes);
                    } else if (preferredStorageType == 2) {
                        resultFile = ResultZlibFile.createResultZlibFile(this, file, toReadBytes);
                    } else {
                        resultFile = ResultPlainFile.createResultPlainFile(this, file);
                    }
                    if (resultRecords.isEmpty()) {
                        resultFile.setLocation(RECORD_START_LOCATION);
                    } else {
                        // The end of the last record, free or not, is where the file currently
                        // ends.
                        resultFile.setLocation(resultRecords.getLast().getLocation() + resultRecords.getLast().getTotalSize());
                    }
                    resultRecords.add(resultFile);

                    storeFile.seek(resultFile.getLocation());
                    storeFile.writeByte(preferredStorageType);

                    storeFile.writeByte(resultFile.getFileName().length());
                    storeFile.writeChars(resultFile.getFileName());

                    storeFile.writeLong(resultFile.getContentSize());
                    storeFile.writeLong(resultFile.getOriginalFileSize());
                    storeFile.writeLong(resultFile.getModificationDate().getTime());
                    storeFile.writeInt(0);

                    putFileImpl(inputStream, progressMonitor);

                    if (progressMonitor.isStopped()) {
                        // A stopped put is undone by dropping the record and cutting the file back
                        // to where it started; the count on disk was never raised.
                        resultRecords.remove(resultFile);
                        storeFile.setLength(resultFile.getLocation());
                        return;
                    }

                    storeFile.seek(RECORD_COUNT_LOCATION);
                    // The count is raised only after the content is complete, so an interrupted
                    // write is not counted as a record.
                    storeFile.writeInt(resultRecords.size());
                }

                Common.getLogger().debug(
                        ResultContainer.class.getSimpleName() + " - Result file put in " + (System.currentTimeMillis() - startTime) + " ms");
            }
        } finally {
            // Runs on every exit, including early returns: the exclusive lock is dropped and a
            // shared lock retaken after forcing writes to disk.
            if (!permanentLock) {
                storeFile.getChannel().force(true);
                if (fileLock != null) {
                    fileLock.release();
                }

                fileLock = storeFile.getChannel().tryLock(0, Long.MAX_VALUE, true);
            }
        }

    }

    /**
     * Copies the stream to the current position of the store file in 16 KiB chunks and closes the
     * stream in both the normal and stopped cases.
     */
    private void putFileImpl(InputStream inputStream, ProgressMonitor progressMonitor) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            storeFile.write(buffer, 0, read);

            if (progressMonitor.isStopped()) {
                inputStream.close();
                return;
            }
        }

        inputStream.close();
    }

    /**
     * Returns false without taking the exclusive lock when the name is unknown, true after the
     * record has become free space.
     */
    public boolean deleteFile(String fileName) throws IOException {
        try {
            synchronized (resultRecords) {
                ResultFile foundResultFile = findResultFile(fileName);
                if (foundResultFile == null) {
                    return false;
                }

                Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Deleting result file \"" + fileName + "\"...");
                long startTime = System.currentTimeMillis();

                if (!permanentLock) {
                    if (fileLock != null) {
                        fileLock.release();
                    }

                    fileLock = storeFile.getChannel().tryLock();
                    if (fileLock == null) {
                        throw new UnavailableResultContainerException(readLockInfo(getLockFile(this.file)));
                    }
                }

                updateHeader();

                deleteFileImpl(foundResultFile);

                Common.getLogger().debug(
                        ResultContainer.class.getSimpleName() + " - Result file deleted in " + (System.currentTimeMillis() - startTime) + " ms");

                return true;
            }
        } finally {
            if (!permanentLock) {
                storeFile.getChannel().force(true);
                if (fileLock != null) {
                    fileLock.release();
                }

                fileLock = storeFile.getChannel().tryLock(0, Long.MAX_VALUE, true);
            }
        }
    }

    private void deleteFileImpl(ResultFile foundResultFile) throws IOException {
        // The empty space spans exactly the file's old bytes. Example: a record of total 500
        // becomes an empty space with 491 content bytes and a 9-byte header.
        ResultEmptySpace resultEmptySpace = new ResultEmptySpace(this, foundResultFile.getTotalSize() - 9);
        resultEmptySpace.setLocation(foundResultFile.getLocation());
        resultRecords.add(resultRecords.indexOf(foundResultFile), resultEmptySpace);
        resultRecords.remove(foundResultFile);

        // Do not need to modify result records count record location, is
        // already set from this result file was previously put in this result
        // container and was not resized

        storeFile.seek(resultEmptySpace.getLocation());
        storeFile.writeByte(0);
        storeFile.writeLong(resultEmptySpace.getContentSize());

        // Trailing free space is cut from the file first; merging then joins runs that remain
        // between files.
        trimEnd();
        concatenizeEmptySpaces();
    }

    /**
     * Repeatedly removes trailing empty records, rewriting the count and truncating the file to
     * each removed record's start, so the file never ends in free space.
     */
    private void trimEnd() throws IOException {
        if (resultRecords.isEmpty()) {
            return;
        }

        ResultRecord lastResultRecord;
        while ((lastResultRecord = resultRecords.getLast()) instanceof ResultEmptySpace) {
            resultRecords.remove(lastResultRecord);

            storeFile.seek(RECORD_COUNT_LOCATION);
            storeFile.writeInt(resultRecords.size());

            storeFile.setLength(lastResultRecord.getLocation());
        }
    }

    /**
     * Collapses each run of two or more adjacent empty spaces that is followed by a file into one
     * empty space at the run's start.
     */
    private void concatenizeEmptySpaces() throws IOException {
        List2<ResultEmptySpace> contiguousEmptySpaces = new SmartList<ResultEmptySpace>();
        // Iterates over a copy because merged records are removed from the live list during the
        // loop.
        for (ResultRecord resultRecord : resultRecords.toArray(new ResultRecord[resultRecords.size()])) {
            if (resultRecord instanceof ResultEmptySpace) {
                contiguousEmptySpaces.add((ResultEmptySpace) resultRecord);
            } else {
                if (contiguousEmptySpaces.size() >= 2) {
                    long totalEmptySize = 0;
                    for (ResultEmptySpace resultEmptySpace : contiguousEmptySpaces) {
                        totalEmptySize += resultEmptySpace.getTotalSize();
                    }

                    // The merged space reuses all bytes of the run. Example: spaces of totals 30
                    // and 50 become one space with 71 content bytes, totalling 80.
                    ResultEmptySpace newResultEmptySpace = new ResultEmptySpace(this, totalEmptySize - 9);
                    newResultEmptySpace.setLocation(contiguousEmptySpaces.getFirst().getLocation());
                    resultRecords.add(resultRecords.indexOf(contiguousEmptySpaces.getFirst()), newResultEmptySpace);
                    for (ResultEmptySpace resultEmptySpace : contiguousEmptySpaces) {
                        resultRecords.remove(resultEmptySpace);
                    }

                    storeFile.seek(RECORD_COUNT_LOCATION);
                    storeFile.writeInt(resultRecords.size());

                    storeFile.seek(newResultEmptySpace.getLocation());
                    storeFile.writeByte(0);
                    storeFile.writeLong(newResultEmptySpace.getContentSize());
                }

                contiguousEmptySpaces.clear();
            }
        }

        // A run still open at the end of the list sits at the end of the file and is removed by
        // trimming instead of merging.
        if (contiguousEmptySpaces.size() >= 2) {
            trimEnd();
        }
    }

    // Each time a file is updated by increase length or is deleted, empty space
    // consequently appears and only compacting removes it
    public void compact() throws IOException {
        // Writes every file record in order into a sibling temporary file, replaces the container
        // with it, and then recomputes record locations. Nothing happens when there is no empty
        // space.
        try {
            synchronized (resultRecords) {
                long emptySpaceSize = 0;
                int emptySpaceCount = 0;
                for (ResultRecord resultRecord : resultRecords) {
                    if (resultRecord instanceof ResultEmptySpace) {
                        ResultEmptySpace resultEmptySpace = (ResultEmptySpace) resultRecord;
                        emptySpaceSize += resultEmptySpace.getTotalSize();
                        emptySpaceCount++;
                    }
                }
                if (emptySpaceCount == 0) {
                    return;
                }

                Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Compacting container...");
                long startTime = System.currentTimeMillis();

                if (!permanentLock) {
                    if (fileLock != null) {
                        fileLock.release();
                    }

                    fileLock = storeFile.getChannel().tryLock();
                    if (fileLock == null) {
                        throw new UnavailableResultContainerException(readLockInfo(getLockFile(this.file)));
                    }
                }

                updateHeader();

                String absolutePath = this.file.getAbsolutePath();
                // The temporary path replaces the last character of the container path with an
                // underscore, e.g. "data.res" gives "data.re_"; any old file there is deleted
                // first.
                File file = new File(absolutePath.substring(0, absolutePath.length() - 1) + "_");
                file.delete();

                RandomAccessFile storeFile = new RandomAccessFile(file, "rw");
                // The temporary file must be lockable, or compaction stops before the original is
                // touched.
                if (storeFile.getChannel().tryLock() == null) {
                    storeFile.close();

                    throw new UnavailableResultContainerException(null);
                }

                // The first 16 header bytes are copied as they are; the count is rewritten because
                // empty spaces are dropped.
                byte[] array = new byte[(int) RECORD_COUNT_LOCATION];
                this.storeFile.seek(0);
                this.storeFile.read(array);
                storeFile.write(array);

                storeFile.writeInt(resultRecords.size() - emptySpaceCount);

                for (ResultRecord resultRecord : resultRecords) {
                    if (resultRecord instanceof ResultFile) {
                        ResultFile resultFile = (ResultFile) resultRecord;
                        this.storeFile.seek(resultFile.getLocation());

                        // Each record is copied whole, header and content, so its bytes need no
                        // reformatting in the new position.
                        long toRead = resultFile.getTotalSize();
                        byte[] buffer = new byte[BUFFER_SIZE];
                        while (toRead > 0) {
                            int read = this.storeFile.read(buffer, 0, (int) Math.min(buffer.length, toRead));
                            storeFile.write(buffer, 0, read);

                            toRead -= read;
                        }
                    }
                }

                // Closing the channel also releases the lock taken on the temporary file.
                storeFile.close();

                if (fileLock != null) {
                    fileLock.release();
                }
                fileLock = null;

                // The original is closed and deleted before the rename, since renameTo does not
                // replace an existing file on every platform.
                this.storeFile.close();
                this.file.delete();

                file.renameTo(this.file);

                this.storeFile = new RandomAccessFile(this.file, "rw");

                // The reopened container gets the same kind of lock it had before: exclusive for a
                // permanent lock, shared otherwise.
                if (permanentLock) {
                    fileLock = this.storeFile.getChannel().tryLock();
                } else {
                    // Shared file lock should be set again
                    fileLock = this.storeFile.getChannel().tryLock(0, Long.MAX_VALUE, true);
                }
                if (fileLock == null) {
                    this.storeFile.close();

                    File lockFile = getLockFile(this.file);

                    SmartElement lockInfo = null;
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(lockFile);
                        lockInfo = XMLUtils.convertXMLTree(createSAXBuilder().build(fileInputStream).getRootElement());
                        fileInputStream.close();
                    } catch (Exception exception) {
                    } finally {
                        if (fileInputStream != null) {
                            try {
                                fileInputStream.close();
                            } catch (IOException exception) {
                            }
                        }
                    }

                    // The container handle is already closed here, so the object cannot be used
                    // after this exception.
                    throw new UnavailableResultContainerException(lockInfo);
                }

                // Empty spaces are removed from the list only after the new file is in place, so a
                // failure earlier leaves the list matching the old file.
                for (ResultRecord resultRecord : resultRecords.toArray(new ResultRecord[resultRecords.size()])) {
                    if (resultRecord instanceof ResultEmptySpace) {
                        resultRecords.remove(resultRecord);
                    }
                }

                long currentLocation = RECORD_START_LOCATION;
                // Files are laid out back to back from offset 20, so each new location is the
                // running sum of the previous records' total sizes.
                for (ResultRecord resultRecord : resultRecords) {
                    ResultFile resultFile = (ResultFile) resultRecord;
                    resultFile.setLocation(currentLocation);

                    currentLocation += resultFile.getTotalSize();
                }

                Common.getLogger().debug(
                        ResultContainer.class.getSimpleName() + " - Container compacted (" + emptySpaceSize + " bytes saved) in "
                                + (System.currentTimeMillis() - startTime) + " ms");
            }
        } finally {
            // Also runs after the early return for a container with no free space, retaking the
            // shared lock.
            if (!permanentLock) {
                storeFile.getChannel().force(true);
                if (fileLock != null) {
                    fileLock.release();
                }

                fileLock = storeFile.getChannel().tryLock(0, Long.MAX_VALUE, true);
            }
        }
    }

    /**
     * Only a permanent-lock container needs an explicit sync, since in shared mode every change is
     * already forced to disk when its lock is downgraded.
     */
    public void commit() throws IOException {
        synchronized (resultRecords) {
            Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Committing container...");
            long startTime = System.currentTimeMillis();

            if (permanentLock) {
                storeFile.getChannel().force(true);
            }

            Common.getLogger().debug(
                    ResultContainer.class.getSimpleName() + " - Container committed in " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /**
     * Compacting before closing means the returned file holds no free space.
     */
    public void close(boolean autoCompact) throws IOException {
        if (autoCompact) {
            compact();
        }

        close();
    }

    /**
     * Logs free space and compression ratio, releases the lock, closes the file and deletes the
     * lock file. Returns the free bytes left, or 0 if the container was already closed.
     */
    public long close() throws IOException {
        synchronized (resultRecords) {
            Common.getLogger().debug(ResultContainer.class.getSimpleName() + " - Closing container...");

            if (closed) {
                Common.getLogger().info(ResultContainer.class.getSimpleName() + " - Container is already closed");
                return 0;
            }

            long startTime = System.currentTimeMillis();

            // Informs how much space could be saved in this container and
            // computes compression ratio
            long lostSize = 0;
            long dataStorageSize = 0;
            long dataOriginalSize = 0;
            boolean incorrect = false;
            for (ResultRecord resultRecord : resultRecords) {
                if (resultRecord instanceof ResultEmptySpace) {
                    lostSize += resultRecord.getTotalSize();
                } else if (!incorrect) {
                    ResultFile resultFile = (ResultFile) resultRecord;
                    if (resultFile.getOriginalFileSize() == -1L) {
                        incorrect = true;
                    } else {
                        dataStorageSize += resultFile.getContentSize();
                        dataOriginalSize += resultFile.getOriginalFileSize();
                    }
                }
            }
            if (lostSize > 0) {
                Common.getLogger().info(ResultContainer.class.getSimpleName() + " - " + lostSize + " bytes could have been freed by compacting container");
            }
            if (!incorrect && !resultRecords.isEmpty()) {
                Common.getLogger().info(
                        ResultContainer.class.getSimpleName() + " - Total compression ratio="
                                + (int) ((dataOriginalSize == 0 ? 1 : dataStorageSize / (double) dataOriginalSize) * 100) + "%");
            }

            if (fileLock != null) {
                fileLock.release();
            }
            // Nulling the lock lets later code tell that no lock is held.
            fileLock = null;

            storeFile.close();

            // The lock file is removed only after the file lock is released and the handle closed.
            getLockFile(file).delete();

            closed = true;

            Common.getLogger().debug(
                    ResultContainer.class.getSimpleName() + " - Container closed in " + (System.currentTimeMillis() - startTime) + " ms");

            return lostSize;
        }
    }

    /**
     * Rewrites each of the three header fields only when it differs from the current value, at
     * offsets 0, 3 and 6. Each value is cut or zero-padded to 3, 3 or 10 bytes, so an 11-character
     * software version keeps its first 10.
     */
    private void updateHeader() throws IOException {
        if (!formatVersion.equals("1.3")) {
            formatVersion = "1.3";

            storeFile.seek(0);
            storeFile.writeBytes(formatVersion.substring(0, Math.min(formatVersion.length(), 3)));
            if (formatVersion.length() < 3) {
                storeFile.write(new byte[3 - formatVersion.length()]);
            }
        }

        if (!softwareExtension.equals(ResultFormat.getSoftwareExtension())) {
            softwareExtension = ResultFormat.getSoftwareExtension();

            storeFile.seek(3);
            storeFile.writeBytes(softwareExtension.substring(0, Math.min(softwareExtension.length(), 3)));
            if (softwareExtension.length() < 3) {
                storeFile.write(new byte[3 - softwareExtension.length()]);
            }
        }

        if (!softwareVersion.equals(ResultFormat.getSoftwareVersion())) {
            softwareVersion = ResultFormat.getSoftwareVersion();

            storeFile.seek(6);
            storeFile.writeBytes(softwareVersion.substring(0, Math.min(softwareVersion.length(), 10)));
            if (softwareVersion.length() < 10) {
                storeFile.write(new byte[10 - softwareVersion.length()]);
            }
        }
    }

    /**
     * Shares the live handle; callers must hold getStoreLockObject's monitor while moving its file
     * pointer, since the methods here seek it too.
     */
    protected RandomAccessFile getStoreFile() {
        return storeFile;
    }

    /**
     * Returns the record list, the same monitor every public method here synchronizes on.
     */
    protected Object getStoreLockObject() {
        return resultRecords;
    }

    /**
     * Returns 0 when the length cannot be read, for example after close.
     */
    public long length() {
        try {
            return storeFile.length();
        } catch (IOException exception) {
            return 0;
        }
    }

    public String getAbsoluteStorePath() {
        return file.getAbsolutePath();
    }

    /**
     * Replaces everything from the last dot with ".lck", e.g. "/data/run.res" gives
     * "/data/run.lck". A path with no dot makes substring throw StringIndexOutOfBoundsException.
     */
    public static File getLockFile(File containerFile) {
        String absolutePath = containerFile.getAbsolutePath();
        return new File(absolutePath.substring(0, absolutePath.lastIndexOf(".")) + LOCK_EXTENSION);
    }

    /**
     * Returns null when the lock file is missing or cannot be read or parsed; otherwise the root
     * element written by the constructor, with userName and systemName attributes.
     */
    public static SmartElement readLockInfo(File lockFile) {
        if (!lockFile.exists()) {
            return null;
        }

        SmartElement lockInfo = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(lockFile);
            lockInfo = XMLUtils.convertXMLTree(createSAXBuilder().build(fileInputStream).getRootElement());

            fileInputStream.close();
        } catch (Exception exception) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException exception) {
                }
            }
        }

        return lockInfo;
    }

    // Lock files may be written by other users, external entities are never
    // resolved
    private static SAXBuilder createSAXBuilder() {
        SAXBuilder saxBuilder = new SAXBuilder();
        // Every external entity or DTD reference resolves to an empty input, so parsing never
        // reads another file or URL.
        saxBuilder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return saxBuilder;
    }

    /**
     * Name predicate used by getAllFileNames; a lambda can be passed since it has one method.
     */
    @FunctionalInterface
    public interface FileNameFilter {

        public boolean accept(String fileName);
    }

    /**
     * Default filter for getAllFileNames(), accepting every name.
     */
    private static class IdentityFileNameFilter implements FileNameFilter {

        @Override
        public boolean accept(String fileName) {
            return true;
        }
    }
}
