package standin.flow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * Stands in for the water-flow calculation program ("talyd_ldk.exe", "talyd_eval.exe") that
 * gui/task/InterstitialPressureMeshCalculationTask starts behind the licence. That program is not
 * served; this one computes the steady flow from what the task gives it.
 * <p>
 * Input: the first line of inputMesh.txt, in the working directory, is the path (in quotes) of
 * the .mcdo file the task writes: a count of header values (version, two flags, the maximal
 * iteration count, the water unit weight), the nodes (count, then x y), the six-node triangles
 * (count, then the six node indices and the soil layer index, -1 for none), the layers (count,
 * then the X and Y permeabilities), the imposed hydraulic potentials (count, then node index and
 * potential) and the free-flow edges (count, then triangle index and edge code: 1 for nodes 1-2,
 * 2 for 2-3, 3 for 3-1). Indices start at 0.
 * <p>
 * Calculation: the steady hydraulic head by finite elements on linear triangles, each six-node
 * triangle cut into four at its mid-side nodes, with the permeabilities of its layer. The imposed
 * potentials are fixed heads. A node of a free-flow edge is a seepage point (head equal to its
 * elevation) where the head would rise above its elevation, until water would enter there; a
 * triangle whose mean pressure is negative (above the water table) keeps a small part of its
 * permeability. Both are iterated until nothing changes (a triangle or a point that has changed
 * three times keeps its state), at most the given iteration count.
 * <p>
 * Output, beside the .mcdo file under the same name: the log (.Tlog), one "début de l'itération"
 * line and one "Convergence n / m segments ont convergé" line (free-flow edges whose nodes kept
 * their state) per iteration, read by TLOGDecoder while it runs; the results (.TRes): the version,
 * the iteration count, the nodes (number, x, y, head, pore pressure: water unit weight times head
 * minus elevation, one value a line), the triangles (number, six node indices, layer) and the
 * Darcy velocities along X, then along Y, at the six nodes of each triangle.
 */
public final class FlowCalculator {

    /** Share of its permeability that soil above the water table keeps. */
    private static final double UNSATURATED_PERMEABILITY_RATIO = 1E-3;

    /**
     * Times a triangle or a seepage point may change its state: past that it keeps the state it
     * has, so that one swinging across the water table at each iteration does not hold the others
     * back.
     */
    private static final int MAXIMAL_CHANGE_COUNT = 3;

    /** The four linear triangles of a six-node triangle (nodes 1 to 6 as 0 to 5). */
    private static final int[][] SUB_TRIANGLES = {{0, 3, 5}, {1, 4, 3}, {2, 5, 4}, {3, 4, 5}};

    /** The nodes of each edge code: corner, mid-side node, corner. */
    private static final int[][] EDGE_NODES = {{0, 3, 1}, {1, 4, 2}, {2, 5, 0}};

    /** The log is read byte by byte as characters. */
    private static final Charset LOG_CHARSET = StandardCharsets.ISO_8859_1;

    private String version;
    private int maximalIterationCount;
    private double waterUnitWeight;
    private double[] x;
    private double[] y;
    private int[][] triangles;
    private int[] triangleLayers;
    private double[] xPermeabilities;
    private double[] yPermeabilities;
    private boolean[] imposed;
    private double[] imposedHeads;
    private int[][] freeFlowEdges;

    /** Linear elements: nodes, permeabilities, the part of them in use. */
    private int[][] elements;
    private double[] elementKx;
    private double[] elementKy;
    private double[] elementRatios;

    /** Sparse symmetric matrix, rows of sorted columns. */
    private int[][] columns;
    private double[][] values;

    private double[] heads;
    private int iterationCount;

    private FlowCalculator() {
    }

