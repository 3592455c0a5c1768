package standin.kernel;

import static standin.kernel.StabilityExchange.doubles;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the external calculation kernel program (see {@link KernelProgram}):
 * the walls of a wall project (stability type 1) and the wall calculation of a situation. It reads
 * the walls, the wall states of a stage and the wall record of a situation in the grammar of
 * evrilio.talren.kernel.ProjectEncoder, and writes the EARTH-PRESSURE AND WALL BLOCK of
 * evrilio.talren.kernel.ResultDecoder (with the legs of {@link EarthPressureCalculation}).
 * <p>
 * What it calculates, for a local external calculation: the characteristic forces on the wall,
 * each with its vertical (downward positive) and horizontal (downstream positive) components and
 * its application point: Wm, the wall's weight at its gravity centre (both sent); Ws and Wsa, the
 * weights of the soil standing on the wall's base, upstream and downstream of the wall's top,
 * between the active earth pressure plane and the downstream end of the base (by vertical columns
 * of the layers sent, the wall's own outline left out); Pa and Pb, the active and passive earth
 * pressure diagrams sent (the legs of a diagram give the force of the wall on the soil, the wall
 * takes its opposite); Pw, Pwa and Pwbase, the pore pressure diagrams sent on the active plane,
 * the passive plane and the base, normal to them; and for each action its earth pressure diagrams
 * (a far torsor) and its loads lying above the base (a near torsor). Each point is where the
 * moment of the distributed force is that of its resultant, on the line joining the diagram's
 * ends. Then, per combination sent, the factored sums (gamma, and psi for a variable action) at
 * the middle of the base (moment positive towards downstream) and at the point of the base where
 * the moment vanishes; the eccentricity against e_lim = 7B/15 at the ultimate limit state, B/4
 * characteristic or frequent, B/6 quasi-permanent; the sliding resistance
 * Rhd = Vd tan(delta_a,k) / (gamma_Rh gamma_Rd,h) (rubbing interface) or
 * A' c_u,k / (gamma_Rh gamma_Rd,h) (sticking), the passive pressure counting as an action; the
 * bearing resistance Rvd = A' q_net / (gamma_Rv gamma_Rd,v) against Vd - R0 (R0 = B q0, q0 the
 * base soil weight sent), a combination being verified only when Rvd was calculated and holds;
 * the usage factors are the ratios in percent. q_net, after NF P 94-261 for a strip footing:
 * <ul>
 * <li>pressiometric, kp ple* i_delta i_beta, or penetrometric, kc qce i_delta i_beta: over
 * hr = 1.5 B under the middle of the base, ple* the geometric mean of the pl* of the base layers
 * sent, qce the mean of their qc capped at 1.3 times their mean; D the embedment (the ground just
 * downstream of the base above its downstream end), De the integral over D of the pl* (qc) of
 * the downstream layers sent divided by ple* (qce); k = k0 + (a + b De/B) (1 - exp(-c De/B)),
 * kp0 = 0.8 with {a, b, c} = {0.2, 0.02, 1.3} (clays and silts), {0.3, 0.05, 2} (sands and
 * gravels), {0.28, 0.22, 2.8} (chalks), {0.2, 0.2, 3} (marls and weathered rocks), kc0 = 0.3
 * with {0.07, 0.007, 1.3}, {0.04, 0.006, 2}, {0.04, 0.03, 3} (none for marls and weathered
 * rocks: no bearing); i_delta = (1 - x)^2 (consistent soil) or (1 - x)^2 - x (2 - 3x)
 * exp(-De/B) (other soils), x = delta / 90 degrees, delta = atan(Hd / Vd);</li>
 * <li>from the selected layer's shear properties: (c' Nc bc ic + q' Nq bq iq + 1/2 gamma' B'
 * Ngamma bgamma igamma) i_beta - q0 (drained, m = 2) or (pi + 2) c_u bc ic i_beta
 * (undrained);</li>
 * </ul>
 * with i_beta, for the downstream slope beta at the distance d from the base, 1 - beta/pi
 * (1 - d/8B)^2 (consistent soil) or 1 - 0.9 tan(beta) (2 - tan(beta)) (1 - d/8B)^2 (other
 * soils), 1 from d = 8B.
 * <p>
 * For the internal calculation of a concrete cellular wall, per block from the base up: its
 * weight, the soil between it and the active plane within its height, its part of the active
 * diagrams (of the soil and of each action) and the torsor of the blocks above; per combination,
 * at the joint under the block, the factored sums of the block and of those above, the sliding
 * check Hd,e <= Vd,e fg / (gamma_R;h;s gamma_R;d;s) (and cg / (gamma_R;h;s gamma_R;d;s) with a lock),
 * the overturning check gamma_S;d;r MDsb;k <= MStb;k / gamma_R;d;r about the downstream end of
 * the joint (characteristic moments of the forces the combination takes) and the compression
 * check Vd,e <= Rm.
 * <p>
 * Simplified: an intermediate soil takes the bearing factors of a rubbing one (its c', phi',
 * gamma' sent are not used), the base inclination is left out of the pressiometric and
 * penetrometric bearing, and the embedment out of i_beta; seismic coefficients, moments of loads
 * applied on the wall, the soil reaction behind a block and the vertical part of water pressures
 * on inclined planes are left out; the internal calculation of another wall gives no result.
 */
final class WallCalculation {

  /** The progress step of a combination: evrilio.talren.kernel.WallCalculationStep.COMBINATIONS. */
  private static final int COMBINATIONS_STEP = 2;
  /** {a, b, c} of kp (pressiometric) and kc (penetrometric) for a strip footing, per soil category. */
  private static final double[][] KP = {{0.2, 0.02, 1.3}, {0.3, 0.05, 2}, {0.28, 0.22, 2.8}, {0.2, 0.2, 3}};
  private static final double[][] KC =
      {{0.07, 0.007, 1.3}, {0.04, 0.006, 2}, {0.04, 0.03, 3}, {Double.NaN, Double.NaN, Double.NaN}};

  private final StabilityExchange exchange;
  private boolean wallProject;
  private final List<Wall> walls = new ArrayList<>();
  private Request request;
  /** The active plane: the legs of the active diagram without action (see {@link #legs}). */
  private List<double[]> plane;
  /** The least abscissa of the base and of the active plane, where the soil on the base starts. */
  private double left;

  // results
  /** Wm, Ws, Wsa, Pw, Pwa, Pa, Pb, Pwbase: {Vk, Hk, x, y}. */
  private double[][] forces;
  /** {list (0 wall, 1 near, 2 far), action identifier, Vk, Hk, Mk, x, y}. */
  private final List<double[]> torsors = new ArrayList<>();
  /** {index of the combination, the 62 values of a combination result}. */
  private final List<double[]> combinationResults = new ArrayList<>();
  /** Internal calculation of a cellular wall: its blocks, from the base up. */
  private final List<Block> blocks = new ArrayList<>();

  /** A block of a cellular wall, with the joint under it. */
  private static final class Block {
    /** Torsor of the blocks above, at the middle of the next joint: {Vk, Hk, Mk, x, y}. */
    double[] cumulated = {Double.NaN, Double.NaN, Double.NaN, Double.NaN, Double.NaN};
    /** {Vk, Hk, x, y}. */
    double[] weight, soil, pressure;
    /**
     * Its part of the earth pressure diagrams: {action, then top x, top y, top q, bottom x,
     * bottom y, bottom q, inclination per leg}.
     */
    final List<double[]> diagrams = new ArrayList<>();
    /** Its part of the actions' diagrams: {action, Vk, Hk, x, y, position of the action in the request}. */
    final List<double[]> torsors = new ArrayList<>();
    /** Its characteristic forces (see {@link WallCalculation#forces}). */
    List<double[]> characteristic;
    /** {index, 33 values, then (action, moment) per action}. */
    final List<double[]> combinations = new ArrayList<>();
  }

  private static final class Wall {
    int type;
    double properWeight, weight, gx, gy, internalStrength, friction, lockResistance = Double.NaN;
    final List<double[]> shapes = new ArrayList<>(); // x0, y0, x1, y1...
  }

  /** The wall record of a situation. */
  private static final class Request {
    int calculationType, wall, method, category, behavior, interfaceType;
    double interfaceValue, slope, distance, baseSoilWeight, baseEffectiveConstraint;
    double[] base;
    final List<double[]> baseLayers = new ArrayList<>(); // 0 (the index is not used), zTop, zBottom, values...
    final List<double[]> downstreamLayers = new ArrayList<>(); // the same, downstream of the wall
    int shearLayer = -1;
    double[][] baseWater = new double[0][], upstreamWater = new double[0][], downstreamWater = new double[0][];
    final List<int[]> actions = new ArrayList<>(); // identifier, nature, 0 (the character is not used), load indices...
    final List<double[]> diagrams = new ArrayList<>(); // action, passive, 7 values per leg
    final List<double[]> combinations = new ArrayList<>(); // limit state, type, character, id, 8 gammas, factor per action
    double[] resistanceFactors;
  }

  WallCalculation(StabilityExchange exchange) {
    this.exchange = exchange;
  }

  /** The wall calculation of a situation is asked (local external or internal). */
  boolean isRequested() {
    return request != null;
  }

  // ---------------------------------------------------------------- request

  void readStabilityType(DataInputStream in) throws IOException {
    wallProject = in.readInt() == 1;
  }

  /** The walls of a wall project, after the soil layers. */
  void readWalls(DataInputStream in) throws IOException {
    if (!wallProject) {
      return;
    }
    int count = in.readInt();
    for (int i = 0; i < count; i++) {
      Wall wall = new Wall();
      wall.type = in.readInt(); // 0 gravity, 1 L, 2 T, 3 masonry, 4 concrete cellular, 5 gabion cellular
      boolean cellular = wall.type >= 4;
      boolean spade = wall.type <= 2;
      boolean footed = wall.type == 1 || wall.type == 2;
      wall.properWeight = in.readDouble();
      doubles(in, 2); // reference point
      int blocks = cellular ? in.readInt() : 0;
      if (!cellular) {
        in.readDouble(); // base width
      }
      doubles(in, (footed ? 1 : 0) + (wall.type == 2 ? 1 : 0) + (spade ? 4 : 0) + (cellular ? 0 : 1)
          + (footed ? 1 : 0) + (spade ? 1 : 0) + (cellular ? 0 : 2));
      if (cellular) {
        wall.internalStrength = in.readDouble();
        wall.friction = in.readDouble();
        if (in.readInt() == 1) {
          wall.lockResistance = in.readDouble();
        }
      }
      if (wall.type == 5) {
        doubles(in, 3);
      }
      for (int j = 0; j < blocks; j++) {
        doubles(in, j > 0 && wall.type == 4 ? 3 : 2); // [offset], width, height
      }
      for (int j = 0; j < (cellular ? blocks : 1); j++) {
        wall.shapes.add(doubles(in, 2 * in.readInt()));
      }
      wall.weight = in.readDouble();
      in.readDouble(); // section
      wall.gx = in.readDouble();
      wall.gy = in.readDouble();
      walls.add(wall);
    }
  }

  /** The wall states of a stage. */
  void readStates(DataInputStream in) throws IOException {
    if (wallProject) {
      for (int i = 0; i < walls.size(); i++) {
        in.readInt();
      }
    }
  }

  /**
   * Reads the wall calculation type at the start of a situation record and, for a wall
   * calculation, the rest of its record.
   *
   * @return whether the record was a wall calculation's
   */
  boolean readSituation(DataInputStream in, boolean kept) throws IOException {
    if (!wallProject) {
      return false;
    }
    int calculationType = in.readInt(); // 0 global external, 1 local external, 2 internal
    if (calculationType == 0) {
      return false;
    }
    Request r = new Request();
    r.calculationType = calculationType;
    boolean local = calculationType == 1;
    int nature = in.readInt();
    if (nature == 2) { // seismic
      doubles(in, 2);
    }
    r.wall = in.readInt();
    if (local) {
      r.method = in.readInt(); // 0 pressiometrical, 1 penetrometrical, 2 drained, 3 undrained
      r.category = in.readInt(); // 0 clays and silts, 1 sands and gravels, 2 chalks, 3 marls and weathered rocks
      r.behavior = in.readInt(); // 0 rubbing, 1 consistent, 2 intermediate
      r.interfaceType = in.readInt(); // 0 rubbing, 1 sticking
      r.interfaceValue = in.readDouble();
      r.slope = in.readDouble(); // degrees
      r.distance = in.readDouble();
      r.baseSoilWeight = in.readDouble();
      if (r.method == 2) {
        r.baseEffectiveConstraint = in.readDouble();
      }
    }
    r.base = doubles(in, 4);
    if (local) {
      readSoilLayers(in, r, r.baseLayers);
      if (r.method <= 1) {
        readSoilLayers(in, r, r.downstreamLayers);
      }
      r.baseWater = readWaterDiagram(in);
      if (nature == 2) {
        readWaterSoilLayers(in);
      }
      r.upstreamWater = readWaterDiagram(in);
      if (nature == 2) {
        readWaterSoilLayers(in);
      }
      r.downstreamWater = readWaterDiagram(in);
    }
    int actions = in.readInt();
    for (int i = 0; i < actions; i++) {
      int identifier = in.readInt();
      int[] loads = new int[in.readInt()];
      for (int j = 0; j < loads.length; j++) {
        loads[j] = in.readInt();
      }
      int actionNature = in.readInt();
      in.readInt(); // character
      doubles(in, 3); // psi 0, 1, 2
      int[] action = new int[3 + loads.length];
      action[0] = identifier;
      action[1] = actionNature;
      System.arraycopy(loads, 0, action, 3, loads.length);
      r.actions.add(action);
    }
    int diagrams = in.readInt();
    for (int i = 0; i < diagrams; i++) {
      int action = in.readInt();
      int passive = in.readInt();
      int legs = in.readInt();
      double[] diagram = new double[2 + 7 * legs];
      diagram[0] = action;
      diagram[1] = passive;
      System.arraycopy(doubles(in, 7 * legs), 0, diagram, 2, 7 * legs);
      r.diagrams.add(diagram);
    }
    int combinations = in.readInt();
    for (int i = 0; i < combinations; i++) {
      double[] combination = new double[12 + r.actions.size()];
      for (int j = 0; j < 4; j++) {
        combination[j] = in.readInt();
      }
      System.arraycopy(doubles(in, 8), 0, combination, 4, 8);
      for (int j = 0; j < r.actions.size(); j++) {
        in.readInt(); // action identifier, in the order of the actions
        double gamma = in.readDouble();
        combination[12 + j] = r.actions.get(j)[1] == 1 ? gamma * in.readDouble() : gamma;
      }
      r.combinations.add(combination);
    }
    r.resistanceFactors = doubles(in, local ? 10 : 4);
    if (kept) {
      request = r;
    }
    return true;
  }

  private static void readSoilLayers(DataInputStream in, Request r, List<double[]> layers) throws IOException {
    int n = in.readInt();
    for (int i = 0; i < n; i++) {
      in.readInt(); // index
      double[] zs = doubles(in, 2);
      int count = r.method == 3 ? 1 : r.method == 2 ? 3 : r.behavior == 2 ? 4 : 1;
      double[] layer = new double[3 + count];
      layer[1] = zs[0];
      layer[2] = zs[1];
      System.arraycopy(doubles(in, count), 0, layer, 3, count);
      layers.add(layer);
    }
    if (r.method >= 2) {
      r.shearLayer = in.readInt();
    }
  }

  private static void readWaterSoilLayers(DataInputStream in) throws IOException {
    int n = in.readInt();
    for (int i = 0; i < n; i++) {
      in.readInt();
      in.readInt();
      doubles(in, 4);
    }
  }

  private static double[][] readWaterDiagram(DataInputStream in) throws IOException {
    double[][] legs = new double[in.readInt()][];
    for (int i = 0; i < legs.length; i++) {
      legs[i] = doubles(in, 6);
    }
    return legs;
  }

  // ---------------------------------------------------------------- calculation

  /** Calculates the wall, with a progress message per combination. */
  void calculate(DataOutputStream out, int serial) throws IOException {
    Request r = request;
    Wall wall = walls.get(r.wall);
    plane = legs(r, 0, 0, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY);
    left = r.base[0];
    for (double[] leg : plane) {
      left = Math.min(left, leg[0]);
      left = Math.min(left, leg[3]);
    }
    forces = new double[8][];
    forces[0] = new double[] {wall.weight, 0, wall.gx, wall.gy};
    double[][] soil = soilWeights(wall, r);
    forces[1] = soil[0];
    forces[2] = soil[1];
    forces[3] = water(r.upstreamWater, 1, 0);
    forces[4] = water(r.downstreamWater, -1, 0);
    forces[5] = diagram(plane);
    forces[6] = diagram(r, 0, 1);
    forces[7] = water(r.baseWater, 0, 1);
    double[][] actionTorsors = new double[r.actions.size()][];
    for (int i = 0; i < r.actions.size(); i++) {
      int identifier = r.actions.get(i)[0];
      double[] far = sum(diagram(r, identifier, 0), diagram(r, identifier, 1));
      double[] near = loads(r.actions.get(i), r);
      actionTorsors[i] = sum(far, near);
      if (far[0] != 0 || far[1] != 0) {
        torsors.add(torsor(2, identifier, far));
      }
      if (near[0] != 0 || near[1] != 0) {
        torsors.add(torsor(1, identifier, near));
      }
      torsors.add(torsor(0, identifier, actionTorsors[i]));
    }
    if (r.calculationType == 2 && wall.type == 4) {
      blocks(wall, r);
    }
    for (int i = 0; i < r.combinations.size(); i++) {
      if (r.calculationType == 1) {
        combinationResults.add(combination(i, r, actionTorsors));
      }
      List<List<double[]>> factored = new ArrayList<>(); // the forces on each block for the combination
      for (Block block : blocks) {
        factored.add(forces(block, r.combinations.get(i)));
      }
      for (int j = 0; j < blocks.size(); j++) {
        blocks.get(j).combinations.add(joint(i, j, wall, r, factored));
      }
      out.writeInt(StabilityExchange.VERSION);
      out.writeInt(0);
      out.writeInt(serial);
      out.writeInt(i + 1);
      out.writeInt(COMBINATIONS_STEP);
      out.writeDouble(100.0 * (i + 1) / r.combinations.size());
      out.flush();
    }
  }

  private static double[] torsor(int list, int identifier, double[] force) {
    return new double[] {list, identifier, force[0], force[1], 0, force[2], force[3]};
  }

  /**
   * {Vk, Hk, x, y} of a force distributed along a polyline (see {@link #distributed}, fy upward),
   * no point when there is no force.
   */
  private static double[] resultant(List<double[]> segments) {
    if (segments.isEmpty()) {
      return new double[] {0, 0, Double.NaN, Double.NaN};
    }
    double[] sum = distributed(segments);
    if (sum[0] == 0 && sum[1] == 0) {
      return new double[] {0, 0, Double.NaN, Double.NaN};
    }
    return new double[] {-sum[1], sum[0], sum[2], sum[3]};
  }

  /**
   * {fx, fy, x, y} of a force distributed along a polyline, not empty: segments {x1, y1, fx1, fy1,
   * x2, y2, fx2, fy2} with a force per unit length varying linearly; the point lies on the line
   * joining the first and the last point, where the moment of the distributed force is that of
   * the sum.
   */
  static double[] distributed(List<double[]> segments) {
    double x0 = segments.get(0)[0], y0 = segments.get(0)[1];
    double fx = 0, fy = 0, moment = 0;
    for (double[] s : segments) {
      double length = Math.hypot(s[4] - s[0], s[5] - s[1]);
      double[] a = {s[0] - x0, s[1] - y0, s[2], s[3]};
      double[] b = {s[4] - x0, s[5] - y0, s[6], s[7]};
      double[] m = {(a[0] + b[0]) / 2, (a[1] + b[1]) / 2, (a[2] + b[2]) / 2, (a[3] + b[3]) / 2};
      fx += length * m[2];
      fy += length * m[3];
      moment += length / 6 * (cross(a) + 4 * cross(m) + cross(b)); // Simpson: exact for a quadratic
    }
    double[] last = segments.get(segments.size() - 1);
    double lx = last[4] - x0, ly = last[5] - y0, l = Math.hypot(lx, ly);
    double along = l == 0 ? 0 : (lx * fy - ly * fx) / l;
    double position = Math.abs(along) < 1e-12 ? l / 2 : moment / along;
    return new double[] {fx, fy, x0 + (l == 0 ? 0 : lx / l * position), y0 + (l == 0 ? 0 : ly / l * position)};
  }

  private static double cross(double[] f) {
    return f[0] * f[3] - f[1] * f[2];
  }

  /** Sum of two forces {Vk, Hk, x, y}, at the point where the moment of both is that of the sum. */
  private static double[] sum(double[] a, double[] b) {
    if (a[0] == 0 && a[1] == 0) {
      return b;
    }
    if (b[0] == 0 && b[1] == 0) {
      return a;
    }
    double vk = a[0] + b[0], hk = a[1] + b[1];
    // moment about a's point of b; the sum goes through a's point moved along the vertical or the horizontal
    double moment = moment(b, a[2], a[3]);
    if (Math.abs(vk) >= Math.abs(hk)) {
      return new double[] {vk, hk, a[2] + moment / vk, a[3]};
    }
    return new double[] {vk, hk, a[2], a[3] + moment / hk};
  }

  /**
   * An earth pressure diagram sent (action identifier, 0 or 1 passive): its legs give the force of
   * the wall on the soil, -q (cos i, sin i) per unit length; the wall takes q (cos i, sin i).
   */
  private static double[] diagram(Request r, int action, int passive) {
    return diagram(legs(r, action, passive, Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
  }

  private static double[] diagram(List<double[]> legs) {
    List<double[]> segments = new ArrayList<>();
    for (double[] d : legs) {
      double cos = Math.cos(Math.toRadians(d[6])), sin = Math.sin(Math.toRadians(d[6]));
      segments.add(new double[] {d[0], d[1], d[2] * cos, d[2] * sin, d[3], d[4], d[5] * cos, d[5] * sin});
    }
    return resultant(segments);
  }

  /**
   * The legs {top x, top y, top q, bottom x, bottom y, bottom q, inclination} of a diagram sent,
   * cut to the levels between low and high.
   */
  private static List<double[]> legs(Request r, int action, int passive, double low, double high) {
    List<double[]> legs = new ArrayList<>();
    for (double[] d : r.diagrams) {
      if (d[0] == action && d[1] == passive) {
        for (int k = 2; k + 7 <= d.length; k += 7) {
          double dy = d[k + 4] - d[k + 1];
          double from = 0, to = 1; // from the top to the bottom of the leg
          if (dy != 0) {
            double a = (high - d[k + 1]) / dy, b = (low - d[k + 1]) / dy;
            from = Math.max(0, Math.min(a, b));
            to = Math.min(1, Math.max(a, b));
          } else if (d[k + 1] < low || d[k + 1] > high) {
            continue;
          }
          if (to - from > 1e-9) {
            double[] leg = new double[7];
            for (int e = 0; e < 2; e++) {
              double t = e == 0 ? from : to;
              leg[3 * e] = d[k] + (d[k + 3] - d[k]) * t;
              leg[3 * e + 1] = d[k + 1] + dy * t;
              leg[3 * e + 2] = d[k + 2] + (d[k + 5] - d[k + 2]) * t;
            }
            leg[6] = d[k + 6];
            legs.add(leg);
          }
        }
      }
    }
    return legs;
  }

  /** A pore pressure diagram, normal to its legs, towards the wall (on the side of (wx, wy)). */
  private static double[] water(double[][] legs, double wx, double wy) {
    List<double[]> segments = new ArrayList<>();
    for (double[] leg : legs) {
      double length = Math.hypot(leg[3] - leg[0], leg[4] - leg[1]);
      if (length == 0) {
        continue;
      }
      double nx = -(leg[4] - leg[1]) / length, ny = (leg[3] - leg[0]) / length;
      if (nx * wx + ny * wy < 0) {
        nx = -nx;
        ny = -ny;
      }
      segments.add(new double[] {leg[0], leg[1], leg[2] * nx, leg[2] * ny, leg[3], leg[4], leg[5] * nx, leg[5] * ny});
    }
    return resultant(segments);
  }

  /** The loads of an action lying above the base of the wall: {Vk, Hk, x, y}. */
  private double[] loads(int[] action, Request r) {
    double x1 = Math.min(r.base[0], r.base[2]), x2 = Math.max(r.base[0], r.base[2]);
    double[] total = {0, 0, Double.NaN, Double.NaN};
    for (int j = 3; j < action.length; j++) {
      int k = action[j];
      double[] load = exchange.loads[k];
      double ux = -Math.cos(Math.toRadians(load[0])), uy = -Math.sin(Math.toRadians(load[0]));
      double[] force = null;
      if (exchange.loadTypes[k] == 0) { // distributed, per horizontal length: its part above the base
        double a = Math.max(x1, Math.min(load[1], load[4])), b = Math.min(x2, Math.max(load[1], load[4]));
        if (b > a && load[4] != load[1]) {
          double qa = load[3] + (load[6] - load[3]) * (a - load[1]) / (load[4] - load[1]);
          double qb = load[3] + (load[6] - load[3]) * (b - load[1]) / (load[4] - load[1]);
          double q = (qa + qb) / 2 * (b - a);
          double x = q == 0 ? (a + b) / 2 : a + (b - a) * (qa + 2 * qb) / (3 * (qa + qb));
          double y = load[2] + (load[5] - load[2]) * (x - load[1]) / (load[4] - load[1]);
          force = new double[] {-q * uy, q * ux, x, y};
        }
      } else if (load[1] >= x1 && load[1] <= x2) { // linear (a moment has no force)
        force = new double[] {-load[3] * uy, load[3] * ux, load[1], load[2]};
      }
      if (force != null) {
        total = sum(total, force);
      }
    }
    return total;
  }

  /**
   * {Ws, Wsa}: the soil standing on the base, between the active earth pressure plane (the legs of
   * the active diagram without action) and the downstream end of the base, upstream and downstream
   * of the wall's top.
   */
  private double[][] soilWeights(Wall wall, Request r) {
    double top = Double.NEGATIVE_INFINITY, split = 0;
    int tops = 0;
    for (double[] shape : wall.shapes) {
      for (int i = 1; i < shape.length; i += 2) {
        if (shape[i] > top + 1e-9) {
          top = shape[i];
          split = 0;
          tops = 0;
        }
        if (Math.abs(shape[i] - top) <= 1e-9) {
          split += shape[i - 1];
          tops++;
        }
      }
    }
    split = tops == 0 ? (r.base[0] + r.base[2]) / 2 : split / tops;
    return soil(wall, r, Math.max(r.base[0], r.base[2]), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY, split);
  }

  /**
   * {upstream, downstream of split} weights {Vk, 0, x, y} of the soil between the active plane (or
   * the base) and the ground, between the levels low and high, from the plane to right, the wall's
   * outline left out.
   */
  private double[][] soil(Wall wall, Request r, double right, double low, double high, double split) {
    double[][] sums = new double[2][3]; // weight, moment about x, moment about y
    int n = 200;
    double dx = (right - left) / n;
    for (int i = 0; i < n && dx > 0; i++) {
      double x = left + (i + 0.5) * dx;
      double bottom = Math.max(low, x >= r.base[0] ? baseLevel(r, x) : planeLevel(x));
      double ground = Math.min(high, exchange.ground(x));
      if (Double.isNaN(bottom) || Double.isNaN(ground) || ground <= bottom) {
        continue;
      }
      List<Double> levels = exchange.crossings(x, -1);
      for (double[] shape : wall.shapes) {
        for (int j = 0; j < shape.length; j += 2) {
          int k = (j + 2) % shape.length;
          if ((shape[j] <= x) != (shape[k] <= x)) {
            levels.add(shape[j + 1] + (shape[k + 1] - shape[j + 1]) * (x - shape[j]) / (shape[k] - shape[j]));
          }
        }
      }
      levels.add(bottom);
      levels.add(ground);
      levels.sort(null);
      double[] s = sums[x < split ? 0 : 1];
      for (int j = 1; j < levels.size(); j++) {
        double lo = Math.max(bottom, levels.get(j - 1)), hi = Math.min(ground, levels.get(j));
        if (hi <= lo || inside(wall, x, (lo + hi) / 2)) {
          continue;
        }
        int polygon = exchange.polygonAt(x, (lo + hi) / 2);
        double w = polygon < 0 ? 0 : exchange.layers[exchange.polygonLayer[polygon]].gamma * (hi - lo) * dx;
        s[0] += w;
        s[1] += w * x;
        s[2] += w * (lo + hi) / 2;
      }
    }
    double[][] weights = new double[2][];
    for (int i = 0; i < 2; i++) {
      double w = sums[i][0];
      weights[i] = new double[] {w, 0, w == 0 ? Double.NaN : sums[i][1] / w, w == 0 ? Double.NaN : sums[i][2] / w};
    }
    return weights;
  }

  private static double baseLevel(Request r, double x) {
    return r.base[2] == r.base[0] ? r.base[1] : r.base[1] + (r.base[3] - r.base[1]) * (x - r.base[0]) / (r.base[2] - r.base[0]);
  }

  /** Level of the active plane at x, NaN where it does not pass. */
  private double planeLevel(double x) {
    for (double[] leg : plane) {
      if (leg[0] != leg[3] && x >= Math.min(leg[0], leg[3]) && x <= Math.max(leg[0], leg[3])) {
        return leg[1] + (leg[4] - leg[1]) * (x - leg[0]) / (leg[3] - leg[0]);
      }
    }
    return Double.NaN;
  }

  private static boolean inside(Wall wall, double x, double y) {
    for (double[] shape : wall.shapes) {
      boolean in = false;
      for (int j = 0; j < shape.length; j += 2) {
        int k = (j + 2) % shape.length;
        if ((shape[j + 1] > y) != (shape[k + 1] > y)
            && x < shape[j] + (y - shape[j + 1]) * (shape[k] - shape[j]) / (shape[k + 1] - shape[j + 1])) {
          in = !in;
        }
      }
      if (in) {
        return true;
      }
    }
    return false;
  }

  /**
   * The result of a combination of a local external calculation: its index, then the values in
   * the order of the block (see {@link #writeBlock}).
   */
  private double[] combination(int index, Request r, double[][] actionTorsors) {
    double[] c = r.combinations.get(index);
    double[] f = r.resistanceFactors;
    // the order of the gammas sent: Wm, Ws, Wsa, Pa, Pb, Pw, Pwa, Pwbase
    int[] gammaOf = {4, 5, 6, 9, 10, 7, 8, 11};
    double cx = (r.base[0] + r.base[2]) / 2, cy = (r.base[1] + r.base[3]) / 2;
    double vd = 0, hd = 0, md = 0;
    for (int i = 0; i < 8 + actionTorsors.length; i++) { // the 8 forces, then the actions
      double[] force = i < 8 ? forces[i] : actionTorsors[i - 8];
      double factor = c[i < 8 ? gammaOf[i] : 12 + i - 8];
      if (force[0] != 0 || force[1] != 0) {
        vd += factor * force[0];
        hd += factor * force[1];
        md += factor * moment(force, cx, cy);
      }
    }
    double[] zero = zeroMoment(r.base, cx, cy, vd, hd, md);
    double width = zero[0], shift = zero[1];
    double eb = Math.abs(shift);
    double effective = width - 2 * eb;
    boolean ultimate = c[0] == 0;
    int type = (int) c[1]; // 0 fundamental, 1 characteristic, 2 frequent, 3 quasi-permanent, 4 accidental, 5 seismic
    double elim = ultimate ? 7 * width / 15 : type == 3 ? width / 6 : width / 4;
    // sliding
    double gammaRh = f[7], gammaRdh = f[8];
    double deltaak = Double.NaN, cuk = Double.NaN, rhd;
    double reduced = Math.max(0, effective);
    if (r.interfaceType == 0) {
      deltaak = r.interfaceValue;
      rhd = vd * Math.tan(Math.toRadians(deltaak)) / (gammaRh * gammaRdh);
    } else {
      cuk = r.interfaceValue;
      rhd = reduced * cuk / (gammaRh * gammaRdh);
    }
    double rpk = 0, rpd = 0;
    // bearing
    double q0 = r.baseSoilWeight, a = width, r0 = a * q0;
    double base = Math.atan2(r.base[3] - r.base[1], r.base[2] - r.base[0]);
    double[] layer = r.shearLayer >= 0 && r.shearLayer < r.baseLayers.size() ? r.baseLayers.get(r.shearLayer) : null;
    double gammaprime = Double.NaN, cprime = Double.NaN, phiprime = Double.NaN, nq = Double.NaN, ngamma = Double.NaN,
        nc = Double.NaN, sq = Double.NaN, sgamma = Double.NaN, sc = Double.NaN, m = Double.NaN, iq = Double.NaN,
        igamma = Double.NaN, ic = Double.NaN, bq = Double.NaN, bc = Double.NaN, bgamma = Double.NaN, ibeta = Double.NaN,
        qnet = Double.NaN, cu = Double.NaN, hr = Double.NaN, ple = Double.NaN, qce = Double.NaN, de = Double.NaN,
        kp = Double.NaN, kc = Double.NaN, idelta = Double.NaN;
    double ground = exchange.ground(r.base[2] + 1e-3);
    double d = Double.isNaN(ground) ? Double.NaN : Math.max(0, ground - r.base[3]);
    if (r.method <= 1) { // pressiometric or penetrometric
      hr = 1.5 * width;
      double equivalent = equivalent(r.baseLayers, cy - hr, cy, r.method == 1);
      de = integral(r.downstreamLayers, r.base[3], r.base[3] + d) / equivalent;
      double[] abc = (r.method == 0 ? KP : KC)[r.category];
      double k = (r.method == 0 ? 0.8 : 0.3) + (abc[0] + abc[1] * de / width) * (1 - Math.exp(-abc[2] * de / width));
      double x = vd <= 0 ? 1 : Math.atan(Math.abs(hd) / vd) / (Math.PI / 2); // delta / 90 degrees
      idelta = r.behavior == 1 ? (1 - x) * (1 - x) : (1 - x) * (1 - x) - x * (2 - 3 * x) * Math.exp(-de / width);
      ibeta = slopeFactor(r, width);
      qnet = k * equivalent * idelta * ibeta;
      if (r.method == 0) {
        ple = equivalent;
        kp = k;
      } else {
        qce = equivalent;
        kc = k;
      }
    } else if (r.method == 2 && layer != null) { // drained
      cprime = layer[3];
      phiprime = layer[4];
      gammaprime = layer[5];
      double tan = Math.tan(Math.toRadians(phiprime));
      nq = tan == 0 ? 1 : Math.exp(Math.PI * tan) * Math.pow(Math.tan(Math.PI / 4 + Math.toRadians(phiprime) / 2), 2);
      nc = tan == 0 ? Math.PI + 2 : (nq - 1) / tan;
      ngamma = 2 * (nq - 1) * tan;
      sq = sgamma = sc = 1;
      m = 2;
      double resisting = vd + reduced * (tan == 0 ? 0 : cprime / tan);
      double ratio = resisting <= 0 ? 1 : Math.min(1, Math.abs(hd) / resisting);
      iq = tan == 0 ? 1 : Math.pow(1 - ratio, m);
      igamma = Math.pow(1 - ratio, m + 1);
      ic = tan == 0 ? Math.max(0, 1 - m * Math.abs(hd) / Math.max(1e-9, reduced * cprime * nc)) : iq - (1 - iq) / (nc * tan);
      bq = bgamma = Math.pow(1 - Math.abs(base) * tan, 2);
      bc = tan == 0 ? 1 - 2 * Math.abs(base) / (Math.PI + 2) : bq - (1 - bq) / (nc * tan);
      ibeta = slopeFactor(r, width);
      double q = r.baseEffectiveConstraint;
      qnet = (cprime * nc * bc * sc * ic + q * nq * bq * sq * iq + 0.5 * gammaprime * reduced * ngamma * bgamma * sgamma * igamma)
          * ibeta - q0;
    } else if (r.method == 3 && layer != null) { // undrained
      cu = layer[3];
      nc = Math.PI + 2;
      sc = 1;
      ibeta = slopeFactor(r, width);
      ic = reduced * cu <= 0 ? 0.5 : 0.5 * (1 + Math.sqrt(Math.max(0, 1 - Math.abs(hd) / (reduced * cu))));
      bc = 1 - 2 * Math.abs(base) / (Math.PI + 2);
      qnet = nc * cu * bc * sc * ic * ibeta;
    }
    double gammaRdv = f[0];
    double gammaRv = type == 0 ? f[1] : type == 4 ? f[2] : type == 5 ? f[3] : type == 3 ? f[4] : type == 1 ? f[5] : f[6];
    double rvk = reduced * qnet;
    double rvd = rvk / (gammaRv * gammaRdv);
    boolean bearing = atMost(vd - r0, rvd); // false when not calculated (NaN)
    boolean reversal = atMost(eb, elim);
    boolean sliding = atMost(hd, rhd + rpd);
    return new double[] {index,
        a, q0, r0, width, d, hr, gammaprime, cprime, phiprime, nq, ngamma, nc, sq, sgamma, sc, m, iq, igamma, ic,
        bq, bc, bgamma, ibeta, qnet, ple, qce, de, kp, kc, idelta, cu, eb, elim,
        effective, gammaRdv, rvk, gammaRv, rvd, hd, vd, md, cx, cy, hd, vd, 0, zero[2], zero[3],
        deltaak, gammaRh, gammaRdh, rhd, rpk, f[9], rpd, cuk,
        bearing && reversal && (sliding || !ultimate) ? 1 : 0, usage(vd - r0, rvd),
        reversal ? 1 : 0, elim == 0 ? Double.NaN : usage(eb, elim),
        sliding ? 1 : 0, rhd + rpd == 0 ? Double.NaN : usage(hd, rhd + rpd)};
  }

  /**
   * The equivalent of the first values of the layers over the levels from low to high: their
   * geometric mean (ple*), or their mean once capped at 1.3 times their mean (qce); NaN where no
   * layer lies.
   */
  private static double equivalent(List<double[]> layers, double low, double high, boolean capped) {
    double length = 0, logs = 0;
    for (double[] layer : layers) {
      double h = thickness(layer, low, high);
      if (h > 0) {
        length += h;
        logs += h * Math.log(layer[3]);
      }
    }
    double mean = integral(layers, low, high) / length, sum = 0;
    for (double[] layer : layers) {
      sum += thickness(layer, low, high) * Math.min(layer[3], 1.3 * mean);
    }
    return capped ? sum / length : Math.exp(logs / length);
  }

  /** The integral of the first values of the layers over the levels from low to high. */
  private static double integral(List<double[]> layers, double low, double high) {
    double sum = 0;
    for (double[] layer : layers) {
      sum += thickness(layer, low, high) * layer[3];
    }
    return sum;
  }

  /** The thickness of a layer {0, zTop, zBottom, ...} between the levels low and high. */
  private static double thickness(double[] layer, double low, double high) {
    return Math.max(0, Math.min(high, layer[1]) - Math.max(low, layer[2]));
  }

  /**
   * The i_beta of the downstream slope beta at the distance d from the base (see the top
   * comment).
   */
  private static double slopeFactor(Request r, double width) {
    double beta = Math.toRadians(r.slope), tan = Math.tan(beta);
    double far = Math.pow(Math.max(0, 1 - r.distance / (8 * width)), 2);
    return r.behavior == 1 ? 1 - beta / Math.PI * far : 1 - 0.9 * tan * (2 - tan) * far;
  }

  /**
   * The forces on each block of a cellular wall (internal calculation): its weight, the soil
   * between it and the active plane within its height, its part of the active diagrams, and the
   * torsor of the blocks above it.
   */
  private void blocks(Wall wall, Request r) {
    for (double[] shape : wall.shapes) {
      Block block = new Block();
      double area = 0, mx = 0, my = 0, low = Double.POSITIVE_INFINITY, high = Double.NEGATIVE_INFINITY;
      for (int j = 0; j < shape.length; j += 2) {
        int k = (j + 2) % shape.length;
        double cross = shape[j] * shape[k + 1] - shape[k] * shape[j + 1];
        area += cross / 2;
        mx += (shape[j] + shape[k]) * cross / 6;
        my += (shape[j + 1] + shape[k + 1]) * cross / 6;
        low = Math.min(low, shape[j + 1]);
        high = Math.max(high, shape[j + 1]);
      }
      double weight = wall.properWeight * Math.abs(area);
      block.weight = new double[] {weight, 0, area == 0 ? Double.NaN : mx / area, area == 0 ? Double.NaN : my / area};
      // upstream of the block's upstream face (its first and last points: the bottom and top upstream corners)
      block.soil = soil(wall, r, Math.min(shape[0], shape[shape.length - 2]), low, high, Double.POSITIVE_INFINITY)[0];
      List<double[]> active = legs(r, 0, 0, low, high);
      block.pressure = diagram(active);
      block.diagrams.add(flatten(0, active));
      for (int i = 0; i < r.actions.size(); i++) {
        int identifier = r.actions.get(i)[0];
        List<double[]> part = legs(r, identifier, 0, low, high);
        if (!part.isEmpty()) {
          block.diagrams.add(flatten(identifier, part));
          double[] force = diagram(part);
          block.torsors.add(new double[] {identifier, force[0], force[1], force[2], force[3], i});
        }
      }
      block.characteristic = forces(block, null);
      blocks.add(block);
    }
    for (int j = 0; j + 1 < blocks.size(); j++) {
      double[] next = wall.shapes.get(j + 1);
      double x = (next[0] + next[2]) / 2, y = (next[1] + next[3]) / 2;
      double vk = 0, hk = 0, mk = 0;
      for (int k = j + 1; k < blocks.size(); k++) {
        for (double[] force : blocks.get(k).characteristic) {
          vk += force[0];
          hk += force[1];
          mk += moment(force, x, y);
        }
      }
      blocks.get(j).cumulated = new double[] {vk, hk, mk, x, y};
    }
  }

  private static double[] flatten(int action, List<double[]> legs) {
    double[] diagram = new double[1 + 7 * legs.size()];
    diagram[0] = action;
    for (int i = 0; i < legs.size(); i++) {
      System.arraycopy(legs.get(i), 0, diagram, 1 + 7 * i, 7);
    }
    return diagram;
  }

  /**
   * The forces {Vk, Hk, x, y, kind} on a block (kind -1 its weight, -2 the soil on it, -3 its
   * earth pressure, or the identifier of an action), multiplied by the factors of a combination
   * (characteristic when none).
   */
  private static List<double[]> forces(Block block, double[] combination) {
    List<double[]> forces = new ArrayList<>();
    double[][] own = {block.weight, block.soil, block.pressure};
    int[] gammaOf = {4, 5, 7}; // gamma Wm, Ws, P
    for (int i = 0; i < 3; i++) {
      double factor = combination == null ? 1 : combination[gammaOf[i]];
      if (own[i][0] != 0 || own[i][1] != 0) {
        forces.add(new double[] {factor * own[i][0], factor * own[i][1], own[i][2], own[i][3], -1 - i});
      }
    }
    for (double[] torsor : block.torsors) {
      double factor = combination == null ? 1 : combination[12 + (int) torsor[5]];
      forces.add(new double[] {factor * torsor[1], factor * torsor[2], torsor[3], torsor[4], torsor[0]});
    }
    return forces;
  }

  /** Moment of a force {Vk, Hk, x, y} about a point, positive towards downstream. */
  private static double moment(double[] force, double x, double y) {
    return (force[2] - x) * force[0] + (force[3] - y) * force[1];
  }

  /** Whether a value stays within its limit, equal up to rounding counting as within; false for NaN. */
  private static boolean atMost(double value, double limit) {
    return value <= limit + 1e-9 * Math.max(1, Math.abs(limit));
  }

  /** The usage of a limit in %: 100 where the value equals it up to rounding, as atMost counts it. */
  private static double usage(double value, double limit) {
    return atMost(value, limit) && atMost(limit, value) ? 100 : 100 * value / limit;
  }

  /**
   * {width, shift, x, y} of a joint or the base {x0, y0, x1, y1, ...} under factored sums vd, hd
   * and md (about its middle (cx, cy)): the point (x, y) where their moment vanishes lies at shift
   * from the middle along it.
   */
  private static double[] zeroMoment(double[] line, double cx, double cy, double vd, double hd, double md) {
    double width = Math.hypot(line[2] - line[0], line[3] - line[1]);
    double ux = width == 0 ? 1 : (line[2] - line[0]) / width, uy = width == 0 ? 0 : (line[3] - line[1]) / width;
    double along = ux * vd + uy * hd;
    double shift = along == 0 ? 0 : md / along;
    return new double[] {width, shift, cx + ux * shift, cy + uy * shift};
  }

  /**
   * The checks of the joint under a block for a combination: factored forces of the block and of
   * those above at the middle of the joint and where their moment vanishes; sliding Hd,e <= Vd,e fg
   * / (gamma_R;h;s gamma_R;d;s) (and <= cg / (gamma_R;h;s gamma_R;d;s) with a lock); overturning
   * about the downstream end of the joint, gamma_S;d;r MDsb;k <= MStb;k / gamma_R;d;r, from the
   * characteristic moments of the forces the combination takes; compression Vd,e <= Rm.
   */
  private double[] joint(int index, int j, Wall wall, Request r, List<List<double[]>> factored) {
    double[] f = r.resistanceFactors;
    double[] shape = wall.shapes.get(j);
    double cx = (shape[0] + shape[2]) / 2, cy = (shape[1] + shape[3]) / 2;
    double vd = 0, hd = 0, md = 0, mpi1 = 0, mpi = 0, mwb = 0, destabilizing = 0, stabilizing = 0;
    List<Double> moments = new ArrayList<>();
    for (int k = j; k < blocks.size(); k++) {
      List<double[]> characteristic = blocks.get(k).characteristic;
      for (int i = 0; i < factored.get(k).size(); i++) {
        double[] force = factored.get(k).get(i);
        double moment = moment(force, cx, cy);
        vd += force[0];
        hd += force[1];
        md += moment;
        if (k > j) {
          mpi1 += moment;
        } else if (force[4] >= 0) {
          moments.add(force[4]);
          moments.add(moment);
        } else if (force[4] == -1) {
          mwb += moment;
        } else if (force[4] == -3) {
          mpi += moment;
        }
        if (force[0] != 0 || force[1] != 0) { // a force the combination takes
          double toe = moment(characteristic.get(i), shape[2], shape[3]);
          destabilizing += Math.max(0, toe);
          stabilizing += Math.max(0, -toe);
        }
      }
    }
    double[] zero = zeroMoment(shape, cx, cy, vd, hd, md);
    double gammaRhs = f[0], gammaRds = f[1], gammaSdr = f[2], gammaRdr = f[3];
    double hadm = vd * wall.friction / (gammaRhs * gammaRds);
    if (!Double.isNaN(wall.lockResistance)) {
      hadm = Math.min(hadm, wall.lockResistance / (gammaRhs * gammaRds));
    }
    double[] result = new double[34 + moments.size()];
    double[] values = {index, hd, vd, 0, zero[2], zero[3], hd, vd, md, cx, cy, Double.NaN, Double.NaN,
        wall.friction, wall.lockResistance, gammaRhs, gammaRds, hadm, Math.abs(hd) <= hadm ? 1 : 0,
        hadm == 0 ? Double.NaN : 100 * Math.abs(hd) / hadm, mpi1, mpi, mwb, Double.NaN, destabilizing, stabilizing,
        gammaSdr, gammaRdr, gammaSdr * destabilizing <= stabilizing / gammaRdr ? 1 : 0,
        stabilizing == 0 ? Double.NaN : 100 * gammaSdr * destabilizing * gammaRdr / stabilizing,
        vd, wall.internalStrength, vd <= wall.internalStrength ? 1 : 0,
        wall.internalStrength == 0 ? Double.NaN : 100 * vd / wall.internalStrength};
    System.arraycopy(values, 0, result, 0, 34);
    for (int i = 0; i < moments.size(); i++) {
      result[34 + i] = moments.get(i);
    }
    return result;
  }

  // ---------------------------------------------------------------- reply

  /**
   * Writes the EARTH-PRESSURE AND WALL BLOCK of a result (see evrilio.talren.kernel.ResultDecoder),
   * with what was calculated: nothing but empty counts for a slope.
   */
  static void writeBlock(DataOutputStream out, EarthPressureCalculation earthPressure, WallCalculation wall) throws IOException {
    out.writeInt(earthPressure.legs.size());
    for (double[] leg : earthPressure.legs) {
      for (int i = 0; i < 14; i++) {
        out.writeDouble(leg[i]);
      }
      out.writeInt((int) leg[14]);
      out.writeInt(1); // the critical plane, as a spiral
      for (int i = 15; i < 19; i++) {
        out.writeDouble(leg[i]);
      }
      out.writeDouble(1);
      out.writeDouble(1);
      out.writeDouble(1);
      out.writeDouble(leg[19]);
      out.writeDouble(leg[20]);
      out.writeDouble(leg[21]);
      out.writeDouble(0); // centre angle
      out.writeDouble(0); // accuracy on radius
      out.writeInt(2);
      for (int i = 15; i < 19; i++) {
        out.writeDouble(leg[i]);
      }
      out.writeInt(0); // critical spiral
    }
    double[] resultant = earthPressure.resultant;
    out.writeInt(resultant == null ? 0 : 1);
    for (int i = 0; resultant != null && i < 4; i++) {
      out.writeDouble(resultant[i]);
    }
    double[][] forces = wall.forces;
    out.writeInt(forces == null ? 0 : 1);
    for (int i = 0; forces != null && i < 8; i++) {
      for (double value : forces[i]) {
        out.writeDouble(value);
      }
    }
    out.writeInt(wall.torsors.size());
    for (double[] torsor : wall.torsors) {
      out.writeInt((int) torsor[0]);
      out.writeInt((int) torsor[1]);
      for (int i = 2; i < 7; i++) {
        out.writeDouble(torsor[i]);
      }
    }
    out.writeInt(wall.combinationResults.size());
    for (double[] result : wall.combinationResults) {
      out.writeInt((int) result[0]);
      for (int i = 1; i <= 56; i++) {
        out.writeDouble(result[i]);
      }
      for (int i = 57; i < 63; i += 2) {
        out.writeInt((int) result[i]);
        out.writeDouble(result[i + 1]);
      }
    }
    out.writeInt(wall.blocks.size());
    for (int j = 0; j < wall.blocks.size(); j++) {
      Block block = wall.blocks.get(j);
      out.writeInt(j + 1);
      out.writeInt(0); // limit balance
      for (double value : block.cumulated) {
        out.writeDouble(value);
      }
      for (double[] force : new double[][] {block.weight, block.soil, block.pressure}) {
        for (double value : force) {
          out.writeDouble(value);
        }
      }
      out.writeInt(0); // no soil reaction behind the block
      for (int i = 0; i < 5; i++) {
        out.writeDouble(Double.NaN);
      }
      out.writeInt(block.diagrams.size());
      for (double[] diagram : block.diagrams) {
        out.writeInt((int) diagram[0]);
        out.writeInt((diagram.length - 1) / 7);
        for (int i = 1; i < diagram.length; i++) {
          out.writeDouble(diagram[i]);
        }
      }
      out.writeInt(block.torsors.size());
      for (double[] torsor : block.torsors) {
        out.writeInt((int) torsor[0]);
        out.writeDouble(torsor[1]);
        out.writeDouble(torsor[2]);
        out.writeDouble(0); // Mk
        out.writeDouble(torsor[3]);
        out.writeDouble(torsor[4]);
      }
      out.writeInt(block.combinations.size());
      for (double[] result : block.combinations) {
        out.writeInt((int) result[0]);
        for (int i = 1; i <= 17; i++) {
          out.writeDouble(result[i]);
        }
        out.writeInt((int) result[18]);
        for (int i = 19; i <= 22; i++) {
          out.writeDouble(result[i]);
        }
        out.writeInt((result.length - 34) / 2);
        for (int i = 34; i < result.length; i += 2) {
          out.writeInt((int) result[i]);
          out.writeDouble(result[i + 1]);
        }
        for (int i = 23; i <= 27; i++) {
          out.writeDouble(result[i]);
        }
        out.writeInt((int) result[28]);
        out.writeDouble(result[29]);
        out.writeDouble(result[30]);
        out.writeDouble(result[31]);
        out.writeInt((int) result[32]);
        out.writeDouble(result[33]);
      }
    }
  }
}
