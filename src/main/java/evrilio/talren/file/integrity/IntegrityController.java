/*
 * Combines several integrity checks into one: isPassed stops at the first failing check and logs
 * the time spent, while getMessage runs every check again and joins the messages of those that
 * fail.
 */
package evrilio.talren.file.integrity;

import java.util.Iterator;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;

/** Classe permettant de fédérer un ensemble de contrôles d'intégrité
 */
public class IntegrityController implements IntegrityControl {

  /** La liste des contrôles à vérifier */
  private final List2<IntegrityControl> integrityControls;

  /** Constructeur
   * @param integrityControls la liste des contrôles à vérifier
  */
 public IntegrityController(IntegrityControl... integrityControls) {
   this.integrityControls = new SmartList<IntegrityControl>(integrityControls);
 }

  public boolean isPassed() {
    final long t0 = System.currentTimeMillis();
    try {
      for (final IntegrityControl integrityControl : integrityControls) {
        if (!integrityControl.isPassed()) {
          return false;
        }
      }
      // With no checks given, the loop does nothing and the combined check passes.
      return true;
    }
    finally {
      // Running in finally, the timing is logged whether the loop passes, returns early or a check
      // throws.
      Common.getLogger().debug("Temps total de vérification d'intégrité : "+(System.currentTimeMillis()-t0)+" ms");
    }
  }

  public String getMessage() {
    String res = "";
    for (final IntegrityControl integrityControl : integrityControls) {
      if (!integrityControl.isPassed()) {
        // A newline goes only between messages, so two failures give "A\nB" and one failure gives
        // just "A".
        res += (res.isEmpty())?"":"\n";
        res += integrityControl.getMessage();
      }
    }
    return res;
  }

}
