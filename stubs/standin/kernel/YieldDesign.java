package standin.kernel;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Part of the stand-in for the external calculation kernel program (see {@link KernelProgram}):
 * yield design (method code 3, surface code 2), by the kinematic (upper-bound) approach with
 * rigid blocks bounded by log-spiral surfaces.
 * <p>
 * The mechanisms: every pair of points of the divided input and output intervals (input point A,
 * output point B) and every centre angle of the scan (0, step, 2 step, ... up to the maximal
 * centre angle, at most 180 degrees; or the one angle of a single spiral, 0 for a plane one). The
 * block between the ground and the surface from A to B turns about a pole; the surface is a
 * log spiral whose angle, in each layer it crosses, is the layer's friction angle reduced by XF
 * (r grows by exp(tan(phi / XF) d theta)), so that the velocity jump makes that angle with the
 * surface; it is walked from A in "discretization" steps, and the pole is moved on the arc of the
 * points that see AB under the centre angle (on the side of the block for spirals concave upwards,
 * on the other side for those concave downwards) until the spiral ends at B within the accuracy on
 * radius: at most Nc max iterations, after which the accuracy is multiplied by its adjustment
 * factor, when allowed (five times at most). Of the two ways the radius may grow, the one that is
 * kinematically admissible for the rotation the loads drive is kept. A centre angle of 0 is a
 * translation along AB, the velocity inclined to it by the largest reduced friction angle of the
 * layers crossed.
 * <p>
 * F = (power the strength and the reinforcements can resist) / (power of the weights, loads,
 * seismic forces and pore pressures), the strength parameters (with the partial factors of the
 * set) divided by XF, and F divided by the model factor: along a spiral segment of cohesion c the
 * dissipated power is c omega r^2 d theta, the pore pressure u works u omega r^2 tan(phi) d theta,
 * the weights, loads and seismic forces their moments about the pole. The seismic forces are those
 * of {@link Seismic} on the soil of each strip of the block (kh W horizontally, kv W downwards, at
 * its centre of gravity), with the combinations it asks for: each turns the block the way its
 * moments drive, and the combination of least F is kept. The reinforcements crossing the surface
 * are taken and capped by {@link Reinforcements}, the steps of the spiral (of the translation)
 * being the bases of slices: their terms rds, along a base against the sliding, work with the
 * velocity's part along that base. F is 1 when the mechanism is at limit; soil F leaves the loads,
 * the earthquake and the reinforcements out. With an imposed XF the surfaces are those of that XF;
 * the automatic search takes XF at its lower, then upper bound, then by regula falsi on 1 / Fmin
 * until the least F is 1 within the tolerance of the safety factors (an approximate value after 50
 * iterations, or once the bracket of XF is narrower than that tolerance: F of a purely frictional
 * soil jumps from 0 to no driving). The search of the destabilising acceleration XA calculates the
 * mechanisms again at each of its steps at the XF of this search, imposed or found, without
 * searching XF again (the program refuses to search both; asked both, XA is then about 1, the XF
 * found having brought F to 1 with the coefficients as given).
 * <p>
 * Simplified: the block's weight is taken by vertical strips (the loads on the ground between A and
 * B by strips too); a spiral that leaves the ground or the model between A and B is not kept; the
 * strength of a segment is the soil's at its middle; an intrinsic curve gives
 * its secant friction under the vertical stress; the strength of a translation is the same way
 * per layer; the "pole" written for a translation is the middle of AB; the reinforcement forces
 * work only by their part along the surface, and are not divided by XF.
 */
final class YieldDesign {

  private final StabilityExchange ex;
  /** XF search status written in the yield-design block (-1: no automatic search). */
  private int status = -1;
  private double xf;
  private int iteration;
  private double convergence;

  YieldDesign(StabilityExchange ex) {
    this.ex = ex;
  }

