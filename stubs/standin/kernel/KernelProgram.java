package standin.kernel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the external calculation kernel program (kernel.exe, kernel_ldk.exe,
 * kernel_eval.exe), which the program starts by name with three port numbers
 * (evrilio.talren.kernel.KernelManager) and which is not available here. It listens on the three
 * ports on the loopback address only and serves one exchange per connection: stability on the
 * first port ({@link StabilityExchange}), nail shear on the second, combinations on the third; each
 * answer is calculated from the request. It ends when the program that started it ends.
 */
public final class KernelProgram {

  private KernelProgram() {
  }

  public static void main(String[] args) throws IOException {
    List<ServerSocket> servers = new ArrayList<>();
    for (int i = 0; i < 3; i++) {
      servers.add(new ServerSocket(Integer.parseInt(args[i]), 50, InetAddress.getLoopbackAddress()));
    }
    for (int i = 0; i < 3; i++) {
      ServerSocket server = servers.get(i);
      int port = i;
      Thread thread = new Thread(() -> listen(server, port), "port" + (i + 1));
      thread.start();
    }
    ProcessHandle parent = ProcessHandle.current().parent().orElse(null);
    Thread watchdog = new Thread(() -> {
      while (parent == null || parent.isAlive()) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException e) {
          return;
        }
      }
      System.exit(0);
    }, "watchdog");
    watchdog.setDaemon(true);
    watchdog.start();
    System.out.println("Kernel stand-in listening on ports " + args[0] + ", " + args[1] + ", " + args[2]);
  }

  private static void listen(ServerSocket server, int port) {
    while (true) {
      try (Socket socket = server.accept()) {
        socket.setSoTimeout(30_000);
        DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
        try {
          if (port == 0) {
            new StabilityExchange(in, out).serve();
          } else if (port == 1) {
            nails(in, out);
          } else {
            combinations(in, out);
          }
        } catch (IOException | RuntimeException e) {
          // a request that does not follow the grammar: protocol error
          e.printStackTrace(System.out);
          drain(in);
          out.writeInt(port == 0 ? StabilityExchange.VERSION : port == 1 ? 2 : 1);
          out.writeInt(-2);
        }
        out.flush();
        // the request has been read whole: the answer ends the exchange, and the port is free for the next one
        socket.shutdownOutput();
      } catch (IOException e) {
        e.printStackTrace(System.out);
      }
    }
  }

  /** Reads what is left of a request, until the client pauses or closes. */
  static void drain(InputStream in) {
    try {
      byte[] buffer = new byte[8192];
      while (in.read(buffer) >= 0) {
        // keep reading
      }
    } catch (SocketTimeoutException e) {
      // the client has written everything
    } catch (IOException e) {
      // closed
    }
  }

  /**
   * Nail shear (evrilio.talren.kernel.StageEncoder in, ShearDecoder out): at each calculation
   * point z of a nail, the shear it can carry across a failure surface, as a beam on elastic soil
   * (transfer length l0 = (4 EI / (kf D))^1/4): the least of the soil limit p D min(l0, a) / 2 over
   * the part of length a, the bending limit Mp / (0.3224 l0) and half the tensile resistance,
   * with the moment, shear and soil reaction diagrams of a semi-infinite beam under that shear.
   * Point loading dimensions the external or internal part, free soil displacement the whole nail.
   */
  private static void nails(DataInputStream in, DataOutputStream out) throws IOException {
    in.readInt(); // input version
    int loading = in.readInt();
    int count = in.readInt();
    List<double[]> nails = new ArrayList<>();
    List<double[][]> interactions = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      in.readInt(); // material
      double tr = in.readDouble();
      double diameter = in.readDouble();
      double length = in.readDouble();
      double ei = in.readDouble();
      double step = in.readDouble();
      double mp = in.readDouble();
      in.readInt();
      in.readInt();
      int mode = in.readInt();
      int points = in.readInt();
      in.readInt();
      in.readInt();
      in.readDouble();
      in.readDouble();
      int zones = in.readInt();
      double[][] soil = new double[zones][];
      for (int j = 0; j < zones; j++) {
        double startPosition = in.readDouble();
        double stopPosition = in.readDouble();
        int pieces = in.readInt();
        double kf = 0;
        double p = 0;
        for (int k = 0; k < pieces; k++) {
          double aKf = in.readDouble();
          double aP = in.readDouble();
          if (k == 0) {
            kf = aKf;
          }
          p = aP;
        }
        soil[j] = new double[] {startPosition, stopPosition, kf, p};
      }
      nails.add(new double[] {tr, diameter, length, ei, step, mp, mode, points});
      interactions.add(soil);
    }
    out.writeInt(2);
    out.writeInt(1);
    out.writeInt(count);
    for (int i = 0; i < count; i++) {
      double[] nail = nails.get(i);
      double length = nail[2];
      int points = Math.max(1, (int) nail[7]);
      boolean internal = nail[6] == 1;
      out.writeInt(points);
      for (int k = 0; k < points; k++) {
        double z = points == 1 ? length / 2 : length * k / (points - 1);
        double[] soil = soilAt(interactions.get(i), z);
        double lambda = Math.pow(soil[0] * nail[1] / (4 * nail[3]), 0.25);
        double[] external = capacity(nail, soil, lambda, length - z);
        double[] inner = capacity(nail, soil, lambda, z);
        out.writeDouble(z);
        if (loading == 0) {
          boolean externalPart = !internal || external[0] <= inner[0];
          out.writeInt(externalPart ? 0 : 1);
          out.writeInt((int) (externalPart ? external[1] : inner[1]));
          diagram(out, external[0], lambda, z, length - z, 1, nail[4]);
          if (internal) {
            diagram(out, inner[0], lambda, z, z, -1, nail[4]);
          }
        } else {
          boolean externalPart = external[0] <= inner[0];
          double shear = Math.min(external[0], inner[0]);
          out.writeInt(2);
          out.writeInt((int) (externalPart ? external[1] : inner[1]));
          out.writeDouble(shear);
          int steps = steps(length, nail[4]);
          out.writeInt(steps + 1);
          for (int s = 0; s <= steps; s++) {
            double position = length * s / steps;
            diagramPoint(out, shear, lambda, position, Math.abs(position - z));
          }
        }
      }
    }
  }

  /** {kf, p} of the interaction zone holding z (the nearest one otherwise). */
  private static double[] soilAt(double[][] zones, double z) {
    double[] best = {1, 0};
    double distance = Double.POSITIVE_INFINITY;
    for (double[] zone : zones) {
      double d = z < zone[0] ? zone[0] - z : z > zone[1] ? z - zone[1] : 0;
      if (d < distance) {
        distance = d;
        best = new double[] {zone[2], zone[3]};
      }
    }
    return best;
  }

  /** {shear, limiting failure mode (0 soil, 1 nail, 2 half the tensile resistance)} of a part. */
  private static double[] capacity(double[] nail, double[] soil, double lambda, double part) {
    double l0 = lambda > 0 ? 1 / lambda : Double.POSITIVE_INFINITY;
    double bySoil = soil[1] * nail[1] * Math.min(l0, part) / 2;
    double byNail = Double.isInfinite(l0) ? Double.POSITIVE_INFINITY : nail[5] / (0.3224 * l0);
    double byTension = nail[0] / 2;
    if (bySoil <= byNail && bySoil <= byTension) {
      return new double[] {bySoil, 0};
    }
    return byNail <= byTension ? new double[] {byNail, 1} : new double[] {byTension, 2};
  }

  private static int steps(double length, double step) {
    return (int) Math.min(200, Math.max(1, Math.ceil(length / (step > 0 ? step : length / 20))));
  }

  /** Shear then the diagram of a part, from the failure surface at z along the given side. */
  private static void diagram(DataOutputStream out, double shear, double lambda, double z, double part, int side,
                              double step) throws IOException {
    out.writeDouble(shear);
    int steps = steps(part, step);
    out.writeInt(part > 0 ? steps + 1 : 0);
    for (int s = 0; s <= steps && part > 0; s++) {
      double x = part * s / steps;
      diagramPoint(out, shear, lambda, z + side * x, x);
    }
  }

  /** z, bending moment, shear, soil reaction at distance x of the loaded end. */
  private static void diagramPoint(DataOutputStream out, double shear, double lambda, double position, double x)
      throws IOException {
    double decay = Math.exp(-lambda * x);
    out.writeDouble(position);
    out.writeDouble(lambda > 0 ? shear / lambda * decay * Math.sin(lambda * x) : 0);
    out.writeDouble(shear * decay * (Math.cos(lambda * x) - Math.sin(lambda * x)));
    out.writeDouble(2 * shear * lambda * decay * Math.cos(lambda * x));
  }

  /**
   * Limit state combinations (evrilio.talren.kernel.SituationEncoder in, CombinationDecoder out),
   * from the situation nature, the actions and the partial factors sent: ultimate combinations
   * (fundamental, accidental or seismic by the nature), with the permanent factors at their upper
   * values (101) then with the weights at their lower values (102), each variable action leading
   * in turn (psi 1, the others psi 0); for long or short term situations, serviceability
   * combinations with unit factors: characteristic (201...), frequent (301..., leading psi 1,
   * others psi 2) and quasi-permanent (401, all psi 2).
   */
  private static void combinations(DataInputStream in, DataOutputStream out) throws IOException {
    in.readInt(); // input version
    int nature = in.readInt();
    in.readInt(); // passive earth pressure
    int count = in.readInt();
    List<double[]> actions = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      double identifier = in.readInt();
      double actionNature = in.readInt();
      in.readInt(); // character
      actions.add(new double[] {identifier, actionNature, in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble()});
    }
    double[] g = new double[16];
    for (int i = 0; i < 16; i++) {
      g[i] = in.readDouble();
    }
    List<double[]> variables = new ArrayList<>();
    for (double[] action : actions) {
      if (action[1] == 1) {
        variables.add(action);
      }
    }
    int leaders = Math.max(1, variables.size());
    // upper factors: Wm, Ws, Wsa, Pa, Pb, Pw, Pwa, Pwbase
    double[] upper = {g[1], g[3], g[5], g[11], g[13], g[7], g[9], g[15]};
    double[] lower = {g[0], g[2], g[4], g[11], g[13], g[7], g[9], g[15]};
    double[] unit = {1, 1, 1, 1, 1, 1, 1, 1};
    boolean longTerm = nature == 0;
    int total = 2 * leaders + (longTerm ? 2 * leaders + 1 : 0);
    out.writeInt(1);
    out.writeInt(1);
    out.writeInt(total);
    int type = nature == 0 ? 0 : nature == 1 ? 4 : 5;
    for (int l = 0; l < leaders; l++) {
      combination(out, 0, type, 1, 101 + 2 * l, upper, actions, variables, l, -1, 0, true);
      combination(out, 0, type, 2, 102 + 2 * l, lower, actions, variables, l, -1, 0, true);
    }
    if (longTerm) {
      for (int l = 0; l < leaders; l++) {
        combination(out, 1, 1, 0, 201 + l, unit, actions, variables, l, -1, 0, false);
        combination(out, 1, 2, 0, 301 + l, unit, actions, variables, l, 1, 2, false);
      }
      combination(out, 1, 3, 0, 401, unit, actions, variables, -1, -1, 2, false);
    }
    out.flush();
  }

  /**
   * One combination: the leading variable action takes its psi of rank leaderPsi (-1 for a psi of
   * 1), the others their psi of rank otherPsi (0, 1 or 2).
   */
  private static void combination(DataOutputStream out, int limitState, int type, int character, int identifier,
                                  double[] factors, List<double[]> actions, List<double[]> variables, int leader,
                                  int leaderPsi, int otherPsi, boolean ultimate) throws IOException {
    out.writeInt(limitState);
    out.writeInt(type);
    out.writeInt(character);
    out.writeInt(identifier);
    for (double factor : factors) {
      out.writeDouble(factor);
    }
    List<double[]> permanents = new ArrayList<>();
    for (double[] action : actions) {
      if (action[1] == 0) {
        permanents.add(action);
      }
    }
    out.writeInt(permanents.size());
    for (double[] action : permanents) {
      out.writeInt((int) action[0]);
      out.writeDouble(ultimate ? action[5] : 1);
    }
    out.writeInt(variables.size());
    for (int i = 0; i < variables.size(); i++) {
      double[] action = variables.get(i);
      out.writeInt((int) action[0]);
      out.writeDouble(ultimate ? action[5] : 1);
      int rank = i == leader ? leaderPsi : otherPsi;
      out.writeDouble(rank < 0 ? 1 : action[2 + rank]);
      out.writeInt(rank);
    }
  }
}
