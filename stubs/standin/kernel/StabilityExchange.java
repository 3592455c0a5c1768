package standin.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the external calculation kernel program (see {@link KernelProgram}):
 * the stability exchange of the first port. It reads the request in the grammar of
 * evrilio.talren.kernel.ProjectEncoder and answers in the layout of evrilio.talren.kernel.ResultDecoder.
 * <p>
 * What it calculates: slopes (also a wall project's global external calculation, its walls being
 * soil polygons of their own in the request); circular surfaces (automatic, manual or ultra-manual
 * search) by the ordinary method of slices (Fellenius), the simplified Bishop method or the
 * perturbation method ({@link PerturbationMethod}); polygonal surfaces, the polyline sent, by the
 * same three methods ({@link PolygonalSurfaces}); yield design on log-spiral mechanisms with its XF,
 * imposed or searched ({@link YieldDesign}). From the points, segments, polygons, soil layers (unit
 * weight, cohesion, friction angle or intrinsic curve, anisotropic cohesion), pore pressures
 * (groundwater line with its equipotential angles and bottom, pressure mesh, ru per layer, pressures
 * given along a polygonal surface), external water (its weight on the ground), loads (distributed,
 * linear, moments), reinforcements ({@link Reinforcements}), seismic coefficients and the
 * destabilising acceleration ({@link Seismic}) and the partial factors on cohesion, friction, loads,
 * reinforcements and the model factor. Cohesion variation with depth and skin-surface detection are
 * read but not used. An earth pressure analysis is answered by {@link EarthPressureCalculation}
 * (error -5 when it has no range), the local external and internal calculations of a wall by
 * {@link WallCalculation}.
 * <p>
 * The searches: a manual search takes its grid of centres; an automatic one a grid of n x n centres
 * over the slope (between its highest and lowest envelope points, up to one slope width above the
 * crest), refined by a second n x n grid around the best centre. The first radius of a centre goes
 * through the imposed passage point, touches the top of the chosen layer (or the bottom of the
 * model), or, for the "first circle intercepting the slope", passes through the toe (the lowest
 * envelope point nearest the slope); further radii follow by the increment on radius (n of them in
 * an automatic search, the given count in a manual one). A circle is kept when it cuts the envelope
 * twice, stays in the model and emerges at or beyond the limit emergence abscissa. An ultra-manual
 * search takes every pair of the divided input and output intervals and the circles through them of
 * centre angle step, 2 step, ... up to the maximal centre angle. The input point of a circle is its
 * higher end, the output its lower end; F = resisting moment / driving moment about the centre
 * (996 when the moment drives the other way, 998 when it is nil). The soil F leaves out the loads,
 * the reinforcements and the earthquake; the total F takes them, the reinforcement terms of the
 * slices (rds) adding to the resistance: F = r (sum of the resistances + sum of rds) / driving
 * moment. Polygonal surfaces take the reinforcements and the earthquake the same way (forces along
 * the bases instead of moments); the perturbation method takes rds as a force along the base,
 * against the sliding; yield design takes them by their power in its mechanisms.
 */
final class StabilityExchange {

  /** Output protocol version answered. */
  static final int VERSION = 28;

  private final DataInputStream in;
  final DataOutputStream out;

  // project
  private double[][] safetyFactorSets;
  private double[] px;
  private double[] py;
  private int[] s1;
  private int[] s2;
  private int[][] polygonEdges;
  Layer[] layers;
  double[][] loads;
  int[] loadTypes;
  private int reinforcementCount;
  Reinforcements reinforcements;
  // stage
  int hydraulic;
  double gammaW;
  private double[][] groundwater = new double[0][];
  private double[][] groundwaterBottom = new double[0][];
  private double[][] meshNodes = new double[0][];
  private int[][] meshTriangles = new int[0][];
  private double[][] externalWater;
  double[] ruValues;
  double[] qMultiplicators;
  double[][] envelope;
  private boolean[] polygonEnabled;
  int[] polygonLayer;
  boolean[] loadEnabled;
  // situation
  int serial;
  int method;
  private int circleCode;
  private int intervalCount;
  private double incrementOnRadius;
  private double limitEmergence;
  private int searchType;
  private double passX;
  private double passY;
  private int tangentLayer;
  private double[] manualGrid;
  private int[] manualCounts;
  double[] intervals;
  int[] divisions;
  double centreAngleStep;
  double maximalCentreAngle;
  int sliceCount;
  private double[] factors = unitFactors();
  Seismic earthquake = new Seismic();
  // polygonal surfaces, perturbation method and yield design (PolygonalSurfaces, PerturbationMethod, YieldDesign)
  double tolerance;
  int surfaceKind;
  double[][] polygonalPoints;
  int tgAlphaExponent = 1;
  int concavity;
  int ncmax;
  double accuracyOnRadius;
  double accuracyFactor;
  int discretization;
  boolean xfSearched;
  double[] xfValues;
  final Map<Integer, double[]> perturbations = new HashMap<>();
  YieldDesign yieldDesign;

  final List<double[]> surfaces = new ArrayList<>();
  final List<double[][]> surfaceSlices = new ArrayList<>();
  final List<double[][]> surfacePoints = new ArrayList<>();
  final List<List<double[]>> surfaceStresses = new ArrayList<>();
  int sent;
  int potential;
  final WallCalculation wallCalculation = new WallCalculation(this);
  final EarthPressureCalculation earthPressureCalculation = new EarthPressureCalculation(this);

  static final class Layer {
    double gamma, c, phi, gc = 1, gtanphi = 1, qs;
    int cohesionType;
    double[] anisoAngles, anisoC, sigma, tau;
  }

  StabilityExchange(DataInputStream in, DataOutputStream out) {
    this.in = in;
    this.out = out;
  }

  /** Reads the request and answers it. */
  void serve() throws IOException {
    in.readInt(); // input version
    wallCalculation.readStabilityType(in);
    readProject();
    int stageCount = in.readInt();
    for (int i = 0; i < stageCount; i++) {
      readStage(i == 0);
    }
    if (wallCalculation.isRequested() || earthPressureCalculation.isRequested()) {
      long start = System.currentTimeMillis();
      if (wallCalculation.isRequested()) {
        wallCalculation.calculate(out, serial);
      } else if (!earthPressureCalculation.calculate(out, serial)) {
        error(-5); // no range: no surface found by the earth pressure module
        return;
      }
      writeResult((int) (System.currentTimeMillis() - start));
      return;
    }
    long start = System.currentTimeMillis();
    search();
    if (surfaces.isEmpty()) {
      error(-6);
      return;
    }
    earthquake.searchXA(this::leastF, tolerance);
    writeResult((int) (System.currentTimeMillis() - start));
  }

