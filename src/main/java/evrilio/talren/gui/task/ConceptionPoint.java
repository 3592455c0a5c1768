/*
 * Holds a design point taken from an Individual: its coordinates, its reliability index beta and
 * the failure probability pf computed from beta when the point is built. Two flags mark the point
 * as the default or the most unfavorable one. A static helper turns a beta into the beta for a
 * given number of years using the standard normal law.
 */
package evrilio.talren.gui.task;

import org.apache.commons.math3.distribution.NormalDistribution;

public class ConceptionPoint {
	
  /**
   * Same array reference as the Individual's x; getX() returns it too, so any change to it is seen
   * by all holders.
   */
  private final double[] x;
  private final double beta;
  private final double pf;
  private final boolean defaultConceptionPoint;
  private final boolean mostUnfavorableConceptionPoint;
  
  /**
   * The {@link NormalDistribution} used to compute pf from beta.
   */
  public static final NormalDistribution NORMAL_DISTRIBUTION = new NormalDistribution();
  
  /**
   * Constructor.
   */
  public ConceptionPoint(Individual individual) {
    this(individual, false);
  }
  
  /**
   * Constructor.
   */
  public ConceptionPoint(Individual individual, boolean defaultConceptionPoint) {
    this(individual, defaultConceptionPoint, false);
  }
  
  /**
   * Constructor.
   */
  public ConceptionPoint(Individual individual,
                         boolean defaultConceptionPoint,
                         boolean mostUnfavorableConceptionPoint) {
    this.x = individual.getX();
    this.beta = individual.getBeta();
    this.pf = calculatePf(beta);
    this.defaultConceptionPoint = defaultConceptionPoint;
    this.mostUnfavorableConceptionPoint = mostUnfavorableConceptionPoint;
  }
  
  /**
   * @return x
   */
  public double[] getX() {
    return x;
  }
  
  /**
   * @return beta
   */
  public double getBeta() {
    return beta;
  }
  
  /**
   * @return pf
   */
  public double getPf() {
    return pf;
  }
  
  /**
   * @return defaultConceptionPoint
   */
  public boolean isDefaultConceptionPoint() {
    return this.defaultConceptionPoint;
  }

  /**
   * @return mostUnfavorableConceptionPoint
   */
  public boolean isMostUnfavorableConceptionPoint() {
    return this.mostUnfavorableConceptionPoint;
  }
  
  // Failure probability for the reliability index beta
  private static double calculatePf(double beta) {
    // pf = Phi(-beta); for example, beta 3 gives pf of about 0.00135, and beta 0 gives 0.5.
    return NORMAL_DISTRIBUTION.cumulativeProbability(-beta);
  }
  
  // Reliability index over the given number of years
  public static double calculateBetaForYear(double beta, double year) {
    // Computes Phi^-1(Phi(beta)^year). For example, beta 3 over 50 years gives Phi(3) of 0.99865,
    // raised to the 50th power about 0.9347, so a beta of about 1.51. With year 1, beta is
    // unchanged.
    return NORMAL_DISTRIBUTION.inverseCumulativeProbability(Math.pow(NORMAL_DISTRIBUTION.cumulativeProbability(beta), year));
  }

}
