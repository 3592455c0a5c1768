package standin.kernel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Part of the stand-in for the external calculation kernel program (see {@link KernelProgram}):
 * polygonal (non-circular) surfaces, surface code 1.
 * <p>
 * The request sends the points of the polyline (and the pore pressures along it when the stage
 * gives them so) and nothing else: no moves of its points, so the surface calculated is the
 * polyline sent (the program's point moves are written only in the former kernel's input file).
 * The sliding mass lies between the polyline and the ground, from its first to its last crossing
 * with the envelope (or, at an end of the polyline below the ground, the vertical through it); the
 * input point is the higher end on the ground, the output the lower one. The mass is cut into the
 * requested number of slices of equal width, each with a straight base on the polyline at its
 * middle. The ordinary method (Fellenius) and the simplified Bishop method take their circle
 * formulas with the moment arm of every slice the same (as for a circle of infinite radius):
 * F = sum of the resisting forces along the bases / sum of the driving forces along the bases, the
 * pure moments of the loads left out; the perturbation method solves the three equations of global
 * equilibrium ({@link PerturbationMethod}), moments about the middle of the chord.
 */
final class PolygonalSurfaces {

  private PolygonalSurfaces() {
  }

  static void calculate(StabilityExchange ex) throws IOException {
    ex.potential = 1;
    double[][] line = ex.polygonalPoints;
    if (line != null && line.length >= 2) {
      calculate(ex, line);
    }
    ex.progress();
  }

  /** Level of the polyline at x (its end levels beyond its ends). */
  private static double level(double[][] line, double x) {
    return StabilityExchange.interpolate(line, x);
  }

  /** Index of the segment of the polyline below x. */
  private static int segment(double[][] line, double x) {
    for (int j = 1; j < line.length; j++) {
      if (x <= line[j][0]) {
        return j - 1;
      }
    }
    return line.length - 2;
  }

  private static void calculate(StabilityExchange ex, double[][] line) {
    // the ends of the sliding mass: crossings with the envelope, or the ends of the polyline below the ground
    double xl = Double.NaN;
    double xr = Double.NaN;
    for (int j = 1; j < line.length; j++) {
      for (int e = 1; e < ex.envelope.length; e++) {
        double[] p = line[j - 1], q = line[j], a = ex.envelope[e - 1], b = ex.envelope[e];
        double d = (q[0] - p[0]) * (b[1] - a[1]) - (q[1] - p[1]) * (b[0] - a[0]);
        if (d == 0) {
          continue;
        }
        double s = ((a[0] - p[0]) * (b[1] - a[1]) - (a[1] - p[1]) * (b[0] - a[0])) / d;
        double u = ((a[0] - p[0]) * (q[1] - p[1]) - (a[1] - p[1]) * (q[0] - p[0])) / d;
        if (s >= 0 && s <= 1 && u >= 0 && u <= 1) {
          double x = p[0] + s * (q[0] - p[0]);
          xl = Double.isNaN(xl) ? x : Math.min(xl, x);
          xr = Double.isNaN(xr) ? x : Math.max(xr, x);
        }
      }
    }
    double[] first = line[0];
    double[] last = line[line.length - 1];
    if (first[1] < ex.ground(first[0])) {
      xl = first[0];
    }
    if (last[1] < ex.ground(last[0])) {
      xr = last[0];
    }
    if (Double.isNaN(xl) || Double.isNaN(xr) || xr - xl < 1e-6) {
      return;
    }
    double yl = ex.ground(xl);
    double yr = ex.ground(xr);
    boolean leftIn = yl >= yr;
    double xa = leftIn ? xl : xr, ya = leftIn ? yl : yr, xb = leftIn ? xr : xl, yb = leftIn ? yr : yl;
    double direction = Math.signum(xb - xa);
    double ox = (xa + xb) / 2, oy = (ya + yb) / 2;
    int n = ex.sliceCount;
    double b = (xr - xl) / n;
    double[][] data = new double[n][];
    double[][] base = new double[n][];
    double[] gravityLevels = new double[n];
    double[] externals = new double[n];
    double[][] forces = new double[n][];
    double[][] pressures = null;
    if (line[0].length == 3) { // pore pressures given along the surface
      pressures = new double[line.length][];
      for (int k = 0; k < line.length; k++) {
        pressures[k] = new double[] {line[k][0], line[k][2]};
      }
    }
    for (int i = 0; i < n; i++) {
      double x = xl + (i + 0.5) * b;
      double y = level(line, x);
      double[] column = ex.sliceColumn(x, y);
      if (column == null) {
        return;
      }
      int layer = (int) column[0];
      int j = segment(line, x);
      double beta = Math.atan2(line[j + 1][1] - line[j][1], line[j + 1][0] - line[j][0]);
      externals[i] = column[3];
      double u;
      if (pressures != null) {
        u = StabilityExchange.interpolate(pressures, x);
      } else {
        u = ex.porePressure(x, y);
        if (ex.ruValues != null && layer >= 0) {
          u += ex.ruValues[layer] * (column[1] + externals[i]);
        }
      }
      gravityLevels[i] = column[2];
      base[i] = new double[] {x, y, beta};
      forces[i] = new double[3];
      data[i] = PerturbationMethod.slice(x, y, Math.sin(beta), Math.cos(beta), b / Math.cos(beta),
          (column[1] + externals[i]) * b, forces[i], u, layer);
    }
    ex.loadForces(xl, b, base, forces, ox, oy);
    int pointCount = line.length;
    double soilF = safetyFactor(ex, false, direction, ox, oy, data, null, null);
    // the reinforcements, then the loads with the earthquake of each combination: the least F is kept
    double[][] bases = new double[n][];
    for (int i = 0; i < n; i++) {
      bases[i] = new double[] {base[i][0], base[i][1], base[i][2], data[i][4]};
    }
    double[] rds = new double[n];
    List<double[]> stresses = ex.reinforcements.cross(bases, direction, rds, ex.soil());
    double[][] slices = null;
    double totalF = Double.NaN;
    double combination = 0;
    double[] perturbation = null;
    for (double[] k : ex.earthquake.combinations()) {
      double[][] all = new double[n][];
      for (int i = 0; i < n; i++) {
        double[] force = forces[i].clone();
        double[] f = Seismic.force(data[i][5] - externals[i] * b, k);
        StabilityExchange.addForce(force, f[0], f[1], base[i][0], gravityLevels[i], ox, oy);
        all[i] = data[i].clone();
        all[i][6] = force[0];
        all[i][7] = force[1];
        all[i][8] = force[2];
      }
      double[][] theSlices = new double[n][];
      double f = safetyFactor(ex, true, direction, ox, oy, all, theSlices, rds);
      if (StabilityExchange.before(f, totalF)) {
        perturbation = ex.perturbations.get(ex.surfaces.size());
        totalF = f;
        combination = k[2];
        slices = theSlices;
      }
    }
    ex.keepPerturbation(perturbation);
    double[][] records = new double[n][];
    for (int i = 0; i < n; i++) {
      double[] s = slices[i] == null ? new double[2] : slices[i];
      double length = data[i][4];
      records[i] = new double[] {length, base[i][0], base[i][1], base[i][2], (data[i][5] - externals[i] * b),
          gravityLevels[i], data[i][10], data[i][9], externals[i], rds[i], s[0] / length,
          s[1] / length / (StabilityExchange.isError(totalF) ? 1 : totalF)};
    }
    // construction points: the polyline from its level at the left end to its level at the right end
    List<double[]> points = new ArrayList<>();
    points.add(new double[] {xl, level(line, xl)});
    for (double[] p : line) {
      if (p[0] > xl && p[0] < xr) {
        points.add(new double[] {p[0], p[1]});
      }
    }
    points.add(new double[] {xr, level(line, xr)});
    if (!leftIn) {
      Collections.reverse(points);
    }
    ex.surfaces.add(new double[] {ex.surfaces.size() + 1, xa, ya, xb, yb, soilF, totalF, pointCount, 0, 0, 0, combination});
    ex.surfaceSlices.add(records);
    ex.surfaceStresses.add(stresses);
    ex.surfacePoints.add(points.toArray(new double[0][]));
  }

