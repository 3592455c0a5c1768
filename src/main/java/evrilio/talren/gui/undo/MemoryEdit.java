/*
 * Snapshot-and-restore helpers for undoing project edits. Each nested class records one slice of
 * the project reached through ProjectUtils.getProject() into small private records on store(), and
 * writes those records back on restore(). store() clears the previous records and walks the
 * current stages, situations and other project lists; restore() replays the records in list order
 * and keeps them. Records hold references to the model objects seen at store time, so most
 * restores write into those same objects; the polygon and variable parameter restores first look
 * objects up in the current project. A fresh instance has empty lists, so restore() before store()
 * changes nothing.
 */
package evrilio.talren.gui.undo;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.math3.util.Pair;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.DiagramValue;
import evrilio.talren.business.DimensioningPart;
import evrilio.talren.business.EarthPressureSoilLayerDefinition;
import evrilio.talren.business.LimitingFailureMode;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.NailSoilInteraction;
import evrilio.talren.business.Piecewise;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.PsiType;
import evrilio.talren.business.ReinforcementSignature;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.ShearValue;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerSeismicBehavior;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardDiagramValue;
import evrilio.talren.business.StandardNailSoilInteraction;
import evrilio.talren.business.StandardPiecewise;
import evrilio.talren.business.StandardShearValue;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallBaseSoilLayerDefinition;
import evrilio.talren.business.WallCombination;
import evrilio.talren.business.WallInfo;
import evrilio.talren.business.WallWaterSoilLayerDefinition;
import evrilio.talren.business.variability.VariabilityProvider;
import evrilio.talren.business.variability.VariableParameter;

/**
 * Groups the memory classes under one name; the interface declares no methods of its own, and each
 * nested class is implicitly public and static.
 */
public interface MemoryEdit
{
    /**
     * Marker type shared by every memory class; it has no methods, so store() and restore() are
     * declared separately on each implementation rather than called through this type.
     */
    interface Memory
    {

    }

    /**
     * Remembers, for every wall, its enabling per stage, the wall selected in each situation, and
     * the base point settings each situation keeps for each wall.
     */
    class WallMemory implements Memory
    {
        /**
         * One record per wall and stage pair, holding whether the stage has that wall enabled.
         */
        private final List2<MemoryElement1> memoryElements1 = new SmartList();
        /**
         * One record per situation, holding the wall it had selected.
         */
        private final List2<MemoryElement2> memoryElements2 = new SmartList();
        /**
         * One record per wall and situation pair, holding the base determination type and both
         * base point heights with their entered flags.
         */
        private final List2<MemoryElement3> memoryElements3 = new SmartList();

        protected WallMemory()
        {

        }

        /**
         * Rebuilds all three record lists from the current project; each list is cleared just
         * before it is refilled, so a second call replaces rather than appends.
         */
        protected void store()
        {
            memoryElements1.clear();
            // Walls outer, stages inner: with 2 walls and 3 stages this adds 6 records.
            for (Wall wall : ProjectUtils.getProject().getWalls())
                for (Stage stage : ProjectUtils.getProject().getStages())
                    memoryElements1.add(new MemoryElement1(wall, stage, stage.isWallEnabled(wall)));

            memoryElements2.clear();
            // Visits each situation of each stage, so every situation in the project gets exactly
            // one record.
            for (Stage stage : ProjectUtils.getProject().getStages())
                for (Situation situation : stage.getSituations())
                    memoryElements2.add(new MemoryElement2(situation, situation.getSelectedWall()));

            memoryElements3.clear();
            // The loop over walls, stages and situations gives walls × total situations records; 2
            // walls and 4 situations spread across the stages give 8.
            for (Wall wall : ProjectUtils.getProject().getWalls())
                for (Stage stage : ProjectUtils.getProject().getStages())
                    for (Situation situation : stage.getSituations())
                    {
                        // The result is used without a check, so store() needs every situation to
                        // return a WallInfo for every wall; a null here would throw a
                        // NullPointerException.
                        WallInfo wallInfo = situation.getWallInfoForWall(wall);
                        // Both heights and their entered flags are captured separately, so
                        // restore() can bring back an entered height and its flag together.
                        memoryElements3.add(new MemoryElement3(situation, wall, wallInfo.getBaseDeterminationType(), wallInfo.getBasePoint1Y(), wallInfo.isBasePoint1YEntered(), wallInfo.getBasePoint2Y(), wallInfo.isBasePoint2YEntered()));
                    }
        }

        /**
         * Writes the three lists back onto the stages, situations and WallInfo objects captured in
         * the records; walls or situations added after store() have no record and keep their
         * current values.
         */
        protected void restore()
        {
            // Each record carries its own stage and wall, so this step needs no lookup in the
            // current project.
            for (MemoryElement1 memoryElement1 : memoryElements1)
                memoryElement1.stage.setWallEnabled(memoryElement1.wall, memoryElement1.enabled);

            // The selected wall may be a wall that was removed since store(); it is set back as
            // stored without any check.
            for (MemoryElement2 memoryElement2 : memoryElements2)
                memoryElement2.situation.setSelectedWall(memoryElement2.selectedWall);

            for (MemoryElement3 memoryElement3 : memoryElements3)
            {
                // The WallInfo is fetched again rather than kept from store(), so the values land
                // on whatever WallInfo the situation returns for that wall now.
                WallInfo wallInfo = memoryElement3.situation.getWallInfoForWall(memoryElement3.wall);
                wallInfo.setBaseDeterminationType(memoryElement3.baseDeterminationType);
                wallInfo.setBasePoint1Y(memoryElement3.basePoint1Y);
                wallInfo.setBasePoint1YEntered(memoryElement3.basePoint1YEntered);
                wallInfo.setBasePoint2Y(memoryElement3.basePoint2Y);
                wallInfo.setBasePoint2YEntered(memoryElement3.basePoint2YEntered);
            }
        }

        /**
         * Immutable record of one stage's enabled flag for one wall.
         */
        private class MemoryElement1
        {
            private final Wall wall;
            private final Stage stage;
            private final boolean enabled;

            private MemoryElement1(Wall wall, Stage stage, boolean enabled)
            {
                this.wall = wall;
                this.stage = stage;
                this.enabled = enabled;
            }
        }

        /**
         * Immutable record of one situation's selected wall.
         */
        private class MemoryElement2
        {
            private final Situation situation;
            private final Wall selectedWall;

            private MemoryElement2(Situation situation, Wall selectedWall)
            {
                this.situation = situation;
                this.selectedWall = selectedWall;
            }
        }

        /**
         * Immutable record of one situation's base point settings for one wall.
         */
        private class MemoryElement3
        {
            private final Situation situation;
            private final Wall wall;
            private final WallBaseDeterminationType baseDeterminationType;
            private final double basePoint1Y;
            private final boolean basePoint1YEntered;
            private final double basePoint2Y;
            private final boolean basePoint2YEntered;

            private MemoryElement3(Situation situation, Wall wall, WallBaseDeterminationType baseDeterminationType, double basePoint1Y, boolean basePoint1YEntered, double basePoint2Y, boolean basePoint2YEntered)
            {
                this.situation = situation;
                this.wall = wall;
                this.baseDeterminationType = baseDeterminationType;
                this.basePoint1Y = basePoint1Y;
                this.basePoint1YEntered = basePoint1YEntered;
                this.basePoint2Y = basePoint2Y;
                this.basePoint2YEntered = basePoint2YEntered;
            }
        }
    }

