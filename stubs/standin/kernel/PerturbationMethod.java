package standin.kernel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in for the external calculation kernel program (see {@link KernelProgram}):
 * the perturbation method (method code 2) on the slices of a circle or of a polyline.
 * <p>
 * The normal force on the base of each slice is the ordinary-method (Fellenius) one perturbed,
 * N = N0 (lambda + mu t), with t = tan(alpha) or tan(alpha)^2 as the request asks (alpha, the base
 * inclination, positive where the base dips in the sliding direction); the shear force is
 * T = (c l + (N - u l) tan(phi)) / F. The three equations of global equilibrium of the sliding mass
 * (horizontal and vertical forces, moments about a reference point: the centre of a circle) are
 * linear in lambda and mu for a given F; they have a solution when the determinant of the 3 x 3
 * system vanishes, a polynomial of degree 3 in F. Its positive real roots are found by bisection
 * between the roots of its derivative; their number is reported, and the one nearest the ordinary
 * method's F is kept, with its lambda and mu (997, no solution, when there is none).
 * Simplified: an intrinsic curve gives the secant friction under the ordinary method's stress.
 */
final class PerturbationMethod {

  private PerturbationMethod() {
  }

  /**
   * F of a circle (the arguments of StabilityExchange.safetyFactor); lambda, mu and the root count
   * of the total F are kept for the surface about to be added.
   */
  static double circle(StabilityExchange ex, boolean withLoads, double xc, double yc, double r, double b, double direction,
                       double[][] points, double[] weights, double[] waterWeights, double[] pressures,
                       double[][] forces, int[] baseLayers, double driving, double[][] slices) {
    int n = weights.length;
    double[][] data = new double[n][];
    double[] normals = new double[n];
    double[][] strengths = new double[n][];
    double resisting = 0;
    for (int i = 0; i < n; i++) {
      double sin = (points[i][0] - xc) / r;
      double cos = (yc - points[i][1]) / r;
      data[i] = slice(points[i][0], points[i][1], sin, cos, b / Math.max(cos, 1e-9), weights[i] + waterWeights[i],
          withLoads ? forces[i] : new double[3], pressures[i], baseLayers[i]);
      normals[i] = normal(data[i]);
      strengths[i] = strength(ex, data[i]);
      resisting += strengths[i][0] * data[i][4] + Math.max(0, normals[i] - data[i][9] * data[i][4]) * strengths[i][1];
    }
    double[] result = solve(ex, xc, yc, direction, data, normals, strengths, r * resisting / driving, slices);
    if (withLoads) {
      ex.perturbations.put(ex.surfaces.size(), new double[] {result[1], result[2], result[3]});
    }
    return result[0];
  }

  /**
   * The record of a slice: {x, y, sin(beta), cos(beta), base length, vertical weight (soil and
   * water), Fx, Fy, moment of the loads about the reference point, u, layer}; beta is the
   * inclination of the base (dy/dx).
   */
  static double[] slice(double x, double y, double sin, double cos, double length, double weight, double[] force,
                        double u, int layer) {
    return new double[] {x, y, sin, cos, length, weight, force[0], force[1], force[2], u, layer};
  }

  /**
   * Adds to the forces {Fx, Fy, moment about (ox, oy)} of a slice the reinforcement term rds of its
   * base, as a force along the base against the sliding (the base rising at the angle towards +x).
   */
  static void addReinforcement(double[] force, double rds, double angle, double direction, double x, double y,
                               double ox, double oy) {
    double fx = -direction * rds * Math.cos(angle);
    double fy = -direction * rds * Math.sin(angle);
    StabilityExchange.addForce(force, fx, fy, x, y, ox, oy);
  }

  /** The ordinary method's normal force on the base of a slice. */
  static double normal(double[] s) {
    return s[6] * s[2] + (s[5] - s[7]) * s[3];
  }

  /** {c, tan(phi)} on the base of a slice, under the ordinary method's effective stress. */
  static double[] strength(StabilityExchange ex, double[] s) {
    return ex.strength((int) s[10], Math.max(0, normal(s) - s[9] * s[4]) / s[4], Math.atan2(s[2], s[3]));
  }

