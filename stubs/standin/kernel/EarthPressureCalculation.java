package standin.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the external calculation kernel program (see {@link KernelProgram}):
 * the earth pressure analysis of a situation (also the active and passive sub-calculations of a
 * wall), asked by a stability request whose situation is an earth pressure analysis. It reads the
 * earth pressure fields of evrilio.talren.kernel.ProjectEncoder and answers the legs and the
 * resultant of the EARTH-PRESSURE AND WALL BLOCK of evrilio.talren.kernel.ResultDecoder (through
 * {@link WallCalculation#writeBlock}).
 * <p>
 * What it calculates: each range sent is cut into legs no longer than its maximal step; the soil
 * layer of a leg is the one on the retained side of its middle (upstream, the smaller abscissae,
 * for the active pressure; downstream for the passive one). A leg takes the coefficient K of the
 * classical plane-wedge theory (Coulomb: the wedge of greatest thrust, active, or of least
 * resistance, passive, searched over the plane's angle) from the layer's friction angle, the wall
 * friction angle delta = ratio of the range x phi, the leg's inclination from the vertical and the
 * slope of the ground behind the top of the first range (kept within +-phi). At a point, the
 * pressure, inclined by delta on the normal, is p = K sigma'v cos(inclination) - 2 c sqrt(K)
 * (active, never below 0) or + 2 c sqrt(K) (passive; c only when the request takes the cohesion),
 * sigma'v being the weight of the soil column above the point on the retained side, with the water
 * standing above the ground and the vertical part of the enabled loads, less the pore pressure
 * there; the water pressure is that pore pressure, horizontal. A load acts between the depths
 * d1 tan(a) and d2 tan(b) under it (d1, d2 its distances from the range, a and b the smaller and
 * the greater of phi and rho, the angle of the critical plane). The pressures are sent as the
 * force of the screen on the soil (horizontal negative for the active pressure on the upstream
 * soil), raw and smoothed (the mean of the two legs at a shared point); the critical surface of a leg is its critical plane, from its bottom point to
 * the ground, sent as a spiral of centre angle 0 (pole at the middle of the plane, F = 1 since the
 * wedge is at limit equilibrium under the pressure found, driving moment of the wedge's weight
 * about the pole). The resultant sums soil and water over the legs; its point lies on the line
 * from the top of the first range to the bottom of the last, where the moment of the pressures is
 * that of the resultant.
 * <p>
 * Simplified: no search over curved surfaces (the request's scan parameters, accuracy and
 * trapezoidal initial step are read but not used), moments and the horizontal part of loads are
 * left out, layers with an intrinsic curve count with their linear friction angle (0), anisotropic
 * ones with no cohesion, and seismic coefficients are not applied.
 */
final class EarthPressureCalculation {

  private static final double SIDE = 1e-3;

  private final StabilityExchange exchange;
  private boolean requested;
  private boolean passive;
  private double[][] ranges = new double[0][];
  private boolean smoothed;
  private boolean cohesion;

  /**
   * Legs {top x, top y, raw H, raw V, smoothed H, smoothed V, water H, bottom x, bottom y, raw H,
   * raw V, smoothed H, smoothed V, water H, layer, input x, input y, output x, output y, pole x,
   * pole y, driving moment}.
   */
  final List<double[]> legs = new ArrayList<>();
  /** {value, angle, x, y}, null before the calculation. */
  double[] resultant;

  EarthPressureCalculation(StabilityExchange exchange) {
    this.exchange = exchange;
  }

  boolean isRequested() {
    return requested;
  }

  /** Reads the earth pressure fields that close a situation record. */
  void read(DataInputStream in, boolean kept) throws IOException {
    boolean thePassive = in.readInt() == 1;
    double[][] theRanges = new double[in.readInt()][];
    for (int i = 0; i < theRanges.length; i++) {
      theRanges[i] = StabilityExchange.doubles(in, 6);
    }
    in.readDouble(); // geometrical ratio
    in.readInt(); // scan mode
    in.readDouble(); // step or angle step
    in.readInt(); // scan type
    in.readDouble(); // centre angle
    if (in.readInt() == 1) { // trapezoidal diagram
      in.readDouble(); // initial step
    }
    boolean theSmoothed = in.readInt() == 1;
    boolean theCohesion = in.readInt() == 1;
    if (kept) {
      requested = true;
      passive = thePassive;
      ranges = theRanges;
      smoothed = theSmoothed;
      cohesion = theCohesion;
    }
  }

  /**
   * Calculates the legs and the resultant, with a progress message per leg.
   *
   * @return whether there is a leg
   */
  boolean calculate(DataOutputStream out, int serial) throws IOException {
    double side = passive ? 1 : -1;
    List<double[]> pieces = new ArrayList<>();
    for (double[] range : ranges) {
      double length = Math.hypot(range[2] - range[0], range[3] - range[1]);
      int n = range[5] > 0 ? Math.max(1, (int) Math.ceil(length / range[5] - 1e-9)) : 1;
      for (int k = 0; k < n; k++) {
        pieces.add(new double[] {range[0] + (range[2] - range[0]) * k / n, range[1] + (range[3] - range[1]) * k / n,
            range[0] + (range[2] - range[0]) * (k + 1) / n, range[1] + (range[3] - range[1]) * (k + 1) / n, range[4]});
      }
    }
    double alpha = 0;
    if (!pieces.isEmpty()) { // slope of the ground behind the top of the screen
      double[] top = pieces.get(0);
      double height = Math.max(1, pieces.get(0)[1] - pieces.get(pieces.size() - 1)[3]);
      double near = exchange.ground(top[0] + side * SIDE);
      double far = exchange.ground(top[0] + side * height);
      alpha = Double.isNaN(near) || Double.isNaN(far) ? 0 : Math.toDegrees(Math.atan((far - near) / height));
    }
    for (int i = 0; i < pieces.size(); i++) {
      double[] piece = pieces.get(i);
      double[] leg = leg(piece, side, alpha);
      legs.add(leg);
      out.writeInt(StabilityExchange.VERSION);
      out.writeInt(0);
      out.writeInt(serial);
      out.writeInt(i + 1);
      out.writeDouble(100.0 * (i + 1) / pieces.size());
      for (int j = 0; j < 4; j++) {
        out.writeDouble(piece[j]);
      }
      out.writeDouble(Math.hypot(leg[9], leg[10]));
      out.flush();
    }
    for (int i = 0; i < legs.size(); i++) { // smoothed: the mean of the two legs at a shared point
      double[] leg = legs.get(i);
      System.arraycopy(leg, 2, leg, 4, 2);
      System.arraycopy(leg, 9, leg, 11, 2);
    }
    for (int i = 1; i < legs.size(); i++) {
      double[] upper = legs.get(i - 1);
      double[] lower = legs.get(i);
      if (Math.hypot(upper[7] - lower[0], upper[8] - lower[1]) < 1e-6) {
        for (int j = 0; j < 2; j++) {
          double mean = (upper[9 + j] + lower[2 + j]) / 2;
          upper[11 + j] = mean;
          lower[4 + j] = mean;
        }
      }
    }
    resultant = legs.isEmpty() ? null : resultant();
    return !legs.isEmpty();
  }

  /** One leg of the screen (from its top to its bottom point), see {@link #legs}. */
  private double[] leg(double[] piece, double side, double alpha) {
    double length = Math.hypot(piece[2] - piece[0], piece[3] - piece[1]);
    double tx = (piece[0] - piece[2]) / length, ty = (piece[1] - piece[3]) / length; // upwards along the leg
    double nx = ty, ny = -tx; // normal towards the retained soil
    if (nx * side < 0) {
      nx = -nx;
      ny = -ny;
    }
    int polygon = exchange.polygonAt((piece[0] + piece[2]) / 2 + side * SIDE, (piece[1] + piece[3]) / 2);
    int layer = polygon < 0 ? -1 : exchange.polygonLayer[polygon];
    StabilityExchange.Layer soil = layer < 0 ? null : exchange.layers[layer];
    double phi = soil == null ? 0 : soil.phi;
    double c = soil == null || !cohesion || soil.anisoAngles != null ? 0 : soil.c;
    double delta = piece[4] * phi;
    double theta = Math.toDegrees(Math.atan2((piece[0] - piece[2]) * -side, piece[1] - piece[3]));
    double[] wedge = wedge(phi, delta, theta, Math.max(-phi, Math.min(phi, alpha)), passive);
    double k = wedge[0];
    double rho = wedge[1];
    double sin = Math.sin(Math.toRadians(delta)), cos = Math.cos(Math.toRadians(delta));
    double friction = passive ? -1 : 1; // the screen holds the active wedge up, pushes the passive one down
    double[] leg = new double[22];
    for (int end = 0; end < 2; end++) {
      double x = piece[2 * end], y = piece[2 * end + 1];
      double xs = x + side * SIDE;
      double u = exchange.porePressure(xs, y);
      double effective = Math.max(0, verticalStress(xs, y, side, phi, rho) - u);
      double p = k * effective * Math.cos(Math.toRadians(theta)) + (passive ? 2 : -2) * c * Math.sqrt(k);
      if (!passive) {
        p = Math.max(0, p);
      }
      int at = 7 * end;
      leg[at] = x;
      leg[at + 1] = y;
      leg[at + 2] = p * (nx * cos + friction * tx * sin) + 0.0; // + 0.0: no negative zero
      leg[at + 3] = p * (ny * cos + friction * ty * sin) + 0.0;
      leg[at + 6] = u * nx + 0.0;
    }
    leg[14] = layer;
    // critical plane, from the bottom point into the retained soil up to the ground
    double dx = side * Math.cos(Math.toRadians(rho)), dy = Math.sin(Math.toRadians(rho));
    double lo = 0, hi = 0;
    for (double s = 0.5; s < 1e4; s *= 2) {
      if (outOfSoil(piece, dx, dy, s)) {
        hi = s;
        break;
      }
      lo = s;
    }
    for (int i = 0; i < 40 && hi > 0; i++) {
      double s = (lo + hi) / 2;
      if (outOfSoil(piece, dx, dy, s)) {
        hi = s;
      } else {
        lo = s;
      }
    }
    leg[15] = piece[2] + dx * lo;
    leg[16] = piece[3] + dy * lo;
    leg[17] = piece[2];
    leg[18] = piece[3];
    leg[19] = (leg[15] + leg[17]) / 2;
    leg[20] = (leg[16] + leg[18]) / 2;
    double moment = 0;
    for (int i = 0; i < 20; i++) { // weight of the wedge above the plane, by columns
      double s = lo * (i + 0.5) / 20;
      double x = piece[2] + dx * s;
      double ground = exchange.ground(x);
      if (!Double.isNaN(ground) && ground > piece[3] + dy * s) {
        double weight = exchange.column(x, piece[3] + dy * s, ground)[0] * Math.abs(dx) * lo / 20;
        moment += weight * (x - leg[19]) * -side;
      }
    }
    leg[21] = moment;
    return leg;
  }

  /** The point at s along (dx, dy) from the bottom of the piece is not under the ground (or there is none). */
  private boolean outOfSoil(double[] piece, double dx, double dy, double s) {
    double ground = exchange.ground(piece[2] + dx * s);
    return Double.isNaN(ground) || piece[3] + dy * s >= ground;
  }

  /**
   * Total vertical stress at a point of the retained side: soil column, water standing above the
   * ground and the vertical part of the enabled loads acting at its depth.
   */
  private double verticalStress(double x, double y, double side, double phi, double rho) {
    double ground = exchange.ground(x);
    if (Double.isNaN(ground) || ground <= y) {
      return 0;
    }
    double stress = exchange.column(x, y, ground)[0];
    double level = exchange.externalWaterLevel(x);
    if (!Double.isNaN(level) && level > ground) {
      stress += exchange.gammaW * (level - ground);
    }
    double tanLow = Math.tan(Math.toRadians(Math.min(phi, rho)));
    double tanHigh = Math.tan(Math.toRadians(Math.max(phi, rho)));
    for (int k = 0; k < exchange.loads.length; k++) {
      if (!exchange.loadEnabled[k]) {
        continue;
      }
      double[] load = exchange.loads[k];
      double factor = Math.sin(Math.toRadians(load[0])) * (exchange.qMultiplicators == null ? 1 : exchange.qMultiplicators[k]);
      if (exchange.loadTypes[k] == 0) { // distributed
        double d1 = Math.max(0, Math.min(side * (load[1] - x), side * (load[4] - x)));
        double d2 = Math.max(side * (load[1] - x), side * (load[4] - x));
        double depth = (load[2] + load[5]) / 2 - y;
        if (d2 > 0 && depth >= d1 * tanLow && depth <= d2 * tanHigh) {
          stress += factor * (load[3] + load[6]) / 2;
        }
      } else { // linear (a moment has no force)
        double d = side * (load[1] - x);
        double depth = load[2] - y;
        if (d > 0 && tanHigh > tanLow && depth >= d * tanLow && depth <= d * tanHigh) {
          stress += factor * load[3] / (d * (tanHigh - tanLow));
        }
      }
    }
    return stress;
  }

  /**
   * {K, angle of the critical plane on the horizontal} of the plane wedge behind a screen of unit
   * height, inclined by theta from the vertical (positive when its top leans away from the soil),
   * with the ground rising by alpha away from it; K gives the thrust 1/2 K gamma H^2, inclined by
   * delta on the normal to the screen. Angles in degrees.
   */
  static double[] wedge(double phi, double delta, double theta, double alpha, boolean passive) {
    double p = Math.toRadians(phi), d = Math.toRadians(delta), a = Math.toRadians(alpha);
    double w = passive ? -1 : 1;
    // soil on the side of the negative abscissae, screen from (0, 0) to (xt, 1)
    double xt = Math.tan(Math.toRadians(theta));
    double length = Math.hypot(xt, 1), ux = xt / length, uy = 1 / length;
    double px = -uy * Math.cos(d) + w * ux * Math.sin(d), py = ux * Math.cos(d) + w * uy * Math.sin(d);
    double best = Double.NaN, bestAngle = 45;
    double step = 0.05;
    double from = step, to = 90 - step;
    for (int pass = 0; pass < 2; pass++) {
      for (double angle = from; angle <= to + 1e-9; angle += step) {
        double r = Math.toRadians(angle);
        double den = Math.sin(r) - Math.cos(r) * Math.tan(a);
        if (den <= 1e-9) {
          continue;
        }
        double s = (1 + xt * Math.tan(a)) / den;
        if (-s * Math.cos(r) >= xt) { // the plane must reach the ground behind the top of the screen
          continue;
        }
        double weight = Math.abs(xt * s * Math.sin(r) + s * Math.cos(r)) / 2;
        double fx = -Math.cos(r), fy = Math.sin(r);
        double rx = fy * Math.cos(p) + w * fx * Math.sin(p), ry = -fx * Math.cos(p) + w * fy * Math.sin(p);
        double thrust = -rx * weight / (px * ry - py * rx);
        // equal thrusts (no friction, every plane alike): the plane nearest 45 degrees
        boolean tie = !Double.isNaN(best) && Math.abs(thrust - best) <= 1e-12 * Math.abs(best)
            && Math.abs(angle - 45) < Math.abs(bestAngle - 45);
        if (thrust > 0 && (Double.isNaN(best) || tie || (passive ? thrust < best : thrust > best))) {
          best = thrust;
          bestAngle = angle;
        }
      }
      from = Math.max(1e-3, bestAngle - step);
      to = Math.min(90 - 1e-3, bestAngle + step);
      step /= 100;
    }
    return new double[] {Double.isNaN(best) ? 0 : 2 * best, bestAngle};
  }

  /** {value, angle, x, y} of the resultant of soil and water over the legs. */
  private double[] resultant() {
    int h = smoothed ? 4 : 2;
    List<double[]> segments = new ArrayList<>();
    for (double[] leg : legs) {
      segments.add(new double[] {leg[0], leg[1], leg[h] + leg[6], leg[h + 1], leg[7], leg[8], leg[h + 7] + leg[13], leg[h + 8]});
    }
    double[] sum = WallCalculation.distributed(segments);
    double fx = sum[0], fy = sum[1];
    double value = Math.hypot(fx, fy);
    double angle = Math.toDegrees(Math.atan2(0.0 - fy, 0.0 - fx)); // 0.0 - : no negative zero
    double cos = Math.cos(Math.toRadians(angle));
    if (passive ? cos > 0 : cos < 0) { // reversed: the angle turned by 180 degrees, the value negative
      angle = angle + 180 > 180 ? angle - 180 : angle + 180;
      value = -value;
    }
    return new double[] {value, angle, sum[2], sum[3]};
  }
}
