/*
 * A named reinforcement group that belongs to a project and keeps a serial fixed at construction.
 * Renaming it to a different name marks the project as modified. The group serves as its own
 * signature, which stays valid only while some reinforcement of the project lists this exact
 * instance. It asks for combinations and wall earth pressure diagrams to be cleared, but keeps
 * result files, shear values and pressure meshes. The nested importer rebuilds it from the
 * "serial" and "name" attributes written by exportToXML.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.modification.Modification;

public class StandardReinforcementGroup implements ReinforcementGroup,
    XMLExportable<StandardReinforcementGroup, StandardReinforcementGroup.StandardReinforcementGroupImporter> {

  private final Project project;
  private final String serial;
  private String name;

  public StandardReinforcementGroup(final Project project, final String name) {
    this.project = project;
    // Each new group gets a freshly generated serial, whereas the second constructor keeps the
    // serial it is given, as on import.
    this.serial = SerialGenerator.generateSerial();
    if (name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    this.name = name;
  }

  public StandardReinforcementGroup(final Project project, final String serial, final String name) {
    this.project = project;
    this.serial = serial;
    if (name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    this.name = name;
  }

  @Override
  public Project getProject() {
    return this.project;
  }

  @Override
  public String getSerial() {
    return this.serial;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public void setName(final String name) {
    if (name == null) {
      throw new IllegalArgumentException("Name must be not null");
    }
    // The project is notified only on a real change, so setting the same name again leaves it
    // unmodified. The null check above means equals never receives null.
    if (!this.name.equals(name)) {
      this.project.setAsModified(this, null);
    }
    this.name = name;
  }

  @Override
  public String getClassName() {
    return Resource.getLabel("groupe_surcharges");
  }

  @Override
  public String getActivableName() {
    return this.getName();
  }

  @Override
  public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
    return false;
  }

  @Override
  public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile, final Modification modification) {
    return false;
  }

  @Override
  public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage,
      final Modification modification) {
    return false;
  }

  @Override
  public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
    return true;
  }

  @Override
  public boolean shouldWallEarthPressureDiagramsBeClearedIn(
      final Situation situation,
      final Modification modification) {
    return true;
  }

  @Override
  public ReinforcementSignature getSignature() {
    // Returning this makes the signature the group itself, which isSignatureValid then tests by
    // identity.
    return this;
  }

  @Override
  public boolean isSignatureValid(final ReadOnlyProject project) {
    // The groups of every reinforcement are gathered and matched with ==, not equals, so a copy
    // with the same serial or name does not count. A project with no reinforcements gives false.
    return project.getReinforcements().stream()
        .map(ReadOnlyReinforcement::getGroups)
        .flatMap(Sequence::stream)
        .distinct()
        .anyMatch(reinforcementGroup -> reinforcementGroup == this);
  }

  @Override
  public void identify(final SmartElement element) {
    // Only the serial is written, so elements refer to this group by serial rather than by its
    // changeable name.
    element.setAttribute2("group", this.serial);
  }

  @Override
  public SmartElement exportToXML(final String elementName) {
    final SmartElement element = new DefaultSmartElement(elementName);
    element.setAttribute2("type", this.getClass().getSimpleName());
    element.setAttribute2("name", this.name);
    element.setAttribute2("serial", this.serial);
    return element;
  }

  public static class StandardReinforcementGroupImporter
      implements XMLImporter<StandardReinforcementGroup> {

    @Override
    public StandardReinforcementGroup importFromXML(final SmartElement element,
        final ReferenceContainer referenceContainer)
        throws ReferenceNotFoundException, Exception {
      // A newly generated serial is passed as the fallback for elements without a "serial"
      // attribute. If the name lookup yields null, the constructor throws
      // IllegalArgumentException.
      final String serial = element.getAttributeValue2("serial", SerialGenerator.generateSerial());
      return new StandardReinforcementGroup((Project) referenceContainer.getReference("project"), serial,
          element.getAttributeValue2("name"));
    }
  }
}