  /**
   * Solves the perturbation method on the slices (moments about (ox, oy)), given their ordinary
   * method's normal forces and strengths; fills per slice {normal force, resisting force} when
   * asked. Returns {F, lambda, mu, root count}.
   */
  static double[] solve(StabilityExchange ex, double ox, double oy, double direction, double[][] data,
                        double[] normals, double[][] strengths, double reference, double[][] slices) {
    // per equation (x, y, moment): applied A, normal P (lambda) and Q (mu), shear B, R (lambda), S (mu)
    double[][] sums = new double[6][3];
    double[] t = new double[data.length];
    for (int i = 0; i < data.length; i++) {
      double[] s = data[i];
      double x = s[0] - ox, y = s[1] - oy, sin = s[2], cos = s[3], l = s[4];
      double n0 = normals[i];
      double c = strengths[i][0], tan = strengths[i][1];
      double tanAlpha = -direction * sin / Math.max(cos, 1e-9);
      t[i] = ex.tgAlphaExponent == 2 ? tanAlpha * tanAlpha : tanAlpha;
      double[] applied = {s[6], s[7] - s[5], s[8] - x * s[5]};
      double[] normal = {-sin, cos, x * cos + y * sin};
      double[] shear = {-direction * cos, -direction * sin, -direction * (x * sin - y * cos)};
      for (int k = 0; k < 3; k++) {
        sums[0][k] += applied[k];
        sums[1][k] += n0 * normal[k];
        sums[2][k] += n0 * t[i] * normal[k];
        sums[3][k] += (c * l - s[9] * l * tan) * shear[k];
        sums[4][k] += n0 * tan * shear[k];
        sums[5][k] += n0 * t[i] * tan * shear[k];
      }
    }
    // the determinant, a polynomial of degree 3 in F, from its values at F = 0, 1, 2, 3
    double[] y = new double[4];
    for (int f = 0; f < 4; f++) {
      y[f] = determinant(sums, f);
    }
    double a3 = (y[3] - 3 * y[2] + 3 * y[1] - y[0]) / 6;
    double a2 = (y[2] - 2 * y[1] + y[0]) / 2 - 3 * a3;
    double[] polynomial = {y[0], y[1] - y[0] - a2 - a3, a2, a3};
    List<Double> roots = positiveRoots(polynomial);
    if (roots.isEmpty()) {
      return new double[] {997, 0, 0, 0}; // no solution
    }
    double f = roots.get(0);
    for (double root : roots) {
      if (Math.abs(root - reference) < Math.abs(f - reference)) {
        f = root;
      }
    }
    // lambda and mu from the pair of equations that determines them best
    double[][] rows = new double[3][];
    for (int k = 0; k < 3; k++) {
      double[] row = {f * sums[1][k] + sums[4][k], f * sums[2][k] + sums[5][k], -(f * sums[0][k] + sums[3][k])};
      double norm = Math.max(Math.hypot(row[0], row[1]), 1e-300);
      rows[k] = new double[] {row[0] / norm, row[1] / norm, row[2] / norm};
    }
    double lambda = 1, mu = 0, best = 0;
    for (int k = 0; k < 3; k++) {
      double[] p = rows[k], q = rows[(k + 1) % 3];
      double d = p[0] * q[1] - p[1] * q[0];
      if (Math.abs(d) > best) {
        best = Math.abs(d);
        lambda = (p[2] * q[1] - p[1] * q[2]) / d;
        mu = (p[0] * q[2] - p[2] * q[0]) / d;
      }
    }
    for (int i = 0; i < data.length && slices != null; i++) {
      double normal = normals[i] * (lambda + mu * t[i]);
      slices[i] = new double[] {normal, strengths[i][0] * data[i][4] + (normal - data[i][9] * data[i][4]) * strengths[i][1]};
    }
    return new double[] {f / ex.factor(17), lambda, mu, roots.size()};
  }

  /** Determinant of the rows [F P + R, F Q + S, F A + B] of the three equations. */
  private static double determinant(double[][] sums, double f) {
    double[][] m = new double[3][];
    for (int k = 0; k < 3; k++) {
      m[k] = new double[] {f * sums[1][k] + sums[4][k], f * sums[2][k] + sums[5][k], f * sums[0][k] + sums[3][k]};
    }
    return m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1]) - m[0][1] * (m[1][0] * m[2][2] - m[1][2] * m[2][0])
        + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);
  }

  private static double value(double[] polynomial, double x) {
    double v = 0;
    for (int i = polynomial.length - 1; i >= 0; i--) {
      v = v * x + polynomial[i];
    }
    return v;
  }

  /** The positive real roots (sign changes) of a polynomial c0 + c1 x + c2 x^2 + ..., in order. */
  static List<Double> positiveRoots(double[] polynomial) {
    List<Double> roots = new ArrayList<>();
    double largest = 0;
    for (double c : polynomial) {
      largest = Math.max(largest, Math.abs(c));
    }
    int degree = polynomial.length - 1;
    while (degree > 0 && Math.abs(polynomial[degree]) <= 1e-12 * largest) {
      degree--;
    }
    if (degree == 0) {
      return roots;
    }
    double[] p = Arrays.copyOf(polynomial, degree + 1);
    double bound = 1;
    for (int i = 0; i < degree; i++) {
      bound = Math.max(bound, 1 + Math.abs(p[i] / p[degree]));
    }
    double[] derivative = new double[degree];
    for (int i = 1; i <= degree; i++) {
      derivative[i - 1] = i * p[i];
    }
    List<Double> ends = new ArrayList<>();
    ends.add(0.0);
    for (double x : positiveRoots(derivative)) {
      if (x < bound) {
        ends.add(x);
      }
    }
    ends.add(bound);
    for (int i = 1; i < ends.size(); i++) {
      double a = ends.get(i - 1), b = ends.get(i);
      double va = value(p, a), vb = value(p, b);
      if (vb == 0 && b < bound) {
        roots.add(b);
      } else if (va != 0 && va * vb < 0) {
        for (int k = 0; k < 200 && b - a > 1e-12 * b; k++) {
          double m = (a + b) / 2;
          double vm = value(p, m);
          if (va * vm <= 0) {
            b = m;
          } else {
            a = m;
            va = vm;
          }
        }
        roots.add((a + b) / 2);
      }
    }
    return roots;
  }
}