  void search() throws IOException {
    if (!ex.xfSearched) {
      calculateAll(ex.xfValues[0]);
      return;
    }
    double lower = ex.xfValues[0];
    double upper = ex.xfValues[1];
    double tolerance = ex.tolerance > 0 ? ex.tolerance : 1e-3;
    iteration = 1;
    double fLower = calculateAll(lower);
    if (Math.abs(fLower - 1) <= tolerance) {
      status = 0;
      return;
    }
    if (fLower < 1) {
      status = 2; // XF below the lower bound
      return;
    }
    iteration = 2;
    double fUpper = calculateAll(upper);
    if (Math.abs(fUpper - 1) <= tolerance) {
      status = 0;
      return;
    }
    if (fUpper > 1) {
      status = 3; // XF above the upper bound
      return;
    }
    // regula falsi (Illinois) on g(XF) = 1 / Fmin - 1, positive at the upper bound
    double a = lower, ga = 1 / fLower - 1, b = upper, gb = 1 / fUpper - 1;
    int side = 0;
    for (iteration = 3; iteration <= 50; iteration++) {
      double x = (a * gb - b * ga) / (gb - ga);
      if (!(x > a && x < b)) {
        x = (a + b) / 2;
      }
      convergence = 1 - (b - a) / (upper - lower);
      double f = calculateAll(x);
      if (Math.abs(f - 1) <= tolerance) {
        status = 0;
        return;
      }
      double g = 1 / f - 1;
      if (g < 0) {
        a = x;
        ga = g;
        if (side == -1) {
          gb /= 2;
        }
        side = -1;
      } else {
        b = x;
        gb = g;
        if (side == 1) {
          ga /= 2;
        }
        side = 1;
      }
      if (b - a <= tolerance * b) {
        break; // F jumps over 1 (a purely frictional soil): an approximate value
      }
    }
    status = 1; // approximate value
  }

  /** Calculates every mechanism again at the XF of the search (imposed or found), for the XA search. */
  void recalculate() throws IOException {
    calculateAll(xf);
  }

  /**
   * Calculates every mechanism with the strength divided by x, the XF from now on (the progress
   * messages send it), and keeps them as the surfaces; returns the least F without error, infinite
   * when there is none (no mechanism moves).
   */
  private double calculateAll(double x) throws IOException {
    xf = x;
    ex.clearSurfaces();
    double[] in = ex.intervals;
    double[][] inputs = ex.divide(in[0], in[1], in[2], in[3], ex.divisions[0]);
    double[][] outputs = ex.divide(in[4], in[5], in[6], in[7], ex.divisions[1]);
    List<Double> angles = new ArrayList<>();
    if (ex.centreAngleStep == 0) { // a single spiral
      angles.add(ex.maximalCentreAngle);
    } else {
      for (int k = 0; k * ex.centreAngleStep <= Math.min(ex.maximalCentreAngle, 180) + 1e-9; k++) {
        angles.add(k * ex.centreAngleStep);
      }
    }
    ex.potential = inputs.length * outputs.length * angles.size();
    ex.sent = 0;
    for (double[] a : inputs) {
      for (double[] b : outputs) {
        for (double angle : angles) {
          mechanism(a, b, Math.min(angle, 180), x);
          ex.progress();
        }
      }
    }
    int best = ex.critical();
    return best == 0 ? Double.POSITIVE_INFINITY : ex.surfaces.get(best - 1)[6];
  }

  /** Writes a progress message of the XF search: iteration rank, percentage, convergence rate, current XF. */
  void writeProgress(DataOutputStream out, double percentage) throws IOException {
    out.writeInt(iteration);
    out.writeDouble(percentage);
    out.writeDouble(convergence);
    out.writeDouble(xf);
  }