  /**
   * F of the polyline by the situation's method, with the forces the slices carry (none for the
   * soil F: the slices are made before the loads); fills per slice {normal force, resisting force}
   * when asked.
   */
  private static double safetyFactor(StabilityExchange ex, boolean withLoads, double direction, double ox, double oy,
                                     double[][] slices, double[][] results, double[] rds) {
    double[][] data = new double[slices.length][];
    double driving = 0;
    double scale = 0;
    for (int i = 0; i < slices.length; i++) {
      double[] s = slices[i].clone();
      if (rds != null && ex.method == 2) {
        double[] force = {s[6], s[7], s[8]};
        PerturbationMethod.addReinforcement(force, rds[i], Math.atan2(s[2], s[3]), direction, s[0], s[1], ox, oy);
        s[6] = force[0];
        s[7] = force[1];
        s[8] = force[2];
      }
      data[i] = s;
      double sinAlpha = -direction * s[2];
      driving += (s[5] - s[7]) * sinAlpha + direction * s[6] * s[3];
      scale += Math.abs(s[5] * sinAlpha);
    }
    if (Math.abs(driving) <= 1e-9 * Math.max(scale, 1)) {
      return 998; // null driving force
    }
    if (driving < 0) {
      return 996; // negative driving force
    }
    double f = 1;
    double[] normals = new double[data.length];
    double[][] strengths = new double[data.length][];
    for (int i = 0; i < data.length; i++) {
      normals[i] = PerturbationMethod.normal(data[i]);
      strengths[i] = PerturbationMethod.strength(ex, data[i]);
    }
    double[] resistances = new double[data.length];
    for (int iteration = 0; iteration < (ex.method == 1 ? 100 : 1); iteration++) {
      double resisting = 0;
      for (int i = 0; i < data.length; i++) {
        double[] s = data[i], strength = strengths[i];
        double resistance;
        if (ex.method == 1) { // simplified Bishop
          double b = s[4] * s[3];
          double m = s[3] - direction * s[2] * strength[1] / f;
          resistance = (strength[0] * b + Math.max(0, s[5] - s[7] - s[9] * b) * strength[1]) / Math.max(m, 0.2);
        } else {
          resistance = strength[0] * s[4] + Math.max(0, normals[i] - s[9] * s[4]) * strength[1];
        }
        resistances[i] = resistance;
        resisting += resistance + (rds == null || ex.method == 2 ? 0 : rds[i]);
      }
      double next = resisting / driving;
      if (Math.abs(next - f) < 1e-7) {
        f = next;
        break;
      }
      f = next;
    }
    if (ex.method == 2) {
      double[] result = PerturbationMethod.solve(ex, ox, oy, direction, data, normals, strengths, f, results);
      if (withLoads) {
        ex.perturbations.put(ex.surfaces.size(), new double[] {result[1], result[2], result[3]});
      }
      return result[0];
    }
    for (int i = 0; i < data.length && results != null; i++) {
      results[i] = new double[] {normals[i], resistances[i]};
    }
    return f / ex.factor(17);
  }
}