    public static void main(String[] args) {
        try {
            List<String> lines = Files.readAllLines(new File("inputMesh.txt").toPath(), Charset.defaultCharset());
            if (lines.isEmpty()) {
                throw new IOException("inputMesh.txt is empty");
            }
            String path = lines.get(0).trim();
            if (path.length() >= 2 && path.startsWith("\"") && path.endsWith("\"")) {
                path = path.substring(1, path.length() - 1);
            }
            String base = path.toLowerCase().endsWith(".mcdo") ? path.substring(0, path.length() - 5) : path;
            FlowCalculator calculator = new FlowCalculator();
            calculator.read(new File(path));
            try (Writer log = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(base + ".Tlog"), LOG_CHARSET))) {
                calculator.calculate(log);
            }
            calculator.writeResults(new File(base + ".TRes"));
            System.out.println("Résultats écrits dans " + base + ".TRes");
        } catch (Exception e) {
            System.err.println("Calcul d'écoulement impossible : " + e);
            System.exit(1);
        }
    }

    private void read(File mcdoFile) throws IOException {
        String[] tokens = new String(Files.readAllBytes(mcdoFile.toPath()), StandardCharsets.ISO_8859_1).trim().split("\\s+");
        int[] position = {0};
        int headerCount = nextInt(tokens, position);
        if (headerCount < 5) {
            throw new IOException("header of " + headerCount + " values, 5 expected");
        }
        String[] header = new String[headerCount];
        for (int i = 0; i < headerCount; i++) {
            header[i] = next(tokens, position);
        }
        version = header[0];
        maximalIterationCount = Math.max(1, Integer.parseInt(header[3]));
        waterUnitWeight = Double.parseDouble(header[4]);

        int nodeCount = nextInt(tokens, position);
        x = new double[nodeCount];
        y = new double[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            x[i] = nextDouble(tokens, position);
            y[i] = nextDouble(tokens, position);
        }

        int triangleCount = nextInt(tokens, position);
        triangles = new int[triangleCount][6];
        triangleLayers = new int[triangleCount];
        for (int i = 0; i < triangleCount; i++) {
            for (int j = 0; j < 6; j++) {
                triangles[i][j] = checkIndex(nextInt(tokens, position), nodeCount, "node");
            }
            triangleLayers[i] = nextInt(tokens, position);
        }

        int layerCount = nextInt(tokens, position);
        xPermeabilities = new double[layerCount];
        yPermeabilities = new double[layerCount];
        for (int i = 0; i < layerCount; i++) {
            xPermeabilities[i] = nextDouble(tokens, position);
            yPermeabilities[i] = nextDouble(tokens, position);
        }

        imposed = new boolean[nodeCount];
        imposedHeads = new double[nodeCount];
        int potentialCount = nextInt(tokens, position);
        for (int i = 0; i < potentialCount; i++) {
            int node = checkIndex(nextInt(tokens, position), nodeCount, "node");
            imposed[node] = true;
            imposedHeads[node] = nextDouble(tokens, position);
        }

        int edgeCount = nextInt(tokens, position);
        freeFlowEdges = new int[edgeCount][];
        for (int i = 0; i < edgeCount; i++) {
            int triangle = checkIndex(nextInt(tokens, position), triangleCount, "triangle");
            int code = nextInt(tokens, position);
            if (code < 1 || code > 3) {
                throw new IOException("edge code " + code);
            }
            int[] edge = new int[3];
            for (int j = 0; j < 3; j++) {
                edge[j] = triangles[triangle][EDGE_NODES[code - 1][j]];
            }
            freeFlowEdges[i] = edge;
        }
    }

    private static String next(String[] tokens, int[] position) throws IOException {
        if (position[0] >= tokens.length) {
            throw new IOException("unexpected end of the input file");
        }
        return tokens[position[0]++];
    }

    private static int nextInt(String[] tokens, int[] position) throws IOException {
        return Integer.parseInt(next(tokens, position));
    }

    private static double nextDouble(String[] tokens, int[] position) throws IOException {
        return Double.parseDouble(next(tokens, position));
    }

    private static int checkIndex(int index, int count, String what) throws IOException {
        if (index < 0 || index >= count) {
            throw new IOException(what + " index " + index + " out of 0.." + (count - 1));
        }
        return index;
    }

    private void calculate(Writer log) throws IOException {
        long startTime = System.currentTimeMillis();
        int nodeCount = x.length;
        prepareElements();
        prepareMatrix();

        // Nodes of no element take no part: their head is their elevation.
        boolean[] fixed = new boolean[nodeCount];
        double[] fixedHeads = new double[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            if (columns[i].length == 0) {
                fixed[i] = true;
                fixedHeads[i] = y[i];
            } else if (imposed[i]) {
                fixed[i] = true;
                fixedHeads[i] = imposedHeads[i];
            }
        }
        boolean[] seepage = new boolean[nodeCount];
        boolean[] seepageCandidate = new boolean[nodeCount];
        for (int[] edge : freeFlowEdges) {
            for (int node : edge) {
                seepageCandidate[node] = !fixed[node];
            }
        }

        heads = new double[nodeCount];
        double meanImposedHead = 0;
        int imposedCount = 0;
        for (int i = 0; i < nodeCount; i++) {
            if (imposed[i]) {
                meanImposedHead += imposedHeads[i];
                imposedCount++;
            }
        }
        Arrays.fill(heads, imposedCount > 0 ? meanImposedHead / imposedCount : 0);

        int[] nodeChanges = new int[nodeCount];
        int[] elementChanges = new int[elements.length];
        boolean converged = false;
        for (iterationCount = 1; iterationCount <= maximalIterationCount && !converged; iterationCount++) {
            log.write("début de l'itération : " + iterationCount + "   Temps : "
                    + String.format(java.util.Locale.ROOT, "%.3f", (System.currentTimeMillis() - startTime) / 1000.0) + " s\n");
            assemble();
            boolean[] constrained = new boolean[nodeCount];
            for (int i = 0; i < nodeCount; i++) {
                constrained[i] = fixed[i] || seepage[i];
                if (fixed[i]) {
                    heads[i] = fixedHeads[i];
                } else if (seepage[i]) {
                    heads[i] = y[i];
                }
            }
            int solverIterations = solve(constrained);

            // Seepage points: where the head rises above the elevation, water comes out; a seepage
            // point through which water would enter is closed again.
            double[] inflows = multiply(heads);
            double tolerance = 1E-9 * maximalAbsolute(inflows);
            boolean[] changedNodes = new boolean[nodeCount];
            for (int i = 0; i < nodeCount; i++) {
                if (!seepageCandidate[i] || nodeChanges[i] >= MAXIMAL_CHANGE_COUNT) {
                    continue;
                }
                if (seepage[i] ? inflows[i] > tolerance : heads[i] > y[i] + 1E-9) {
                    seepage[i] = !seepage[i];
                    changedNodes[i] = true;
                    nodeChanges[i]++;
                }
            }

            int changedElements = 0;
            for (int e = 0; e < elements.length; e++) {
                double pressureHead = 0;
                for (int node : elements[e]) {
                    pressureHead += (heads[node] - y[node]) / 3;
                }
                double ratio = pressureHead >= 0 ? 1 : UNSATURATED_PERMEABILITY_RATIO;
                if (ratio != elementRatios[e] && elementChanges[e] < MAXIMAL_CHANGE_COUNT) {
                    elementRatios[e] = ratio;
                    elementChanges[e]++;
                    changedElements++;
                }
            }

            int convergedSegments = 0;
            int changedNodeCount = 0;
            for (boolean changed : changedNodes) {
                changedNodeCount += changed ? 1 : 0;
            }
            for (int[] edge : freeFlowEdges) {
                if (!changedNodes[edge[0]] && !changedNodes[edge[1]] && !changedNodes[edge[2]]) {
                    convergedSegments++;
                }
            }
            log.write("  Résolution en " + solverIterations + " itérations du gradient conjugué\n");
            log.write("  Points de suintement modifiés : " + changedNodeCount + ", éléments désaturés ou resaturés : " + changedElements + "\n");
            log.write("Convergence " + convergedSegments + " / " + freeFlowEdges.length + " segments ont convergé\n");
            log.flush();
            System.out.println("Itération " + iterationCount + " : " + convergedSegments + " / " + freeFlowEdges.length
                    + " segments ont convergé, " + changedElements + " éléments changés");
            converged = changedNodeCount == 0 && changedElements == 0;
        }
        iterationCount--;
        log.write((converged ? "Calcul convergé" : "Nombre maximal d'itérations atteint") + " en " + iterationCount + " itérations\n");
    }

    private void prepareElements() {
        double maximalPermeability = 0;
        for (int i = 0; i < xPermeabilities.length; i++) {
            maximalPermeability = Math.max(maximalPermeability, Math.max(xPermeabilities[i], yPermeabilities[i]));
        }
        // A triangle of no layer, or of a layer of no permeability, lets next to nothing through
        // (not nothing, so that no node is left without an equation).
        double minimalPermeability = (maximalPermeability > 0 ? maximalPermeability : 1) * 1E-9;
        elements = new int[triangles.length * 4][];
        elementKx = new double[elements.length];
        elementKy = new double[elements.length];
        elementRatios = new double[elements.length];
        for (int t = 0; t < triangles.length; t++) {
            int layer = triangleLayers[t];
            boolean known = layer >= 0 && layer < xPermeabilities.length;
            for (int s = 0; s < 4; s++) {
                int e = 4 * t + s;
                elements[e] = new int[]{triangles[t][SUB_TRIANGLES[s][0]], triangles[t][SUB_TRIANGLES[s][1]], triangles[t][SUB_TRIANGLES[s][2]]};
                elementKx[e] = Math.max(known ? xPermeabilities[layer] : 0, minimalPermeability);
                elementKy[e] = Math.max(known ? yPermeabilities[layer] : 0, minimalPermeability);
                elementRatios[e] = 1;
            }
        }
    }

    private void prepareMatrix() {
        int nodeCount = x.length;
        @SuppressWarnings("unchecked")
        TreeSet<Integer>[] neighbours = new TreeSet[nodeCount];
        for (int[] element : elements) {
            for (int a : element) {
                for (int b : element) {
                    if (neighbours[a] == null) {
                        neighbours[a] = new TreeSet<>();
                    }
                    neighbours[a].add(b);
                }
            }
        }
        columns = new int[nodeCount][];
        values = new double[nodeCount][];
        for (int i = 0; i < nodeCount; i++) {
            columns[i] = neighbours[i] == null ? new int[0] : neighbours[i].stream().mapToInt(Integer::intValue).toArray();
            values[i] = new double[columns[i].length];
        }
    }

    private void assemble() {
        for (double[] row : values) {
            Arrays.fill(row, 0);
        }
        for (int e = 0; e < elements.length; e++) {
            int[] n = elements[e];
            double[] b = {y[n[1]] - y[n[2]], y[n[2]] - y[n[0]], y[n[0]] - y[n[1]]};
            double[] c = {x[n[2]] - x[n[1]], x[n[0]] - x[n[2]], x[n[1]] - x[n[0]]};
            double area = Math.abs(b[0] * c[1] - b[1] * c[0]) / 2;
            if (area == 0) {
                continue;
            }
            double kx = elementKx[e] * elementRatios[e];
            double ky = elementKy[e] * elementRatios[e];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    int row = n[i];
                    values[row][Arrays.binarySearch(columns[row], n[j])] += (kx * b[i] * b[j] + ky * c[i] * c[j]) / (4 * area);
                }
            }
        }
    }

    private double[] multiply(double[] vector) {
        double[] result = new double[vector.length];
        for (int i = 0; i < vector.length; i++) {
            double sum = 0;
            for (int k = 0; k < columns[i].length; k++) {
                sum += values[i][k] * vector[columns[i][k]];
            }
            result[i] = sum;
        }
        return result;
    }

    private static double maximalAbsolute(double[] vector) {
        double maximum = 0;
        for (double value : vector) {
            maximum = Math.max(maximum, Math.abs(value));
        }
        return maximum;
    }

    /**
     * Solves for the heads of the free nodes (the others keep theirs) by the conjugate gradient
     * with a diagonal preconditioner, from the current heads.
     *
     * @return the number of iterations
     */
    private int solve(boolean[] constrained) {
        int n = heads.length;
        double[] diagonal = new double[n];
        for (int i = 0; i < n; i++) {
            int k = Arrays.binarySearch(columns[i], i);
            diagonal[i] = k >= 0 && values[i][k] > 0 ? values[i][k] : 1;
        }
        double[] residual = multiply(heads);
        for (int i = 0; i < n; i++) {
            residual[i] = constrained[i] ? 0 : -residual[i];
        }
        double[] z = new double[n];
        double[] direction = new double[n];
        double rz = 0;
        for (int i = 0; i < n; i++) {
            z[i] = residual[i] / diagonal[i];
            direction[i] = z[i];
            rz += residual[i] * z[i];
        }
        double initialNorm = Math.sqrt(dot(residual, residual));
        if (initialNorm == 0) {
            return 0;
        }
        int iteration = 0;
        while (iteration < 10 * n + 100) {
            double[] product = multiply(direction);
            for (int i = 0; i < n; i++) {
                if (constrained[i]) {
                    product[i] = 0;
                }
            }
            double curvature = dot(direction, product);
            if (curvature <= 0) {
                break;
            }
            double step = rz / curvature;
            for (int i = 0; i < n; i++) {
                heads[i] += step * direction[i];
                residual[i] -= step * product[i];
            }
            iteration++;
            if (Math.sqrt(dot(residual, residual)) <= 1E-12 * initialNorm) {
                break;
            }
            double newRz = 0;
            for (int i = 0; i < n; i++) {
                z[i] = residual[i] / diagonal[i];
                newRz += residual[i] * z[i];
            }
            double ratio = newRz / rz;
            rz = newRz;
            for (int i = 0; i < n; i++) {
                direction[i] = z[i] + ratio * direction[i];
            }
        }
        return iteration;
    }

    private static double dot(double[] a, double[] b) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * b[i];
        }
        return sum;
    }

    /**
     * The Darcy velocity (X and Y) of a linear element.
     */
    private double[] velocity(int e) {
        int[] n = elements[e];
        double[] b = {y[n[1]] - y[n[2]], y[n[2]] - y[n[0]], y[n[0]] - y[n[1]]};
        double[] c = {x[n[2]] - x[n[1]], x[n[0]] - x[n[2]], x[n[1]] - x[n[0]]};
        double twiceArea = b[0] * c[1] - b[1] * c[0];
        if (twiceArea == 0) {
            return new double[2];
        }
        double gradientX = 0;
        double gradientY = 0;
        for (int i = 0; i < 3; i++) {
            gradientX += b[i] * heads[n[i]] / twiceArea;
            gradientY += c[i] * heads[n[i]] / twiceArea;
        }
        return new double[]{-elementKx[e] * elementRatios[e] * gradientX, -elementKy[e] * elementRatios[e] * gradientY};
    }

    private void writeResults(File resultFile) throws IOException {
        StringBuilder builder = new StringBuilder();
        builder.append(version).append('\n');
        builder.append(iterationCount).append('\n');
        builder.append("Noeuds\n").append(x.length).append('\n');
        for (int i = 0; i < x.length; i++) {
            builder.append(i + 1).append('\n').append(x[i]).append('\n').append(y[i]).append('\n')
                    .append(heads[i]).append('\n').append(waterUnitWeight * (heads[i] - y[i])).append('\n');
        }
        builder.append("Triangles\n").append(triangles.length).append('\n');
        for (int t = 0; t < triangles.length; t++) {
            builder.append(t + 1).append('\n');
            for (int node : triangles[t]) {
                builder.append(node).append('\n');
            }
            builder.append(triangleLayers[t]).append('\n');
        }
        // Velocities at the six nodes: a corner takes that of its own linear triangle, a mid-side
        // node the mean of the three that share it.
        double[][][] nodeVelocities = new double[triangles.length][6][];
        for (int t = 0; t < triangles.length; t++) {
            double[][] v = new double[4][];
            for (int s = 0; s < 4; s++) {
                v[s] = velocity(4 * t + s);
            }
            nodeVelocities[t][0] = v[0];
            nodeVelocities[t][1] = v[1];
            nodeVelocities[t][2] = v[2];
            nodeVelocities[t][3] = mean(v[0], v[1], v[3]);
            nodeVelocities[t][4] = mean(v[1], v[2], v[3]);
            nodeVelocities[t][5] = mean(v[0], v[2], v[3]);
        }
        for (int component = 0; component < 2; component++) {
            builder.append(component == 0 ? "Debits X\n" : "Debits Y\n").append(triangles.length).append('\n');
            for (int t = 0; t < triangles.length; t++) {
                for (int node = 0; node < 6; node++) {
                    builder.append(nodeVelocities[t][node][component]).append('\n');
                }
            }
        }
        Files.write(resultFile.toPath(), builder.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static double[] mean(double[] a, double[] b, double[] c) {
        return new double[]{(a[0] + b[0] + c[0]) / 3, (a[1] + b[1] + c[1]) / 3};
    }
}
