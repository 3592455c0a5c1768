/*
 * Reads the kernel's combinations message and replaces the situation's wall combinations with it.
 * The message is a count followed by one fixed-layout record per combination: limit state, type,
 * character, identifier, eight partial factors, then a permanent action list and a variable action
 * list. All reads use the default readInt and readDouble, so each value is also mirrored to the
 * reader's additional output. Every field of every record is read even when it is not used, which
 * keeps the stream aligned for the next record.
 */
package evrilio.talren.kernel;

import java.io.IOException;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CombinationCharacter;
import evrilio.talren.business.CombinationType;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.PsiType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StandardWallCombination;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallCombination;
import evrilio.talren.business.WallCombinationActionTerm;
import evrilio.talren.business.WallStabilityCalculationType;

/**
 * Decodes the limit state combinations sent back by the kernel and fills the situation.
 *
*/
public class CombinationDecoder {
  private final Situation situation;

  public CombinationDecoder(Situation situation) {
    this.situation = situation;
  }

  /**
   * Decodes the response from the kernel for the limit state combinations requested by the current situation and
   * stores them in the situation.
   *
   * @param reader
   * @param protocoleVersion
   * @param whiteboard
   * @throws IOException
   */
  public void decode(BinaryReader reader, int protocoleVersion, Whiteboard whiteboard) throws IOException {
    // Zero is valid: an empty list is still stored at the end, replacing any previous
    // combinations.
    int combinationCount = reader.readInt();
    List2<WallCombination> wallCombinations = new SmartList<>(combinationCount);
    for (int i = 0; i < combinationCount; i++) {

      int limitState = reader.readInt();
      // Only 0 means ultimate; any other value, such as 1 or 5, is treated as serviceability.
      LimitState limitStateValue = (limitState == 0) ? LimitState.ULTIMATE_LIMIT_STATE : LimitState.SERVICEABILITY_LIMIT_STATE;

      int combinationType;
      combinationType = reader.readInt();
      // The value is used as an enum ordinal. An out-of-range value throws
      // ArrayIndexOutOfBoundsException, which CombinationCalculation reports as
      // KERNEL_PROTOCOL_ERROR.
      CombinationType combinationTypeValue = CombinationType.values()[combinationType];

      int combinationCharacter = reader.readInt();
      CombinationCharacter combinationCharacterValue = CombinationCharacter.values()[combinationCharacter];

      int identifier = reader.readInt();
      WallCombination wallCombination = new StandardWallCombination(situation, identifier);
      wallCombination.setLimitState(limitStateValue);
      wallCombination.setCombinationType(combinationTypeValue);
      wallCombination.setCombinationCharacter(combinationCharacterValue);


      // partial factors
      double gammaWm = reader.readDouble();
      // The eight factors arrive in this fixed order; reordering these reads would shift every
      // later field.
      wallCombination.setGammaWm(gammaWm);

      double gammaWs = reader.readDouble();
      wallCombination.setGammaWs(gammaWs);

      double gammaWsa = reader.readDouble();
      wallCombination.setGammaWsa(gammaWsa);

      double gammaP = reader.readDouble();
      wallCombination.setGammaP(gammaP);

      double gammaB = reader.readDouble();
      wallCombination.setGammaB(gammaB);

      double gammaPw = reader.readDouble();
      wallCombination.setGammaPw(gammaPw);

      double gammaPwa = reader.readDouble();
      wallCombination.setGammaPwa(gammaPwa);

      double gammaPwbase = reader.readDouble();
      wallCombination.setGammaPwbase(gammaPwbase);


      // permanent actions
      int permanentActionCount = reader.readInt();
      for (int j = 0; j < permanentActionCount; j++) {
        int actionIdentifier = reader.readInt();
        // A linear search by identifier; if several actions share one identifier, findAny may
        // return any of them.
        WallAction wallAction = situation.getWallActions().stream()
            .filter(aWallAction -> aWallAction.getIdentifier() == actionIdentifier)
            .findAny()
            .orElse(null);
        WallCombinationActionTerm wallCombinationActionTerm = null;
        if (wallAction == null) {
          Common.getLogger().warn("A wall action can't be found (identifier=" + actionIdentifier + ")");
        }
        else {
          wallCombinationActionTerm = wallCombination.getWallCombinationActionTermForWallAction(wallAction);
        }

        // The factor is read even for an unknown action so that the next identifier lines up
        // correctly.
        double gammaG = reader.readDouble();
        if (wallCombinationActionTerm != null) {
          wallCombinationActionTerm.setGamma(gammaG);
          // Permanent terms always get psi 0 with type PSI_0, since the message carries no psi for
          // them.
          wallCombinationActionTerm.setPsi(0);
          wallCombinationActionTerm.setPsiType(PsiType.PSI_0);
        }
      }

      // variable actions
      int variableActionCount = reader.readInt();
      for (int j = 0; j < variableActionCount; j++) {
        int actionIdentifier = reader.readInt();
        WallAction wallAction = situation.getWallActions().stream()
            .filter(aWallAction -> aWallAction.getIdentifier() == actionIdentifier)
            .findAny()
            .orElse(null);
        WallCombinationActionTerm wallCombinationActionTerm = null;
        if (wallAction == null) {
          Common.getLogger().warn("A wall action can't be found (identifier=" + actionIdentifier + ")");
        }
        else {
          wallCombinationActionTerm = wallCombination.getWallCombinationActionTermForWallAction(wallAction);
        }

        // Each variable action carries three fields: the factor, the psi value and the psi type.
        // All three are consumed whether or not the action was found.
        double gammaQ = reader.readDouble();
        if (wallCombinationActionTerm != null) {
          wallCombinationActionTerm.setGamma(gammaQ);
        }

        double psi = reader.readDouble();
        if (wallCombinationActionTerm != null) {
          wallCombinationActionTerm.setPsi(psi);
        }

        int psiType = reader.readInt();
        // -1 encodes the absence of a psi type and maps to null; any other value is an ordinal of
        // PsiType.
        PsiType psiTypeValue = (psiType == -1) ? null : PsiType.values()[psiType];
        if (wallCombinationActionTerm != null) {
          wallCombinationActionTerm.setPsiType(psiTypeValue);
        }
      }

      // rules of calculation type can remove some combinations
      boolean canBeAdded = true;
      // For an internal calculation, serviceability combinations are read but discarded.
      if (situation.getWallStabilityCalculationType() == WallStabilityCalculationType.INTERNAL_CALCULATION
          && wallCombination.getLimitState() == LimitState.SERVICEABILITY_LIMIT_STATE) {
        canBeAdded = false;
      }
      if (wallCombination.getIdentifier() == 102) {
        // Combined with &=, so a combination 102 already excluded by the rule above stays excluded
        // even when requested.
        canBeAdded &= situation.isWallCombination102Requested();
      }

      if (canBeAdded) {
        wallCombinations.add(wallCombination);
      }
    }

    // Replaces the whole list instead of merging, so the situation keeps only the combinations
    // from this reply.
    situation.setWallCombinations(wallCombinations);
  }
}
