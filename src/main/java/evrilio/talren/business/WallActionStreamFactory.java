/*
 * Builds filtered views of a situation's wall actions. It offers streams and snapshot sequences of
 * enabled actions on the upstream or downstream side, each optionally sorted by identifier. An
 * action counts as enabled only when two tests pass: the load it refers to is enabled in the
 * situation's stage, and the action's own flag is set. The load is resolved either as a load that
 * belongs to no group or through a load group's signature. Because streams are lazy, the filters
 * and the upstream/downstream calculation run again on every terminal operation.
 */
package evrilio.talren.business;

import java.util.function.Predicate;
import java.util.stream.Stream;

import evrilio.common.Sequence;
import evrilio.common.SmartList;

public class WallActionStreamFactory {

   /**
    * Only static factory methods are offered, so no instances are made.
    */
   private WallActionStreamFactory() {
   }

   //************************************************************
   //********************** Wall action *************************
   //************************************************************

   public static Stream<? extends ReadOnlyWallAction>
      streamOfUpstreamEnabled(ReadOnlySituation situation) {
      // A new WallRelativeLocationCalculator is built and computed for every action each time the
      // stream is consumed.
      return
         WallActionStreamFactory.streamOfEnabled(situation).
            filter(action -> new WallRelativeLocationCalculator(action).compute().isUpstream());
   }

   public static Stream<? extends ReadOnlyWallAction>
      streamOfUpstreamSortedEnabled(ReadOnlySituation situation) {
      // Sorting uses ascending identifier order, so an action with identifier 2 comes before one
      // with 5.
      return
         WallActionStreamFactory.streamOfUpstreamEnabled(situation).
            sorted(WallActionUtils.IDENTIFIER_COMPARATOR);
   }

   public static Stream<? extends ReadOnlyWallAction>
      streamOfDownstreamEnabled(ReadOnlySituation situation) {
      // The downstream test is made on its own through isDownstream, separately from the upstream
      // stream's test.
      return
         WallActionStreamFactory.streamOfEnabled(situation).
            filter(action ->
                 new WallRelativeLocationCalculator(action).compute().isDownstream());
   }

   public static Stream<? extends ReadOnlyWallAction>
      streamOfDownstreamSortedEnabled(ReadOnlySituation situation) {
      return
         WallActionStreamFactory.streamOfDownstreamEnabled(situation).
            sorted(WallActionUtils.IDENTIFIER_COMPARATOR);
   }

   private static Stream<? extends ReadOnlyWallAction>
      streamOfEnabled(ReadOnlySituation situation) {
      // Both filters must pass; the stage test runs first and scans the project's compiled loads
      // for each action.
      return
         situation.getWallActions().stream().
            filter(WallActionStreamFactory.enabledInStagePredicate(situation)).
            filter(WallActionStreamFactory.enabledInSituationPredicate(situation));
   }

   //*************************************************************
   //****************** Sequence of actions **********************
   //*************************************************************

   public static Sequence<? extends ReadOnlyWallAction>
      sequenceOfUpstreamEnabled(ReadOnlySituation situation) {
      // The stream is copied into an array and wrapped in a SmartList, giving a snapshot taken at
      // call time that later changes do not affect.
      return
         new SmartList(
            WallActionStreamFactory.
               streamOfUpstreamEnabled(situation).
               toArray(ReadOnlyWallAction[]::new));
   }

   public static Sequence<? extends ReadOnlyWallAction>
      sequenceOfUpstreamSortedEnabled(ReadOnlySituation situation) {
      return
         new SmartList(
            WallActionStreamFactory.
               streamOfUpstreamSortedEnabled(situation).
               toArray(ReadOnlyWallAction[]::new));
   }

   public static Sequence<? extends ReadOnlyWallAction>
      sequenceOfDownstreamEnabled(ReadOnlySituation situation) {
      return
         new SmartList(
            WallActionStreamFactory.
               streamOfDownstreamEnabled(situation).
               toArray(ReadOnlyWallAction[]::new));
   }

   public static Sequence<? extends ReadOnlyWallAction>
      sequenceOfDownstreamSortedEnabled(ReadOnlySituation situation) {
      return
         new SmartList(
            WallActionStreamFactory.
               streamOfDownstreamSortedEnabled(situation).
               toArray(ReadOnlyWallAction[]::new));
   }

   //****************************************************************
   //**************************** Method ***************************
   //***************************************************************

   public static boolean isActionEnabled(ReadOnlyWallAction action) {
      // Applies the same two tests as the streams, using the action's own situation. The && means
      // that when the stage test fails, the action's flag is never read.
      return
         WallActionStreamFactory.
            enabledInStagePredicate(action.getSituation()).
               test(action)
         &&
         WallActionStreamFactory.
            enabledInSituationPredicate(action.getSituation()).
               test(action);
   }

   /**
    * The load is resolved in two steps. First it looks for an ungrouped compiled load whose
    * signature equals the action's load and uses its enabled state in the stage. Failing that, it
    * looks for a load group whose signature matches and uses the group's state.
    */
   private static Predicate<ReadOnlyWallAction> enabledInStagePredicate(
      ReadOnlySituation situation) {
      return
         action -> {
            // Grouped loads are excluded here, so an action that points at a single member of a
            // group finds nothing in this step.
            final CompiledLoad load =
               situation.getStage().getProject().getCompiledLoads().stream().
                  filter(aLoad -> aLoad.getSignature().equals(action.getLoad())).
                  filter(aLoad -> aLoad.getGroup() == null).
                  findAny().orElse(null);

            if (load != null)
               return situation.getStage().isLoadEnabled(load.getSignature());
            else {

               // Groups are reached through their grouped member loads, so one group may be met
               // several times; findAny takes any of the matches.
               final ReadOnlyLoadGroup group =
                  situation.getStage().getProject().getCompiledLoads().stream().
                     filter(aLoad -> aLoad.getGroup() != null).map(load2 -> load2.getGroup()).
                     filter(aGroup -> aGroup.getSignature().equals(action.getLoad())).
                     findAny().orElse(null);

               // A reference that matches neither an ungrouped load nor a group, such as a load no
               // longer in the project, makes the action count as disabled.
               if (group != null)
                  return situation.getStage().isLoadEnabled(group.getSignature());
               else
                  return false;
            }
         };
   }

   private static Predicate<ReadOnlyWallAction> enabledInSituationPredicate(
      ReadOnlySituation situation) {
      // Ignores the situation and reads only the action's own enabled flag.
      return action -> action.isEnabled();
   }

}
