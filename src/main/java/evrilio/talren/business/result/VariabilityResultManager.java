/*
 * Manages variability results for a situation, holding the loaded content as an XML element, where
 * null content means no results are loaded. It also holds a threshold and a reliability class, and
 * changing either through its setter marks the situation as modified, while setContent does not.
 */
package evrilio.talren.business.result;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.SmartElement;
import evrilio.talren.business.Situation;

public class VariabilityResultManager extends AbstractResultManager<VariabilityResultManager, VariabilityResultFileExtension>{
    private SmartElement content = null;

    /**
     * The one-argument constructor keeps these defaults: threshold 20 and class RC2.
     */
    private double threshold = 20d;
    private ReliabilityClass reliabilityClass = ReliabilityClass.RC2;

    public VariabilityResultManager(Situation situation) {
        super(situation);
    }

    public VariabilityResultManager(Situation situation, double threshold, ReliabilityClass reliabilityClass) {
        // Delegates first so that the superclass receives the situation before the defaults are
        // overwritten.
        this(situation);
        this.threshold = threshold;
        this.reliabilityClass = reliabilityClass;
    }

    @Override
    public boolean areResultsLoaded() {
        return content!=null;
    }

    @Override
    protected void unloadResults() {
        content = null;
    }

    @Override
    public VariabilityResultManager cloneResultManager(Situation newSituation) {
        // The copy takes the threshold and the reliability class but not the content, so it starts
        // with areResultsLoaded() returning false.
        VariabilityResultManager variabilityResultManager = new VariabilityResultManager(newSituation);
        variabilityResultManager.threshold = threshold;
        variabilityResultManager.reliabilityClass = reliabilityClass;
        return variabilityResultManager;
    }

    @Override
    public Sequence<VariabilityResultFileExtension> getExtensions() {
        // Wraps every enum value, which here is STY alone.
        return new SmartList<>(VariabilityResultFileExtension.values());
    }

    @Override
    public VariabilityResultFileExtension getMainExtension() {
        return VariabilityResultFileExtension.STY;
    }

    public SmartElement getContent() {
        return content;
    }

    public void setContent(SmartElement content) {
        this.content = content;
    }

    public double getThreshold() {
        return threshold;
    }

    public void setThreshold(double threshold) {
        // Marks the situation as modified only on a real change, e.g. setting 20 when the
        // threshold is already 20 does nothing.
        if (this.threshold!=threshold) situation.setAsModified(null, null);
        this.threshold = threshold;
    }

    public ReliabilityClass getReliabilityClass() {
        return reliabilityClass;
    }

    public void setReliabilityClass(ReliabilityClass reliabilityClass) {
        // Compared by identity, which is enough for enum constants.
        if (reliabilityClass != this.reliabilityClass) situation.setAsModified(null, null);
        this.reliabilityClass = reliabilityClass;
    }
}
