package standin.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the external calculation kernel program (see {@link KernelProgram}):
 * the reinforcements of a stability request (nails, anchors, strips, struts, in the grammar of
 * evrilio.talren.kernel.ProjectEncoder) and the forces they add to a failure surface.
 * <p>
 * A nail, anchor or strip runs from its head (x, y) to its tail, its length behind the head along
 * its angle. It counts on a surface when its head lies in the sliding mass (above the surface) and
 * its tail outside; where it leaves the mass, it pulls the mass towards its tail with a force per
 * reinforcement T, the least of its own resistances:
 * <ul>
 *   <li>nail: the steel, Tr / gamma (steel of nails); the pull-out of the length beyond the surface,
 *   rsc la / gamma (qs of nails, curves or tests), rsc given or 2 pi R0 qs (qs of the layer where
 *   that length lies, whatever the origin of qs); in the internal and external tensile mode with no
 *   automatic head adjustment, also the head stress plus the pull-out of the length in the mass.
 *   Nothing when the rule makes the tensile force nil. An imposed shear (constant, or read in the
 *   variable table at the place of the crossing along the nail, in %) adds Tc, capped by half the
 *   steel, across the nail against the sliding; a calculated shear is not calculated (0);</li>
 *   <li>anchor: the least of Tr / gamma (steel of anchors) and rqs Ls / gamma (qs of anchors), in
 *   proportion to the grouted length beyond the surface (first rule), or whole only when all the
 *   grouted length lies beyond it (second rule);</li>
 *   <li>strip: the least of Tr / gamma (steel of strips) and 2 b mu* sigma la / gamma (qs of
 *   strips), sigma the weight of the backfill above the middle of the length beyond the surface
 *   and mu* from mu0 at the ground to mu1 at 6 m down (weighting and calculation modes unused);</li>
 *   <li>strut: a strut standing in the sliding mass pushes it with Tr / gamma (struts) along its
 *   angle.</li>
 * </ul>
 * The force per metre of slope, T divided by the horizontal spacing, is taken along the base of
 * the slice where it acts: its part against the sliding is the slice's reinforcement term (rds),
 * added to the resistance of the surface. The spread of the force at the head is not used.
 */
final class Reinforcements {

  /** Soil and factors around the reinforcements. */
  interface Ground {
    /** qs of the soil layer at the point, 0 outside the layers. */
    double qs(double x, double y);

    /** Ground level at x, NaN outside the envelope. */
    double level(double x);

    /** Partial factor of the situation's safety factor set (1 when not given). */
    double factor(int index);
  }

  private static final class Item {
    int type; // 0 nail, 1 anchor, 2 strip, 3 strut
    double x, y, spacing, angle, tr, length;
    // nail
    int qsOrigin, rule, tensileMode;
    boolean rscFromQs, variableShear;
    double rsc, radius, shear;
    double[] shearPoints, shearValues;
    // anchor
    double free, grouted, rqs;
    int anchorRule;
    // strip
    double width, backfill, mu0, mu1;
    boolean enabled = true;
    int headType = -1; // -1 none, 0 manual entry, 1 automatic adjustment
    double headStress;
  }

  private final Item[] items;

  /** Reads the reinforcements of the project part of the request. */
  Reinforcements(DataInputStream in) throws IOException {
    boolean nails = false;
    boolean strips = false;
    items = new Item[in.readInt()];
    for (int i = 0; i < items.length; i++) {
      Item item = new Item();
      item.type = in.readInt();
      if (item.type == 0) {
        nails = true;
        in.readInt(); // not a nail lot
      }
      item.x = in.readDouble();
      item.y = in.readDouble();
      item.spacing = in.readDouble();
      item.angle = in.readDouble();
      in.readDouble(); // spread base width
      in.readDouble(); // spread angle
      item.tr = in.readDouble();
      if (item.type == 0) {
        item.length = in.readDouble();
        item.qsOrigin = in.readInt();
        item.rscFromQs = in.readInt() == 1;
        if (!item.rscFromQs) {
          item.rsc = in.readDouble();
        }
        item.radius = in.readDouble();
        item.rule = in.readInt(); // NailCalculationRule: 0 TCAL_CIMP, 1 TNUL_CCAL, 2 TCAL_CCAL, 3 TNUL_CCAL_WIZARD
        if (item.rule == 0) {
          item.variableShear = in.readInt() == 1;
          if (!item.variableShear) {
            item.shear = in.readDouble();
          } else {
            int m = in.readInt();
            item.shearPoints = new double[m];
            item.shearValues = new double[m];
            for (int j = 0; j < m; j++) {
              item.shearPoints[j] = in.readDouble();
              item.shearValues[j] = in.readDouble();
            }
          }
        }
        if (item.rule != 1 && item.rule != 3) {
          item.tensileMode = in.readInt(); // 0 external, 1 internal and external
        }
        if (item.rule != 0) {
          in.readDouble(); // plasticization moment
          in.readDouble(); // EI
          in.readInt(); // shear calculation mode
          in.readDouble(); // critical angle
        }
      } else if (item.type == 1) {
        item.free = in.readDouble();
        item.grouted = in.readDouble();
        item.length = item.free + item.grouted;
        item.qsOrigin = in.readInt();
        item.rqs = in.readDouble();
        item.anchorRule = in.readInt(); // 0 length in grout pro rata, 1 all or nothing
      } else if (item.type == 2) {
        strips = true;
        item.length = in.readDouble();
        item.width = in.readDouble();
        item.backfill = in.readDouble();
        in.readInt(); // weighting type
        in.readInt(); // calculation mode
        item.mu0 = in.readDouble();
        item.mu1 = in.readDouble();
      }
      items[i] = item;
    }
    if (nails) {
      in.readDouble(); // nail subdivision step
    }
    if (strips) {
      in.readDouble(); // strip subdivision step
    }
  }