    /**
     * Remembers load enabling per stage and, per situation, the wall action bound to each load
     * together with its partial factors in every user combination.
     */
    class LoadMemory implements Memory
    {
        /**
         * One record per compiled load and stage pair, keyed by the load's signature rather than
         * the compiled load itself.
         */
        private final List2<MemoryElement1> memoryElements1 = new SmartList();
        /**
         * One record per load and situation that has a wall action; situations without one are
         * skipped and get no record.
         */
        private final List2<MemoryElement2> memoryElements2 = new SmartList();

        protected LoadMemory()
        {

        }

        /**
         * Rebuilds both lists from the current compiled loads, stages and situations; the
         * signature is what links records back to loads in restore().
         */
        protected void store()
        {
            memoryElements1.clear();
            // Loads outer, stages inner: 3 loads and 2 stages give 6 records.
            for (CompiledLoad compiledLoad : ProjectUtils.getProject().getCompiledLoads())
                for (Stage stage : ProjectUtils.getProject().getStages())
                    memoryElements1.add(new MemoryElement1(stage, compiledLoad.getSignature(), stage.isLoadEnabled(compiledLoad.getSignature())));

            memoryElements2.clear();
            // Loads, then stages, then situations, so each load is checked once in every situation
            // of the project.
            for (CompiledLoad compiledLoad : ProjectUtils.getProject().getCompiledLoads())
                for (Stage stage : ProjectUtils.getProject().getStages())
                    for (Situation situation : stage.getSituations())
                    {
                        LoadSignature signature = compiledLoad.getSignature();
                        // The wall action is looked up through the situation by the load's
                        // signature, so each situation can hold its own wall action for the same
                        // load.
                        WallAction wallAction = situation.getWallActionForLoad(signature);
                        // A missing wall action is logged and skipped rather than treated as an
                        // error, so the rest of the snapshot is still taken.
                        if (wallAction == null)
                        {
                            Common.getLogger().warn("Wall action is absent for load " + signature.getName());
                            continue;
                        }

                        // Fresh maps are built for each record, so later edits to the
                        // combinations' terms do not alter what this record holds.
                        Map<WallCombination, Double> gammas = new HashMap<>();
                        Map<WallCombination, Double> psis = new HashMap<>();
                        Map<WallCombination, PsiType> psiTypes = new HashMap<>();
                        // Only the situation's user combinations are captured; each map gets one
                        // entry per combination, keyed by the combination object.
                        for (WallCombination wallUserCombination : situation.getWallUserCombinations())
                        {
                            // The term for this wall action is fetched once for each of the three
                            // values; all three come from the same combination and action.
                            gammas.put(wallUserCombination, wallUserCombination.getWallCombinationActionTermForWallAction(wallAction).getGamma());
                            psis.put(wallUserCombination, wallUserCombination.getWallCombinationActionTermForWallAction(wallAction).getPsi());
                            psiTypes.put(wallUserCombination, wallUserCombination.getWallCombinationActionTermForWallAction(wallAction).getPsiType());
                        }

                        // The xq flag is read from the situation, while the identifier, enabled
                        // flag, nature, character, psi and gamma bounds come from the wall action
                        // itself.
                        memoryElements2.add(new MemoryElement2(situation, signature, situation.isLoadEnabledForXQ(signature),
                                wallAction.getIdentifier(), wallAction.isEnabled(), wallAction.getActionNature(), wallAction.getActionCharacter(),
                                wallAction.getPsi0(), wallAction.getPsi1(), wallAction.getPsi2(), wallAction.getGammaInf(), wallAction.getGammaSup(),
                                gammas, psis, psiTypes));
                    }
        }

        /**
         * Writes stage enabling first, then per-situation xq flags, wall action fields and
         * combination terms; the load signature is the key used in each step.
         */
        protected void restore()
        {
            // Each record already names its stage and signature, so the flag is set without
            // consulting the project's current load list.
            for (MemoryElement1 memoryElement1 : memoryElements1)
                memoryElement1.stage.setLoadEnabled(memoryElement1.load, memoryElement1.enabled);

            for (MemoryElement2 memoryElement2 : memoryElements2)
            {
                // The xq flag is restored before the wall action lookup, so it is set back even
                // when the wall action is now missing and the rest of the record is skipped.
                memoryElement2.situation.setLoadEnabledForXQ(memoryElement2.load, memoryElement2.xqEnabled);

                // The wall action is looked up again from the situation, so fields land on the
                // action bound to the load now, which may differ from the one read in store().
                WallAction wallAction = memoryElement2.situation.getWallActionForLoad(memoryElement2.load);
                if (wallAction == null)
                {
                    Common.getLogger().warn("Wall action is absent for load " + memoryElement2.load.getName());
                    continue;
                }

                // Every scalar captured in store() is written back one by one in the same grouping
                // as the record's fields.
                wallAction.setIdentifier(memoryElement2.identifier);
                wallAction.setEnabled(memoryElement2.enabled);
                wallAction.setActionNature(memoryElement2.actionNature);
                wallAction.setActionCharacter(memoryElement2.actionCharacter);
                wallAction.setPsi0(memoryElement2.psi0);
                wallAction.setPsi1(memoryElement2.psi1);
                wallAction.setPsi2(memoryElement2.psi2);
                wallAction.setGammaInf(memoryElement2.gammaInf);
                wallAction.setGammaSup(memoryElement2.gammaSup);

                // Only combinations present at store time are visited; a combination added since
                // keeps its current terms, and the three maps share the same keys because store()
                // filled them together.
                for (WallCombination wallUserCombination : memoryElement2.gammas.keySet())
                {
                    // For each combination the term is fetched anew per setter; the gamma, psi and
                    // psi type read from the three maps all belong to that one combination.
                    wallUserCombination.getWallCombinationActionTermForWallAction(wallAction).setGamma(memoryElement2.gammas.get(wallUserCombination));
                    wallUserCombination.getWallCombinationActionTermForWallAction(wallAction).setPsi(memoryElement2.psis.get(wallUserCombination));
                    wallUserCombination.getWallCombinationActionTermForWallAction(wallAction).setPsiType(memoryElement2.psiTypes.get(wallUserCombination));
                }
            }
        }

        /**
         * Immutable record of one stage's enabled flag for one load signature.
         */
        private class MemoryElement1
        {
            private final Stage stage;
            private final LoadSignature load;
            private final boolean enabled;

            private MemoryElement1(Stage stage, LoadSignature load, boolean enabled)
            {
                this.stage = stage;
                this.load = load;
                this.enabled = enabled;
            }
        }

        /**
         * Immutable record of one load's wall action state in one situation, including its xq flag
         * and per-combination factors.
         */
        private class MemoryElement2
        {
            private final Situation situation;
            private final LoadSignature load;
            private final boolean xqEnabled;
            private final int identifier;
            private final boolean enabled;
            private final ActionNature actionNature;
            private final ActionCharacter actionCharacter;
            private final double psi0;
            private final double psi1;
            private final double psi2;
            private final double gammaInf;
            private final double gammaSup;
            /**
             * Gamma per user combination; the map was built in store() for this record alone.
             */
            private final Map<WallCombination, Double> gammas;
            private final Map<WallCombination, Double> psis;
            /**
             * Psi type per user combination, keyed by the same combinations as gammas and psis.
             */
            private final Map<WallCombination, PsiType> psiTypes;

