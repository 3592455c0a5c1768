package evrilio.talren.gui.wizard;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * <b>
 * ProgressHttpEntity
 * </b>
 *
 * <p>
 * This class wraps an HTTP entity and calls the callback
 * {@link ProgressListener#progress(double, long, long)} while the entity is written.
 *
 *
 */
public class ProgressHttpEntity extends HttpEntityWrapper { // NOSONAR

    /**
     * the listener
     */
    private final ProgressListener progressListener;

    /**
     * ProgressHttpEntity constructor.
     *
     * @param entity           the entity
     * @param progressListener the progressListener
     */
    public ProgressHttpEntity(HttpEntity entity, ProgressListener progressListener) {
        super(entity);
        this.progressListener = progressListener;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        // A stream that is already a ProgressOutputStream is not wrapped again, so each byte is
        // counted once.
        wrappedEntity.writeTo(out instanceof ProgressOutputStream ? out : new ProgressOutputStream(
                out,
                progressListener,
                getContentLength()));
    }
}
