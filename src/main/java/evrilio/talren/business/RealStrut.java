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
import evrilio.talren.business.control.RealStrutNullTrWarning;
import evrilio.talren.business.control.ReinforcementEmptyPointXError;
import evrilio.talren.business.control.ReinforcementEmptyPointYError;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariabilityProviderRestorator;

/**
 * The real reinforcement representing a strut
 */

public class RealStrut
		extends RealReinforcement
		implements CompiledStrut, Strut, XMLExportable<RealStrut, RealStrut.RealStrutImporter>,
		VariabilityProvider<RealStrut, RealStrut.RealStrutRestorator>
{

	/**
	 *Creates a new <code>RealStrut</code>
	 *@param project The project this strut is linked to
	 *@param name The name of this strut
	 */
	public RealStrut(Project project, String name)
	{
		super(project, name);
	}

	@Override
	public Point2D getTailPoint()
	{
		// The tail lies 2 units from point along angle, which is in degrees: angle 90 gives a tail
		// 2 units straight above point (cos 0, sin 1).
		return new Point2D.Double(point.getX() +
		2 * Math.cos(angle / 180 * Math.PI),
		point.getY() + 2 * Math.sin(angle / 180 * Math.PI));
	}

	/**
	 *Creates a strut that has the same properties as this strut and belongs to the same project
	 @param keepComments true if the comments of this strut must also been cloned
	 * @return The created strut
	 */
	public RealStrut cloneStrut(boolean keepComments)
	{
		return cloneStrut(project, keepComments);
	}

	/**
	 *Creates a strut that has the same properties as this strut, but that belongs to <code>newProject</code>
	 @param newProject The new project
	 @param keepComments true if the comments of this strut must also been cloned
	 * @return The created strut
	 */
	public RealStrut cloneStrut(Project newProject, boolean keepComments)
	{
		// The copy keeps the name unchanged, so a clone in the same project carries the same name
		// as the original; group is not copied, so the clone starts outside any group.
		RealStrut strut = new RealStrut(newProject, name);

		// setLocation copies the coordinates, so moving the clone's point later leaves this
		// strut's point untouched.
		strut.point.setLocation(point);
		strut.pointXEntered =  pointXEntered;
		strut.pointYEntered =  pointYEntered;
		strut.horizontalSpacing = horizontalSpacing;
		strut.angle = angle;
		strut.spreadBaseWidth =	spreadBaseWidth;
		strut.spreadAngle = spreadAngle;
		strut.tr = tr;

		// Each comment is cloned against the new strut rather than shared, so editing a clone's
		// comment never reaches the original.
		if (keepComments)
			strut.comments.addAll(comments, comment -> comment.cloneComment(strut));

		return strut;
	}

	@Override
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo)
	{
		return getSelectionBounds(paintInfo, StrutSelectionType.ALL_THE_STRUT);
	}

	/**
	 * This method is designed to allow alteration of the selection according to wether the point is on
	 * the strut or on the anchor point extremity
	 * @param paintInfo The paint information
	 * @param selectionType The type of desired selection (whole strut or just the anchor point extremity)
	 * @return The way the strut should be selected
	 */
	public SelectionBounds getSelectionBounds(PaintInfo paintInfo, StrutSelectionType selectionType)
	{
		return StrutUtils.getSelectionBounds(this, paintInfo, selectionType);
	}

	@Override
	public SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo)
	{
		return getSelectionBounds(paintInfo, StrutSelectionType.JUST_THE_HEAD);
	}

	@Override
	public String getPaintName()
	{
		return name;
	}

	@Override
	public ControlSet getControls(ControlSet controlSet)
	{
		// Every check is queued on the caller's set and the same set is returned, so callers can
		// chain several reinforcements into one set.
		controlSet.addControl(new RealReinforcementEmptyNameError(this));
		controlSet.addControl(new ReinforcementEmptyPointXError(this));
		controlSet.addControl(new ReinforcementEmptyPointYError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMinError(this));
		controlSet.addControl(new RealReinforcementPointXOutsideXMaxError(this));
		controlSet.addControl(new RealReinforcementNullHorizontalSpacingWarning(this));
		controlSet.addControl(new RealStrutNullTrWarning(this));

		return controlSet;
	}

	@Override
	public Sequence<AvailableParameter> getAvailableParameters()
	{
		// Only the maximal resistance is offered for variability on a strut.
		return  new SmartList().add2(new AvailableParameter(this,
		         ParameterDescriptor.STRUT_MAXIMAL_RESISTANCE));
	}

	@Override
	public Image getThumbnailIcon()
	{
		return evrilio.talren.gui.image.Image.getImage("strut_mini_icon.png");
	}

	@Override
	public String getClassName()
	{
		return Resource.getLabel("buton");
	}

	@Override
	public StrutFamily transformToFamily()
	{
		return new StrutFamily(project, this);
	}

	@Override
	public SmartElement exportToXML(String elementName)
	{
		SmartElement element = new DefaultSmartElement(elementName);
		// The simple class name is stored as "type" so the importer side can pick the right class
		// when reading the element back.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("name", name);
		element.addContent2(XMLUtils.exportToXML(point, "point"));
		element.setAttribute2("pointXEntered", pointXEntered);
		element.setAttribute2("pointYEntered", pointYEntered);
		element.setAttribute2("horizontalSpacing", horizontalSpacing);
		element.setAttribute2("angle", angle);
		element.setAttribute2("spreadBaseWidth", spreadBaseWidth);
		element.setAttribute2("spreadAngle", spreadAngle);
		element.setAttribute2("tr", tr);
		for (Comment comment : comments)
			element.addContent2(comment, "comment");

		// A strut outside any group writes no "group" attribute; the importer treats its absence
		// as no group.
		if (group != null)
			element.setAttribute2("group", group.getSerial());

		return element;
	}

	/**
	 *An <code>XMLImporter</code> capable of importing a <code>RealStrut</code>.
	 *This <code>XMLImporter</code> requires that <code>project</code> be available in the reference container.
	 *It also exposes the imported strut as <code>commentable</code> in the container.
	 */
	public static class RealStrutImporter
			       implements XMLImporter<RealStrut>
	{

		@Override
		public RealStrut importFromXML(SmartElement element, ReferenceContainer referenceContainer)
		    throws ReferenceNotFoundException, Exception
		{
			// The project must already be registered as "project" in the container, otherwise
			// getReference fails before anything is read.
			RealStrut strut = new RealStrut((Project)referenceContainer.getReference("project"),
		                                      element.getAttributeValue2("name"));

			strut.point.setLocation(XMLUtils.importPointFromXML(element.getChild2("point")));
			// Files without the entered flags read them as true; the numeric attributes have no
			// default and must be present.
			strut.pointXEntered = (boolean)element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered", true);
			strut.pointYEntered = (boolean)element.getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered", true);
			strut.horizontalSpacing = (double)element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalSpacing");
			strut.angle = (double)element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "angle");
			strut.spreadBaseWidth = (double)element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadBaseWidth");
			strut.spreadAngle = (double)element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "spreadAngle");
			strut.tr = (double)element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "tr");
			// The strut is registered as "commentable" before its comments are imported, since
			// comment importers may look it up while being built.
			referenceContainer.addReference("commentable", strut);

			for (SmartElement reinforcementElement : element.getChildren2("comment"))
			{
				String type;

				// A comment element without a "type" attribute is read as a StandardComment.
				if (reinforcementElement.attributeExists2("type"))
					type = reinforcementElement.getAttributeValue2("type");
				else
					type = StandardComment.class.getSimpleName();

				Comment comment = AutomaticXMLImporter.instance(Comment.class).importFromXML(type,
				                                                                             reinforcementElement,
				                                                                             referenceContainer);
				// An unknown comment type yields null; it is logged and skipped so the rest of the
				// strut still loads.
				if (comment != null)
					strut.comments.add(comment);
				else
					Common.getLogger().warn("Unknown type of comment found (" + type + ")");
			}

			// The group is resolved by the serial written at export, so the group must have been
			// imported into the container first.
			if (element.attributeExists2("group"))
				strut.group = (ReinforcementGroup)referenceContainer.getReference(element.getAttributeValue2("group"));

			return strut;
		}
	}

	/**
	 *A <code>VariabilityProviderRestorator</code> capable of restoring <code>RealStrut</code>s.
	 *This <code>VariabilityProviderRestorator</code> requires that <code>project</code> be available in the reference container.
	 */
	public static class RealStrutRestorator
		implements VariabilityProviderRestorator<RealStrut>
	{

		@Override
		public RealStrut restoreFromXML(SmartElement element,
		                                       ReferenceContainer referenceContainer)
		    throws ReferenceNotFoundException, Exception
		{
			// The strut is found by position in the project's reinforcement list, so the stored
			// index only holds while that list keeps the same order; a non-strut at that index
			// fails the cast.
			return (RealStrut)((Project)referenceContainer.getReference("project"))
				       .getReinforcement((int)element.getAttributeValue2(XMLExportablePrototype.INTEGER, "providerIndex"));
		}
	}
}
