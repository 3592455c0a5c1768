/*
 * Holds a strip's own values (length, width, backfill volumic weight, weighting type, calculation
 * mode and two mu coefficients) on top of the reinforcement state it inherits. Each setter
 * compares the new value with the current one, calls project.setAsModified only when they differ,
 * and then stores it. exportToXML writes base and strip values under fixed attribute names, and
 * RealStripImporter reads the same names back into a new strip without going through the setters.
 * RealStripRestorator does not build a strip: it finds an existing one in the project by the index
 * that storeToXML recorded. getControls adds this strip's validation checks to a set supplied by
 * the caller.
 */
package evrilio.talren.business;

import java.awt.Image;
import java.awt.geom.Point2D;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.RealReinforcementEmptyNameError;
import evrilio.talren.business.control.RealReinforcementNullHorizontalSpacingWarning;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMaxError;
import evrilio.talren.business.control.RealReinforcementPointXOutsideXMinError;
import evrilio.talren.business.control.RealStripNegativeAngleWarning;
import evrilio.talren.business.control.RealStripNullLengthError;
import evrilio.talren.business.control.RealStripNullTrWarning;
import evrilio.talren.business.control.RealStripNullWidthWarning;
import evrilio.talren.business.control.ReinforcementEmptyPointXError;
import evrilio.talren.business.control.ReinforcementEmptyPointYError;
import evrilio.talren.business.control.StripMu0InferiorToMu1Warning;
import evrilio.talren.business.control.StripNullBackfillVolumicWeightWarning;
import evrilio.talren.business.control.StripNullMu0Warning;
import evrilio.talren.business.control.StripNullMu1Warning;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;

/**
 * Implementation of {@link Strip}
 */
