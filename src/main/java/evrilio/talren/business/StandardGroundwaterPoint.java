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
import evrilio.talren.business.control.GroundwaterPointXOutsideXMaxError;
import evrilio.talren.business.control.GroundwaterPointXOutsideXMinError;
import evrilio.talren.business.modification.Modification;

/**
 * <i>StandardGroundwaterPoint</i> defines the level of the groundwater
 * and the inclination of the plane.
 * <p style="color:red">
 * There is only one degree of freedom (i.e. one angle) for the groundwater plane.
 * </p>
 * 
 */
public class StandardGroundwaterPoint extends AbstractMixedGroundwaterPoint implements GroundwaterPoint, XMLExportable<StandardGroundwaterPoint,StandardGroundwaterPoint.StandardGroundwaterPointImporter> {
    
    /** The angle of <i>this</i> <i>StandardGroundwaterPoint</i>. */
    private double angle; 
    
    /**
     * Creates and initialises a new <i>StandardGroundwaterPoint</i> 
     * for given <i>stage</i>.
     * 
     * @param stage The stage.
     */
    public StandardGroundwaterPoint(Stage stage) {
        super(stage);
        // A point created without an angle starts with a zero angle.
        angle = 0.;
    }
    
    /**
     * Creates and initialises a new <i>StandardGroundwaterPoint</i> with given
     * <i>angle</i> for specified <i>stage</i>.
     * 
     * @param stage The stage.
     * @param x The x position.
     * @param y The y position.
     * @param angle The <i>angle</i> of <i>this</i> <i>StandardGroundwaterPoint</i>.
     */
    public StandardGroundwaterPoint(Stage stage, double x, double y, 
            double angle) {
        super(stage, x, y);
        this.angle = angle;
    }
    
    /**
     * Returns the <i>angle</i> of <i>this</i> <i>StandardGroundwaterPoint</i>.
     * 
     * @return The <i>angle</i> of <i>this</i> <i>StandardGroundwaterPoint</i>.
     */
    public double getAngle() {
        return angle;
    }
    
    /**
     * Sets the <i>angle</i> of <i>this</i> <i>StandardGroundwaterPoint</i>,
     * marking the stage as modified if the angle changes.
     * 
     * @param angle The <i>angle</i> of <i>this</i> <i>StandardGroundwaterPoint</i>.
     */
    public void setAngle(double angle) {
        // The stage is flagged only on a real change, so setting the same value leaves cached
        // results intact; the flag is raised before the field changes, while the old angle is
        // still visible.
        if(this.angle!=angle) {
            // Passing null as the modification means no specific modification object is recorded
            // for the change.
            stage.setAsModified(this,null);
        }
        this.angle = angle;
    }
    
    /**
     * Creates and returns a clone of <i>this</i> point for specified 
     * <i>stage</i>.
     * 
     * @param newStage The stage the cloned point must belong to.
     * @return A clone of <i>this</i> point with specified <i>stage</i> as 
     * parent stage.
     */
    public GroundwaterPoint cloneGroundwaterPoint(Stage newStage) {
        // The clone carries position and angle but is not inserted into newStage by this call.
        return new StandardGroundwaterPoint(newStage, x, y, angle);
    }
    
    /**
     * Returns the name of <i>this</i> <i>StandardGroundwaterPoint</i>
     * (its class label, its index in the stage and the stage name).
     *
     * @return The name of <i>this</i> <i>StandardGroundwaterPoint</i>.
     */
    public String getName() {
        // The index shown is one-based and depends on the current order in the stage; it shifts
        // when points are reordered or removed.
        return Resource.getLabel("point_nappe")+" "+(stage.indexOf(this)+1)
                +" "+Resource.getLabel("de")+" "+stage.getName(); 
    }
    
    /**
     * Returns the class name of <i>this</i> <i>StandardGroundwaterPoint</i>.
     *
     * @return The class name of <i>this</i> <i>StandardGroundwaterPoint</i>.
     */
    public String getClassName() {
        return Resource.getLabel("point_nappe");
    }
    
    /**
     * Adds controls specific to <i>this</i> <i>StandardGroundwaterPoint</i> to 
     * given <i>ControlSet</i>.
     *
     * @param controlSet The <i>ControlSet</i>.
     * @return The specified <i>controlSet</i> with controls specific to <i>this</i> 
     * <i>StandardGroundwaterPoint</i> added.
     */
    public ControlSet getControls(ControlSet controlSet) {
        // Only horizontal bounds are controlled; the angle has no control of its own here.
        controlSet.addControl(new GroundwaterPointXOutsideXMinError(this));
        controlSet.addControl(new GroundwaterPointXOutsideXMaxError(this));
        return controlSet;
    }

    /**
     * Returns the <i>ReadOnlyProject</i> <i>this</i> <i>StandardGroundwaterPoint</i>
     * belongs to.
     * <p>
     * <i>Note</i>: <i>this</i> <i>StandardGroundwaterPoint</i> must have a parent 
     * <i>Stage</i>.
     *
     * @return The <i>ReadOnlyProject</i> <i>this</i> <i>StandardGroundwaterPoint</i>
     * belongs to.
     */    
    public ReadOnlyProject getProject() {
        return stage.getProject(); 
    }
    