  private void error(int code) throws IOException {
    out.writeInt(VERSION);
    out.writeInt(code);
    out.flush();
  }

  // ---------------------------------------------------------------- request

  /** n doubles of the request (also read by the wall and earth pressure calculations). */
  static double[] doubles(DataInputStream in, int n) throws IOException {
    double[] values = new double[n];
    for (int i = 0; i < n; i++) {
      values[i] = in.readDouble();
    }
    return values;
  }

  private int[] ints(int n) throws IOException {
    int[] values = new int[n];
    for (int i = 0; i < n; i++) {
      values[i] = in.readInt();
    }
    return values;
  }

  private void readProject() throws IOException {
    in.readInt(); // unit system
    tolerance = in.readDouble();
    safetyFactorSets = new double[in.readInt()][];
    for (int i = 0; i < safetyFactorSets.length; i++) {
      safetyFactorSets[i] = doubles(in, 18);
    }
    int n = in.readInt();
    px = new double[n];
    py = new double[n];
    for (int i = 0; i < n; i++) {
      px[i] = in.readDouble();
      py[i] = in.readDouble();
    }
    n = in.readInt();
    s1 = new int[n];
    s2 = new int[n];
    for (int i = 0; i < n; i++) {
      s1[i] = in.readInt();
      s2[i] = in.readInt();
    }
    polygonEdges = new int[in.readInt()][];
    for (int i = 0; i < polygonEdges.length; i++) {
      int[] edges = ints(in.readInt());
      int rings = in.readInt();
      for (int r = 0; r < rings; r++) { // holes: their edges count in the even-odd test
        int[] ring = ints(in.readInt());
        int[] all = new int[edges.length + ring.length];
        System.arraycopy(edges, 0, all, 0, edges.length);
        System.arraycopy(ring, 0, all, edges.length, ring.length);
        edges = all;
      }
      polygonEdges[i] = edges;
    }
    layers = new Layer[in.readInt()];
    for (int i = 0; i < layers.length; i++) {
      Layer layer = new Layer();
      layer.gamma = in.readDouble();
      in.readInt(); // favourable
      boolean aniso = in.readInt() == 1;
      if (!aniso) {
        layer.c = in.readDouble();
        in.readDouble(); // cohesion variation
      }
      layer.cohesionType = in.readInt();
      if (aniso) {
        int m = in.readInt();
        layer.anisoAngles = new double[m];
        layer.anisoC = new double[m];
        for (int j = 0; j < m; j++) {
          layer.anisoAngles[j] = in.readDouble();
          layer.anisoC[j] = in.readDouble();
        }
      }
      if (in.readInt() == 0) {
        layer.phi = in.readDouble();
      } else {
        int m = in.readInt();
        layer.sigma = new double[m];
        layer.tau = new double[m];
        for (int j = 0; j < m; j++) {
          layer.sigma[j] = in.readDouble();
          layer.tau[j] = in.readDouble();
        }
      }
      layer.qs = doubles(in, 3)[0]; // qs, pl, Eh
      if (in.readInt() == 1) {
        in.readDouble(); // weight factor
        layer.gc = in.readDouble();
        layer.gtanphi = in.readDouble();
      }
      layers[i] = layer;
    }
    wallCalculation.readWalls(in);
    n = in.readInt();
    loads = new double[n][];
    loadTypes = new int[n];
    for (int i = 0; i < n; i++) {
      loadTypes[i] = in.readInt();
      loads[i] = doubles(in, 7);
    }
    readReinforcements();
  }

  private void readReinforcements() throws IOException {
    reinforcements = new Reinforcements(in);
    reinforcementCount = reinforcements.count();
  }

  private void readStage(boolean first) throws IOException {
    int hydraulicType = in.readInt();
    double waterWeight = in.readDouble();
    double[][] water = new double[0][];
    double[][] bottom = new double[0][];
    double[][] nodes = new double[0][];
    int[][] triangles = new int[0][];
    if (hydraulicType == 1 || hydraulicType == 3) {
      water = new double[in.readInt()][];
      for (int i = 0; i < water.length; i++) {
        water[i] = doubles(in, 3);
      }
    }
    if (hydraulicType == 1) {
      bottom = new double[in.readInt()][];
      for (int i = 0; i < bottom.length; i++) {
        bottom[i] = doubles(in, 2);
      }
    }
    if (hydraulicType == 3) {
      nodes = new double[in.readInt()][];
      for (int i = 0; i < nodes.length; i++) {
        nodes[i] = doubles(in, 3);
      }
      triangles = new int[in.readInt()][];
      for (int i = 0; i < triangles.length; i++) {
        triangles[i] = ints(3);
      }
      in.readInt(); // subdivision count
    }
    double[][] external = null;
    if (in.readInt() == 1) {
      external = new double[in.readInt()][];
      for (int i = 0; i < external.length; i++) {
        external[i] = doubles(in, 2);
      }
    }
    double[] ru = in.readInt() == 1 ? doubles(in, layers.length) : null;
    double[] multiplicators = in.readInt() == 1 ? doubles(in, loads.length) : null;
    int[] envelopeSegments = ints(in.readInt());
    int[] polygonStates = ints(polygonEdges.length);
    int[] affectations = ints(polygonEdges.length);
    wallCalculation.readStates(in);
    int[] loadStates = ints(loads.length);
    int[] reinforcementStates = ints(reinforcementCount);
    int profiles = in.readInt();
    for (int i = 0; i < profiles; i++) {
      in.readInt();
      int m = in.readInt();
      for (int j = 0; j < m; j++) {
        doubles(in, 2);
        ints(2);
      }
    }
    if (first) {
      hydraulic = hydraulicType;
      gammaW = waterWeight;
      groundwater = water;
      groundwaterBottom = bottom;
      meshNodes = nodes;
      meshTriangles = triangles;
      externalWater = external;
      ruValues = ru;
      qMultiplicators = multiplicators;
      envelope = orderedEnvelope(envelopeSegments);
      polygonEnabled = new boolean[polygonStates.length];
      for (int i = 0; i < polygonStates.length; i++) {
        polygonEnabled[i] = polygonStates[i] == 1;
      }
      polygonLayer = affectations;
      reinforcements.setStates(reinforcementStates);
      loadEnabled = new boolean[loadStates.length];
      for (int i = 0; i < loadStates.length; i++) {
        loadEnabled[i] = loadStates[i] == 1;
      }
    }
    int situationCount = in.readInt();
    for (int i = 0; i < situationCount; i++) {
      readSituation(first && i == 0, hydraulicType);
    }
  }

