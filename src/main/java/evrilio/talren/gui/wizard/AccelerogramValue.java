package evrilio.talren.gui.wizard;

import evrilio.common.Nameable;

/**
 * Une valeur d'accélérogramme.
 * 
 */
public class AccelerogramValue implements Nameable
{
  /** Temps.  */
  private final double time;

  /** Accélération.  */
  private final double acceleration;

  /** Vitesse relative.  */
  private double speed;

  /** Déplacement relatif.  */
  private double displacement;

  /**
   * Crée une {@code AccelerogramValue}.
   *
   * @param time temps
   * @param acceleration accélération
   */
  public AccelerogramValue(double time, double acceleration)
  {
    // Speed and displacement start at 0 and are set afterwards; time and acceleration can never
    // change after construction.
    this.time = time;
    this.acceleration = acceleration;
    this.speed = 0.;
    this.displacement = 0.;
  }

  /**
   * Retourne le temps.
   *
   * @return le temps
   */
  public double getTime()
  {
    return time;
  }

  /**
   * Retourne l'accélération.
   *
   * @return l'accélération
   */
  public double getAcceleration()
  {
    return acceleration;
  }

  /**
   * Retourne la vitesse relative.
   *
   * @return la vitesse relative
   */
  public double getSpeed()
  {
    return speed;
  }

  /**
   * Définit la vitesse relative.
   *
   * @param speed la vitesse relative
   * @return this object, for programming convenience
   */
  public AccelerogramValue setSpeed(double speed)
  {
    this.speed = speed;
    return this;
  }

  /**
   * Retourne le déplacement relatif.
   *
   * @return le déplacement relatif
   */
  public double getDisplacement()
  {
    return displacement;
  }

  /**
   * Définit le déplacement relatif.
   *
   * @param displacement le déplacement relatif
   * @return this object, for programming convenience
   */
  public AccelerogramValue setDisplacement(double displacement)
  {
    this.displacement = displacement;
    return this;
  }

  /** {@inheritDoc} */
  @Override
  public String getName()
  {
    return getClass().getSimpleName();
  }

  /** {@inheritDoc} */
  @Override
  public String getClassName()
  {
    return getClass().getSimpleName();
  }

  /**
   * Réinitialise les valeurs de vitesse et de déplacement de l'élément.
   *
   * @return this, for chaining and programming convenience
   */
  public AccelerogramValue reset()
  {
    // Clears only the derived values, so the same element can be recomputed from its time and
    // acceleration.
    displacement = 0;
    speed = 0;

    return this;
  }
}