  /** {c, tan(phi)} of the soil at a point, divided by x; null outside the model. */
  private double[] strength(double px, double py, double angle, double x) {
    int polygon = ex.polygonAt(px, py);
    if (polygon < 0) {
      return null;
    }
    int layer = ex.polygonLayer[polygon];
    double sigma = 0; // the vertical stress, which only an intrinsic curve takes
    if (ex.layers[layer].sigma != null) {
      double top = ex.ground(px);
      sigma = Double.isNaN(top) || top <= py ? 0 : ex.column(px, py, top)[0];
    }
    double[] strength = ex.strength(layer, sigma, angle);
    return new double[] {strength[0] / x, strength[1] / x};
  }

  /** Pore pressure at a point of the surface. */
  private double porePressure(double px, double py) {
    double u = ex.porePressure(px, py);
    int polygon = ex.polygonAt(px, py);
    double top = ex.ground(px);
    if (ex.ruValues != null && polygon >= 0 && !Double.isNaN(top) && top > py) {
      u += ex.ruValues[ex.polygonLayer[polygon]] * ex.column(px, py, top)[0];
    }
    return u;
  }

  /**
   * The mechanism from a to b of the given centre angle (degrees) with the strength divided by x,
   * kept as a surface {number, xIn, yIn, xOut, yOut, soilF, totalF, poleX, poleY, driving moment,
   * centre angle, accuracy on radius, seismic combination} with the stresses of the reinforcements
   * crossing it, unless it cannot be built.
   */
  private void mechanism(double[] a, double[] b, double angle, double x) {
    if (Math.abs(b[0] - a[0]) < 1e-9) {
      return;
    }
    double[] best = null;
    double[][] bestPoints = null;
    List<double[]> bestStresses = new ArrayList<>();
    for (int growth = 1; growth >= -1 && angle > 0; growth -= 2) {
      double[][] spiral = spiral(a, b, Math.toRadians(angle), x, growth);
      List<double[]> stresses = new ArrayList<>();
      double[] result = spiral == null ? null : evaluate(a, b, spiral, angle, x, stresses);
      if (result != null && (best == null || result[6] < best[6])) {
        best = result;
        bestPoints = spiral;
        bestStresses = stresses;
      }
    }
    if (angle == 0) {
      best = translation(a, b, x, bestStresses);
      bestPoints = new double[][] {a.clone(), b.clone()};
    }
    if (best == null) {
      return;
    }
    best[0] = ex.surfaces.size() + 1;
    ex.surfaces.add(best);
    ex.surfacePoints.add(angle == 0 ? bestPoints : Arrays.copyOfRange(bestPoints, 1, (bestPoints.length - 3) / 2));
    ex.surfaceSlices.add(new double[0][]);
    ex.surfaceStresses.add(bestStresses);
  }

