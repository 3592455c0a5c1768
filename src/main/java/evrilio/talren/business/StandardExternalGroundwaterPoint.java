package evrilio.talren.business;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.ExternalGroundwaterPointXOutsideXMaxError;
import evrilio.talren.business.control.ExternalGroundwaterPointXOutsideXMinError;
import evrilio.talren.business.modification.Modification;

/**
 * <i>StandardExternalGroundwaterPoint</i> is a point which defines an 
 * external groundwater of a stage.
 */
public class StandardExternalGroundwaterPoint extends AbstractMixedGroundwaterPoint implements ExternalGroundwaterPoint, XMLExportable<StandardExternalGroundwaterPoint,StandardExternalGroundwaterPoint.StandardExternalGroundwaterPointImporter> {
    
    /**
     * Creates and initialises a new <i>StandardExternalGroundwaterPoint</i> 
     * for given <i>stage</i>.
     * 
     * @param stage The stage.
     */
    public StandardExternalGroundwaterPoint(Stage stage) {
        super(stage);
    }
    
    /**
     * Creates and initialises a new <i>StandardExternalGroundwaterPoint</i> 
     * with given position for specified <i>stage</i>.
     * 
     * @param stage The stage.
     * @param x The x position.
     * @param y The y position.
     */
    public StandardExternalGroundwaterPoint(Stage stage, double x, double y) {
        super(stage, x, y);
    }
    
    /**
     * Creates and returns a clone of <i>this</i> point for specified 
     * <i>stage</i>.
     * 
     * @param newStage The stage the cloned point must belong to.
     * @return A clone of <i>this</i> point with specified <i>stage</i> as 
     * parent stage.
     */
    public ExternalGroundwaterPoint cloneExternalGroundwaterPoint(
            Stage newStage) {
        // The copy keeps only the coordinates; it is not added to newStage here, so the caller
        // must insert it before getName or indexOf-based naming is used.
        return new StandardExternalGroundwaterPoint(newStage, x, y);
    }
    
    /**
     * Returns the name of <i>this</i> <i>StandardExternalGroundwaterPoint</i>
     * (its class label, its index in the stage and the stage name).
     *
     * @return The name of <i>this</i> <i>StandardExternalGroundwaterPoint</i>.
     */
    public String getName() {
        // The displayed number is the one-based position of this point in its stage, so it changes
        // whenever earlier points are removed or reordered; a point not held by the stage gets
        // index -1 and shows 0.
        return Resource.getLabel("point_nappe_exterieure")+" "+(stage.indexOf(this)+1)
                +" "+Resource.getLabel("de")+" "+stage.getName(); 
    }
    
    /**
     * Returns the class name of <i>this</i> <i>StandardExternalGroundwaterPoint</i>.
     *
     * @return The class name of <i>this</i> <i>StandardExternalGroundwaterPoint</i>.
     */
    public String getClassName() {
        return Resource.getLabel("point_nappe_exterieure");
    }
    
    /**
     * Adds controls specific to <i>this</i> <i>StandardExternalGroundwaterPoint</i> to 
     * given <i>ControlSet</i>.
     *
     * @param controlSet The <i>ControlSet</i>.
     * @return The specified <i>controlSet</i> with controls specific to <i>this</i> 
     * <i>StandardExternalGroundwaterPoint</i> added.
     */
    public ControlSet getControls(ControlSet controlSet) {
        // Both horizontal bounds are checked separately, so a point can report the minimum and
        // maximum errors independently of each other.
        controlSet.addControl(new ExternalGroundwaterPointXOutsideXMinError(this));
        controlSet.addControl(new ExternalGroundwaterPointXOutsideXMaxError(this));
        return controlSet;
    }

    /**
     * Returns the <i>ReadOnlyProject</i> <i>this</i> <i>StandardExternalGroundwaterPoint</i>
     * belongs to.
     * <p>
     * <i>Note</i>: <i>this</i> <i>StandardExternalGroundwaterPoint</i> must have a parent 
     * <i>Stage</i>.
     *
     * @return The <i>ReadOnlyProject</i> <i>this</i> <i>StandardExternalGroundwaterPoint</i>
     * belongs to.
     */    
    public ReadOnlyProject getProject() {
        return stage.getProject(); 
    }
    
    /**
     * Returns <i>true</i> if the results files related to <i>this</i> 
     * <i>StandardExternalGroundwaterPoint</i> should be cleared in 
     * given <i>situation</i> when <i>modification</i> is performed.
     * 
     * @param situation The situation implied in <i>modification</i>.
     * @param modification The modification.
     * @return <i>true</i> if results files should be removed, <i>false</i> otherwise.
     */
    public boolean shouldResultFilesBeRemovedFor(Situation situation, 
            Modification modification) {
        // Only results of situations built on this point's own stage are discarded; the
        // modification itself is not inspected, so any change to the point counts.
        return situation.getStage() == stage;
    }
    
