/*
 * Holds a family of moment loads whose members are computed on demand rather than stored: the
 * inherited name operator, a point operator and a moment-value operator each yield a value per
 * member index. createMember wraps an index in an anonymous VirtualMoment that queries these
 * operators on every call. The constructors, cloneMoment, exportToXML and the nested importer all
 * deal with the same state: size, name operator, comments, point operator, the two entered flags
 * and the moment operator. Export and import also carry member-to-group assignments taken from
 * groupCache.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Map;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.SerialGenerator;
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
import evrilio.talren.business.control.LoadFamilyEmptyNameError;
import evrilio.talren.business.control.MomentEmptyPointXError;
import evrilio.talren.business.control.MomentEmptyPointYError;
import evrilio.talren.business.control.MomentFamilyPointXOutsideXMaxError;
import evrilio.talren.business.control.MomentFamilyPointXOutsideXMinError;
import evrilio.talren.business.family.DoubleOperator;
import evrilio.talren.business.family.PointOperator;
import evrilio.talren.business.family.StringOperator;

/**
 * Famille de moments (surcharge)
 */
public class MomentFamily extends LoadFamily<MomentFamily, VirtualMoment> implements Moment,
		XMLExportable<MomentFamily, MomentFamily.MomentFamilyImporter> {
	
	/**
	 * Starts from a new Point2D.Double with the constants 1.0 and 0.0, then is overwritten through
	 * setInitialPoint or setFrom when the family is converted, cloned or imported.
	 */
	private final PointOperator pointOperator;
	/**
	 * Both flags start false and are copied as-is by conversion, cloning and import; the setters
	 * report a project modification only when the value actually changes.
	 */
	private boolean pointXEntered;
	private boolean pointYEntered;
	/**
	 * Starts at 0.0; member moments read it through getValue2 with their own index.
	 */
	private final DoubleOperator mOperator;
    
	/**
	 * Cree une famille de moments dans un projet
	 * @param project le projet contenant la famille de moments
	 */
	public MomentFamily(Project project) {
		// The name schema comes from a resource label; the RealMoment constructor replaces it
		// after delegating here.
		super(project, Resource.getLabel("schema_famille_surcharges_lineaires"));
        pointOperator = new PointOperator(new Point2D.Double(), 1.0, 0.0, this,
                Resource.getLabel("emplacement_surcharge"));
        pointXEntered = false;
        pointYEntered = false;
        mOperator = new DoubleOperator(0.0, this, Resource.getLabel("moment"));
	}
	
    /**
     * Cree une famille de moments dans un projet
     * @param project le projet contenant la famille de moments
     * @param serial le numero de serie de la famille de moments ({@link #getSerial})
     */
    public MomentFamily(Project project, String serial) {
        // Same defaults as the one-argument constructor, but keeps the given serial; the importer
        // uses this so a saved family keeps its serial unless a new one is forced.
        super(project, serial, Resource.getLabel("schema_famille_surcharges_lineaires"));
        pointOperator = new PointOperator(new Point2D.Double(), 1.0, 0.0, this,
                Resource.getLabel("emplacement_surcharge"));
        pointXEntered = false;
        pointYEntered = false;
        mOperator = new DoubleOperator(0.0, this, Resource.getLabel("moment"));
    }

	/**
	 * Cree une famille de moments a partir d'un moment (pour la conversion en famille)
	 * @param project le projet concerne
	 * @param realMoment le moment a convertir
	 */
	public MomentFamily(Project project, RealMoment realMoment) {
		// Delegating first builds all operators with defaults, so the following lines only
		// override them with the source moment's values.
		this(project);
		// The schema is the "famille" label, a space, the moment's name, and " (%n)", with %n kept
		// as literal text in the schema.
		nameOperator.setSchema(Resource.getLabel("famille") + " " + realMoment.getName() + " (" + "%n" + ")");
		pointOperator.setInitialPoint(realMoment.getPoint());
		pointXEntered = realMoment.isPointXEntered();
		pointYEntered = realMoment.isPointYEntered();
		// Each comment is cloned against this family, so the copies belong to the family rather
		// than to the converted moment.
		comments.addAll(realMoment.getComments(), (Comment c) -> c.cloneComment(this));
		mOperator.setInitialValue(realMoment.getM());
	}
	
    /**
     * @return l'operateur de point
     */
    public PointOperator getPointOperator() {
        return pointOperator;
    }

	/**
	 * @return <code>true</code> si la coordonnee de l'extremite X de la surcharge a ete entree explicitement
	 * par l'utilisateur, <code>false</code> si elle a ete calculee
	 */
	@Override
	public boolean isPointXEntered() {
		return pointXEntered;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void setPointXEntered(boolean pointXEntered) {
        // Comparing before assigning means calling the setter with the current value does not mark
        // the project as modified.
        if (this.pointXEntered != pointXEntered) {
            project.setAsModified(this, null);
        }
        this.pointXEntered = pointXEntered;
    }
	
	/**
	 * @return <code>true</code> si la coordonnee de l'extremite Y de la surcharge a ete entree explicitement
	 * par l'utilisateur, <code>false</code> si elle a ete calculee
	 */
	@Override
	public boolean isPointYEntered() {
		return pointYEntered;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void setPointYEntered(boolean pointYEntered) {
        if (this.pointYEntered != pointYEntered) {
            project.setAsModified(this, null);
        }
        this.pointYEntered = pointYEntered;
    }

    /**
     * @return l'operateur de moment
     */
    public DoubleOperator getMOperator() {
        return mOperator;
    }

	@Override
	protected VirtualMoment createMember(int index) {
		// The member holds only its index; every getter goes back to the family's operators, so
		// later operator edits are visible in members that already exist.
		return new VirtualMoment(index) {
			@Override
			public String getName() {
				return nameOperator.getString(this.index);
			}
			@Override
			public Point2D getPoint() {
				return pointOperator.getPoint(this.index);
			}
			@Override
			public double getM() {
				return mOperator.getValue2(this.index);
			}
			@Override
			public MomentFamily getFamily() {
				return MomentFamily.this;
			}
		};
	}
	
	/**
	 * Clone ce moment
	 * @param keepComments <code>true</code> pour conserver les commentaires graphiques, <code>false</code> sinon
	 * @return une copie de l'objet
	 */
	public MomentFamily cloneMoment(boolean keepComments) {
        // Starts from a default family in the same project and overwrites its state field by
        // field; comments are cloned against the new family only when keepComments is true.
        MomentFamily family = new MomentFamily(project);
        family.size = size;
        family.nameOperator.setFrom(nameOperator);
        if (keepComments) {
            family.comments.addAll(comments, (Comment c) -> c.cloneComment(family));
        }
        family.pointOperator.setFrom(pointOperator);
        family.pointXEntered = pointXEntered;
        family.pointYEntered = pointYEntered;
        family.mOperator.setFrom(mOperator);
        return family;
	}
	
	@Override
	public ControlSet getControls(ControlSet controlSet) {
		// Adds five checks in turn: empty name, empty X, empty Y, X beyond the minimum bound and X
		// beyond the maximum bound; the caller's set is filled and returned.
		controlSet.addControl(new LoadFamilyEmptyNameError(this));
		controlSet.addControl(new MomentEmptyPointXError(this));
		controlSet.addControl(new MomentEmptyPointYError(this));
		controlSet.addControl(new MomentFamilyPointXOutsideXMinError(this));
		controlSet.addControl(new MomentFamilyPointXOutsideXMaxError(this));
		return controlSet;
	}
	
	@Override
	public String getClassName() {
	    return Resource.getLabel("famille_moments");
	}
	
    @Override
    public Point2D getAnchorForComments() {
        // Comments are anchored at the operator's initial point, not at any member's point.
        return pointOperator.getInitialPoint();
    }
	
	@Override
	public SmartElement exportToXML(String elementName) {
		SmartElement element = new DefaultSmartElement(elementName);
		// The simple class name, "MomentFamily", is written as the type so a type-dispatching
		// importer can choose the matching importer.
		element.setAttribute2("type", getClass().getSimpleName());
		element.setAttribute2("size", size);
		element.addContent2(nameOperator, "nameOperator");
		element.addContent2(pointOperator, "pointOperator");
		element.setAttribute2("pointXEntered", pointXEntered);
		element.setAttribute2("pointYEntered", pointYEntered);
		element.addContent2(mOperator, "mOperator");
		element.setAttribute2("serial", serial);
		for (Comment comment : comments) {
			element.addContent2(comment, "comment");
		}
		// Only members with a non-null group are written, each as a "group" child holding the
		// member index and the group's serial; the importer reads these children back into
		// groupCache.
		for (Map.Entry<VirtualMoment, LoadGroup> entry : groupCache.entrySet()) {
		    if (entry.getValue() != null) {
		        SmartElement groupElement = new DefaultSmartElement("group");
		        groupElement.setAttribute2("index", entry.getKey().getIndex());
		        groupElement.setAttribute2("group", entry.getValue().getSerial());
		        element.addContent2(groupElement);
		    }
		}
		return element;
	}
    
    /**
     * Importeur de MomentFamily
     */
    public static class MomentFamilyImporter implements XMLImporter<MomentFamily> {
        @Override
        public MomentFamily importFromXML(SmartElement element, ReferenceContainer referenceContainer)
                throws ReferenceNotFoundException, Exception {
            
            // force la generation d'un nouveau serial si demande
            boolean forceGenerateSerial = false;
            try {
                // The flag is on only when the "forceGenerateSerial" reference exists and equals
                // 1; if the reference is missing, the exception is swallowed and the flag stays
                // false.
                forceGenerateSerial = ((Integer) referenceContainer.getReference("forceGenerateSerial")).intValue() == 1;
            } catch (ReferenceNotFoundException e) {
                // rien
            }
            // With a forced serial a new one is always generated; otherwise the saved "serial"
            // attribute is used, and a freshly generated serial is the fallback when that
            // attribute is absent.
            String serial = forceGenerateSerial ?
                    SerialGenerator.generateSerial() : element.<String>getAttributeValue2("serial", SerialGenerator.generateSerial());
            
            MomentFamily momentFamily = new MomentFamily(
                    referenceContainer.<Project>getReference("project"), serial);
            momentFamily.size = element.<Integer>getAttributeValue2(XMLExportablePrototype.INTEGER, "size");
            
            // The family is registered as "family" before the operators are imported, so nested
            // importers that look up this reference can find it.
            referenceContainer.addReference("family", momentFamily);
            momentFamily.nameOperator.setFrom(
                    XMLUtils.<StringOperator>importFromXML(StringOperator.class,
                            element.getChild2("nameOperator"), referenceContainer));
            
            // Registered as "commentable" before the comment loop so imported comments can resolve
            // their owner.
            referenceContainer.addReference("commentable", momentFamily);
            for (SmartElement commentElement : element.getChildren2("comment")) {
                String type;
                if (commentElement.attributeExists2("type")) {
                    type = commentElement.<String>getAttributeValue2("type");
                } else {
                    // Comment elements without a type attribute are treated as StandardComment.
                    type = StandardComment.class.getSimpleName(); //type par defaut
                }
                Comment comment =
                        AutomaticXMLImporter.instance(Comment.class).importFromXML(type, commentElement, referenceContainer);
                // An unrecognised comment type yields null; it is logged and skipped instead of
                // stopping the import.
                if (comment != null) {
                    momentFamily.comments.add(comment);
                } else {
                    Common.getLogger().warn("Unknown type of comment found (" + type + ")");
                }
            }
            
            momentFamily.pointOperator.setFrom(XMLUtils.<PointOperator>importFromXML(PointOperator.class,
                    element.getChild2("pointOperator"), referenceContainer));
            momentFamily.pointXEntered = element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointXEntered");
            momentFamily.pointYEntered = element.<Boolean>getAttributeValue2(XMLExportablePrototype.BOOLEAN, "pointYEntered");

            momentFamily.mOperator.setFrom(XMLUtils.<DoubleOperator>importFromXML(DoubleOperator.class,
                    element.getChild2("mOperator"), referenceContainer));
            
            for (SmartElement groupElement : element.getChildren2("group")) {
                // The index is turned into a member through getLoadAt, and the group serial is
                // resolved through the reference container; if that group is not registered there,
                // getReference throws ReferenceNotFoundException and the import fails.
                momentFamily.groupCache.put(momentFamily.getLoadAt(groupElement.<Integer>getAttributeValue2(
                        XMLExportablePrototype.INTEGER, "index")), referenceContainer.<LoadGroup>getReference(
                                groupElement.<String>getAttributeValue2("group")));
            }
            return momentFamily;
        }
    }

}