  /**
   * The spiral from a to b: rows 0 to n, its points {x, y, r}; row n + 1, {pole x, pole y, turn,
   * angle step, growth}; row n + 2, {accuracy on radius}; rows n + 3 to 2 n + 2, per step
   * {fraction of the step in the first soil, its c, its k = tan(phi), the second soil's c and k}.
   * Null when the accuracy on radius is not reached or the spiral leaves the ground or the model.
   */
  private double[][] spiral(double[] a, double[] b, double theta, double x, int growth) {
    double chord = Math.hypot(b[0] - a[0], b[1] - a[1]);
    double ex0 = (b[0] - a[0]) / chord, ey0 = (b[1] - a[1]) / chord;
    double direction = Math.signum(b[0] - a[0]);
    // the normal of the chord towards the block (above), and the side of the pole
    double nx = -direction * ey0, ny = direction * ex0;
    double side = ex.concavity == 0 ? 1 : -1;
    int steps = Math.max(4, ex.discretization);
    double accuracy = ex.accuracyOnRadius > 0 ? ex.accuracyOnRadius : 1e-3;
    int adjustments = 0;
    double ratio = 1; // rB / rA, found by the secant method on ln(rB / rA)
    double previous = Double.NaN;
    double previousResidue = 0;
    for (int iteration = 1; ; iteration++) {
      double ra = chord / Math.sqrt(Math.max(1e-12, 1 + ratio * ratio - 2 * ratio * Math.cos(theta)));
      double rb = ratio * ra;
      double along = (ra * ra - rb * rb + chord * chord) / (2 * chord);
      double h = Math.sqrt(Math.max(0, ra * ra - along * along));
      double px = a[0] + along * ex0 + side * h * nx;
      double py = a[1] + along * ey0 + side * h * ny;
      double start = Math.atan2(a[1] - py, a[0] - px);
      // the way round from a that reaches b; at 180 degrees, the one on the other side of the chord from the pole
      double end = Math.atan2(b[1] - py, b[0] - px);
      double ccw = Math.abs(Math.IEEEremainder(start + theta - end, 2 * Math.PI));
      double cw = Math.abs(Math.IEEEremainder(start - theta - end, 2 * Math.PI));
      double turn = Math.abs(ccw - cw) > 1e-6 ? (ccw < cw ? 1 : -1)
          : Math.cos(start + theta / 2) * side * nx + Math.sin(start + theta / 2) * side * ny < 0 ? 1 : -1;
      double step = theta / steps;
      double[][] points = new double[2 * steps + 3][];
      double r = ra;
      boolean valid = true;
      for (int j = 0; j < steps; j++) {
        double t = start + turn * j * step;
        points[j] = new double[] {px + r * Math.cos(t), py + r * Math.sin(t), r};
        // the soils at both ends of the step, and where the first ends (by halving)
        double[] first = strength(px, py, r, t + turn * step * 1e-3, x);
        double k = first == null ? 0 : first[1];
        double[] second = strength(px, py, r * Math.exp(growth * k * step * 0.999), t + turn * step * 0.999, x);
        if (first == null || second == null || (j > 0 && points[j][1] > ex.ground(points[j][0]) + 1e-6)) {
          valid = false;
          first = second = new double[2];
        }
        double lo = 0, hi = 1;
        if (first[0] != second[0] || first[1] != second[1]) {
          for (int halving = 0; halving < 30; halving++) {
            double tau = (lo + hi) / 2;
            double[] middle = strength(px, py, r * Math.exp(growth * k * step * tau), t + turn * step * tau, x);
            if (middle != null && middle[0] == first[0] && middle[1] == first[1]) {
              lo = (lo + hi) / 2;
            } else {
              hi = (lo + hi) / 2;
            }
          }
        }
        double fraction = (lo + hi) / 2;
        points[steps + 3 + j] = new double[] {fraction, first[0], first[1], second[0], second[1]};
        r *= Math.exp(growth * (fraction * first[1] + (1 - fraction) * second[1]) * step);
      }
      points[steps] = new double[] {b[0], b[1], r};
      if (Math.abs(r - rb) <= accuracy) {
        if (!valid) {
          return null;
        }
        points[steps + 1] = new double[] {px, py, turn, step, growth};
        points[steps + 2] = new double[] {accuracy};
        return points;
      }
      double q = Math.log(ratio), residue = Math.log(r / ra) - q;
      double next = Double.isNaN(previous) || residue == previousResidue ? q + residue
          : q - residue * (q - previous) / (residue - previousResidue);
      previous = q;
      previousResidue = residue;
      ratio = Math.exp(next);
      if (iteration >= Math.max(1, ex.ncmax)) {
        if (ex.accuracyFactor <= 1 || adjustments == 5) {
          return null;
        }
        accuracy *= ex.accuracyFactor;
        adjustments++;
        iteration = 0;
      }
    }
  }

  /** {c, tan(phi)} / x of the soil at the point of angle t and radius r about (px, py). */
  private double[] strength(double px, double py, double r, double t, double x) {
    return strength(px + r * Math.cos(t), py + r * Math.sin(t) + 1e-6, t, x);
  }