public class RealStrip extends RealReinforcement implements CompiledStrip, Strip, XMLExportable<RealStrip, RealStrip.RealStripImporter>, VariabilityProvider<RealStrip, RealStrip.RealStripRestorator>
	{
		
    // ============================
    // =======   ATTRIBUTES   =====
    // ============================

    // --- Attributes ---
    private double length;
    private double width;
    private double backfillVolumicWeight;
    private WeightingType weightingType;
    private CalculationMode calculationMode;
    private double mu0;
    private double mu1;
    
    // ============================
    // =   BACKBONE PUBLIC CODE   =
    // ============================
    
    /**
     * Default constructor.
     * Some attributes are set to default values :
     * <ul>
     *    <li>The length is set to 0.0 ;</li>
     *    <li>The width is set to 0.0 ;</li>
     *    <li>The backfill volumic weight is set to 0.0 ;</li>
     *    <li>The weighing type is set to {@link WeightingType#MINORATING} ;</li>
     *    <li>The calculation mode is set to {@link CalculationMode#EXTERNAL} ;</li>
     *    <li>Both mu coefficients are set to 0.0.</li>
     * </ul>
     * @param project this strip is linked to (may not be null)
     * @param name of this strip (may not be null)
     */
    public RealStrip(Project project, String name)
      {
        // The superclass rejects a null name and sets the point, spacing, angles, spreading values
        // and tr to their defaults; the project argument itself is not checked.
        super(project,name);
        this.length = 0d;
        this.width = 0d;
        this.backfillVolumicWeight = 0d;
        this.weightingType = WeightingType.MINORATING;
        this.calculationMode = CalculationMode.EXTERNAL;
        this.mu0 = 0d;
        this.mu1 = 0d;
      }
    
    /**
     * Angle is in degrees and converted to radians; the tail lies length units back from the point
     * along that direction, e.g. point (10, 5), length 4, angle 0 gives (6, 5), while angle 90
     * gives x almost exactly 10 (cos of pi/2 is not exactly zero in doubles) and y = 1.
     */
    @Override
    public Point2D getTailPoint()
      {
        return new Point2D.Double(this.point.getX() - this.length*Math.cos(this.angle / 180d * Math.PI),
            this.point.getY() - this.length*Math.sin(this.angle / 180d * Math.PI));
      }
    @Override
    public double getLength()
      { return this.length; }
    /**
     * Sets the new length of this strip.
     * @param length of the strip
     */
    public void setLength(double length)
      {
        // Exact double comparison: only a real change flags the project, and because NaN != NaN
        // holds, storing NaN flags it on every call.
        if (this.length != length)
          this.project.setAsModified(this, null);
        this.length = length;
      }
    
    @Override
    public double getWidth()
      { return this.width; }
    /**
     * Sets the new width of this strip
     * @param width of the strip
     */
    public void setWidth(double width)
      {
        if (this.width != width)
          this.project.setAsModified(this, null);
        this.width = width;
      }
    
    @Override
    public double getBackfillVolumicWeight()
      { return this.backfillVolumicWeight; }
    /**
     * No range check: zero or negative weights are stored as given; a zero value is reported later
     * through getControls.
     */
    @Override
    public void setBackfillVolumicWeight(double backfillVolumicWeight)
      {
        if (this.backfillVolumicWeight != backfillVolumicWeight)
          this.project.setAsModified(this, null);
        this.backfillVolumicWeight = backfillVolumicWeight;
      }
		
    @Override
		public WeightingType getWeightingType()
      { return this.weightingType; }
		@Override
		public void setWeightingType(WeightingType weightingType)
			{
				// The null check runs before the change test, so a rejected call leaves both the
				// value and the project's modified state untouched.
				if (weightingType == null)
					throw new IllegalArgumentException("Weighting type must be not null");
				if (this.weightingType != weightingType)
					this.project.setAsModified(this, null);
				this.weightingType = weightingType;			}
    
    @Override
    public CalculationMode getCalculationMode()
      { return this.calculationMode; }
    /**
     * Sets the new calculation mode of this strip
     * @param calculationMode of the strip (must not be null)
     */
    public void setCalculationMode(CalculationMode calculationMode)
      {
        if (calculationMode == null)
          throw new IllegalArgumentException("Calculation mode must be not null");
        // Enum constants are singletons, so identity comparison is enough to detect a change.
        if (this.calculationMode != calculationMode)
          this.project.setAsModified(this, null);
        this.calculationMode = calculationMode;
      }
    
    @Override
    public double getMu0()
      { return this.mu0; }
    /**
     * Same pattern as setMu1; no ordering between mu0 and mu1 is enforced here, only reported by a
     * control in getControls.
     */
    @Override
    public void setMu0(double mu0)
      {
        if (this.mu0 != mu0)
          this.project.setAsModified(this, null);
        this.mu0 = mu0;
      }
    
    @Override
    public double getMu1()
      { return this.mu1; }
    @Override
    public void setMu1(double mu1)
      {
        if (this.mu1 != mu1)
          this.project.setAsModified(this, null);
        this.mu1 = mu1;
      }
    // --- Other methods ---
    
    public RealStrip cloneStrip(boolean keepComments)
      { return this.cloneStrip(this.project, keepComments); }
    /**
     * Fields are copied directly instead of through the setters, so neither project is flagged as
     * modified by the copy. The group is not copied, so the clone starts with no group; newProject
     * may differ from this strip's project.
     */
    public RealStrip cloneStrip(Project newProject, boolean keepComments)
      {
        RealStrip strip = new RealStrip(newProject, this.name);
        // setLocation copies the coordinates, so later moves of either strip do not affect the
        // other.
        strip.point.setLocation(this.point);
				strip.pointXEntered = this.pointXEntered;
				strip.pointYEntered = this.pointYEntered;
        strip.horizontalSpacing = this.horizontalSpacing;
        strip.angle = this.angle;
        strip.spreadBaseWidth = this.spreadBaseWidth;
        strip.spreadAngle = this.spreadAngle;
        strip.tr = this.tr;
        
        // Each comment is cloned with the new strip as owner and appended in the original order;
        // with keepComments false the clone has no comments.
        if (keepComments)
          strip.comments.addAll(this.comments,(Comment comment)->comment.cloneComment(strip));
        
        strip.length = this.length;
        strip.width = this.width;
        strip.backfillVolumicWeight = this.backfillVolumicWeight;
        strip.weightingType = this.weightingType;
        strip.calculationMode = this.calculationMode;
        strip.mu0 = this.mu0;
        strip.mu1 = this.mu1;
        return strip;
      }
    
    /**
     * The plain overload selects the whole strip; getHeadSelectionBounds uses the same helper
     * restricted to the head.
     */
    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo)
    	{ return this.getSelectionBounds(paintInfo, StripSelectionType.ALL_THE_STRIP); }
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo, StripSelectionType selectionType)
      { return StripUtils.getSelectionBounds(this, paintInfo, selectionType); }

    @Override
		public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo)
			{ return this.getSelectionBounds(paintInfo, StripSelectionType.JUST_THE_HEAD); }

		// =================================
    // =   CUSTOMIZATION FOR TALREN    =
    // =================================
    

    @Override
    public String getPaintName()
      { return this.name; }

    /**
     * Adds one control per check to the caller's set and returns that same set, so calls can be
     * chained over several reinforcements. Each control only receives this strip; what it tests
     * and when it fires is decided inside the control classes.
     */
    @Override
    public ControlSet getControls(ControlSet controlSet)
      {
        // Name non-empty
        controlSet.addControl(new RealReinforcementEmptyNameError(this));

        // Point non-empty and X included on the right range
        controlSet.addControl(new ReinforcementEmptyPointXError(this));
        controlSet.addControl(new ReinforcementEmptyPointYError(this));
        controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
        controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));

        // Null length -> error
        controlSet.addControl(new RealStripNullLengthError(this));

        // Negative angle -> Warning
        controlSet.addControl(new RealStripNegativeAngleWarning(this));

        // Null horizontal spacing -> warning
        controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));

        // Null width
        controlSet.addControl(new RealStripNullWidthWarning(this));

        // Null Tr
        controlSet.addControl(new RealStripNullTrWarning(this));

        // Null friction coefficients
        controlSet.addControl(new StripNullMu0Warning(this));
        // The mu0 and mu1 checks are separate controls, and a third one compares the two
        // coefficients with each other.
        controlSet.addControl(new StripNullMu1Warning(this));

        // Mu 0 < Mu 1
        controlSet.addControl(new StripMu0InferiorToMu1Warning(this));

        // Gamma of backfill null
        controlSet.addControl(new StripNullBackfillVolumicWeightWarning(this));

        return controlSet;
      }

    /**
     * A new list is built on each call, so callers may change it freely; each of the five
     * parameters is bound to this strip.
     */
    @Override
    public Sequence<AvailableParameter> getAvailableParameters()
      {
        return new SmartList()
            .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_LENGTH))
            .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_MAXIMAL_RESISTANCE))
            .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_BACKFILL_VOLUMIC_WEIGHT))
            .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_SURFACE_FRICTION_COEFFICIENT))
            .add2(new AvailableParameter(this, ParameterDescriptor.STRIP_DEPTH_FRICTION_COEFFICIENT))
          ;
      }

    @Override
    public Image getThumbnailIcon()
      { return evrilio.talren.gui.image.Image.getImage("strip_mini_icon.png"); }

    @Override
    public String getClassName()
      { return Resource.getLabel("bande"); }

    /**
     * The family is built from this strip and its project; the strip itself is not changed.
     */
    @Override
    public StripFamily transformToFamily()
      { return new StripFamily(this.project, this); }
    
    // ===============================
    // =   I/O: XML IMPORT/EXPORT    =
    // ===============================
    
    @Override
    public SmartElement exportToXML(String elementName)
    	{
				// The element name comes from the caller, so the same export can be nested under
				// different parent tags.
				final SmartElement element = new DefaultSmartElement(elementName);
    
        // Records the simple class name; RealStripImporter does not read this attribute back.
        element.setAttribute2("type", getClass().getSimpleName());
				element.setAttribute2("name", this.name);
        element.addContent2(XMLUtils.exportToXML(this.point, "point"));
				element.setAttribute2("pointXEntered", this.pointXEntered);
				element.setAttribute2("pointYEntered", this.pointYEntered);
				element.setAttribute2("horizontalSpacing", this.horizontalSpacing);
				element.setAttribute2("angle", this.angle);
				element.setAttribute2("spreadBaseWidth", this.spreadBaseWidth);
				element.setAttribute2("spreadAngle", this.spreadAngle);
				element.setAttribute2("tr", this.tr);
				// Comments become "comment" children in list order, and the importer appends them
				// in that same order.
				for (Comment comment : this.comments)
					element.addContent2(comment, "comment");
        // The group is stored only by its serial and only when present. On import the serial must
        // already resolve through the reference container, otherwise getReference fails.
        if (this.group != null)
          element.setAttribute2("group", this.group.getSerial());
         	
				element.setAttribute2("length", this.length);
				element.setAttribute2("width", this.width);
				element.setAttribute2("backfillVolumicWeight", this.backfillVolumicWeight);
				element.setAttribute2("weightingType", this.weightingType);
				element.setAttribute2("calculationMode", this.calculationMode);
				element.setAttribute2("mu0", this.mu0);
				element.setAttribute2("mu1", this.mu1);
        
        return element;
    	}

    public static class RealStripImporter implements XMLImporter<RealStrip>
      {
        @Override
        public RealStrip importFromXML(SmartElement element, ReferenceContainer referenceContainer)
            throws ReferenceNotFoundException, Exception
          {
            // Create the strip
            final Project project = (Project)referenceContainer.getReference("project");
            // The project comes from the "project" entry of the reference container, and the name
            // from the "name" attribute; a null name makes the constructor throw.
            final RealStrip strip = new RealStrip(project, element.getAttributeValue2("name"));
        
            // Base properties
            strip.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point")));
						// The extra true argument is the fallback for a missing attribute, so
						// files without these flags load with both coordinates marked as entered.
						strip.pointXEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", true);
						strip.pointYEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", true);
            // Values are assigned straight to the fields, skipping the setters, so loading does
            // not mark the project as modified.
            strip.horizontalSpacing = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalSpacing");
            strip.angle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
            strip.spreadBaseWidth = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
            strip.spreadAngle = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
            strip.tr = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tr");

						// Comments
						referenceContainer.addReference("commentable", strip);
						// The strip is registered as "commentable" just before this loop, so
						// comment importers can find their owner. A missing type falls back to
						// StandardComment; an unknown type yields null, which is logged and
						// skipped so the rest of the strip still loads.
						for (SmartElement commentElement : element.getChildren2("comment"))
							{
								final String type;
								if (commentElement.attributeExists2("type"))
									type = commentElement.getAttributeValue2("type");
								else
									type = StandardComment.class.getSimpleName();
								Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
								if (comment != null)
									strip.comments.add(comment);
								else
									Common.getLogger().warn("Unknown type of comment found (" + type + ")");
							}

            // Reinforcement group (possibly)
            if (element.attributeExists2("group"))
              strip.group = (ReinforcementGroup)referenceContainer.getReference(element.getAttributeValue2("group"));
        
            // Strip properties
            strip.length = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "length");
            // Strip-specific values are read after the base values and the group, mirroring the
            // export order; the doubles have no fallback.
            strip.width = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "width");
            strip.backfillVolumicWeight = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "backfillVolumicWeight");
            // Both enums are parsed from their stored form by class, matching how exportToXML
            // wrote them.
            strip.weightingType = element.getAttributeValue2(WeightingType.class, "weightingType");
            strip.calculationMode = element.getAttributeValue2(CalculationMode.class, "calculationMode");
            strip.mu0 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu0");
            strip.mu1 = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "mu1");
            
            // Return the newly restored strip
            return strip;
          }
      }
    
    public static class RealStripRestorator implements VariabilityProviderRestorator<RealStrip>
			{

				@Override
				public RealStrip restoreFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception
					{
						// Uses the providerIndex written by storeToXML, i.e. the strip's position
						// in the project's reinforcement list at save time. It returns the strip
						// already at that position instead of creating one, so the project's
						// reinforcements must be loaded first and keep the same order.
						return (RealStrip)((Project)referenceContainer.getReference("project"))
								.getReinforcement(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
					}
				
			}
    
  }