  int count() {
    return items.length;
  }

  /** The states (1 enabled) of the reinforcements in the calculated stage. */
  void setStates(int[] states) {
    for (int i = 0; i < items.length; i++) {
      items[i].enabled = states[i] == 1;
    }
  }

  /** A nail head stress of the situation: the nail's index, 0 manual entry (with its value) or 1 automatic adjustment. */
  void setHead(int index, int type, double value) {
    items[index].headType = type;
    items[index].headStress = value;
  }

  /**
   * The reinforcements crossing a surface given by its slices, each {base x, base y, base angle
   * (radians, rising towards +x), base length}, the mass sliding towards +x when direction is 1
   * and towards -x when it is -1. Adds to rds, per slice, the reinforcement forces per metre along
   * the base against the sliding; returns the stresses, each {reinforcement index, lu, tr, itr,
   * iptr, tc, icis, ipci, pull-out of the length in the mass}.
   */
  List<double[]> cross(double[][] bases, double direction, double[] rds, Ground ground) {
    List<double[]> stresses = new ArrayList<>();
    for (int k = 0; k < items.length; k++) {
      Item item = items[k];
      if (!item.enabled) {
        continue;
      }
      double ux = -Math.cos(Math.toRadians(item.angle)); // from the head towards the tail
      double uy = -Math.sin(Math.toRadians(item.angle));
      int slice;
      double t = 0; // place of the crossing along the reinforcement, 0 at the head, 1 at the tail
      if (item.type == 3) {
        slice = sliceUnder(bases, item.x, item.y);
      } else {
        double tailX = item.x + item.length * ux;
        double tailY = item.y + item.length * uy;
        slice = -1;
        if (sliceUnder(bases, item.x, item.y) >= 0 && sliceUnder(bases, tailX, tailY) < 0) {
          // where it leaves the mass for the last time
          for (int i = 0; i < bases.length; i++) {
            double ex = Math.cos(bases[i][2]), ey = Math.sin(bases[i][2]);
            double det = ex * item.length * uy - ey * item.length * ux;
            if (det == 0) {
              continue;
            }
            double s = (ex * (bases[i][1] - item.y) - ey * (bases[i][0] - item.x)) / det;
            double px = item.x + s * item.length * ux;
            if (s >= 0 && s <= 1 && within(bases[i], px) && (slice < 0 || s > t)) {
              slice = i;
              t = s;
            }
          }
        }
      }
      if (slice < 0) {
        continue;
      }
      double[] stress = stress(item, t, ux, uy, ground);
      stress[0] = k;
      // along the base in the direction of the sliding
      double tx = direction * Math.cos(bases[slice][2]);
      double ty = direction * Math.sin(bases[slice][2]);
      double along = ux * tx + uy * ty;
      rds[slice] += (-stress[2] * along + stress[5] * Math.sqrt(Math.max(0, 1 - along * along))) / item.spacing;
      stresses.add(stress);
    }
    return stresses;
  }

  /** The slice whose base lies under the point (within its width, the first on a boundary between two), or -1. */
  private static int sliceUnder(double[][] bases, double x, double y) {
    for (int i = 0; i < bases.length; i++) {
      if (within(bases[i], x)) {
        return y > bases[i][1] + Math.tan(bases[i][2]) * (x - bases[i][0]) ? i : -1;
      }
    }
    return -1;
  }

  /** Whether x lies within the width of a base, its ends (up to rounding) included. */
  private static boolean within(double[] base, double x) {
    return Math.abs(x - base[0]) <= base[3] * Math.cos(base[2]) / 2 + 1e-9;
  }