  /**
   * The surface record of a spiral (its soil F, total F and driving moment) for the seismic
   * combination of least F; null when not admissible. Adds the stresses of the reinforcements.
   */
  private double[] evaluate(double[] a, double[] b, double[][] spiral, double angle, double x, List<double[]> stresses) {
    int steps = (spiral.length - 3) / 2;
    double px = spiral[steps + 1][0], py = spiral[steps + 1][1], turn = spiral[steps + 1][2], step = spiral[steps + 1][3];
    double growth = spiral[steps + 1][4];
    double direction = Math.signum(b[0] - a[0]);
    // dissipation and pore pressure work along the spiral, per unit angular velocity: in each part
    // of a step in one soil, integral(r^2 d theta) = r^2 (exp(2 g k dt) - 1) / (2 g k)
    double dissipation = 0;
    double water = 0;
    for (int j = 0; j < steps; j++) {
      double r = spiral[j][2];
      double[] soils = spiral[steps + 3 + j];
      double t = Math.atan2(spiral[j][1] - py, spiral[j][0] - px);
      double u = porePressure(px + r * Math.cos(t + turn * step / 2), py + r * Math.sin(t + turn * step / 2));
      for (int part = 0; part < 2; part++) {
        double c = soils[1 + 2 * part], k = soils[2 + 2 * part];
        double dt = (part == 0 ? soils[0] : 1 - soils[0]) * step;
        double integral = k > 0 ? r * r * (Math.exp(2 * growth * k * dt) - 1) / (2 * growth * k) : r * r * dt;
        dissipation += c * integral;
        water += u * k * integral;
        r *= Math.exp(growth * k * dt);
      }
    }
    // weights and loads: their moments about the pole
    double[] weights = weights(Arrays.copyOf(spiral, steps + 1), a, b);
    double soilMoment = -(weights[1] - px * weights[0]);
    double loadMoment = loads(a, b, px, py)[2];
    // the reinforcements crossing the spiral, its steps taken as the bases of slices
    double[][] bases = new double[steps][];
    for (int j = 0; j < steps; j++) {
      double tx = spiral[j + 1][0] - spiral[j][0], ty = spiral[j + 1][1] - spiral[j][1];
      bases[j] = new double[] {(spiral[j + 1][0] + spiral[j][0]) / 2, (spiral[j + 1][1] + spiral[j][1]) / 2, Math.atan(ty / tx),
          Math.hypot(tx, ty)};
    }
    double[] rds = new double[steps];
    stresses.addAll(ex.reinforcements.cross(bases, direction, rds, ex.soil()));
    // admissible: the block leaves the soil below it (velocity towards the block side of the surface)
    double admissible = 0;
    double scale = 0;
    double reinforcement = 0; // power of the reinforcement terms for a counter-clockwise rotation
    for (int j = 0; j < steps; j++) {
      double tx = spiral[j + 1][0] - spiral[j][0], ty = spiral[j + 1][1] - spiral[j][1];
      double mx = bases[j][0] - px, my = bases[j][1] - py;
      admissible += direction * (mx * tx + my * ty); // velocity . normal towards the block, counter-clockwise
      scale += Math.hypot(mx, my) * Math.hypot(tx, ty);
      // rds works against the sliding along the base (direction (cos, sin)), the velocity being (-my, mx)
      reinforcement += rds[j] * direction * (-my * Math.cos(bases[j][2]) + mx * Math.sin(bases[j][2]));
    }
    double[] best = null;
    for (double[] k : ex.earthquake.combinations()) {
      // the seismic force per unit weight of soil, at the centres of gravity of the strips
      double[] unit = Seismic.force(1, k);
      double moment = soilMoment + loadMoment + unit[1] * (weights[3] - px * weights[2]) - unit[0] * (weights[4] - py * weights[2]);
      double rotation = Math.signum(moment);
      if (rotation * admissible < -1e-6 * scale) {
        continue;
      }
      double totalF = factor(dissipation + rotation * reinforcement, rotation * moment + water);
      if (best == null || StabilityExchange.before(totalF, best[6])) {
        best = new double[] {0, a[0], a[1], b[0], b[1], factor(dissipation, rotation * soilMoment + water), totalF, px, py,
            rotation * moment, angle, spiral[steps + 2][0], k[2]};
      }
    }
    return best;
  }