            private MemoryElement2(Situation situation, LoadSignature load, boolean xqEnabled,
                                   int identifier, boolean enabled, ActionNature actionNature, ActionCharacter actionCharacter, double psi0, double psi1, double psi2, double gammaInf, double gammaSup,
                                   Map<WallCombination, Double> gammas, Map<WallCombination, Double> psis, Map<WallCombination, PsiType> psiTypes)
            {
                this.situation = situation;
                this.load = load;
                this.xqEnabled = xqEnabled;
                this.identifier = identifier;
                this.enabled = enabled;
                this.actionNature = actionNature;
                this.actionCharacter = actionCharacter;
                this.psi0 = psi0;
                this.psi1 = psi1;
                this.psi2 = psi2;
                this.gammaInf = gammaInf;
                this.gammaSup = gammaSup;
                this.gammas = gammas;
                this.psis = psis;
                this.psiTypes = psiTypes;
            }
        }
    }

    /**
     * Remembers per-stage ru values for each soil layer, each situation's four per-layer
     * definitions, and each situation's assigned and shear soil layers.
     */
    class SoilLayerMemory implements Memory
    {
        /**
         * One record per stage and soil layer pair, holding the stage's ru value for that layer.
         */
        private final List2<MemoryElement1> memoryElements1 = new SmartList();
        /**
         * One record per situation and soil layer pair, holding values from four separate
         * per-layer definitions.
         */
        private final List2<MemoryElement2> memoryElements2 = new SmartList();
        /**
         * One record per situation, holding its assigned soil layer and selected shear soil layer.
         */
        private final List2<MemoryElement3> memoryElements3 = new SmartList();

        protected SoilLayerMemory()
        {

        }

        /**
         * Rebuilds all three lists from the current stages, situations and soil layers, clearing
         * each list just before filling it.
         */
        protected void store()
        {
            memoryElements1.clear();
            // Stages outer, layers inner: 2 stages and 5 layers give 10 records.
            for (Stage stage : ProjectUtils.getProject().getStages())
                for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers())
                    memoryElements1.add(new MemoryElement1(stage, soilLayer, stage.getRuValueForLayer(soilLayer)));

            memoryElements2.clear();
            // Each situation of each stage is paired with every project soil layer, so 3
            // situations and 5 layers give 15 records.
            for (Stage stage : ProjectUtils.getProject().getStages())
                for (Situation situation : stage.getSituations())
                    for (SoilLayer soilLayer : ProjectUtils.getProject().getSoilLayers())
                    {
                        // All four definitions are used without a null check, so every situation
                        // must provide each of them for every soil layer.
                        EarthPressureSoilLayerDefinition earthPressureSoilLayerDefinition = situation.getEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
                        WallBaseSoilLayerDefinition wallBaseSoilLayerDefinition = situation.getWallBaseSoilLayerDefinitionForSoilLayer(soilLayer);
                        WallWaterSoilLayerDefinition wallWaterActiveEarthPressureSoilLayerDefinition = situation.getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);
                        WallWaterSoilLayerDefinition wallWaterPassiveEarthPressureSoilLayerDefinition = situation.getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(soilLayer);

                        // Values are copied out as primitives and enum values, so later edits to
                        // the definitions leave this record unchanged.
                        memoryElements2.add(new MemoryElement2(situation, soilLayer,
                                earthPressureSoilLayerDefinition.getActiveInclinationFactor(), earthPressureSoilLayerDefinition.getPassiveInclinationFactor(), earthPressureSoilLayerDefinition.getMaximalStep(),
                                wallBaseSoilLayerDefinition.getEquivalentNetLimitPressure(), wallBaseSoilLayerDefinition.getTipResistance(), wallBaseSoilLayerDefinition.getNetVolumicWeight(), wallBaseSoilLayerDefinition.getCohesion(), wallBaseSoilLayerDefinition.getFrictionAngle(), wallBaseSoilLayerDefinition.getUndrainedCohesion(),
                                wallWaterActiveEarthPressureSoilLayerDefinition.getSoilLayerSeismicBehavior(), wallWaterActiveEarthPressureSoilLayerDefinition.getUpperHydraulicPotential(), wallWaterActiveEarthPressureSoilLayerDefinition.getLowerHydraulicPotential(), wallWaterActiveEarthPressureSoilLayerDefinition.getVolumicWeight(), wallWaterActiveEarthPressureSoilLayerDefinition.getDrainedVolumicWeight(),
                                wallWaterPassiveEarthPressureSoilLayerDefinition.getSoilLayerSeismicBehavior(), wallWaterPassiveEarthPressureSoilLayerDefinition.getUpperHydraulicPotential(), wallWaterPassiveEarthPressureSoilLayerDefinition.getLowerHydraulicPotential(), wallWaterPassiveEarthPressureSoilLayerDefinition.getVolumicWeight(), wallWaterPassiveEarthPressureSoilLayerDefinition.getDrainedVolumicWeight()));
                    }