  /** The stress of a reinforcement crossing a surface at t along it. */
  private static double[] stress(Item item, double t, double ux, double uy, Ground ground) {
    double[] s = new double[9];
    double beyond = item.length * (1 - t);
    double inside = item.length * t;
    if (item.type == 0) { // nail
      s[1] = beyond;
      if (item.rule != 1 && item.rule != 3) {
        double steel = item.tr / ground.factor(13);
        double gq = ground.factor(item.qsOrigin == 0 ? 7 : 8);
        double pull = friction(item, t + (1 - t) / 2, ux, uy, ground) * beyond / gq;
        s[8] = friction(item, t / 2, ux, uy, ground) * inside / gq;
        s[4] = 2; // external part
        if (item.tensileMode == 1 && item.headType != 1 && item.headStress + s[8] < pull) {
          pull = item.headStress + s[8];
          s[4] = 3; // internal part
        }
        s[2] = Math.min(steel, pull);
        s[3] = steel <= pull ? 1 : 2;
        if (item.rule == 0) {
          double tc = item.variableShear ? StabilityExchange.table(item.shearPoints, item.shearValues, 100 * t) : item.shear;
          s[5] = Math.min(tc, steel / 2);
          s[6] = tc > steel / 2 ? 5 : 6; // limited to Tr/2, or rigid inclusion
          s[7] = 5; // imposed shear
        }
      }
    } else if (item.type == 1) { // anchor
      double anchored = Math.max(0, Math.min(item.grouted, item.length - Math.max(inside, item.free)));
      s[1] = anchored;
      if (anchored > 0 && item.grouted > 0) {
        double steel = item.tr / ground.factor(14);
        double bond = item.rqs * item.grouted / ground.factor(item.qsOrigin == 0 ? 9 : 10);
        double whole = Math.min(steel, bond);
        s[2] = item.anchorRule == 0 ? whole * anchored / item.grouted : anchored >= item.grouted - 1e-9 ? whole : 0;
        s[3] = steel <= bond ? 1 : 2;
        s[4] = 1; // imposed external part: the grouted length
      }
    } else if (item.type == 2) { // strip
      s[1] = beyond;
      double middle = t + (1 - t) / 2;
      double mx = item.x + middle * item.length * ux;
      double depth = Math.max(0, ground.level(mx) - (item.y + middle * item.length * uy));
      double mu = depth < 6 ? item.mu0 + (item.mu1 - item.mu0) * depth / 6 : item.mu1;
      double steel = item.tr / ground.factor(15);
      double pull = 2 * item.width * mu * item.backfill * depth * beyond / ground.factor(11);
      s[2] = Math.min(steel, pull);
      s[3] = steel <= pull ? 1 : 2;
      s[4] = 2;
    } else { // strut
      s[2] = item.tr / ground.factor(16);
      s[3] = 1;
    }
    return s;
  }

  /** Pull-out resistance per metre of a nail at t along it. */
  private static double friction(Item item, double t, double ux, double uy, Ground ground) {
    if (!item.rscFromQs) {
      return item.rsc;
    }
    return 2 * Math.PI * item.radius * ground.qs(item.x + t * item.length * ux, item.y + t * item.length * uy);
  }

  /** The reinforcement block at the end of a surface record. */
  static void write(DataOutputStream out, List<double[]> stresses) throws IOException {
    out.writeInt(stresses.size());
    for (double[] s : stresses) {
      out.writeInt((int) s[0]);
      out.writeDouble(s[1]);
      out.writeDouble(s[2]);
      out.writeInt((int) s[3]);
      out.writeInt((int) s[4]);
      out.writeDouble(s[5]);
      out.writeInt((int) s[6]);
      out.writeInt((int) s[7]);
    }
  }

  /**
   * The nail part of the seismic and nail block: per nail of the situation's head stresses, its
   * index, its XT status (XTProcessStatus: 0 imposed value, 1 not applicable, 2 converged) and its
   * head stress: the value entered, or, adjusted, what the nail carries on the critical surface
   * beyond the pull-out of its length in the mass (not applicable when it does not cross it).
   */
  void writeHeads(DataOutputStream out, List<double[]> criticalStresses) throws IOException {
    int n = 0;
    for (Item item : items) {
      n += item.headType >= 0 ? 1 : 0;
    }
    out.writeInt(n);
    for (int k = 0; k < items.length; k++) {
      if (items[k].headType < 0) {
        continue;
      }
      double[] stress = null;
      for (double[] s : criticalStresses) {
        stress = s[0] == k ? s : stress;
      }
      out.writeInt(k);
      if (items[k].headType == 0) {
        out.writeInt(0);
        out.writeDouble(items[k].headStress);
      } else if (stress == null) {
        out.writeInt(1);
        out.writeDouble(0);
      } else {
        out.writeInt(2);
        out.writeDouble(Math.max(0, stress[2] - stress[8]));
      }
    }
  }
}
