/*
 * Evaluates one candidate point x for a reliability search. Each coordinate is mapped to a u value
 * through its parameter's law, using that parameter's initial mean and standard deviation. beta is
 * the Euclidean norm of u. The point is valid when a quadratic limit-state function g, with
 * coefficients in a column matrix, is at most zero.
 */
package evrilio.talren.gui.task;

import Jama.Matrix;

import evrilio.common.Sequence;
import evrilio.talren.business.variability.VariableParameter;

public class Individual {

  private final double[] x;
  private final double beta;
  private final boolean validForGCondition;
  
  public Individual(double[] x,
                    Sequence<VariableParameter> variableParameters, Matrix a) {
    this.x = x;
    // u[i] uses the parameter at the same index, so variableParameters must have at least x.length
    // entries.
    double[] u = new double[x.length];
    for (int i = 0; i < u.length; i++) {
      u[i] = variableParameters.get(i).getLawType().u(x[i],
                                                      variableParameters.get(i).getInitialMean(),
                                                      variableParameters.get(i).getInitialStandardDeviation());
    }
    beta = calculateBeta(u);
    // g exactly 0, a point on the limit state, counts as valid.
    validForGCondition = calculateG(x, a) <= 0;
  }
  
  public boolean isValidForGCondition() {
    return validForGCondition;
  }
  
  public double[] getX() {
    return x;
  }
  
  public double getBeta() {
    return beta;
  }
  
  /**
   * g = a0 + sum over i of (a[i+1] * x_i + a[n+i+1] * x_i^2), so a needs at least 2n+1 rows. For n
   * = 2 this means rows 0 to 4, with linear terms in rows 1–2 and squared terms in rows 3–4.
   */
  private static double calculateG(double[] x, Matrix a) {
    int n = x.length;
    double g = a.get(0, 0);
    for (int i = 0; i < n; i++) {
      g += x[i] * a.get(i + 1, 0) + x[i] * x[i] * a.get(n + i + 1, 0);
    }
    return g;
    
  }
  
  /**
   * beta is the Euclidean norm of u; for example, u = (3, 4) gives 5, and an empty u gives 0.
   */
  private static double calculateBeta(double[] u) {
    double beta = 0;
    for (int i = 0; i < u.length; i++) {
      beta += Math.pow(u[i], 2);
    }
    
    beta = Math.sqrt(beta);
    
    return beta;
  }
  
}
