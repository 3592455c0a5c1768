package standin.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Part of the stand-in for the external calculation kernel program (see {@link KernelProgram}):
 * the seismic coefficients of a stability situation, as pseudo-static forces on the slices, and
 * the search of the destabilising acceleration.
 * <p>
 * A slice of weight W takes kh W horizontally (towards +x when kh is positive) and kv W vertically
 * (downwards when kv is positive), at its centre of gravity, with kh = x ah/g and kv = x av/g, x
 * being 1 but in the search below. The loads, the water and the reinforcements take no seismic
 * force (the flag of the seismic acceleration on loads is read but not used). With the automatic
 * search of the worst combination, each surface is calculated with the four combinations of signs
 * (+ah +av, +ah -av, -ah +av, -ah -av) and keeps the least F; the combination of the critical
 * surface is returned. The destabilising acceleration XA is the factor x that brings the least F
 * of the whole search to 1, within the tolerance on F, found by bisection (F falls as x grows; 0
 * when F is already below 1 without earthquake) once x, doubled from 1, has brought F to 1 or
 * below; when even 1024 does not (or there is no surface without an error code), no XA is found
 * and the answer says it was not searched (the program knows no failed search).
 */
final class Seismic {

  /** A whole search with the coefficients multiplied by the factor of the XA search's step, giving its least F. */
  interface Search {
    double leastF() throws IOException;
  }

  private final double ah;
  private final double av;
  private final boolean automaticCombination;
  private final boolean xaSearch;
  /** Factor on the coefficients in the current search. */
  private double factor = 1;
  private double xa = Double.NaN;
  // state of the search, for the progress messages
  private int rank;
  private double rate = Double.NaN;

  /** No earthquake. */
  Seismic() {
    this(0, 0, false, false);
  }

  private Seismic(double ah, double av, boolean automaticCombination, boolean xaSearch) {
    this.ah = ah;
    this.av = av;
    this.automaticCombination = automaticCombination;
    this.xaSearch = xaSearch;
  }

  /** Reads the seismic fields of a situation: ah/g, av/g, worst combination search, XA search, acceleration on loads. */
  static Seismic read(DataInputStream in) throws IOException {
    double ah = in.readDouble();
    double av = in.readDouble();
    boolean automatic = in.readInt() == 1;
    boolean xa = in.readInt() == 1;
    in.readInt(); // seismic acceleration on loads
    return new Seismic(ah, av, automatic, xa);
  }

  /**
   * The combinations to calculate, each {kh, kv, SeismicCombination ordinal}: the coefficients as
   * given (0 for a manual combination or no earthquake), or the four of signs.
   */
  double[][] combinations() {
    double h = factor * ah;
    double v = factor * av;
    if (!automaticCombination) {
      return new double[][] {{h, v, 0}};
    }
    h = Math.abs(h);
    v = Math.abs(v);
    return new double[][] {{h, v, 1}, {h, -v, 2}, {-h, v, 3}, {-h, -v, 4}};
  }

  /** The pseudo-static force {Fx, Fy} on a slice of weight w for a combination. */
  static double[] force(double w, double[] combination) {
    return new double[] {combination[0] * w, -combination[1] * w};
  }

  /** Whether the progress messages carry the XA search (iteration rank, percentage, convergence rate, current X). */
  boolean isSearchingXA() {
    return xaSearch;
  }

  /** Writes a progress message of the XA search. */
  void writeProgress(DataOutputStream out, double percentage) throws IOException {
    out.writeInt(rank);
    out.writeDouble(percentage);
    out.writeDouble(rate);
    out.writeDouble(factor);
  }

  /** Searches XA when the request asks for it; the coefficients are then as given again. */
  void searchXA(Search search, double tolerance) throws IOException {
    if (!xaSearch || (ah == 0 && av == 0)) {
      return;
    }
    double tol = tolerance > 0 ? tolerance : 1e-3;
    double f0 = evaluate(search, 0, Double.NaN);
    double lo = 0;
    double hi = 1;
    if (f0 <= 1 + tol) {
      xa = 0;
    } else {
      double f = evaluate(search, hi, f0);
      while (!(f - 1 <= tol) && hi < 1024) { // NaN: no surface at all
        lo = hi;
        hi *= 2;
        f = evaluate(search, hi, f0);
      }
      if (!(f - 1 <= tol)) { // the coefficients do not bring F to 1: no XA
        factor = 1;
        return;
      }
      xa = hi;
      while (f > 1 ? f - 1 > tol : !(1 - f <= tol)) {
        if (f > 1) {
          lo = xa;
        } else {
          hi = xa;
        }
        if (hi - lo < 1e-9 || rank >= 200) {
          break;
        }
        xa = (lo + hi) / 2;
        f = evaluate(search, xa, f0);
      }
    }
    factor = 1;
  }

  private double evaluate(Search search, double x, double f0) throws IOException {
    rank++;
    factor = x;
    double f = search.leastF();
    rate = Math.max(0, 1 - Math.abs(f - 1) / Math.abs(f0 - 1));
    return f;
  }

  /** The seismic part of the seismic and nail block: the critical combination, the XA status (-1 not searched, 0 successful) and XA. */
  void write(DataOutputStream out, int criticalCombination) throws IOException {
    out.writeInt(criticalCombination);
    out.writeInt(Double.isNaN(xa) ? -1 : 0);
    out.writeDouble(xa);
  }
}