  /**
   * {weight, first moment about x = 0; the same of the soil alone, and its first moment about
   * y = 0} of the block between the surface (points from a to b) and the ground from b back to a,
   * by vertical strips (a strip may cross the surface more than once), the weight with the water
   * standing above the ground.
   */
  private double[] weights(double[][] surface, double[] a, double[] b) {
    List<double[]> boundary = new ArrayList<>(Arrays.asList(surface));
    List<double[]> ground = new ArrayList<>();
    for (double[] p : ex.envelope) {
      if (p[0] > Math.min(a[0], b[0]) && p[0] < Math.max(a[0], b[0])) {
        ground.add(p);
      }
    }
    ground.sort((p, q) -> Double.compare(p[0], q[0]) * (b[0] > a[0] ? -1 : 1));
    boundary.addAll(ground);
    double xmin = Double.POSITIVE_INFINITY, xmax = Double.NEGATIVE_INFINITY;
    for (double[] p : boundary) {
      xmin = Math.min(xmin, p[0]);
      xmax = Math.max(xmax, p[0]);
    }
    int n = 2 * Math.max(10, ex.discretization);
    double width = (xmax - xmin) / n;
    double weight = 0, moment = 0, soil = 0, soilMoment = 0, soilLevel = 0;
    for (int i = 0; i < n; i++) {
      double sx = xmin + (i + 0.5) * width;
      List<Double> levels = new ArrayList<>();
      for (int j = 0; j < boundary.size(); j++) {
        double[] p = boundary.get(j), q = boundary.get((j + 1) % boundary.size());
        if ((p[0] <= sx) != (q[0] <= sx)) {
          levels.add(p[1] + (q[1] - p[1]) * (sx - p[0]) / (q[0] - p[0]));
        }
      }
      levels.sort(null);
      double column = 0;
      for (int j = 1; j < levels.size(); j += 2) {
        double[] part = ex.column(sx, levels.get(j - 1), levels.get(j));
        column += part[0] * width;
        soilLevel += part[1] * width;
      }
      soil += column;
      soilMoment += sx * column;
      double top = ex.ground(sx);
      double level = ex.externalWaterLevel(sx);
      if (sx > Math.min(a[0], b[0]) && sx < Math.max(a[0], b[0]) && !Double.isNaN(level) && level > top) {
        column += ex.gammaW * (level - top) * width;
      }
      weight += column;
      moment += sx * column;
    }
    return new double[] {weight, moment, soil, soilMoment, soilLevel};
  }

  /** {Fx, Fy, moment about (ox, oy)} of the loads on the ground from a to b. */
  private double[] loads(double[] a, double[] b, double ox, double oy) {
    double xl = Math.min(a[0], b[0]);
    int n = Math.max(10, ex.discretization);
    double width = (Math.max(a[0], b[0]) - xl) / n;
    double[][] base = new double[n][];
    double[][] forces = new double[n][];
    for (int i = 0; i < n; i++) {
      base[i] = new double[] {xl + (i + 0.5) * width};
      forces[i] = new double[3];
    }
    ex.loadForces(xl, width, base, forces, ox, oy);
    double[] total = new double[3];
    for (double[] force : forces) {
      for (int k = 0; k < 3; k++) {
        total[k] += force[k];
      }
    }
    return total;
  }

