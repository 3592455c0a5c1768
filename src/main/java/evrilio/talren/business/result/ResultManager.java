/*
 * Contract for an object that manages the result files of a situation. M is the manager's own
 * type, so cloneResultManager returns the concrete type. E is an enum of file extensions, used to
 * pick which result file to open. It is also a ModificationSource.
 */
package evrilio.talren.business.result;

import java.io.InputStream;
import java.util.Date;

import evrilio.common.Sequence;
import evrilio.talren.business.Situation;
import evrilio.talren.business.modification.ModificationSource;

public interface ResultManager<M extends ResultManager, E extends Enum<E> & ResultFileExtension> extends ModificationSource {
    public Situation getSituation();
    public boolean areResultsLoaded();
    public boolean removeResultFiles();
    public boolean removeResultFiles(boolean force);
    public boolean resultFilesExist();
    public long getResultSize();
    public InputStream getResultFileInputStream(E fileExtension);
    public Sequence<E> getExtensions();
    public E getMainExtension();
    public Date getResultDate();
    public M cloneResultManager(Situation situation);
}
