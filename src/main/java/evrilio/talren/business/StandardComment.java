/*
 * Holds a text note attached to a Commentable, with a position stored relative to that owner, and
 * round-trips it through XML. Each setter compares the incoming value with the stored one and
 * calls setAsModified on the owner only when something differs, and does so before storing the new
 * value. Naming and project lookup are delegated to the owner, while the drawing, selection,
 * control and clearing hooks return neutral results. The owner is not written to XML; the nested
 * importer takes it from the reference container under the key "commentable".
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

public class StandardComment implements Comment, XMLExportable<StandardComment, StandardComment.StandardCommentImporter> {
  
  /**
   * Owner fixed at construction; it receives every change notification and supplies the name,
   * class name and project.
   */
  private final Commentable commentable;
  
  /**
   * Final but mutable: it is updated in place with setLocation and starts at (0, 0) from
   * Point2D.Double's no-argument constructor.
   */
  private final Point2D relativePoint;
  
  /**
   * Never null, since both the constructor and setText reject null, so setText can call equals on
   * it without a null check.
   */
  private String text;
  
  public StandardComment(Commentable commentable, String text) {
    super();
    if (commentable == null) {
      throw new IllegalArgumentException("Commentable must be not null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Text must be not null");
    }
    this.commentable = commentable;
    this.relativePoint = new Point2D.Double();
    this.text = text;
  }
  
  @Override
  public Commentable getCommentable() {
    return commentable;
  }
  
  @Override
  public Point2D getRelativePoint() {
    // Returns a fresh copy, so callers cannot move the comment without going through a setter and
    // its notification.
    return new Point2D.Double(relativePoint.getX(), relativePoint.getY());
  }
  
  @Override
  public double getRelativePointX() {
    return relativePoint.getX();
  }
  
  @Override
  public double getRelativePointY() {
    return relativePoint.getY();
  }
  
  @Override
  public void setRelativePoint(Point2D relativePoint) {
    if (relativePoint == null) {
      throw new IllegalArgumentException("Relative point must be not null");
    }
    // The owner is notified before the new location is stored, so it still sees the old point
    // during the call; setting the same point again notifies nothing.
    if (this.relativePoint.getX() != relativePoint.getX() || this.relativePoint.getY() != relativePoint.getY()) {
      commentable.setAsModified(this, null);
    }
    this.relativePoint.setLocation(relativePoint);
  }

  @Override
  public void setRelativePoint(double x, double y) {
    if (relativePoint.getX() != x || relativePoint.getY() != y) {
      commentable.setAsModified(this, null);
    }
    this.relativePoint.setLocation(x, y);    
  }
  
  @Override
  public void setRelativePointX(double x) {
    if (relativePoint.getX() != x) {
      commentable.setAsModified(this, null);
    }
    this.relativePoint.setLocation(x, relativePoint.getY());    
  }
  
  @Override
  public void setRelativePointY(double y) {
    if (relativePoint.getY() != y) {
      commentable.setAsModified(this, null);
    }
    this.relativePoint.setLocation(relativePoint.getX(), y);    
  }
  
  @Override
  public String getText() {
    return text;
  }
  
  @Override
  public void setText(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Text must be not null");
    }
    // Equal text produces no notification; the string is reassigned either way.
    if (!this.text.equals(text)) {
      commentable.setAsModified(this, null);
    }
    this.text = text;
  }
  
  @Override
  public StandardComment cloneComment(Commentable newCommentable) {
    StandardComment comment = new StandardComment(newCommentable, text);
    // Writing the field directly copies the position without notifying the new owner, unlike the
    // public setters.
    comment.relativePoint.setLocation(relativePoint);
    return comment;
  }
  
  @Override
  public String getName() {
    // Built from the commentaire_de label, the owner's class name and the owner's name in double
    // quotes, separated by spaces; for class name Wall and name A the tail reads Wall "A".
    return Resource.getLabel("commentaire_de") + " " + commentable.getClassName() + " \"" + commentable.getName() + "\"";
  }
  
  @Override
  public String getClassName() {
    return Resource.getLabel("commentaire2");
  }
  
  @Override
  public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
    return new DefaultGraphicalBounds(true);
  }
  
  @Override
  public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
    return new NullSelectionBounds();
  }
  
  @Override
  public String getPaintName() {
    return "";
  }
  
  @Override
  public ControlSet getControls(ControlSet controlSet) {
    return controlSet;
  }
  
  @Override
  public ReadOnlyProject getProject() {
    return commentable.getProject();
  }
  
  @Override
  public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
    return false;
  }
  
  @Override
  public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
    return false;
  }
  
  @Override
  public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
    return false;
  }
  
  @Override
  public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
    return false;
  }
  
  @Override
  public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
    return false;
  }
  
  @Override
  public SmartElement exportToXML(String elementName) {
    SmartElement element = new DefaultSmartElement(elementName);
    element.setAttribute2("type", getClass().getSimpleName());
    // Only the point and the text are written; the owner is resolved again on import from the
    // reference container.
    element.addContent2(XMLUtils.exportToXML(relativePoint, "relativePoint"));
    SmartElement textElement = new DefaultSmartElement("text");
    textElement.setText(text);
    element.addContent2(textElement);
    return element;
  }
  
  public static class StandardCommentImporter implements XMLImporter<StandardComment> {
    
    @Override
    public StandardComment importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
      // If getText yields null here, the constructor throws IllegalArgumentException because null
      // text is rejected.
      StandardComment comment = new StandardComment((Commentable)referenceContainer.getReference("commentable"), element.getChild2("text").getText());
      comment.relativePoint.setLocation(XMLUtils.importPointFromXML(element.getChild2("relativePoint")));
      return comment;
    }
    
  }
  
}