            memoryElements3.clear();
            // One record per situation, holding references to the layers it pointed at; either may
            // be null if the situation had none.
            for (Stage stage : ProjectUtils.getProject().getStages())
                for (Situation situation : stage.getSituations())
                    memoryElements3.add(new MemoryElement3(situation, situation.getAssignedSoilLayer(), situation.getWallSelectedShearSoilLayer()));
        }

        /**
         * Writes ru values, then the four definitions per situation and layer, then the assigned
         * and shear layer references.
         */
        protected void restore()
        {
            // Each record carries its stage and layer, so the value is set without checking the
            // layer still belongs to the project.
            for (MemoryElement1 memoryElement1 : memoryElements1)
                memoryElement1.stage.setRuValueForLayer(memoryElement1.soilLayer, memoryElement1.ruValue);

            for (MemoryElement2 memoryElement2 : memoryElements2)
            {
                // Each definition is fetched again from the situation, so values are written into
                // the definition it returns for the layer now.
                EarthPressureSoilLayerDefinition earthPressureSoilLayerDefinition = memoryElement2.situation.getEarthPressureSoilLayerDefinitionForSoilLayer(memoryElement2.soilLayer);
                earthPressureSoilLayerDefinition.setActiveInclinationFactor(memoryElement2.activeInclinationFactor);
                earthPressureSoilLayerDefinition.setPassiveInclinationFactor(memoryElement2.passiveInclinationFactor);
                earthPressureSoilLayerDefinition.setMaximalStep(memoryElement2.maximalStep);

                WallBaseSoilLayerDefinition wallBaseSoilLayerDefinition = memoryElement2.situation.getWallBaseSoilLayerDefinitionForSoilLayer(memoryElement2.soilLayer);
                wallBaseSoilLayerDefinition.setEquivalentNetLimitPressure(memoryElement2.equivalentNetLimitPressure);
                wallBaseSoilLayerDefinition.setTipResistance(memoryElement2.tipResistance);
                wallBaseSoilLayerDefinition.setNetVolumicWeight(memoryElement2.netVolumicWeight);
                wallBaseSoilLayerDefinition.setCohesion(memoryElement2.cohesion);
                wallBaseSoilLayerDefinition.setFrictionAngle(memoryElement2.frictionAngle);
                wallBaseSoilLayerDefinition.setUndrainedCohesion(memoryElement2.undrainedCohesion);

                // Active and passive water definitions share one type and the same five fields;
                // the record keeps them apart through the active and passive field prefixes.
                WallWaterSoilLayerDefinition wallWaterActiveEarthPressureSoilLayerDefinition = memoryElement2.situation.getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(memoryElement2.soilLayer);
                wallWaterActiveEarthPressureSoilLayerDefinition.setSoilLayerSeismicBehavior(memoryElement2.activeEarthPressureSoilLayerSeismicBehavior);
                wallWaterActiveEarthPressureSoilLayerDefinition.setUpperHydraulicPotential(memoryElement2.activeEarthPressureUpperHydraulicPotential);
                wallWaterActiveEarthPressureSoilLayerDefinition.setLowerHydraulicPotential(memoryElement2.activeEarthPressureLowerHydraulicPotential);
                wallWaterActiveEarthPressureSoilLayerDefinition.setVolumicWeight(memoryElement2.activeEarthPressureVolumicWeight);
                wallWaterActiveEarthPressureSoilLayerDefinition.setDrainedVolumicWeight(memoryElement2.activeEarthPressureDrainedVolumicWeight);

                WallWaterSoilLayerDefinition wallWaterPassiveEarthPressureSoilLayerDefinition = memoryElement2.situation.getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(memoryElement2.soilLayer);
                wallWaterPassiveEarthPressureSoilLayerDefinition.setSoilLayerSeismicBehavior(memoryElement2.passiveEarthPressureSoilLayerSeismicBehavior);
                wallWaterPassiveEarthPressureSoilLayerDefinition.setUpperHydraulicPotential(memoryElement2.passiveEarthPressureUpperHydraulicPotential);
                wallWaterPassiveEarthPressureSoilLayerDefinition.setLowerHydraulicPotential(memoryElement2.passiveEarthPressureLowerHydraulicPotential);
                wallWaterPassiveEarthPressureSoilLayerDefinition.setVolumicWeight(memoryElement2.passiveEarthPressureVolumicWeight);
                wallWaterPassiveEarthPressureSoilLayerDefinition.setDrainedVolumicWeight(memoryElement2.passiveEarthPressureDrainedVolumicWeight);
            }

            // Layer references are set back as stored, even if a stored layer is no longer one of
            // the project's soil layers.
            for (MemoryElement3 memoryElement3 : memoryElements3)
            {
                memoryElement3.situation.setAssignedSoilLayer(memoryElement3.assignedSoilLayer);
                memoryElement3.situation.setWallSelectedShearSoilLayer(memoryElement3.wallSelectedShearSoilLayer);
            }
        }

        /**
         * Immutable record of one stage's ru value for one soil layer.
         */
        private class MemoryElement1
        {
            private final Stage stage;
            private final SoilLayer soilLayer;
            private final double ruValue;

            private MemoryElement1(Stage stage, SoilLayer soilLayer, double ruValue)
            {
                this.stage = stage;
                this.soilLayer = soilLayer;
                this.ruValue = ruValue;
            }
        }

        /**
         * Immutable record of one situation's settings for one soil layer, grouped in the same
         * order as the four definitions it was read from.
         */
        private class MemoryElement2
        {
            private final Situation situation;
            private final SoilLayer soilLayer;

            private final double activeInclinationFactor;
            private final double passiveInclinationFactor;
            private final double maximalStep;

            private final double equivalentNetLimitPressure;
            private final double tipResistance;
            private final double netVolumicWeight;
            private final double cohesion;
            private final double frictionAngle;
            private final double undrainedCohesion;

            /**
             * Seismic behaviour and water values from the active water definition.
             */
            private final SoilLayerSeismicBehavior activeEarthPressureSoilLayerSeismicBehavior;
            private final double activeEarthPressureUpperHydraulicPotential;
            private final double activeEarthPressureLowerHydraulicPotential;
            private final double activeEarthPressureVolumicWeight;
            private final double activeEarthPressureDrainedVolumicWeight;

            /**
             * Seismic behaviour and water values from the passive water definition.
             */
            private final SoilLayerSeismicBehavior passiveEarthPressureSoilLayerSeismicBehavior;
            private final double passiveEarthPressureUpperHydraulicPotential;
            private final double passiveEarthPressureLowerHydraulicPotential;
            private final double passiveEarthPressureVolumicWeight;
            private final double passiveEarthPressureDrainedVolumicWeight;

            private MemoryElement2(Situation situation, SoilLayer soilLayer,
                                   double activeInclinationFactor, double passiveInclinationFactor, double maximalStep,
                                   double equivalentNetLimitPressure, double tipResistance, double netVolumicWeight, double cohesion, double frictionAngle, double undrainedCohesion,
                                   SoilLayerSeismicBehavior activeEarthPressureSoilLayerSeismicBehavior, double activeEarthPressureUpperHydraulicPotential, double activeEarthPressureLowerHydraulicPotential, double activeEarthPressureVolumicWeight, double activeEarthPressureDrainedVolumicWeight,
                                   SoilLayerSeismicBehavior passiveEarthPressureSoilLayerSeismicBehavior, double passiveEarthPressureUpperHydraulicPotential, double passiveEarthPressureLowerHydraulicPotential, double passiveEarthPressureVolumicWeight, double passiveEarthPressureDrainedVolumicWeight)
            {
                this.situation = situation;
                this.soilLayer = soilLayer;

                this.activeInclinationFactor = activeInclinationFactor;
                this.passiveInclinationFactor = passiveInclinationFactor;
                this.maximalStep = maximalStep;

                this.equivalentNetLimitPressure = equivalentNetLimitPressure;
                this.tipResistance = tipResistance;
                this.netVolumicWeight =  netVolumicWeight;
                this.cohesion = cohesion;
                this.frictionAngle = frictionAngle;
                this.undrainedCohesion = undrainedCohesion;

                this.activeEarthPressureSoilLayerSeismicBehavior = activeEarthPressureSoilLayerSeismicBehavior;
                this.activeEarthPressureUpperHydraulicPotential = activeEarthPressureUpperHydraulicPotential;
                this.activeEarthPressureLowerHydraulicPotential = activeEarthPressureLowerHydraulicPotential;
                this.activeEarthPressureVolumicWeight = activeEarthPressureVolumicWeight;
                this.activeEarthPressureDrainedVolumicWeight = activeEarthPressureDrainedVolumicWeight;

                this.passiveEarthPressureSoilLayerSeismicBehavior = passiveEarthPressureSoilLayerSeismicBehavior;
                this.passiveEarthPressureUpperHydraulicPotential = passiveEarthPressureUpperHydraulicPotential;
                this.passiveEarthPressureLowerHydraulicPotential = passiveEarthPressureLowerHydraulicPotential;
                this.passiveEarthPressureVolumicWeight = passiveEarthPressureVolumicWeight;
                this.passiveEarthPressureDrainedVolumicWeight = passiveEarthPressureDrainedVolumicWeight;
            }
        }

        /**
         * Immutable record of one situation's assigned and shear soil layer references.
         */
        private class MemoryElement3
        {
            private final Situation situation;
            private final SoilLayer assignedSoilLayer;
            private final SoilLayer wallSelectedShearSoilLayer;

            private MemoryElement3(Situation situation, SoilLayer assignedSoilLayer, SoilLayer wallSelectedShearSoilLayer)
            {
                this.situation = situation;
                this.assignedSoilLayer = assignedSoilLayer;
                this.wallSelectedShearSoilLayer = wallSelectedShearSoilLayer;
            }
        }
    }

    /**
     * Remembers which soil layer each polygon is assigned to at project level and in each stage,
     * plus whether each stage has the polygon enabled.
     */
    class PolygonMemory implements Memory
    {
        /**
         * For each polygon, one project-level record followed by one record per stage, in that
         * order.
         */
        private final List2<MemoryElement> memoryElements = new SmartList();

        protected PolygonMemory()
        {

        }

        /**
         * Rebuilds the list from the current polygons and stages; 4 polygons and 3 stages give 4 ×
         * (1 + 3) = 16 records.
         */
        protected void store()
        {
            memoryElements.clear();
            for (Polygon polygon : ProjectUtils.getProject().getPolygons())
            {
                // A null stage marks the project-level assignment; its enabled flag is set to true
                // but restore() never reads it.
                memoryElements.add(new MemoryElement(null, polygon, ProjectUtils.getProject().getAffectedSoilLayerForPolygon(polygon), true));

                // Each stage keeps its own layer assignment and enabled flag for the polygon.
                for (Stage stage : ProjectUtils.getProject().getStages())
                    memoryElements.add(new MemoryElement(stage, polygon, stage.getAffectedSoilLayerForPolygon(polygon), stage.isPolygonEnabled(polygon)));
            }
        }

        /**
         * For each record, finds a matching polygon in the current project and writes the
         * assignment there instead of into the stored polygon object.
         */
        protected void restore()
        {
            for (MemoryElement memoryElement : memoryElements)
            {
                // The loop does not stop at the first hit, so when several polygons match, the
                // last one in project order is used.
                Polygon foundPolygon = null;
                // A polygon matches if it is the same object, equal to the stored one, or
                // approximately equal for polygonization, so a rebuilt polygon with the same shape
                // can still receive its old settings.
                for (Polygon polygon : ProjectUtils.getProject().getPolygons())
                    if (polygon == memoryElement.polygon || ((Object) polygon).equals(memoryElement.polygon) || PolygonUtils.areApproximatelyEqualForPolygonization(polygon, memoryElement.polygon))
                        foundPolygon = polygon;
                // Records whose polygon has no match are logged and skipped; the others are still
                // restored.
                if (foundPolygon == null)
                {
                    Common.getLogger().warn("An equivalent polygon cannot be found on the project");
                    continue;
                }

                // A null stage sends the value to the project-level assignment; otherwise both the
                // stage assignment and the enabled flag are restored.
                if (memoryElement.stage == null)
                    ProjectUtils.getProject().setAffectedSoilLayerForPolygon(foundPolygon, memoryElement.affectedSoilLayer);
                else
                {
                    memoryElement.stage.setAffectedSoilLayerForPolygon(foundPolygon, memoryElement.affectedSoilLayer);
                    memoryElement.stage.setPolygonEnabled(foundPolygon, memoryElement.enabled);
                }
            }
        }

        /**
         * Immutable record of one polygon's layer assignment, either at project level when stage
         * is null or within one stage.
         */
        private class MemoryElement
        {
            private final Stage stage;
            private final Polygon polygon;
            private final SoilLayer affectedSoilLayer;
            private final boolean enabled;

            private MemoryElement(Stage stage, Polygon polygon, SoilLayer affectedSoilLayer, boolean enabled)
            {
                this.stage = stage;
                this.polygon = polygon;
                this.affectedSoilLayer = affectedSoilLayer;
                this.enabled = enabled;
            }
        }
    }

    /**
     * Remembers each reinforcement's enabled flag per stage and, for nails whose shear is
     * calculated with the wizard, the whole shear profile of that stage.
     */
    class ReinforcementMemory implements Memory
    {
        /**
         * One record per reinforcement and stage pair; records for nails using the wizard also
         * hold the full shear profile.
         */
        private final List2<MemoryElement> memoryElements = new SmartList();

        protected ReinforcementMemory()
        {

        }

        /**
         * Rebuilds the list; each record is built either with the full constructor or with the
         * three-argument one, depending on the reinforcement's kind and calculation rule.
         */
        protected void store()
        {
            memoryElements.clear();
            for (CompiledReinforcement compiledReinforcement : ProjectUtils.getProject().getCompiledReinforcements())
            {
                // Only a CompiledNail whose calculation rule uses the wizard takes this branch;
                // other reinforcements, and nails without the wizard, store just the enabled flag.
                if (compiledReinforcement instanceof CompiledNail && ((CompiledNail) compiledReinforcement).getCalculationRule().isShearCalculatedWithWizard())
                {
                    for (Stage stage : ProjectUtils.getProject().getStages())
                    {
                        // The profile is used without a null check, so every stage must return a
                        // shear profile for each such nail.
                        NailShearProfile nailShearProfile = stage.getNailShearProfileForReinforcement(compiledReinforcement.getSignature());

                        // The order of the soil layers is kept in this list, and the maps are
                        // keyed by each interaction's position in it, so two interactions on the
                        // same soil layer keep their own positions and piecewise data.
                        List2<SoilLayer> soilLayers = new SmartList(nailShearProfile.getNailSoilInteractionCount());
                        Map<Integer, Double> startPositionMap = new HashMap<>(nailShearProfile.getNailSoilInteractionCount());
                        Map<Integer, Double> stopPositionMap = new HashMap<>(nailShearProfile.getNailSoilInteractionCount());
                        Map<Integer, Sequence<Pair<Double, Double>>> piecewiseMap = new HashMap<>(nailShearProfile.getNailSoilInteractionCount());
                        for (NailSoilInteraction nailSoilInteraction : nailShearProfile.getNailSoilInteractions())
                        {
                            // The index is the list size before the add, so it runs 0, 1, 2 along
                            // the interactions and matches the counter restore() uses.
                            int index = soilLayers.size();
                            soilLayers.add(nailSoilInteraction.getSoilLayer());
                            startPositionMap.put(index, nailSoilInteraction.getStartPosition());
                            stopPositionMap.put(index, nailSoilInteraction.getStopPosition());

                            // Each piecewise is copied as a (kf, p) pair, in list order, so
                            // restore() can rebuild them in the same order.
                            List2<Pair<Double, Double>> pairs = new SmartList(nailSoilInteraction.getPiecewiseCount());
                            for (Piecewise piecewise : nailSoilInteraction.getPiecewises())
                                pairs.add(new Pair<>(piecewise.getKf(), piecewise.getP()));
                            piecewiseMap.put(index, pairs);
                        }

                        // Shear value points are kept in a list to keep their order, while their
                        // data goes into maps keyed by the point value.
                        List2<Double> points = new SmartList(nailShearProfile.getShearValueCount());
                        Map<Double, DimensioningPart> dimensioningPartMap = new HashMap<>(nailShearProfile.getShearValueCount());
                        Map<Double, LimitingFailureMode> limitingFailureModeMap = new HashMap<>(nailShearProfile.getShearValueCount());
                        Map<Double, Double> externalShearMap = new HashMap<>(nailShearProfile.getShearValueCount());
                        Map<Double, Double> internalShearMap = new HashMap<>(nailShearProfile.getShearValueCount());
                        Map<Double, Double> wholeShearMap = new HashMap<>(nailShearProfile.getShearValueCount());
                        Map<Double, Sequence<double[]>> externalDiagramValueMap = new HashMap<>(nailShearProfile.getShearValueCount());
                        Map<Double, Sequence<double[]>> internalDiagramValueMap = new HashMap<>(nailShearProfile.getShearValueCount());
                        Map<Double, Sequence<double[]>> wholeDiagramValueMap = new HashMap<>(nailShearProfile.getShearValueCount());
                        for (ShearValue shearValue : nailShearProfile.getShearValues())
                        {
                            // The point is boxed once and reused as the key in all the maps below,
                            // and restore() looks each map up by that same value.
                            Double point = shearValue.getPoint();
                            points.add(point);
                            dimensioningPartMap.put(point, shearValue.getDimensioningPart());
                            limitingFailureModeMap.put(point, shearValue.getLimitingFailureMode());
                            externalShearMap.put(point, shearValue.getExternalShear());
                            internalShearMap.put(point, shearValue.getInternalShear());
                            wholeShearMap.put(point, shearValue.getWholeShear());

                            // Each diagram value is flattened into an array of four numbers:
                            // point, M, T and PSoil, in that order, which restore() reads back as
                            // indices 0 to 3.
                            List2<double[]> externalDiagramValueList = new SmartList(shearValue.getExternalDiagramValueCount());
                            for (DiagramValue diagramValue : shearValue.getExternalDiagramValues())
                                externalDiagramValueList.add(new double[] {diagramValue.getPoint(), diagramValue.getM(), diagramValue.getT(), diagramValue.getPSoil()});
                            externalDiagramValueMap.put(point, externalDiagramValueList);

                            List2<double[]> internalDiagramValueList = new SmartList(shearValue.getInternalDiagramValueCount());
                            for (DiagramValue diagramValue : shearValue.getInternalDiagramValues())
                                internalDiagramValueList.add(new double[] {diagramValue.getPoint(), diagramValue.getM(), diagramValue.getT(), diagramValue.getPSoil()});
                            internalDiagramValueMap.put(point, internalDiagramValueList);

                            List2<double[]> wholeDiagramValueList = new SmartList(shearValue.getWholeDiagramValueCount());
                            for (DiagramValue diagramValue : shearValue.getWholeDiagramValues())
                                wholeDiagramValueList.add(new double[] {diagramValue.getPoint(), diagramValue.getM(), diagramValue.getT(), diagramValue.getPSoil()});
                            wholeDiagramValueMap.put(point, wholeDiagramValueList);
                        }

                        // The full constructor also stores the enabled flag, so this branch needs
                        // no separate enabled-only record for the stage.
                        memoryElements.add(new MemoryElement(stage, compiledReinforcement.getSignature(), stage.isReinforcementEnabled(compiledReinforcement.getSignature()),
                                nailShearProfile.getCalculationPointCount(), soilLayers, startPositionMap, stopPositionMap, piecewiseMap, nailShearProfile.isSoilPlasticizing(), nailShearProfile.isNailPlasticizing(), nailShearProfile.getMaximalNailStep(),
                                nailShearProfile.getLoadIncrementCount(), nailShearProfile.getMaximalIterationCount(), nailShearProfile.getRelativeTolerance(), nailShearProfile.getInitialLoadStep(), points, dimensioningPartMap, limitingFailureModeMap,
                                externalShearMap, internalShearMap, wholeShearMap, externalDiagramValueMap, internalDiagramValueMap, wholeDiagramValueMap));
                    }
                }
                else
                    for (Stage stage : ProjectUtils.getProject().getStages())
                        memoryElements.add(new MemoryElement(stage, compiledReinforcement.getSignature(), stage.isReinforcementEnabled(compiledReinforcement.getSignature())));
            }
        }

        /**
         * Restores the enabled flag for every record, then rebuilds the shear profile for records
         * that stored one.
         */
        protected void restore()
        {
            for (MemoryElement memoryElement : memoryElements)
            {
                // Done for every record, whichever constructor built it.
                memoryElement.stage.setReinforcementEnabled(memoryElement.reinforcement, memoryElement.enabled);

                // A null soil layer list marks a record built by the three-argument constructor,
                // which holds no profile data.
                if (memoryElement.soilLayers != null)
                {
                    // The profile is fetched from the stage again, and its contents are replaced
                    // with new objects built from the record rather than the objects read in
                    // store().
                    NailShearProfile nailShearProfile = memoryElement.stage.getNailShearProfileForReinforcement(memoryElement.reinforcement);

                    nailShearProfile.setCalculationPointCount(memoryElement.calculationPointCount);

                    // The counter below walks the soil layer list in order, so index k picks the
                    // start, stop and piecewise data stored for the k-th interaction.
                    List2<NailSoilInteraction> nailSoilInteractions = new SmartList(memoryElement.soilLayers.size());
                    int index = 0;
                    for (SoilLayer soilLayer : memoryElement.soilLayers)
                    {
                        // Each new interaction is created with the profile as its owner, and its
                        // piecewises below are created with the interaction as their owner.
                        NailSoilInteraction nailSoilInteraction = new StandardNailSoilInteraction(nailShearProfile, soilLayer, memoryElement.startPositionMap.get(index), memoryElement.stopPositionMap.get(index));

                        // Relies on every position in soilLayers having a piecewise entry.
                        // store() always writes both together, so the lookup is not null.
                        List2<Piecewise> piecewises = new SmartList(memoryElement.piecewiseMap.get(index).size());
                        for (Pair<Double, Double> pair : memoryElement.piecewiseMap.get(index))
                            piecewises.add(new StandardPiecewise(nailSoilInteraction, pair.getFirst(), pair.getSecond()));
                        nailSoilInteraction.setPiecewises(piecewises);

                        nailSoilInteractions.add(nailSoilInteraction);
                        index++;
                    }
                    // The whole interaction list is replaced in one call after all interactions
                    // are built.
                    nailShearProfile.setNailSoilInteractions(nailSoilInteractions);

                    nailShearProfile.setSoilPlasticizing(memoryElement.soilPlasticizing);
                    nailShearProfile.setNailPlasticizing(memoryElement.nailPlasticizing);
                    nailShearProfile.setMaximalNailStep(memoryElement.maximalNailStep);
                    nailShearProfile.setLoadIncrementCount(memoryElement.loadIncrementCount);
                    nailShearProfile.setMaximalIterationCount(memoryElement.maximalIterationCount);
                    nailShearProfile.setRelativeTolerance(memoryElement.relativeTolerance);
                    nailShearProfile.setInitialLoadStep(memoryElement.initialLoadStep);

                    // Shear values are rebuilt in the stored point order, each from the maps
                    // entries keyed by its point.
                    List2<ShearValue> shearValues = new SmartList(memoryElement.points.size());
                    for (Double point : memoryElement.points)
                    {
                        // Each map holds an entry for every point in the list, because store()
                        // filled the list and all maps in the same loop.
                        ShearValue shearValue = new StandardShearValue(nailShearProfile, point, memoryElement.dimensioningPartMap.get(point), memoryElement.limitingFailureModeMap.get(point),
                                memoryElement.externalShearMap.get(point), memoryElement.internalShearMap.get(point), memoryElement.wholeShearMap.get(point));

                        // The four array slots are read back in the order store() wrote them:
                        // point, M, T, PSoil.
                        for (double[] array : memoryElement.externalDiagramValueMap.get(point))
                            shearValue.addExternalDiagramValue(new StandardDiagramValue(shearValue, array[0], array[1], array[2], array[3]));
                        for (double[] array : memoryElement.internalDiagramValueMap.get(point))
                            shearValue.addInternalDiagramValue(new StandardDiagramValue(shearValue, array[0], array[1], array[2], array[3]));
                        for (double[] array : memoryElement.wholeDiagramValueMap.get(point))
                            shearValue.addWholeDiagramValue(new StandardDiagramValue(shearValue, array[0], array[1], array[2], array[3]));

                        shearValues.add(shearValue);

                    }
                    // Replaces the profile's shear values in one call once all have been rebuilt.
                    nailShearProfile.setShearValues(shearValues);
                }
            }
        }

        /**
         * Immutable record of one reinforcement's state in one stage; the profile fields are
         * filled only by the full constructor.
         */
        private class MemoryElement
        {
            private final Stage stage;
            private final ReinforcementSignature reinforcement;
            private final boolean enabled;
            private final int calculationPointCount;
            /**
             * Soil layer of each interaction in profile order; null when the record holds no
             * profile, which is what restore() tests.
             */
            private final Sequence<SoilLayer> soilLayers;
            /**
             * Start position per interaction, keyed by its index in soilLayers.
             */
            private final Map<Integer, Double> startPositionMap;
            private final Map<Integer, Double> stopPositionMap;
            /**
             * Piecewise (kf, p) pairs per interaction, keyed by its index in soilLayers.
             */
            private final Map<Integer, Sequence<Pair<Double, Double>>> piecewiseMap;
            private final boolean soilPlasticizing;
            private final boolean nailPlasticizing;
            private final double maximalNailStep;
            private final int loadIncrementCount;
            private final int maximalIterationCount;
            private final double relativeTolerance;
            private final double initialLoadStep;
            /**
             * Shear value points in profile order; the maps below are keyed by these values.
             */
            private final Sequence<Double> points;
            private final Map<Double, DimensioningPart> dimensioningPartMap;
            private final Map<Double, LimitingFailureMode> limitingFailureModeMap;
            private final Map<Double, Double> externalShearMap;
            private final Map<Double, Double> internalShearMap;
            private final Map<Double, Double> wholeShearMap;
            /**
             * Diagram values per point, each as a four-number array of point, M, T and PSoil.
             */
            private final Map<Double, Sequence<double[]>> externalDiagramValueMap;
            private final Map<Double, Sequence<double[]>> internalDiagramValueMap;
            private final Map<Double, Sequence<double[]>> wholeDiagramValueMap;

            private MemoryElement(Stage stage, ReinforcementSignature reinforcement, boolean enabled,
                                  int calculationPointCount, Sequence<SoilLayer> soilLayers, Map<Integer, Double> startPositionMap, Map<Integer, Double> stopPositionMap, Map<Integer, Sequence<Pair<Double, Double>>> piecewiseMap, boolean soilPlasticizing, boolean nailPlasticizing, double maximalNailStep, int loadIncrementCount, int maximalIterationCount, double relativeTolerance, double initialLoadStep,
                                  Sequence<Double> points, Map<Double, DimensioningPart> dimensioningPartMap, Map<Double, LimitingFailureMode> limitingFailureModeMap, Map<Double, Double> externalShearMap, Map<Double, Double> internalShearMap, Map<Double, Double> wholeShearMap, Map<Double, Sequence<double[]>> externalDiagramValueMap, Map<Double, Sequence<double[]>> internalDiagramValueMap, Map<Double, Sequence<double[]>> wholeDiagramValueMap)
            {
                this.stage = stage;
                this.reinforcement = reinforcement;
                this.enabled = enabled;

                this.calculationPointCount = calculationPointCount;
                this.soilLayers = soilLayers;
                this.startPositionMap = startPositionMap;
                this.stopPositionMap = stopPositionMap;
                this.piecewiseMap = piecewiseMap;
                this.soilPlasticizing = soilPlasticizing;
                this.nailPlasticizing = nailPlasticizing;
                this.maximalNailStep = maximalNailStep;
                this.loadIncrementCount = loadIncrementCount;
                this.maximalIterationCount = maximalIterationCount;
                this.relativeTolerance = relativeTolerance;
                this.initialLoadStep = initialLoadStep;
                this.points = points;
                this.dimensioningPartMap = dimensioningPartMap;
                this.limitingFailureModeMap = limitingFailureModeMap;
                this.externalShearMap = externalShearMap;
                this.internalShearMap = internalShearMap;
                this.wholeShearMap = wholeShearMap;
                this.externalDiagramValueMap = externalDiagramValueMap;
                this.internalDiagramValueMap = internalDiagramValueMap;
                this.wholeDiagramValueMap = wholeDiagramValueMap;
            }

            /**
             * Builds a record holding only the enabled flag; profile numbers are zero or false and
             * collections null, and restore() skips the profile because soilLayers is null.
             */
            private MemoryElement(Stage stage, ReinforcementSignature reinforcement, boolean enabled)
            {
                this.stage = stage;
                this.reinforcement = reinforcement;
                this.enabled = enabled;

                this.calculationPointCount = 0;
                this.soilLayers = null;
                this.startPositionMap = null;
                this.stopPositionMap = null;
                this.piecewiseMap = null;
                this.soilPlasticizing = false;
                this.nailPlasticizing = false;
                this.maximalNailStep = 0.0;
                this.loadIncrementCount = 0;
                this.maximalIterationCount = 0;
                this.relativeTolerance = 0.0;
                this.initialLoadStep = 0.0;
                this.points = null;
                this.dimensioningPartMap = null;
                this.limitingFailureModeMap = null;
                this.externalShearMap = null;
                this.internalShearMap = null;
                this.wholeShearMap = null;
                this.externalDiagramValueMap = null;
                this.internalDiagramValueMap = null;
                this.wholeDiagramValueMap = null;
            }
        }
    }

    /**
     * Remembers each situation's reference situation and sets it back.
     */
    class SituationMemory implements Memory
    {
        /**
         * One record per situation in the project at store time.
         */
        private final List2<MemoryElement> memoryElements = new SmartList();

        protected SituationMemory()
        {

        }

        /**
         * Rebuilds the list from the current stages and their situations; a situation without a
         * reference is stored with null.
         */
        protected void store()
        {
            memoryElements.clear();
            for (Stage stage : ProjectUtils.getProject().getStages())
                for (Situation situation : stage.getSituations())
                    memoryElements.add(new MemoryElement(situation, situation.getReferenceSituation()));
        }

        /**
         * Writes each stored reference back to the situation captured in the record, without
         * checking the referenced situation is still in the project.
         */
        protected void restore()
        {
            for (MemoryElement memoryElement : memoryElements)
                memoryElement.situation.setReferenceSituation(memoryElement.referenceSituation);
        }

        /**
         * Immutable record of one situation's reference situation.
         */
        private class MemoryElement
        {
            private final Situation situation;
            private final Situation referenceSituation;

            private MemoryElement(Situation situation, Situation referenceSituation)
            {
                this.situation = situation;
                this.referenceSituation = referenceSituation;
            }
        }
    }

    /**
     * Remembers the project's default safety factor set, each situation's set and each stage's
     * selected set.
     */
    class SafetyFactorSetMemory implements Memory
    {
        /**
         * The first record holds the project default with a null situation; the rest hold one per
         * situation.
         */
        private final List2<MemoryElement1> memoryElements1 = new SmartList();
        /**
         * One record per stage, holding its selected safety factor set.
         */
        private final List2<MemoryElement2> memoryElements2 = new SmartList();

        protected SafetyFactorSetMemory()
        {

        }

        /**
         * Rebuilds both lists; with 2 stages of 3 situations each, the first list gets 1 + 6
         * records and the second 2.
         */
        protected void store()
        {
            memoryElements1.clear();
            // Added first so the project default is always the first record of the list.
            memoryElements1.add(new MemoryElement1(null, ProjectUtils.getProject().getDefaultSafetyFactorSet()));
            for (Stage stage : ProjectUtils.getProject().getStages())
                for (Situation situation : stage.getSituations())
                    memoryElements1.add(new MemoryElement1(situation, situation.getSafetyFactorSet()));

            memoryElements2.clear();
            for (Stage stage : ProjectUtils.getProject().getStages())
                memoryElements2.add(new MemoryElement2(stage, stage.getSelectedSafetyFactorSet()));
        }

        /**
         * Writes the default and per-situation sets first, then each stage's selected set.
         */
        protected void restore()
        {
            // A null situation marks the record holding the project default; all other records go
            // to their situation.
            for (MemoryElement1 memoryElement1 : memoryElements1)
                if (memoryElement1.situation == null)
                    ProjectUtils.getProject().setDefaultSafetyFactorSet(memoryElement1.safetyFactorSet);
                else
                    memoryElement1.situation.setSafetyFactorSet(memoryElement1.safetyFactorSet);

            // Each record already names its stage, so no lookup in the current project is needed.
            for (MemoryElement2 memoryElement2 : memoryElements2)
                memoryElement2.stage.setSelectedSafetyFactorSet(memoryElement2.selectedSafetyFactorSet);
        }

        /**
         * Immutable record of a safety factor set, for one situation or, when situation is null,
         * for the project default.
         */
        private class MemoryElement1
        {
            private final Situation situation;
            private final SafetyFactorSet safetyFactorSet;

            private MemoryElement1(Situation situation, SafetyFactorSet safetyFactorSet)
            {
                this.situation = situation;
                this.safetyFactorSet = safetyFactorSet;
            }
        }

        /**
         * Immutable record of one stage's selected safety factor set.
         */
        private class MemoryElement2
        {
            private final Stage stage;
            private final SafetyFactorSet selectedSafetyFactorSet;

            private MemoryElement2(Stage stage, SafetyFactorSet selectedSafetyFactorSet)
            {
                this.stage = stage;
                this.selectedSafetyFactorSet = selectedSafetyFactorSet;
            }
        }
    }

    /**
     * Detaches from every situation the variable parameters bound to one variability provider and
     * later puts them back at their former positions.
     */
    class VariabilityProviderMemoryHandler implements Memory
    {
        /**
         * Parameters are matched against this provider by reference, not by equals.
         */
        private final VariabilityProvider variabilityProvider;
        /**
         * One record per situation that had at least one matching parameter.
         */
        private final List2<MemoryElement> memoryElements;

        protected VariabilityProviderMemoryHandler(VariabilityProvider variabilityProvider)
        {
            this.variabilityProvider = variabilityProvider;
            memoryElements = new SmartList();
        }

        /**
         * Unlike the other store() methods, this one also changes the model: every matching
         * parameter is removed from its situation while its index is recorded.
         */
        protected void store()
        {
            memoryElements.clear();

            for (Stage stage : ProjectUtils.getProject().getStages())
                for (Situation situation : stage.getSituations())
                {
                    List2<MemorySubelement> list = new SmartList();

                    // The loop runs from the last index down, so removing the parameter at i does
                    // not shift the indices still to visit. With A, B, C, D, E and B, D matching:
                    // D is removed at 3, then B at 1, leaving A, C, E.
                    for (int i = situation.getVariableParameterCount() - 1; i >= 0; i--)
                    {
                        VariableParameter variableParameter = situation.getVariableParameter(i);
                        // Only parameters whose provider is this very object are taken; others
                        // stay in place.
                        if (variableParameter.getVariabilityProvider() == variabilityProvider)
                        {
                            list.add(new MemorySubelement(variableParameter, i));
                            situation.removeVariableParameter(variableParameter);
                        }
                    }

                    // The list was filled in descending index order; reversing it gives ascending
                    // order, so the example yields (B, 1) then (D, 3).
                    if (!list.isEmpty())
                        memoryElements.add(new MemoryElement(situation, Tools.reverseArray(list.toArray(new MemorySubelement[list.size()]))));
                }
        }

        /**
         * For each current situation, finds its record by identity and re-adds the stored
         * parameters in ascending index order; situations with no record are left as they are.
         */
        protected void restore()
        {
            for (Stage stage : ProjectUtils.getProject().getStages())
                for (Situation situation : stage.getSituations())
                {
                    // A linear search by reference; the first record for the situation is used.
                    MemoryElement memoryElement = null;
                    for (MemoryElement element : memoryElements)
                        if (element.situation == situation)
                        {
                            memoryElement = element;
                            break;
                        }

                    // When the add inserts at the given index, ascending order puts each parameter
                    // back where it was: A, C, E becomes A, B, C, E, then A, B, C, D, E.
                    if (memoryElement != null)
                        for (int i = 0; i < memoryElement.memorySubelements.length; i++)
                            situation.addVariableParameter(memoryElement.memorySubelements[i].variableParameter, memoryElement.memorySubelements[i].index);
                }
        }

        /**
         * Immutable record of the parameters removed from one situation, held in ascending index
         * order.
         */
        private class MemoryElement
        {
            private final Situation situation;
            private final MemorySubelement[] memorySubelements;

            private MemoryElement(Situation situation, MemorySubelement[] memorySubelements)
            {
                this.situation = situation;
                this.memorySubelements = memorySubelements;
            }
        }

        /**
         * One removed parameter and the index it had when it was removed.
         */
        private static class MemorySubelement
        {
            private final VariableParameter variableParameter;
            private final int index;

            private MemorySubelement(VariableParameter variableParameter, int index)
            {
                this.variableParameter = variableParameter;
                this.index = index;
            }
        }
    }
}