  /** F of a resisting power over a driving power. */
  private double factor(double resisting, double driving) {
    if (Math.abs(driving) <= 1e-9 * Math.max(resisting, 1)) {
      return 998;
    }
    if (driving < 0) {
      return 996;
    }
    return resisting / driving / ex.factor(17);
  }

  /**
   * Translation along the chord from a to b, for the seismic combination of least F; null when it
   * leaves the ground or the model. Adds the stresses of the reinforcements.
   */
  private double[] translation(double[] a, double[] b, double x, List<double[]> stresses) {
    int steps = Math.max(4, ex.discretization);
    double length = Math.hypot(b[0] - a[0], b[1] - a[1]);
    double ux = (b[0] - a[0]) / length, uy = (b[1] - a[1]) / length;
    double direction = Math.signum(b[0] - a[0]);
    double nx = -direction * uy, ny = direction * ux;
    double[][] strengths = new double[steps][];
    double[][] points = new double[steps][];
    double psi = 0;
    for (int j = 0; j < steps; j++) {
      double t = (j + 0.5) / steps;
      points[j] = new double[] {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
      strengths[j] = strength(points[j][0], points[j][1] + 1e-6, Math.atan2(uy, ux), x);
      if (strengths[j] == null || points[j][1] > ex.ground(points[j][0]) + 1e-6) {
        return null;
      }
      psi = Math.max(psi, Math.atan(strengths[j][1]));
    }
    double vx = Math.cos(psi) * ux + Math.sin(psi) * nx, vy = Math.cos(psi) * uy + Math.sin(psi) * ny;
    double dissipation = 0;
    double water = 0;
    double[][] bases = new double[steps][];
    for (int j = 0; j < steps; j++) {
      double c = strengths[j][0], tan = strengths[j][1];
      dissipation += (tan > 0 ? c / tan * Math.sin(psi) : c) * length / steps;
      water += porePressure(points[j][0], points[j][1]) * Math.sin(psi) * length / steps;
      bases[j] = new double[] {points[j][0], points[j][1], Math.atan(uy / ux), length / steps};
    }
    // the reinforcement terms work against the sliding along the chord, with the velocity's part along it
    double[] rds = new double[steps];
    stresses.addAll(ex.reinforcements.cross(bases, direction, rds, ex.soil()));
    double reinforcement = 0;
    for (double rd : rds) {
      reinforcement += rd * (ux * vx + uy * vy);
    }
    double[] weights = weights(new double[][] {a, b}, a, b);
    double soil = -weights[0] * vy;
    double[] force = loads(a, b, 0, 0);
    double loads = force[0] * vx + force[1] * vy;
    double[] best = null;
    for (double[] k : ex.earthquake.combinations()) {
      double[] seismic = Seismic.force(weights[2], k);
      double driving = soil + loads + seismic[0] * vx + seismic[1] * vy;
      double totalF = factor(dissipation + reinforcement, driving + water);
      if (best == null || StabilityExchange.before(totalF, best[6])) {
        best = new double[] {0, a[0], a[1], b[0], b[1], factor(dissipation, soil + water), totalF, (a[0] + b[0]) / 2,
            (a[1] + b[1]) / 2, driving, 0, 0, k[2]};
      }
    }
    return best;
  }

  /** The fields of a spiral surface: pole, driving moment, centre angle, accuracy on radius. */
  static void writeSpiral(DataOutputStream out, double[] s) throws IOException {
    for (int i = 7; i <= 11; i++) {
      out.writeDouble(s[i]);
    }
  }

  /**
   * The yield-design block of the answer: i32 XF search status (the ordinal of
   * XFSearchStatus, -1 when XF is not searched), then f64 XF for a successful or approximate search.
   */
  static void writeBlock(DataOutputStream out, YieldDesign yieldDesign) throws IOException {
    int status = yieldDesign == null ? -1 : yieldDesign.status;
    out.writeInt(status);
    if (status == 0 || status == 1) {
      out.writeDouble(yieldDesign.xf);
    }
  }
}
