package evrilio.talren.kernel;

import java.io.IOException;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.WallActionUtils;

/**
 * Encodes binary data which would describe a situation to create for the kernel in output binary
 * streams.
 */
public class SituationEncoder
{
  /** Situation. */
  private final ReadOnlySituation situation;


  /**
   * Complete constructor.
   *
   * @param situation   situation
   */
  public SituationEncoder(ReadOnlySituation situation)
  {
    this.situation = situation;
  }

  /**
   * Encodes data modeling this situation into binary streams for the kernel. The structure of the
   * encoding is following:
   * <p>
   * {@code 0} SituationNature {@code int}     <br>
   * {@code 1} PressureWall   {@code int} ({@code 1} if enabled, {@code 0} otherwise)  <br>
   * {@code 2} WallActionCount {@code int} <br>
   * {@code 3} WallActions     <br>
   * Repeat for each wall action i from {@code 0} to {@code WallActionCount - 1}: <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;{@code 3+7i} identifier                  {@code int}   <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;{@code 3+7i+1} ActionNature             {@code int}   <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;{@code 3+7i+2} ActionCharacter          {@code int}   <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;{@code 3+7i+3} &Psi;<sub>0</sub>                  {@code double} <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;{@code 3+7i+4} &Psi;<sub>1</sub>                  {@code double} <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;{@code 3+7i+5} &Psi;<sub>2</sub>                  {@code double} <br>
   * &nbsp;&nbsp;&nbsp;&nbsp;{@code 3+7i+6} &gamma;<sub>Inf</sub> if favorable, &gamma;<sub>Sup</sub> otherwise {@code double} <br>
   * <P>
   * {@code + 3+7(WallActionCount)} &gamma;<sub>Wm</sub>(min)              {@code double}  <br>
   * {@code + 3+7(WallActionCount)+1} &gamma;<sub>Wm</sub>(max)              {@code double}  <br>
   * {@code + 3+7(WallActionCount)+2} &gamma;<sub>Ws</sub>(min)              {@code double}  <br>
   * {@code + 3+7(WallActionCount)+3} &gamma;<sub>Ws</sub>(max)              {@code double}  <br>
   * {@code + 3+7(WallActionCount)+4} &gamma;<sub>Wsa</sub>(min)             {@code double}  <br>
   * {@code + 3+7(WallActionCount)+5} &gamma;<sub>Wsa</sub>(max)             {@code double}  <br>
   * {@code + 3+7(WallActionCount)+6} &gamma;<sub>Pw</sub>(min)              {@code double}  <br>
   * {@code + 3+7(WallActionCount)+7} &gamma;<sub>Pw</sub>(max)              {@code double}  <br>
   * {@code + 3+7(WallActionCount)+8} &gamma;<sub>Pwa</sub>(min)             {@code double}  <br>
   * {@code + 3+7(WallActionCount)+9} &gamma;<sub>Pwa</sub>(max)             {@code double}  <br>
   * {@code + 3+7(WallActionCount)+10} &gamma;<sub>Pa</sub>(min)             {@code double}  <br>
   * {@code + 3+7(WallActionCount)+11} &gamma;<sub>Pa</sub>(max)             {@code double}  <br>
   * {@code + 3+7(WallActionCount)+12} &gamma;<sub>Pb</sub>(min)             {@code double}  <br>
   * {@code + 3+7(WallActionCount)+13} &gamma;<sub>Pb</sub>(max)             {@code double}  <br>
   * {@code + 3+7(WallActionCount)+14} &gamma;<sub>Pwbase</sub>(min)         {@code double}  <br>
   * {@code + 3+7(WallActionCount)+15} &gamma;<sub>Pwbase</sub>(max)         {@code double}  <br>
   *
   * @param writer      writer to use
   * @param whiteboard  whiteboard
   *
   * @throws IOException
   *            in case of trouble to encode data in streams
   */
  public void encode(BinaryWriter writer, Whiteboard whiteboard)
      throws IOException
  {
    // 0
    writer.writeInt(situation.getSituationNature()
                               .ordinal());

    // Written as 1 or 0 because the stream has no boolean type.
    writer.writeInt(situation.isWallPassiveEarthPressureEnabled() ? 1 : 0);

    // Only wall actions whose load or load group is enabled in the stage, and which are themselves
    // enabled, are sent; the count written next is the filtered count, so the kernel never sees
    // the others.
    final Sequence<? extends ReadOnlyWallAction> wallActions =
        new SmartList<> (situation.getWallActions()
                                  .stream()
                                  .filter (wallAction -> {
                                      // A load is first looked up among ungrouped compiled loads;
                                      // only if none matches is the signature looked up among load
                                      // groups.
                                      CompiledLoad aLoad = situation.getStage()
                                                                    .getProject()
                                                                    .getCompiledLoads()
                                                                    .stream()
                                                                    .filter(current -> ((Object) current.getSignature()).equals(wallAction.getLoad()))
                                                                    .filter(current -> current.getGroup() == null)
                                                                    .findAny()
                                                                    .orElse(null);
                                      if(aLoad != null)
                                      {
                                        return situation.getStage()
                                                        .isLoadEnabled(aLoad.getSignature());
                                      }
                                      ReadOnlyLoadGroup aLoadGroup = situation.getStage()
                                                                              .getProject()
                                                                              .getCompiledLoads()
                                                                              .stream()
                                                                              .filter (current -> current.getGroup() != null)
                                                                              .map (CompiledLoad::getGroup)
                                                                              .filter (current -> ((Object) current.getSignature()).equals(wallAction.getLoad()))
                                                                              .findAny()
                                                                              .orElse(null);
                                      if(aLoadGroup != null)
                                      {
                                        return situation.getStage()
                                                        .isLoadEnabled(aLoadGroup.getSignature());
                                      }
                                      // A wall action whose load matches neither a load nor a
                                      // group is dropped.
                                      return false;
                                    })
                                  .filter (ReadOnlyWallAction::isEnabled)
                                  .sorted (WallActionUtils.IDENTIFIER_COMPARATOR)
                                  .toArray(ReadOnlyWallAction[]::new));
    final int n = wallActions.size();
    // 2
    writer.writeInt(n);
    // 3 for each
    for(final ReadOnlyWallAction wallAction: wallActions)
    {
      writer.writeInt(wallAction.getIdentifier());                                 // 3+7i
      writer.writeInt(wallAction.getActionNature()
                                .ordinal());                                    // 3+7i+1
      writer.writeInt(wallAction.getActionCharacter()
                                .ordinal());                                    // 3+7i+2
      writer.writeDouble(wallAction.getPsi0());                                    // 3+7i+3
      writer.writeDouble(wallAction.getPsi1());                                    // 3+7i+4
      writer.writeDouble(wallAction.getPsi2());                                    // 3+7i+5
      // Only one partial factor goes per action: the lower one for favourable actions, the upper
      // one for everything else.
      writer.writeDouble((wallAction.getActionCharacter() == ActionCharacter.FAVORABLE) ?
          wallAction.getGammaInf():
            wallAction.getGammaSup());                                                // 3+7i+6
    }

    // Partial sefeties factors

    // Wall weight factors
    // 3+7(n)
    writer.writeDouble(situation.getWallGammaWmInf());
    // The sixteen factors are written in fixed min/max pairs; the kernel reads them by position,
    // so their order must follow the layout documented above.
    writer.writeDouble(situation.getWallGammaWmSup());
    // Soil weight factors
    writer.writeDouble(situation.getWallGammaWsInf());
    writer.writeDouble(situation.getWallGammaWsSup());
    writer.writeDouble(situation.getWallGammaWsaInf());
    writer.writeDouble(situation.getWallGammaWsaSup());
    // Soil pore water pressure factors
    writer.writeDouble(situation.getWallGammaPwInf());
    writer.writeDouble(situation.getWallGammaPwSup());
    writer.writeDouble(situation.getWallGammaPwaInf());
    writer.writeDouble(situation.getWallGammaPwaSup());
    // Earth pressure factors
    writer.writeDouble(situation.getWallGammaPaInf());
    writer.writeDouble(situation.getWallGammaPaSup());
    writer.writeDouble(situation.getWallGammaPbInf());
    writer.writeDouble(situation.getWallGammaPbSup());
    // Wall pore water pressure factors
    writer.writeDouble(situation.getWallGammaPwbaseInf());
    writer.writeDouble(situation.getWallGammaPwbaseSup());
  }
}
