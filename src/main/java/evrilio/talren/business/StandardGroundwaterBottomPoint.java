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
import evrilio.talren.business.control.GroundwaterBottomPointXOutsideXMaxError;
import evrilio.talren.business.control.GroundwaterBottomPointXOutsideXMinError;
import evrilio.talren.business.modification.Modification;

/**
 * <i>StandardGroundwaterBottomPoint</i> is a point which defines the lower limit of a
 * groundwater plane.
 */

public class StandardGroundwaterBottomPoint extends AbstractMixedGroundwaterPoint implements GroundwaterBottomPoint, XMLExportable<StandardGroundwaterBottomPoint,StandardGroundwaterBottomPoint.StandardGroundwaterBottomPointImporter> {
    
    /**
     * Creates and initialises a new <i>StandardGroundwaterBottomPoint</i> 
     * for given <i>stage</i>.
     * 
     * @param stage The stage.
     */
    public StandardGroundwaterBottomPoint(Stage stage) {
        super(stage);
    }
    
    /**
     * Creates and initialises a new <i>StandardGroundwaterBottomPoint</i> 
     * with given position for specified <i>stage</i>.
     * 
     * @param stage The stage.
     * @param x The x position.
     * @param y The y position.
     */
    public StandardGroundwaterBottomPoint(Stage stage, double x, double y) {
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
    public GroundwaterBottomPoint cloneGroundwaterBottomPoint(Stage newStage) {
        // The clone copies position only and is not attached to newStage by this call.
        return new StandardGroundwaterBottomPoint(newStage, x, y);
    }
    
    /**
     * Returns the name of <i>this</i> <i>StandardGroundwaterBottomPoint</i>
     * (its class label, its index in the stage and the stage name).
     *
     * @return The name of <i>this</i> <i>StandardGroundwaterBottomPoint</i>.
     */
    public String getName() {
        // The label index is one-based and follows the point's current position in its stage, so
        // renumbering happens when points before it are removed or moved.
        return Resource.getLabel("point_bas_nappe")+" "+(stage.indexOf(this)+1)
                +" "+Resource.getLabel("de")+" "+stage.getName(); 
    }
    
    /**
     * Returns the class name of <i>this</i> <i>StandardGroundwaterBottomPoint</i>.
     *
     * @return The class name of <i>this</i> <i>StandardGroundwaterBottomPoint</i>.
     */
    public String getClassName() {
        return Resource.getLabel("point_bas_nappe");
    }
    
    /**
     * Adds controls specific to <i>this</i> <i>StandardGroundwaterBottomPoint</i> to 
     * given <i>ControlSet</i>.
     *
     * @param controlSet The <i>ControlSet</i>.
     * @return The specified <i>controlSet</i> with controls specific to <i>this</i> 
     * <i>StandardGroundwaterBottomPoint</i> added.
     */
    public ControlSet getControls(ControlSet controlSet) {
        // Each bound gets its own control so the two horizontal violations are reported
        // separately.
        controlSet.addControl(new GroundwaterBottomPointXOutsideXMinError(this));
        controlSet.addControl(new GroundwaterBottomPointXOutsideXMaxError(this));
        return controlSet;
    }

    /**
     * Returns the <i>ReadOnlyProject</i> <i>this</i> <i>StandardGroundwaterBottomPoint</i>
     * belongs to.
     * <p>
     * <i>Note</i>: <i>this</i> <i>StandardGroundwaterBottomPoint</i> must have a parent 
     * <i>Stage</i>.
     *
     * @return The <i>ReadOnlyProject</i> <i>this</i> <i>StandardGroundwaterBottomPoint</i>
     * belongs to.
     */    
    public ReadOnlyProject getProject() {
        return stage.getProject(); 
    }
    
    /**
     * Returns <i>true</i> if the results files related to <i>this</i> 
     * <i>StandardGroundwaterBottomPoint</i> should be cleared in 
     * given <i>situation</i> when <i>modification</i> is performed.
     * 
     * @param situation The situation implied in <i>modification</i>.
     * @param modification The modification.
     * @return <i>true</i> if results files should be removed, <i>false</i> otherwise.
     */
    public boolean shouldResultFilesBeRemovedFor(Situation situation, 
            Modification modification) {
        // Result files are dropped only for situations whose stage is this very instance; the kind
        // of modification is ignored.
        return situation.getStage() == stage;
    }
    
    /**
     * Returns <i>true</i>, if the shear values in given <i>nailShearProfile</i> 
     * should be cleared when given <i>modification</i> is performed.
     *
     * @param nailShearProfile The nail shear profile to check.
     * @param modification The modification.
     * @return <i>true</i> if the shear values in <i>nailShearProfile</i> are
     * affected by <i>this</i> <i>StandardGroundwaterBottomPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldShearValuesBeClearedIn(
            NailShearProfile nailShearProfile, Modification modification) {
        // A bottom point never affects nail shear values, so no modification clears them.
        return false;
    }
    
    /**
     * Returns <i>true</i>, if calculated interstitial pressure in given 
     * <i>stage</i> should be cleared when given <i>modification</i> is performed
     * on <i>this</i> <i>StandardGroundwaterBottomPoint</i>.
     *
     * @param stage The stage to test.
     * @param modification The modification.
     * @return <i>true</i> if the calculated interstitial pressure in <i>stage</i> is 
     * affected by <i>this</i> <i>StandardGroundwaterBottomPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage stage, Modification modification) {
        // Compares against the field explicitly because the parameter has the same name; identity
        // comparison is intended by the code.
        return (stage == this.stage);
    }
       
    /**
     * Returns <i>true</i>, if given <i>situation</i> combinations
     * should be cleared when given <i>modification</i> is performed.
     *
     * @param situation The situation to test.
     * @param modification The modification.
     * @return <i>true</i> if the results in <i>situation</i> are
     * affected by <i>this</i> <i>StandardGroundwaterBottomPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldCombinationsBeClearedIn(Situation situation,
            Modification modification) {
        // Uses the same stage-identity rule as result removal.
        return (situation.getStage() == stage);
    }
    
    /**
     * Returns <i>true</i>, if wall earth pressure diagrams 
     * should be cleared in given <i>situation</i> when given <i>modification</i> 
     * is performed (on <i>this</i> <i>GroundwaterBottomPoint</i>).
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
     * Imports <i>StandardGroundwaterBottomPoints</i> from XML files.
     * A <i>StandardGroundwaterBottomPointImporter</i> can import a <i>StandardGroundwaterBottomPoint</i> 
     * from a <i>SmartElement</i>.
     */
    public static class StandardGroundwaterBottomPointImporter implements XMLImporter<StandardGroundwaterBottomPoint> {
                
        /** Creates <i>this</i> <i>StandardGroundwaterBottomPointImporter</i>. */
        public StandardGroundwaterBottomPointImporter() {}
        
        /**
         * Returns the object the XML element represents.
         * 
         * @param element The XML element.
         * @param referenceContainer The container holding the parent stage.
         * @return The object the XML element represents.
         * @throws ReferenceNotFoundException if a reference could not be found.
         * @throws java.lang.Exception any sort of exception that may occur during import.
         */
        public StandardGroundwaterBottomPoint importFromXML(SmartElement element,
                ReferenceContainer referenceContainer) throws
                ReferenceNotFoundException, Exception {
            // Requires the parent stage to be resolvable under the "stage" key; the point is
            // created before its coordinates are read.
            final StandardGroundwaterBottomPoint object = 
                    new StandardGroundwaterBottomPoint((Stage)
                    referenceContainer.getReference("stage"));
            // Values are truncated to three-decimal precision on load, so saving and reloading may
            // shift a coordinate slightly; absent attributes fail on unboxing.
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
     * Exports <i>this</i> <i>StandardGroundwaterBottomPoint</i> to a <i>SmartElement</i>.
     * 
     * @param elementName The name of the element.
     * @return The <i>SmartElement</i> (and it's sub-elements) this <i>StandardGroundwaterBottomPoint</i> 
     * is to be exported to.
     */
    public SmartElement exportToXML(String elementName) {
        final SmartElement element = 
                new DefaultSmartElement(elementName);
        // The class simple name in "type" drives importer selection, so it must stay stable across
        // saves.
        element.setAttribute2("type",getClass().getSimpleName());
        element.setAttribute2("x",java.lang.Double.valueOf(x));
        element.setAttribute2("y",java.lang.Double.valueOf(y));
        return element;
    }
    
}