  private void readSituation(boolean kept, int hydraulicType) throws IOException {
    int theSerial = in.readInt();
    if (wallCalculation.readSituation(in, kept)) { // the record of a wall calculation
      if (kept) {
        serial = theSerial;
      }
      return;
    }
    boolean earthPressure = in.readInt() == 1;
    int theMethod = in.readInt();
    in.readInt(); // soil consideration
    boolean seismic = in.readInt() == 1;
    Seismic theEarthquake = seismic ? Seismic.read(in) : new Seismic();
    boolean sliceMethod = theMethod != 3;
    int surfaceCode = in.readInt();
    int theCircleCode = -1;
    if (sliceMethod && surfaceCode == 0) {
      theCircleCode = in.readInt();
    }
    if (sliceMethod && theCircleCode == 0) {
      if (kept) {
        intervalCount = in.readInt();
      } else {
        in.readInt();
      }
    }
    if (sliceMethod && (theCircleCode == 0 || theCircleCode == 1)) {
      double increment = in.readDouble();
      double limit = in.readDouble();
      int type = in.readInt();
      double[] passage = type == 0 ? doubles(in, 2) : null;
      int layer = type == 1 ? in.readInt() : -1;
      if (kept) {
        incrementOnRadius = increment;
        limitEmergence = limit;
        searchType = type;
        if (passage != null) {
          passX = passage[0];
          passY = passage[1];
        }
        tangentLayer = layer;
      }
    }
    if (sliceMethod && theCircleCode == 1) {
      double[] grid = doubles(in, 6);
      int[] counts = ints(3);
      if (kept) {
        manualGrid = grid;
        manualCounts = counts;
      }
    }
    double[][] polyline = null;
    if (sliceMethod && surfaceCode == 1) {
      boolean pressures = in.readInt() == 1; // pore pressures given along the surface
      polyline = new double[in.readInt()][];
      for (int i = 0; i < polyline.length; i++) {
        polyline[i] = doubles(in, pressures ? 3 : 2);
      }
    }
    int[] yieldCounts = null;
    double[] yieldAccuracy = null;
    if (!sliceMethod || theCircleCode == 2) {
      if (!earthPressure) {
        double[] points = doubles(in, 8);
        int[] counts = ints(2);
        if (!sliceMethod) {
          yieldCounts = ints(2); // concavity, Nc max
          yieldAccuracy = new double[] {in.readDouble(), 0};
          if (in.readInt() == 1) {
            yieldAccuracy[1] = in.readDouble(); // adjustment factor
          }
        }
        int scanType = in.readInt();
        double angle = in.readDouble();
        if (kept) {
          intervals = points;
          divisions = counts;
          centreAngleStep = scanType == 0 ? 10 : scanType == 1 ? 7.5 : scanType == 2 ? 5 : scanType == 3 ? 2.5 : 0;
          maximalCentreAngle = angle;
        }
      }
    }
    if (earthPressure) {
      in.readInt();
      in.readDouble();
    }
    int slices = 0;
    if (sliceMethod) {
      slices = in.readInt();
      if (theMethod == 2) {
        int exponent = in.readInt();
        if (kept) {
          tgAlphaExponent = exponent;
        }
      }
    }
    int theDiscretization = 0;
    boolean searched = false;
    double[] xf = null;
    if (!sliceMethod) {
      theDiscretization = in.readInt();
      searched = in.readInt() == 0; // automatic XF search: its bounds, else the imposed XF
      xf = searched ? doubles(in, 2) : doubles(in, 1);
    }
    if (in.readInt() == 1) { // XQ
      ints(loads.length + 1);
    }
    int[][] heads = new int[in.readInt()][];
    double[] headStresses = new double[heads.length];
    for (int i = 0; i < heads.length; i++) {
      heads[i] = ints(2); // nail index, 0 manual entry or 1 automatic adjustment
      if (heads[i][1] == 0) {
        headStresses[i] = in.readDouble();
      }
    }
    int setIndex = in.readInt();
    int conditions = in.readInt();
    ints(2 * conditions);
    if (conditions >= 2) {
      in.readInt();
    }
    if (in.readInt() == 1) { // skin surfaces
      for (int i = 0; i < 3; i++) {
        if (in.readInt() == 1) {
          in.readDouble();
        }
      }
    }
    if (earthPressure) {
      earthPressureCalculation.read(in, kept);
    }
    if (kept) {
      serial = theSerial;
      method = theMethod;
      circleCode = theCircleCode;
      sliceCount = Math.max(1, slices);
      if (setIndex >= 0 && setIndex < safetyFactorSets.length) {
        factors = safetyFactorSets[setIndex];
      }
      surfaceKind = surfaceCode;
      polygonalPoints = polyline;
      if (!sliceMethod && yieldCounts != null) {
        concavity = yieldCounts[0];
        ncmax = yieldCounts[1];
        accuracyOnRadius = yieldAccuracy[0];
        accuracyFactor = yieldAccuracy[1];
        discretization = theDiscretization;
        xfSearched = searched;
        xfValues = xf;
      }
      earthquake = theEarthquake;
      for (int i = 0; i < heads.length; i++) {
        reinforcements.setHead(heads[i][0], heads[i][1], headStresses[i]);
      }
    }
  }

  private static double[] unitFactors() {
    double[] unit = new double[18];
    Arrays.fill(unit, 1);
    return unit;
  }

  // ---------------------------------------------------------------- geometry

  /** The envelope as an ordered polyline of points {x, y}. */
  private double[][] orderedEnvelope(int[] segments) {
    List<double[]> points = new ArrayList<>();
    for (int i = 0; i < segments.length; i++) {
      int a = s1[segments[i]];
      int b = s2[segments[i]];
      if (i == 0 && segments.length > 1) {
        int c = s1[segments[1]];
        int d = s2[segments[1]];
        if (a == c || a == d) { // the first segment runs towards its first point
          int t = a;
          a = b;
          b = t;
        }
        points.add(new double[] {px[a], py[a]});
      } else if (i == 0) {
        points.add(new double[] {px[a], py[a]});
      } else {
        double[] last = points.get(points.size() - 1);
        if (px[b] == last[0] && py[b] == last[1]) {
          int t = a;
          a = b;
          b = t;
        }
      }
      points.add(new double[] {px[b], py[b]});
    }
    return points.toArray(new double[0][]);
  }

