package evrilio.talren.gui.wizard;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * <b>
 * ProgressOutputStream
 * </b>
 *
 * <p>
 * This class wraps an output stream and calls the callback {@link ProgressListener#progress(double, long, long)}
 * after each write.
 *
 *
 */

public class ProgressOutputStream extends FilterOutputStream { //NOSONAR
    /**
     * the listener
     */
    private final ProgressListener progressListener;

    /**
     * transferred bytes
     */
    private long transferredBytes;

    /**
     * total bytes
     */
    private final long totalBytes;

    /**
     * ProgressOutputStream constructor.
     *
     * @param out              the underlying output stream
     * @param progressListener the progressListener
     * @param totalBytes       target number of bytes
     */
    public ProgressOutputStream(OutputStream out, ProgressListener progressListener, long totalBytes) {
        super(out);
        this.progressListener = progressListener;
        transferredBytes = 0;
        this.totalBytes = totalBytes;
    }

    @Override public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        // Counting happens after the underlying write, so a write that throws is never counted or
        // reported.
        transferredBytes += len;
        progressListener.progress(getCurrentProgress(),
                transferredBytes,
                totalBytes);
    }

    @Override public void write(int b) throws IOException {
        out.write(b);
        transferredBytes += 1;
        progressListener.progress(getCurrentProgress(),
                transferredBytes,
                totalBytes);
    }

    @Override public void write(byte[] b) throws IOException {
        // This calls the underlying stream's own array write instead of FilterOutputStream's
        // byte-by-byte version, so progress is reported once per array.
        out.write(b);
        transferredBytes += b.length;
        progressListener.progress(getCurrentProgress(),
                transferredBytes,
                totalBytes);
    }

    /**
     * Obtains the percentage currently completed.
     *
     * @return the percentage currently completed
     */
    public double getCurrentProgress() {
        // Gives a value from 0 to 100, for example 512 of 2048 bytes is 25.0. A total of 0 yields
        // NaN or infinity, and an unknown length of -1 makes the result negative.
        return (double)transferredBytes / (double)totalBytes * 100.0d;
    }
}
