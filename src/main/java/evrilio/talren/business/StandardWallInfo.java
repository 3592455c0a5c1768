package evrilio.talren.business;

import evrilio.common.Common;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;

/**
 * The standard implementation of the {@link WallInfo} interface exportable to an XML file. There is a
 * private final reference to the associated {@link Situation} and a reference to the associated
 * {@link Wall}.
 * <p>
 * <b>Initial conditions: </b><br>
 * The wall base determination type is set by default to the automatic base mode.<br>
 * The wall base Y coordinate for the wall first point is set by default to 0.0.<br>
 * The wall base first point Y coordinate is not defined in the wall base definition.<br>
 * The wall base Y coordinate for the wall second point is set by default to 0.0.<br>
 * The wall base second point Y coordinate is not defined in the wall base definition.<br>
 */
public class StandardWallInfo implements WallInfo,
      XMLExportable<StandardWallInfo, StandardWallInfo.StandardWallInfoImporter> {

   /**
    * The associated situation.
    */
   private final Situation situation;

   /**
    * The associated wall.
    */
   private final Wall wall;

   /**
    * The wall base determination type mode.
    */
   private WallBaseDeterminationType baseDeterminationType;

   /**
    * The wall base Y coordinate for the wall first point.
    */
   private double basePoint1Y;

   /**
    * Tells if the wall base first point Y coordinate is defined in the wall base definition.
    */
   private boolean basePoint1YEntered;

   /**
    * The wall base Y coordinate for the wall second point.
    */
   private double basePoint2Y;

   /**
    * Tells if the wall base second point Y coordinate is defined in the wall base definition.
    */
   private boolean basePoint2YEntered;

   /**
    * The StandardWallInfo main constructor. Instanciates a StandardWallInfo in a situation with the specified wall.
    * 
    * @param situation
    *           the associated situation.
    * @param wall
    *           the associated wall.
    */
   public StandardWallInfo(final Situation situation, final Wall wall) {
      this.situation = situation;
      this.wall = wall;
      baseDeterminationType = WallBaseDeterminationType.AUTOMATIC_BASE;
      basePoint1Y = 0.0;
      basePoint1YEntered = false;
      basePoint2Y = 0.0;
      basePoint2YEntered = false;
   }

   /**
    * Returns the associated situation.
    * 
    * @return the associated situation.
    */
   @Override
   public Situation getSituation() {
      return situation;
   }

   /**
    * Returns the associated wall.
    * 
    * @return the associated wall.
    */
   @Override
   public Wall getWall() {
      return wall;
   }

   /**
    * Returns the wall base determination type mode. The automatic or the manual base determination type.
    * 
    * @return the wall base determination type mode.
    * @see WallBaseDeterminationType
    */
   @Override
   public WallBaseDeterminationType getBaseDeterminationType() {
      return baseDeterminationType;
   }

   /**
    * Sets the specified wall base determination type mode. The automatic or the manual base determination type.
    * 
    * @param baseDeterminationType
    *           the wall base determination type mode.
    * @see WallBaseDeterminationType
    */
   @Override
   public void setBaseDeterminationType(final WallBaseDeterminationType baseDeterminationType) {
      // The situation is only flagged as modified when the mode actually changes, so setting the
      // current value again leaves it unmodified. Enum constants are compared by identity.
      if (this.baseDeterminationType != baseDeterminationType) {
         situation.setAsModified(this, null);
      }
      this.baseDeterminationType = baseDeterminationType;
   }

   /**
    * Returns the wall base Y coordinate for the wall first point.
    * 
    * @return the wall base Y coordinate for the wall first point.
    */
   @Override
   public double getBasePoint1Y() {
      return basePoint1Y;
   }

   /**
    * Sets the specified wall base Y coordinate for the wall first point.
    * 
    * @param y
    *           the wall base Y coordinate for the wall first point.
    */
   @Override
   public void setBasePoint1Y(final double y) {
      // The primitive != test means a NaN argument always counts as a change. A value of -0.0
      // against a stored 0.0 does not count as one.
      if (basePoint1Y != y) {
         situation.setAsModified(this, null);
      }
      basePoint1Y = y;
   }

   /**
    * Tells if the wall base first point Y coordinate is defined in the wall base definition.
    * 
    * @return <b>true</b> if the wall base first point Y coordinate is defined in the wall base definition,
    *         <b>false</b> if it is not.
    */
   @Override
   public boolean isBasePoint1YEntered() {
      return basePoint1YEntered;
   }

   /**
    * Indicates if the wall base first point Y coordinate is defined in the wall base definition or not.
    * 
    * @param basePoint1YEntered
    *           <b>true</b> if the wall base first point Y coordinate is defined in the wall base definition,
    *           <b>false</b> if it is not.
    */
   @Override
   public void setBasePoint1YEntered(final boolean basePoint1YEntered) {
      // Only a real toggle of the flag marks the situation as modified.
      if (this.basePoint1YEntered != basePoint1YEntered) {
         situation.setAsModified(this, null);
      }
      this.basePoint1YEntered = basePoint1YEntered;
   }

   /**
    * Returns the wall base Y coordinate for the wall second point.
    * 
    * @return the wall base Y coordinate for the wall second point.
    */
   @Override
   public double getBasePoint2Y() {
      return basePoint2Y;
   }

   /**
    * Sets the specified wall base Y coordinate for the wall second point.
    * 
    * @param y
    *           the wall base Y coordinate for the wall second point.
    */
   @Override
   public void setBasePoint2Y(final double y) {
      if (basePoint2Y != y) {
         situation.setAsModified(this, null);
      }
      basePoint2Y = y;
   }

   /**
    * Tells if the wall base second point Y coordinate is defined in the wall base definition.
    * 
    * @return <b>true</b> if the wall base second point Y coordinate is defined in the wall base definition,
    *         <b>false</b> if it is not.
    */
   @Override
   public boolean isBasePoint2YEntered() {
      return basePoint2YEntered;
   }

   /**
    * Indicates if the wall base second point Y coordinate is defined in the wall base definition or not.
    * 
    * @param basePoint2YEntered
    *           <b>true</b> if the wall base second point Y coordinate is defined in the wall base definition,
    *           <b>false</b> if it is not.
    */
   @Override
   public void setBasePoint2YEntered(final boolean basePoint2YEntered) {
      if (this.basePoint2YEntered != basePoint2YEntered) {
         situation.setAsModified(this, null);
      }
      this.basePoint2YEntered = basePoint2YEntered;
   }

   /**
    * Returns a clone of this StandardWallInfo object. The clone will be associated to the specified situation.
    * 
    * @param newSituation
    *           the new associated situation.
    * @return a clone of this StandardWallInfo object.
    */
   @Override
   public WallInfo cloneWallInfo(final Situation newSituation) {
      // The clone gets the new situation but keeps the same wall instance, since the wall belongs
      // to the project rather than to a situation. The fields are copied directly so that building
      // the clone never notifies the new situation.
      final StandardWallInfo wallInfo = new StandardWallInfo(newSituation, wall);
      wallInfo.baseDeterminationType = baseDeterminationType;
      wallInfo.basePoint1Y = basePoint1Y;
      wallInfo.basePoint1YEntered = basePoint1YEntered;
      wallInfo.basePoint2Y = basePoint2Y;
      wallInfo.basePoint2YEntered = basePoint2YEntered;
      return wallInfo;
   }

   /**
    * Returns the alterable controls associated to this object.
    * 
    * @param controlSet
    *           the control set which will be completed with the alterable controls associated to this object.
    * @return the control set passed in parameter and completed with the concerned alterable controls.
    */
   @Override
   public ControlSet getControls(final ControlSet controlSet) {
      // This adds no controls; the set is returned unchanged.
      return controlSet;
   }

   /**
    * Returns the project the situation owning this wall info belongs to.
    * 
    * @return the project the situation owning this wall info belongs to.
    */
   @Override
   public ReadOnlyProject getProject() {
      // This relies on the situation already being attached to a stage that is attached to a
      // project.
      return situation.getStage().getProject();
   }

   /**
    * Returns the name associated to this wall info.
    * 
    * @return <b>null</b>.
    */
   @Override
   public String getName() {
      return null;
   }

   /**
    * Returns the class name associated to this object.
    * 
    * @return <b>null</b>.
    */
   @Override
   public String getClassName() {
      return null;
   }

   /**
    * Returns the XML element corresponding to this StandardWallInfo object.
    * 
    * @param elementName
    *           the XML element name.
    * @return the XML element corresponding to this StandardWallInfo object.
    */
   @Override
   public SmartElement exportToXML(final String elementName) {
      final SmartElement element = new DefaultSmartElement(elementName);
      element.setAttribute2("type", getClass().getSimpleName());
      // The wall is stored by its position in the project's wall list, not by value. Reordering
      // the project walls between export and import would rebind this info to a different wall.
      element.setAttribute2("wall", situation.getStage().getProject().getWalls().indexOf2(wall));
      element.setAttribute2("baseDeterminationType", baseDeterminationType);
      element.setAttribute2("basePoint1Y", basePoint1Y);
      element.setAttribute2("basePoint1YEntered", basePoint1YEntered);
      element.setAttribute2("basePoint2Y", basePoint2Y);
      element.setAttribute2("basePoint2YEntered", basePoint2YEntered);
      return element;
   }

   /**
    * Returns <b>true</b> if the result files of the modifications concerning the specified situation should be
    * removed.
    * 
    * @param situation
    *           the situation to analyze.
    * @param modification
    *           the modification to analyze.
    * @return <b>true</b> if the result files of the modifications concerning the specified situation should be
    *         removed.
    */
   @Override
   public boolean shouldResultFilesBeRemovedFor(final Situation situation, final Modification modification) {
      // This is an identity test, so only the owning situation reacts. An equal but distinct
      // situation, such as a clone, does not.
      return situation == this.situation;
   }

   /**
    * Wall base settings never affect nail shear values.
    */
   @Override
   public boolean shouldShearValuesBeClearedIn(final NailShearProfile nailShearProfile,
         final Modification modification) {
      return false;
   }

   /**
    * Wall base settings never affect the calculated interstitial pressure mesh.
    */
   @Override
   public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(final Stage stage,
         final Modification modification) {
      return false;
   }

   @Override
   public boolean shouldCombinationsBeClearedIn(final Situation situation, final Modification modification) {
      // Combinations are invalidated only in the owning situation.
      return situation == this.situation;
   }

   @Override
   public boolean shouldWallEarthPressureDiagramsBeClearedIn(final Situation situation,
         final Modification modification) {
      // Earth pressure diagrams are invalidated only in the owning situation, matching the
      // combinations and result files above.
      return situation == this.situation;
   }

   /**
    * This rebuilds a StandardWallInfo from the element written by exportToXML. The wall attribute
    * is read back as an index into the project walls.
    */
   public static class StandardWallInfoImporter implements XMLImporter<StandardWallInfo> {

      @Override
      public StandardWallInfo importFromXML(final SmartElement element, final ReferenceContainer referenceContainer)
            throws ReferenceNotFoundException, Exception {
         // The importing context must have registered the "situation" reference beforehand. The
         // wall lookup below goes through it.
         final Situation situation = (Situation) referenceContainer.getReference("situation");
         final int index = element.getAttributeValue2(XMLExportablePrototype.INTEGER, "wall");
         Wall wall = null;
         // An index of -1 is treated as a missing wall. A warning is logged and the info is still
         // created, with a null wall, instead of the import failing.
         if (index == -1) {
            Common.getLogger().warn("Wrong wall index found in wall info");
         } else {
            wall = situation.getStage().getProject().getWall(index);
         }
         // Fields are assigned directly rather than through the setters so that loading a file
         // does not mark the situation as modified.
         final StandardWallInfo wallInfo = new StandardWallInfo(situation, wall);
         // The mode and both Y values fall back to the constructor defaults when absent. The two
         // Entered flags are read without a default.
         wallInfo.baseDeterminationType = element.getAttributeValue2(WallBaseDeterminationType.class,
               "baseDeterminationType", WallBaseDeterminationType.AUTOMATIC_BASE);
         wallInfo.basePoint1Y = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "basePoint1Y", 0.0);
         wallInfo.basePoint1YEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
               "basePoint1YEntered");
         wallInfo.basePoint2Y = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "basePoint2Y", 0.0);
         wallInfo.basePoint2YEntered = element.getAttributeValue2(XMLExportablePrototype.BOOLEAN,
               "basePoint2YEntered");
         return wallInfo;
      }
   }

}