    /**
     * Returns <i>true</i>, if the shear values in given <i>nailShearProfile</i> 
     * should be cleared when given <i>modification</i> is performed.
     *
     * @param nailShearProfile The nail shear profile to check.
     * @param modification The modification.
     * @return <i>true</i> if the shear values in <i>nailShearProfile</i> are
     * affected by <i>this</i> <i>StandardExternalGroundwaterPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldShearValuesBeClearedIn(
            NailShearProfile nailShearProfile, Modification modification) {
        // Moving an external groundwater point never invalidates nail shear values, whatever the
        // modification.
        return false;
    }
    
    /**
     * Returns <i>true</i>, if calculated interstitial pressure in given 
     * <i>stage</i> should be cleared when given <i>modification</i> is performed
     * on <i>this</i> <i>StandardExternalGroundwaterPoint</i>.
     *
     * @param stage The stage to test.
     * @param modification The modification.
     * @return <i>true</i> if the calculated interstitial pressure in <i>stage</i> is 
     * affected by <i>this</i> <i>StandardExternalGroundwaterPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage stage, Modification modification) {
        // The parameter shadows the field, so the comparison must use this.stage; identity is
        // used, so an equal but distinct stage does not match.
        return (stage == this.stage);
    }
       
    /**
     * Returns <i>true</i>, if given <i>situation</i> combinations
     * should be cleared when given <i>modification</i> is performed.
     *
     * @param situation The situation to test.
     * @param modification The modification.
     * @return <i>true</i> if the results in <i>situation</i> are
     * affected by <i>this</i> <i>StandardExternalGroundwaterPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldCombinationsBeClearedIn(Situation situation,
            Modification modification) {
        // Combinations are cleared on the same rule as result files, by identity of the
        // situation's stage.
        return (situation.getStage() == stage);
    }
    
    /**
     * Returns <i>true</i>, if wall earth pressure diagrams 
     * should be cleared in given <i>situation</i> when given <i>modification</i> 
     * is performed (on <i>this</i> <i>StandardExternalGroundwaterPoint</i>).
     * 
     * @param situation The situation to check.
     * @param modification The modification.
     * @return <i>true</i> if the wall earth pressure diagrams in <i>situation</i> 
     * should be cleared, <i>false</i> otherwise.
     */
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation,
            Modification modification) {
        return (situation.getStage() == stage);
    }
    
    
    ////////////////////////// XML /////////////////////////////
    
    /**
     * Imports <i>StandardExternalGroundwaterPoints</i> from XML files.
     * A <i>StandardExternalGroundwaterPointImporter</i> can import a <i>StandardExternalGroundwaterPoint</i> 
     * from a <i>SmartElement</i>.
     */
    public static class StandardExternalGroundwaterPointImporter implements XMLImporter<StandardExternalGroundwaterPoint> {
                
        /** Creates <i>this</i> <i>StandardExternalGroundwaterPointImporter</i>. */
        public StandardExternalGroundwaterPointImporter() {}
        
        /**
         * Returns the object the XML element represents.
         * 
         * @param element The XML element.
         * @param referenceContainer The container holding the parent stage.
         * @return The object the XML element represents.
         * @throws ReferenceNotFoundException if a reference could not be found.
         * @throws java.lang.Exception any sort of exception that may occur during import.
         */
        public StandardExternalGroundwaterPoint importFromXML(SmartElement element,
                ReferenceContainer referenceContainer) throws
                ReferenceNotFoundException, Exception {
            // The parent stage must already be registered under "stage" before this element is
            // read, otherwise the lookup throws ReferenceNotFoundException.
            final StandardExternalGroundwaterPoint object = 
                    new StandardExternalGroundwaterPoint((Stage)
                    referenceContainer.getReference("stage"));
            // Coordinates are cut to the precision of the three-decimal formatter, so a value read
            // back can differ slightly from the one written; a missing attribute fails on
            // unboxing.
            object.x = Tools.truncateValue(
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"x"), 
                    GUIFactory.DECIMAL_FORMATTER_000);
            object.y = Tools.truncateValue(
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"y"), 
                    GUIFactory.DECIMAL_FORMATTER_000);
            return object;
        }
        
    }

    /**
     * Exports <i>this</i> <i>StandardExternalGroundwaterPoint</i> to a <i>SmartElement</i>.
     * 
     * @param elementName The name of the element.
     * @return The <i>SmartElement</i> (and it's sub-elements) this <i>StandardExternalGroundwaterPoint</i> 
     * is to be exported to.
     */
    public SmartElement exportToXML(String elementName) {
        final SmartElement element = 
                new DefaultSmartElement(elementName);
        // The simple class name is written so a reader can choose the matching importer; renaming
        // the class breaks existing files.
        element.setAttribute2("type",getClass().getSimpleName());
        // Values are written at full precision and only truncated again on import.
        element.setAttribute2("x",java.lang.Double.valueOf(x));
        element.setAttribute2("y",java.lang.Double.valueOf(y));
        return element;
    }
    
}
