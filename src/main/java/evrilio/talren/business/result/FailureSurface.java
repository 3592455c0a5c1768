package evrilio.talren.business.result;

import java.awt.Shape;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;

/**
 * A computed failure surface with its safety factors, its construction points and the
 * reinforcement stresses acting on it.
 */
public interface FailureSurface extends XMLExportablePrototype {

  /**
   * Returns reference to the entity that manages this {@link FailureSurface}
   */
  public StabilityResultManager getStabilityResultManager();


  /** Returns the surface number */
  public int getSurfaceNumber();


  /**
   * Returns coordinates of the Center
   *
   * @return reference to this Point which cannot be modified
   */
  public ImmutablePoint getCenter();


  /**
   * Returns coordinates of the input construction point
   *
   * @return reference to this Point which cannot be modified
   */
  public ImmutablePoint getInputConstructionPoint();


  /**
   * Returns coordinates of the output construction point
   *
   * @return reference to this Point which cannot be modified
   */
  public ImmutablePoint getOutputConstructionPoint();


  /** Returns the soil F */
  public double getSoilF();


  /** Returns the load F */
  public double getLoadF();


  /** Returns the total F */
  public double getTotalF();


  /** Returns the error code of the F calculated */
  public FError getFError();


  /** Tells whether this is a skin surface */
  public boolean isSkinSurface();


  /** Returns reference to the ReinforcementStresses placed onto the surface */
  public Sequence<ReinforcementStress<?>> getReinforcementStresses();


  /**
   * Returns reference to the ReinforcementStress corresponding to the specified index
   *
   * @param index index of ReinforcementStress to consider
   * @return reference to that ReinforcementStress
   */
  public ReinforcementStress getReinforcementStress(int index);


  /** Returns the number of ReinforcementStresses */
  public int getReinforcementStressCount();


  /** Sets the ReinforcementStresses which are placed on the failure surface */
  public void setReinforcementStresses(Sequence<ReinforcementStress<?>> reinforcementStresses);


  /** Says whether ReinforcementStresses on surface have been read */
  public boolean areReinforcementStressesRead();


  /** Returns the construction points */
  public Sequence<ImmutablePoint> getConstructionPoints();


  /**
   * Returns the construction points including points on slope toe-crest line
   *
   * @return the construction points including points on slope toe-crest line
   */
  Sequence<ImmutablePoint> getAllConstructionPoints();


  /** Returns the length of the surface */
  public double getLength();


  /** Returns a {@link Shape} corresponding to that failure surface */
  public Shape getFailureShape();

}