    /**
     * Returns <i>true</i> if the results files related to <i>this</i> 
     * <i>StandardGroundwaterPoint</i> should be cleared in 
     * given <i>situation</i> when <i>modification</i> is performed.
     * 
     * @param situation The situation implied in <i>modification</i>.
     * @param modification The modification.
     * @return <i>true</i> if results files should be removed, <i>false</i> otherwise.
     */
    public boolean shouldResultFilesBeRemovedFor(Situation situation, 
            Modification modification) {
        // Any modification on this point discards results of situations on this stage, identified
        // by reference.
        return situation.getStage() == stage;
    }
    
    /**
     * Returns <i>true</i>, if the shear values in given <i>nailShearProfile</i> 
     * should be cleared when given <i>modification</i> is performed.
     *
     * @param nailShearProfile The nail shear profile to check.
     * @param modification The modification.
     * @return <i>true</i> if the shear values in <i>nailShearProfile</i> are
     * affected by <i>this</i> <i>StandardGroundwaterPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldShearValuesBeClearedIn(
            NailShearProfile nailShearProfile, Modification modification) {
        // Groundwater points never clear nail shear values.
        return false;
    }
    
    /**
     * Returns <i>true</i>, if calculated interstitial pressure in given 
     * <i>stage</i> should be cleared when given <i>modification</i> is performed
     * on <i>this</i> <i>StandardGroundwaterPoint</i>.
     *
     * @param stage The stage to test.
     * @param modification The modification.
     * @return <i>true</i> if the calculated interstitial pressure in <i>stage</i> is 
     * affected by <i>this</i> <i>StandardGroundwaterPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(
            Stage stage, Modification modification) {
        // The parameter shadows the field, hence this.stage; match is by identity.
        return (stage == this.stage);
    }
       
    /**
     * Returns <i>true</i>, if given <i>situation</i> combinations
     * should be cleared when given <i>modification</i> is performed.
     *
     * @param situation The situation to test.
     * @param modification The modification.
     * @return <i>true</i> if the results in <i>situation</i> are
     * affected by <i>this</i> <i>StandardGroundwaterPoint</i>, <i>false</i> 
     * otherwise.
     */
    public boolean shouldCombinationsBeClearedIn(Situation situation,
            Modification modification) {
        // Same stage-identity rule as result file removal.
        return (situation.getStage() == stage);
    }
    
    /**
     * Returns <i>true</i>, if wall earth pressure diagrams 
     * should be cleared in given <i>situation</i> when given <i>modification</i> 
     * is performed (on <i>this</i> <i>StandardGroundwaterPoint</i>).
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
     * Imports <i>StandardGroundwaterPoints</i> from XML files.
     * A <i>StandardGroundwaterPointImporter</i> can import a <i>StandardGroundwaterPoint</i> 
     * from a <i>SmartElement</i>.
     */
    public static class StandardGroundwaterPointImporter implements XMLImporter<StandardGroundwaterPoint> {
                
        /** Creates <i>this</i> <i>StandardGroundwaterPointImporter</i>. */
        public StandardGroundwaterPointImporter() {}
        
        /**
         * Returns the object the XML element represents.
         * 
         * @param element The XML element.
         * @param referenceContainer The container holding the parent stage.
         * @return The object the XML element represents.
         * @throws ReferenceNotFoundException if a reference could not be found.
         * @throws java.lang.Exception any sort of exception that may occur during import.
         */
        public StandardGroundwaterPoint importFromXML(SmartElement element,
                ReferenceContainer referenceContainer) throws
                ReferenceNotFoundException, Exception {
            // The parent stage must be registered under "stage" before import or the lookup
            // throws.
            final StandardGroundwaterPoint object = 
                    new StandardGroundwaterPoint((Stage)
                    referenceContainer.getReference("stage"));
            // Coordinates are truncated to three decimals on load.
            object.x = Tools.truncateValue(
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"x"), 
                    GUIFactory.DECIMAL_FORMATTER_000);
            object.y = Tools.truncateValue(
                    element.getAttributeValue2(XMLExportablePrototype.DOUBLE,"y"), 
                    GUIFactory.DECIMAL_FORMATTER_000);
            // Unlike the coordinates, the angle is read at full precision, so it round-trips
            // exactly; a missing attribute fails on unboxing.
            object.angle = element.getAttributeValue2(
                    XMLExportablePrototype.DOUBLE,"angle");
            return object;
        }
        
    }

    /**
     * Exports <i>this</i> <i>StandardGroundwaterPoint</i> to a <i>SmartElement</i>.
     * 
     * @param elementName The name of the element.
     * @return The <i>SmartElement</i> (and it's sub-elements) this <i>StandardGroundwaterPoint</i> 
     * is to be exported to.
     */
    public SmartElement exportToXML(String elementName) {
        final SmartElement element = 
                new DefaultSmartElement(elementName);
        // The simple class name selects the importer on reload, so renaming the class breaks saved
        // files.
        element.setAttribute2("type",getClass().getSimpleName());
        element.setAttribute2("x",java.lang.Double.valueOf(x));
        element.setAttribute2("y",java.lang.Double.valueOf(y));
        // The angle must be written here as the importer requires it; omitting it makes reloads
        // fail.
        element.setAttribute2("angle",java.lang.Double.valueOf(angle));
        return element;
    }
    
}