  /** Ground level at x: the highest envelope crossing, NaN outside the envelope. */
  double ground(double x) {
    double y = Double.NaN;
    for (int i = 1; i < envelope.length; i++) {
      double[] a = envelope[i - 1];
      double[] b = envelope[i];
      if (a[0] != b[0] && x >= Math.min(a[0], b[0]) && x <= Math.max(a[0], b[0])) {
        double level = a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]);
        if (Double.isNaN(y) || level > y) {
          y = level;
        }
      }
    }
    return y;
  }

  /** Enabled polygon holding the point (even-odd rule on its edges), or -1. */
  int polygonAt(double x, double y) {
    for (int p = 0; p < polygonEdges.length; p++) {
      if (!polygonEnabled[p] || polygonLayer[p] < 0) {
        continue;
      }
      boolean inside = false;
      for (int e : polygonEdges[p]) {
        double x1 = px[s1[e]], y1 = py[s1[e]], x2 = px[s2[e]], y2 = py[s2[e]];
        if ((y1 > y) != (y2 > y) && x < x1 + (y - y1) * (x2 - x1) / (y2 - y1)) {
          inside = !inside;
        }
      }
      if (inside) {
        return p;
      }
    }
    return -1;
  }

  /** Levels where the vertical at x crosses the edges of the enabled polygons (of one layer if >= 0). */
  List<Double> crossings(double x, int layer) {
    List<Double> levels = new ArrayList<>();
    for (int p = 0; p < polygonEdges.length; p++) {
      if (!polygonEnabled[p] || polygonLayer[p] < 0 || (layer >= 0 && polygonLayer[p] != layer)) {
        continue;
      }
      for (int e : polygonEdges[p]) {
        double x1 = px[s1[e]], y1 = py[s1[e]], x2 = px[s2[e]], y2 = py[s2[e]];
        if ((x1 <= x) != (x2 <= x)) {
          levels.add(y1 + (y2 - y1) * (x - x1) / (x2 - x1));
        }
      }
    }
    levels.sort(null);
    return levels;
  }

  /** {weight per unit width, first moment of the weight about y = 0} of the soil column. */
  double[] column(double x, double bottom, double top) {
    List<Double> levels = crossings(x, -1);
    levels.add(bottom);
    levels.add(top);
    levels.sort(null);
    double weight = 0;
    double moment = 0;
    for (int i = 1; i < levels.size(); i++) {
      double lo = Math.max(bottom, levels.get(i - 1));
      double hi = Math.min(top, levels.get(i));
      if (hi > lo) {
        int polygon = polygonAt(x, (lo + hi) / 2);
        double gamma = polygon < 0 ? 0 : layers[polygonLayer[polygon]].gamma;
        weight += gamma * (hi - lo);
        moment += gamma * (hi - lo) * (hi + lo) / 2;
      }
    }
    return new double[] {weight, moment};
  }

  static double interpolate(double[][] line, double x) {
    if (line == null || line.length == 0) {
      return Double.NaN;
    }
    if (x <= line[0][0]) {
      return line[0][1];
    }
    for (int i = 1; i < line.length; i++) {
      if (x <= line[i][0]) {
        double[] a = line[i - 1];
        double[] b = line[i];
        return b[0] == a[0] ? b[1] : a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]);
      }
    }
    return line[line.length - 1][1];
  }

  /** Pore pressure at a point. */
  double porePressure(double x, double y) {
    if (hydraulic == 1 && groundwater.length > 0) {
      if (groundwaterBottom.length >= 2 && y < interpolate(groundwaterBottom, x)) {
        return 0;
      }
      // Hydraulic head interpolated between the equipotentials through the groundwater points
      // (each tilted from the vertical by its angle).
      double head = groundwater[groundwater.length - 1][1];
      double previous = Double.NaN;
      for (int i = 0; i < groundwater.length; i++) {
        double[] g = groundwater[i];
        double position = g[0] + (y - g[1]) * Math.tan(Math.toRadians(g[2]));
        if (x <= position) {
          head = i == 0 || position == previous ? g[1]
              : groundwater[i - 1][1] + (g[1] - groundwater[i - 1][1]) * (x - previous) / (position - previous);
          break;
        }
        previous = position;
      }
      return Math.max(0, gammaW * (head - y));
    }
    if (hydraulic == 3) {
      for (int[] t : meshTriangles) {
        double[] a = meshNodes[t[0]], b = meshNodes[t[1]], c = meshNodes[t[2]];
        double d = (b[1] - c[1]) * (a[0] - c[0]) + (c[0] - b[0]) * (a[1] - c[1]);
        if (d == 0) {
          continue;
        }
        double l1 = ((b[1] - c[1]) * (x - c[0]) + (c[0] - b[0]) * (y - c[1])) / d;
        double l2 = ((c[1] - a[1]) * (x - c[0]) + (a[0] - c[0]) * (y - c[1])) / d;
        double l3 = 1 - l1 - l2;
        if (l1 >= -1e-9 && l2 >= -1e-9 && l3 >= -1e-9) {
          return Math.max(0, l1 * a[2] + l2 * b[2] + l3 * c[2]);
        }
      }
    }
    return 0;
  }

  /** Level of the water standing above the ground at x, NaN when there is none. */
  double externalWaterLevel(double x) {
    if (externalWater != null) {
      return interpolate(externalWater, x);
    }
    if (hydraulic == 1 && groundwater.length > 0) {
      return interpolate(groundwater, x);
    }
    return Double.NaN;
  }

  // ---------------------------------------------------------------- searches

  private void search() throws IOException {
    if (surfaceKind == 1) {
      PolygonalSurfaces.calculate(this);
      return;
    }
    if (surfaceKind == 2) {
      yieldDesign = new YieldDesign(this);
      yieldDesign.search();
      return;
    }
    if (circleCode == 2) {
      ultraManualSearch();
      return;
    }
    double[] toe = toe();
    if (circleCode == 1) {
      potential = Math.max(1, manualCounts[0]) * Math.max(1, manualCounts[1]) * Math.max(1, manualCounts[2]);
      for (int i = 0; i < Math.max(1, manualCounts[0]); i++) {
        for (int j = 0; j < Math.max(1, manualCounts[1]); j++) {
          double ax = Math.toRadians(manualGrid[4]);
          double ay = Math.toRadians(manualGrid[5]);
          double xc = manualGrid[0] + i * manualGrid[2] * Math.cos(ax) - j * manualGrid[3] * Math.sin(ay);
          double yc = manualGrid[1] + i * manualGrid[2] * Math.sin(ax) + j * manualGrid[3] * Math.cos(ay);
          centre(xc, yc, Math.max(1, manualCounts[2]), toe);
        }
      }
      return;
    }
    // automatic search over the slope, then around its best centre
    int n = Math.max(1, intervalCount);
    int radii = incrementOnRadius == 0 ? 1 : n;
    potential = 2 * n * n * radii;
    double ymax = Double.NEGATIVE_INFINITY;
    for (double[] p : envelope) {
      ymax = Math.max(ymax, p[1]);
    }
    double crest = toe[0];
    double nearest = Double.POSITIVE_INFINITY;
    for (double[] p : envelope) {
      if (p[1] == ymax && Math.abs(p[0] - toe[0]) < nearest) {
        nearest = Math.abs(p[0] - toe[0]);
        crest = p[0];
      }
    }
    double width = Math.abs(toe[0] - crest);
    double height = ymax - toe[1];
    if (width == 0) {
      width = Math.max(height, 1);
    }
    double x0 = Math.min(crest, toe[0]);
    double y0 = ymax;
    double dy = Math.max(width, height);
    int best = grid(x0, y0, width, dy, n, radii, toe);
    if (best >= 0) {
      double[] centre = surfaces.get(best);
      grid(centre[7] - width / n, centre[8] - dy / n, 2 * width / n, 2 * dy / n, n, radii, toe);
    }
  }

  /** Calculates a grid of n x n centres; returns the index of the best surface so far. */
  private int grid(double x0, double y0, double width, double height, int n, int radii, double[] toe) throws IOException {
    for (int i = 0; i < n; i++) {
      for (int j = 0; j < n; j++) {
        centre(x0 + (i + 0.5) * width / n, y0 + (j + 0.5) * height / n, radii, toe);
      }
    }
    return critical() - 1;
  }

  /** The toe: the lowest envelope point nearest the higher ground. */
  private double[] toe() {
    double ymin = Double.POSITIVE_INFINITY;
    double ymax = Double.NEGATIVE_INFINITY;
    for (double[] p : envelope) {
      ymin = Math.min(ymin, p[1]);
      ymax = Math.max(ymax, p[1]);
    }
    double[] toe = null;
    double distance = Double.POSITIVE_INFINITY;
    for (double[] p : envelope) {
      if (p[1] != ymin) {
        continue;
      }
      for (double[] q : envelope) {
        if (q[1] == ymax && Math.abs(p[0] - q[0]) < distance) {
          distance = Math.abs(p[0] - q[0]);
          toe = p;
        }
      }
    }
    return toe;
  }

  private void centre(double xc, double yc, int radii, double[] toe) throws IOException {
    double r0;
    if (searchType == 0) {
      r0 = Math.hypot(xc - passX, yc - passY);
    } else if (searchType == 1) {
      List<Double> levels = crossings(xc, tangentLayer);
      r0 = levels.isEmpty() ? Double.NaN : yc - (tangentLayer < 0 ? levels.get(0) : levels.get(levels.size() - 1));
    } else {
      r0 = Math.hypot(xc - toe[0], yc - toe[1]);
    }
    for (int k = 0; k < radii; k++) {
      double r = r0 + k * incrementOnRadius;
      if (r > 0) {
        double[] ends = intersections(xc, yc, r);
        if (ends != null && ends[2] >= limitEmergence) {
          calculate(xc, yc, r, ends[0], ends[1], ends[2], ends[3]);
        }
      }
      progress();
    }
  }

  /** {input x, input y, output x, output y} of a circle cutting the envelope twice, or null. */
  private double[] intersections(double xc, double yc, double r) {
    double xmin = Double.NaN;
    double xmax = Double.NaN;
    for (int i = 1; i < envelope.length; i++) {
      double[] a = envelope[i - 1];
      double[] b = envelope[i];
      double dx = b[0] - a[0], dy = b[1] - a[1];
      double fx = a[0] - xc, fy = a[1] - yc;
      double qa = dx * dx + dy * dy, qb = 2 * (fx * dx + fy * dy), qc = fx * fx + fy * fy - r * r;
      double delta = qb * qb - 4 * qa * qc;
      if (qa == 0 || delta < 0) {
        continue;
      }
      for (double t : new double[] {(-qb - Math.sqrt(delta)) / (2 * qa), (-qb + Math.sqrt(delta)) / (2 * qa)}) {
        double x = a[0] + t * dx;
        if (t >= 0 && t <= 1 && a[1] + t * dy <= yc) {
          xmin = Double.isNaN(xmin) ? x : Math.min(xmin, x);
          xmax = Double.isNaN(xmax) ? x : Math.max(xmax, x);
        }
      }
    }
    if (Double.isNaN(xmin) || xmax - xmin < 1e-6) {
      return null;
    }
    double ymin = ground(xmin);
    double ymax = ground(xmax);
    return ymin >= ymax ? new double[] {xmin, ymin, xmax, ymax} : new double[] {xmax, ymax, xmin, ymin};
  }

  private void ultraManualSearch() throws IOException {
    double[][] inputs = divide(intervals[0], intervals[1], intervals[2], intervals[3], divisions[0]);
    double[][] outputs = divide(intervals[4], intervals[5], intervals[6], intervals[7], divisions[1]);
    int angles = centreAngleStep == 0 ? 0 : (int) Math.floor(Math.min(maximalCentreAngle, 180) / centreAngleStep + 1e-9);
    potential = inputs.length * outputs.length * Math.max(1, angles);
    for (double[] a : inputs) {
      for (double[] b : outputs) {
        double chord = Math.hypot(b[0] - a[0], b[1] - a[1]);
        for (int k = 1; k <= angles && chord > 0; k++) {
          double theta = Math.toRadians(k * centreAngleStep);
          double r = chord / (2 * Math.sin(theta / 2));
          double d = r * Math.cos(theta / 2);
          // the centre stands above the chord, so that the arc runs below it
          double nx = -(b[1] - a[1]) / chord, ny = (b[0] - a[0]) / chord;
          if (ny < 0) {
            nx = -nx;
            ny = -ny;
          }
          calculate((a[0] + b[0]) / 2 + d * nx, (a[1] + b[1]) / 2 + d * ny, r, a[0], a[1], b[0], b[1]);
          progress();
        }
      }
    }
  }

  /** The points dividing the envelope between two of its points into equal lengths. */
  double[][] divide(double xa, double ya, double xb, double yb, int count) {
    double sa = abscissa(xa, ya);
    double sb = abscissa(xb, yb);
    int n = Math.max(0, count);
    double[][] points = new double[n + 1][];
    for (int i = 0; i <= n; i++) {
      points[i] = n == 0 ? new double[] {xa, ya} : pointAt(sa + (sb - sa) * i / n);
    }
    return points;
  }

  private double abscissa(double x, double y) {
    double s = 0;
    double best = Double.POSITIVE_INFINITY;
    double result = 0;
    for (int i = 1; i < envelope.length; i++) {
      double[] a = envelope[i - 1];
      double[] b = envelope[i];
      double length = Math.hypot(b[0] - a[0], b[1] - a[1]);
      double t = length == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * (b[0] - a[0]) + (y - a[1]) * (b[1] - a[1])) / (length * length)));
      double distance = Math.hypot(a[0] + t * (b[0] - a[0]) - x, a[1] + t * (b[1] - a[1]) - y);
      if (distance < best) {
        best = distance;
        result = s + t * length;
      }
      s += length;
    }
    return result;
  }

  private double[] pointAt(double s) {
    for (int i = 1; i < envelope.length; i++) {
      double[] a = envelope[i - 1];
      double[] b = envelope[i];
      double length = Math.hypot(b[0] - a[0], b[1] - a[1]);
      if (s <= length || i == envelope.length - 1) {
        double t = length == 0 ? 0 : s / length;
        return new double[] {a[0] + t * (b[0] - a[0]), a[1] + t * (b[1] - a[1])};
      }
      s -= length;
    }
    return envelope[0].clone();
  }

  void progress() throws IOException {
    sent++;
    if (potential > 0 && sent % Math.max(1, potential / 50) == 0) {
      out.writeInt(VERSION);
      out.writeInt(0);
      out.writeInt(serial);
      double percentage = Math.min(100, 100.0 * sent / potential);
      if (surfaceKind == 2 && xfSearched) {
        yieldDesign.writeProgress(out, percentage);
      } else if (earthquake.isSearchingXA()) {
        earthquake.writeProgress(out, percentage);
      } else {
        out.writeDouble(percentage);
      }
      out.flush();
    }
  }

  // ---------------------------------------------------------------- slices

  /**
   * Calculates one circle from (xa, ya) to (xb, yb) and keeps it as a surface
   * {number, xIn, yIn, xOut, yOut, soilF, totalF, xc, yc, r, drivingMoment, seismic combination}.
   */
  private void calculate(double xc, double yc, double r, double xa, double ya, double xb, double yb) {
    double x1 = Math.min(xa, xb);
    double b = (Math.max(xa, xb) - x1) / sliceCount;
    // expected sliding: from the input towards the output, counter-clockwise when it runs towards +x
    double direction = Math.signum(xb - xa);
    double[][] slices = new double[sliceCount][];
    double[] weights = new double[sliceCount];
    double[] waterWeights = new double[sliceCount];
    double[] pressures = new double[sliceCount];
    double[] externals = new double[sliceCount];
    double[][] forces = new double[sliceCount][]; // load forces {Fx, Fy, moment about the centre}
    int[] baseLayers = new int[sliceCount];
    double[] gravityLevels = new double[sliceCount];
    double[][] points = new double[sliceCount][];
    for (int i = 0; i < sliceCount; i++) {
      double x = x1 + (i + 0.5) * b;
      double y = yc - Math.sqrt(Math.max(0, r * r - (x - xc) * (x - xc)));
      double[] column = sliceColumn(x, y);
      if (column == null) {
        return;
      }
      points[i] = new double[] {x, y};
      baseLayers[i] = (int) column[0];
      weights[i] = column[1] * b;
      gravityLevels[i] = column[2];
      externals[i] = column[3];
      waterWeights[i] = externals[i] * b;
      double u = porePressure(x, y);
      if (ruValues != null && baseLayers[i] >= 0) {
        u += ruValues[baseLayers[i]] * (weights[i] + waterWeights[i]) / b;
      }
      pressures[i] = u;
      forces[i] = new double[3];
    }
    loadForces(x1, b, points, forces, xc, yc);
    double soilDriving = 0;
    for (int i = 0; i < sliceCount; i++) {
      soilDriving -= (points[i][0] - xc) * (weights[i] + waterWeights[i]);
    }
    soilDriving *= direction;
    double soilF = safetyFactor(false, xc, yc, r, b, direction, points, weights, waterWeights, pressures, forces, baseLayers, soilDriving, null, null);
    // the reinforcements, then the loads with the earthquake of each combination: the least F is kept
    double[][] bases = new double[sliceCount][];
    for (int i = 0; i < sliceCount; i++) {
      double cos = (yc - points[i][1]) / r;
      bases[i] = new double[] {points[i][0], points[i][1], Math.atan((points[i][0] - xc) / Math.max(yc - points[i][1], 1e-9)), b / Math.max(cos, 1e-9)};
    }
    double[] rds = new double[sliceCount];
    List<double[]> stresses = reinforcements.cross(bases, direction, rds, soil());
    double totalF = Double.NaN;
    double driving = 0;
    double combination = 0;
    double[] perturbation = null;
    for (double[] k : earthquake.combinations()) {
      double[][] all = new double[sliceCount][];
      double theDriving = 0;
      for (int i = 0; i < sliceCount; i++) {
        all[i] = forces[i].clone();
        double[] f = Seismic.force(weights[i], k);
        addForce(all[i], f[0], f[1], points[i][0], gravityLevels[i], xc, yc);
        theDriving += all[i][2] - (points[i][0] - xc) * (weights[i] + waterWeights[i]);
      }
      theDriving *= direction;
      double[][] theSlices = new double[sliceCount][];
      double f = safetyFactor(true, xc, yc, r, b, direction, points, weights, waterWeights, pressures, all, baseLayers, theDriving, theSlices, rds);
      if (before(f, totalF)) {
        perturbation = perturbations.get(surfaces.size());
        totalF = f;
        driving = theDriving;
        combination = k[2];
        slices = theSlices;
      }
    }
    for (int i = 0; i < sliceCount; i++) {
      double cos = (yc - points[i][1]) / r;
      double length = b / Math.max(cos, 1e-9);
      // width (base length), base point, base angle, weight, gravity centre level, layer, u,
      // external water pressure, reinforcement addition, total stress, shear stress
      double[] s = slices[i] == null ? new double[2] : slices[i];
      slices[i] = new double[] {length, points[i][0], points[i][1], Math.atan((points[i][0] - xc) / Math.max(yc - points[i][1], 1e-9)),
          weights[i], gravityLevels[i], baseLayers[i], pressures[i], externals[i], rds[i], s[0] / length, s[1] / length / (isError(totalF) ? 1 : totalF)};
    }
    keepPerturbation(perturbation);
    surfaces.add(new double[] {surfaces.size() + 1, xa, ya, xb, yb, soilF, totalF, xc, yc, r, driving, combination});
    surfaceSlices.add(slices);
    surfaceStresses.add(stresses);
    double[][] constructionPoints = points.clone(); // from the input to the output
    if (xa > xb) {
      Collections.reverse(Arrays.asList(constructionPoints));
    }
    surfacePoints.add(constructionPoints);
  }

  /**
   * The column of a slice of base point (x, y) on a circle or a polyline: {layer at the base, soil
   * weight per unit width, level of its centre of gravity, external water pressure on the ground};
   * null where the ground is not defined or the surface leaves the model (no surface then).
   */
  double[] sliceColumn(double x, double y) {
    double top = ground(x);
    if (Double.isNaN(top)) {
      return null;
    }
    double[] column = column(x, y, Math.max(y, top));
    int polygon = polygonAt(x, y + 1e-6);
    if (top > y && polygon < 0) { // the surface leaves the model
      return null;
    }
    double level = externalWaterLevel(x);
    return new double[] {polygon < 0 ? -1 : polygonLayer[polygon], column[0], column[0] > 0 ? column[1] / column[0] : y,
        !Double.isNaN(level) && level > top ? gammaW * (level - top) : 0};
  }

  /**
   * Adds the forces of the enabled loads {Fx, Fy, moment about (ox, oy)} to those of the slices of
   * width b from x1, the base of a slice being {x, ...}.
   */
  void loadForces(double x1, double b, double[][] base, double[][] forces, double ox, double oy) {
    int n = base.length;
    for (int k = 0; k < loads.length; k++) {
      if (!loadEnabled[k]) {
        continue;
      }
      double[] load = loads[k];
      double factor = factor(6) * (qMultiplicators == null ? 1 : qMultiplicators[k]);
      double ux = -Math.cos(Math.toRadians(load[0]));
      double uy = -Math.sin(Math.toRadians(load[0]));
      if (loadTypes[k] == 0) { // distributed: (x1, y1, q1), (x2, y2, q2) per horizontal length
        double la = Math.min(load[1], load[4]);
        double lb = Math.max(load[1], load[4]);
        for (int i = 0; i < n && lb > la; i++) {
          double x = base[i][0];
          if (x >= la && x <= lb) {
            double q = factor * (load[3] + (load[6] - load[3]) * (x - load[1]) / (load[4] - load[1]));
            addForce(forces[i], q * b * ux, q * b * uy, x, ground(x), ox, oy);
          }
        }
      } else {
        int i = (int) Math.floor((load[1] - x1) / b);
        if (load[1] >= x1 && i >= 0 && i < n) {
          addForce(forces[i], factor * load[3] * ux, factor * load[3] * uy, load[1], load[2], ox, oy);
          forces[i][2] += factor * load[6]; // moment
        }
      }
    }
  }

  /** Keeps the lambda, mu and root count of the perturbation method found with the combination kept for the next surface. */
  void keepPerturbation(double[] perturbation) {
    if (perturbation != null) {
      perturbations.put(surfaces.size(), perturbation);
    }
  }

  static void addForce(double[] force, double fx, double fy, double x, double y, double xc, double yc) {
    force[0] += fx;
    force[1] += fy;
    force[2] += (x - xc) * fy - (y - yc) * fx;
  }

  static boolean isError(double f) {
    return f >= 994 && f <= 999 && f == Math.rint(f);
  }

  /** Whether f goes before the F kept so far (NaN: none yet): an F before an error code, else the least. */
  static boolean before(double f, double kept) {
    return Double.isNaN(kept) || (isError(kept) ? !isError(f) || f < kept : !isError(f) && f < kept);
  }

  /**
   * F of a circle with or without the loads; fills per slice {normal force, resisting force}
   * when asked. The reinforcement terms of the slices (rds), when given, add to the resistance.
   */
  private double safetyFactor(boolean withLoads, double xc, double yc, double r, double b, double direction,
                              double[][] points, double[] weights, double[] waterWeights, double[] pressures,
                              double[][] forces, int[] baseLayers, double driving, double[][] slices, double[] rds) {
    double scale = 0;
    for (int i = 0; i < weights.length; i++) {
      scale += Math.abs(points[i][0] - xc) * (weights[i] + waterWeights[i]);
    }
    if (Math.abs(driving) <= 1e-9 * Math.max(scale, 1)) {
      return 998; // null driving moment
    }
    if (driving < 0) {
      return 996; // negative driving moment
    }
    if (method == 2) {
      double[][] all = forces;
      if (rds != null) {
        all = new double[forces.length][];
        for (int i = 0; i < forces.length; i++) {
          all[i] = forces[i].clone();
          double angle = Math.atan((points[i][0] - xc) / Math.max(yc - points[i][1], 1e-9));
          PerturbationMethod.addReinforcement(all[i], rds[i], angle, direction, points[i][0], points[i][1], xc, yc);
        }
      }
      return PerturbationMethod.circle(this, withLoads, xc, yc, r, b, direction, points, weights, waterWeights, pressures, all, baseLayers, driving, slices);
    }
    double f = 1;
    for (int iteration = 0; iteration < (method == 1 ? 100 : 1); iteration++) {
      double resisting = 0;
      for (int i = 0; i < weights.length; i++) {
        double cos = (yc - points[i][1]) / r;
        double sin = direction * (xc - points[i][0]) / r;
        double length = b / Math.max(cos, 1e-9);
        double fx = withLoads ? forces[i][0] : 0;
        double fy = withLoads ? forces[i][1] : 0;
        double vertical = weights[i] + waterWeights[i] - fy;
        // normal force on the base (the normal runs from the base to the centre)
        double normal = vertical * cos - fx * (xc - points[i][0]) / r;
        double effective = Math.max(0, normal - pressures[i] * length);
        double[] strength = strength(baseLayers[i], effective / length, Math.atan2(points[i][0] - xc, yc - points[i][1]));
        double resistance;
        if (method == 1) { // simplified Bishop
          double m = cos + sin * strength[1] / f;
          resistance = (strength[0] * b + Math.max(0, vertical - pressures[i] * b) * strength[1]) / Math.max(m, 0.2);
        } else {
          resistance = strength[0] * length + effective * strength[1];
        }
        resisting += resistance + (rds == null ? 0 : rds[i]);
        if (slices != null) {
          slices[i] = new double[] {normal, resistance};
        }
      }
      double next = r * resisting / driving;
      if (Math.abs(next - f) < 1e-7) {
        f = next;
        break;
      }
      f = next;
    }
    return f / factor(17);
  }

  /** A partial factor of the safety factor set of the situation (1 when it is not given). */
  double factor(int index) {
    return factors[index] > 0 ? factors[index] : 1;
  }

  /** {cohesion, tan(friction)} of a layer, with its partial factors, under a normal stress. */
  double[] strength(int layer, double sigma, double baseAngle) {
    if (layer < 0) {
      return new double[] {0, 0};
    }
    Layer l = layers[layer];
    double c = l.anisoAngles == null ? l.c : table(l.anisoAngles, l.anisoC, Math.toDegrees(baseAngle));
    double tan = Math.tan(Math.toRadians(l.phi));
    if (l.sigma != null) { // intrinsic curve: secant friction under the normal stress
      c = 0;
      tan = sigma > 0 ? table(l.sigma, l.tau, sigma) / sigma : 0;
    }
    double gc = factor(l.cohesionType == 1 ? 5 : 4) * (l.gc > 0 ? l.gc : 1);
    double gphi = factor(3) * (l.gtanphi > 0 ? l.gtanphi : 1);
    return new double[] {c / gc, tan / gphi};
  }

  /** The value at x of the table of xs and ys, as interpolate gives it; 0 when the table is empty. */
  static double table(double[] xs, double[] ys, double x) {
    if (xs.length == 0) {
      return 0;
    }
    double[][] line = new double[xs.length][];
    for (int i = 0; i < xs.length; i++) {
      line[i] = new double[] {xs[i], ys[i]};
    }
    return interpolate(line, x);
  }

  /** The soil around the reinforcements. */
  Reinforcements.Ground soil() {
    return new Reinforcements.Ground() {
      @Override
      public double qs(double x, double y) {
        int polygon = polygonAt(x, y);
        return polygon < 0 ? 0 : layers[polygonLayer[polygon]].qs;
      }

      @Override
      public double level(double x) {
        return ground(x);
      }

      @Override
      public double factor(int index) {
        return StabilityExchange.this.factor(index);
      }
    };
  }

  /**
   * The least F of the whole search with the seismic coefficients of the XA search's step (yield
   * design: of its mechanisms at the XF of the first search); the surfaces found first stay.
   */
  private double leastF() throws IOException {
    List<double[]> kept = new ArrayList<>(surfaces);
    List<double[][]> keptSlices = new ArrayList<>(surfaceSlices);
    List<double[][]> keptPoints = new ArrayList<>(surfacePoints);
    List<List<double[]>> keptStresses = new ArrayList<>(surfaceStresses);
    Map<Integer, double[]> keptPerturbations = new HashMap<>(perturbations);
    clearSurfaces();
    sent = 0;
    if (surfaceKind == 2) {
      yieldDesign.recalculate(); // at the XF of the search made first: XF is not searched again at each step
    } else {
      search();
    }
    int best = critical();
    double f = best == 0 ? Double.NaN : surfaces.get(best - 1)[6];
    clearSurfaces();
    surfaces.addAll(kept);
    surfaceSlices.addAll(keptSlices);
    surfacePoints.addAll(keptPoints);
    surfaceStresses.addAll(keptStresses);
    perturbations.clear();
    perturbations.putAll(keptPerturbations);
    return f;
  }

  /** Forgets the surfaces kept, with their slices, points and reinforcement stresses. */
  void clearSurfaces() {
    surfaces.clear();
    surfaceSlices.clear();
    surfacePoints.clear();
    surfaceStresses.clear();
  }

  // ---------------------------------------------------------------- reply

  /** Number (1-based) of the surface of least F without error, 0 when there is none. */
  int critical() {
    int best = 0;
    for (double[] surface : surfaces) {
      if (!isError(surface[6]) && (best == 0 || surface[6] < surfaces.get(best - 1)[6])) {
        best = (int) surface[0];
      }
    }
    return best;
  }

  private void writeResult(int time) throws IOException {
    out.writeInt(VERSION);
    out.writeInt(1);
    out.writeInt(serial);
    out.writeInt(time);
    out.writeInt(surfaces.size());
    out.writeInt(critical());
    for (int k = 0; k < surfaces.size(); k++) {
      double[] s = surfaces.get(k);
      boolean error = isError(s[6]);
      out.writeInt(surfaceKind); // 0 circle, 1 polyline, 2 spiral
      out.writeInt((int) s[0]);
      for (int i = 1; i <= 4; i++) {
        out.writeDouble(s[i]);
      }
      out.writeInt(0); // not a skin surface
      out.writeDouble(error ? s[6] : s[5]);
      out.writeDouble(s[6]);
      out.writeDouble(s[6]);
      double[] perturbation = perturbations.getOrDefault(k, new double[3]); // lambda, mu, root count
      if (surfaceKind == 0) {
        out.writeDouble(s[7]);
        out.writeDouble(s[8]);
        out.writeDouble(s[9]);
        out.writeDouble(s[10]);
        out.writeInt(1); // intersection
      } else if (surfaceKind == 1) {
        out.writeInt((int) s[7]); // surface point count
      } else {
        YieldDesign.writeSpiral(out, s);
      }
      if (surfaceKind != 2) {
        out.writeDouble(perturbation[0]);
        out.writeDouble(perturbation[1]);
        out.writeInt((int) perturbation[2]);
      }
      double[][] points = surfacePoints.get(k);
      out.writeInt(points.length);
      for (double[] p : points) {
        out.writeDouble(p[0]);
        out.writeDouble(p[1]);
      }
      if (surfaceKind != 2) { // spirals have no slices
        double[][] slices = surfaceSlices.get(k);
        out.writeInt(slices.length);
        for (double[] slice : slices) {
          for (int i = 0; i < slice.length; i++) {
            if (i == 6) {
              out.writeInt((int) slice[i]);
            } else {
              out.writeDouble(slice[i]);
            }
          }
        }
      }
      Reinforcements.write(out, surfaceStresses.get(k));
    }
    // seismic and nail block
    int best = critical();
    double[] surface = best == 0 ? null : surfaces.get(best - 1);
    earthquake.write(out, surface == null ? 0 : (int) surface[surface.length - 1]); // its combination: the last field of every kind
    reinforcements.writeHeads(out, best == 0 ? new ArrayList<>() : surfaceStresses.get(best - 1));
    YieldDesign.writeBlock(out, yieldDesign);
    WallCalculation.writeBlock(out, earthPressureCalculation, wallCalculation);
    out.flush();
  }
}
