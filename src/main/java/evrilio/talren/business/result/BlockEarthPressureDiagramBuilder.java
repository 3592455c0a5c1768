/*
 * Builds a read-only block earth pressure diagram one leg at a time. A leg is opened, given
 * exactly one top point, top Q, bottom point, bottom Q and inclination in any order, then closed;
 * build works only when no leg is open. Five parallel lists hold one entry per leg, and
 * currentLegIndex keeps them aligned: each setter accepts a value only while its list's size
 * equals the index of the open leg. build hands these lists to a private diagram whose getters
 * read them by leg number.
 */
package evrilio.talren.business.result;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.Vertex;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Builder pattern for the block earth pressure diagram.
 *
 */
public class BlockEarthPressureDiagramBuilder {

    /**
     * Required; the constructor rejects null. The built diagram reaches its project through it.
     */
    private final ReadOnlySituation situation;
    /**
     * Optional. It stays null unless setAction is called and is passed to the diagram as it is.
     */
    private ReadOnlyWallAction action;
    /**
     * Holds -1 while no leg is open. Otherwise it is the index of the open leg, which equals the
     * number of legs already closed.
     */
    private int currentLegIndex;
    private final List2<Vertex> topPoints;
    private final List2<Double> topQs;
    private final List2<Vertex> bottomPoints;
    private final List2<Double> bottomQs;
    private final List2<Double> inclinations;

    private BlockEarthPressureDiagramBuilder(final ReadOnlySituation situation) {
        if (situation == null) {
            throw new IllegalArgumentException("Situation must be not null");
        }
        this.situation = situation;
        this.action = null;
        this.currentLegIndex = -1;
        this.topPoints = new SmartList<>();
        this.topQs = new SmartList<>();
        this.bottomPoints = new SmartList<>();
        this.bottomQs = new SmartList<>();
        this.inclinations = new SmartList<>();
    }

    /**
     * Can be called at any time before build; a later call replaces the earlier action.
     */
    public BlockEarthPressureDiagramBuilder setAction(final ReadOnlyWallAction action) {
        this.action = action;
        return this;
    }

    public BlockEarthPressureDiagramBuilder openLeg() {
        if (currentLegIndex != -1) {
            throw new IllegalStateException("Leg already opened");
        }
        // The new leg's index is the number of legs stored so far: the first leg gets 0, the next
        // 1, and so on.
        currentLegIndex = topPoints.size();
        return this;
    }

    public BlockEarthPressureDiagramBuilder setTopPoint(final Vertex topPoint) {
        if (topPoint == null) {
            throw new IllegalArgumentException("Top point must be not null");
        }
        // With leg 0 open, the first call sees size 0 and adds; a second call sees size 1 and
        // throws. With no leg open, currentLegIndex is -1, which no size can match, so every
        // setter throws.
        if (topPoints.size() != currentLegIndex) {
            throw new IllegalStateException("Top point already set");
        }
        topPoints.add(topPoint);
        return this;
    }

    public BlockEarthPressureDiagramBuilder setTopQ(final double topQ) {
        if (topQs.size() != currentLegIndex) {
            throw new IllegalStateException("Top Q already set");
        }
        topQs.add(topQ);
        return this;
    }

    public BlockEarthPressureDiagramBuilder setBottomPoint(final Vertex bottomPoint) {
        if (bottomPoint == null) {
            throw new IllegalArgumentException("Bottom point must be not null");
        }
        if (bottomPoints.size() != currentLegIndex) {
            throw new IllegalStateException("Bottom point already set");
        }
        bottomPoints.add(bottomPoint);
        return this;
    }

    public BlockEarthPressureDiagramBuilder setBottomQ(final double bottomQ) {
        if (bottomQs.size() != currentLegIndex) {
            throw new IllegalStateException("Bottom Q already set");
        }
        bottomQs.add(bottomQ);
        return this;
    }

    public BlockEarthPressureDiagramBuilder setInclination(final double inclination) {
        if (inclinations.size() != currentLegIndex) {
            throw new IllegalStateException("Inclination already set");
        }
        inclinations.add(inclination);
        return this;
    }

    public BlockEarthPressureDiagramBuilder closeLeg() {
        if (currentLegIndex == -1) {
            throw new IllegalStateException("Leg already closed");
        }
        // Each list must hold exactly currentLegIndex + 1 entries, meaning the open leg has all
        // five values; for example, closing leg 0 without an inclination throws.
        if (topPoints.size() != currentLegIndex + 1) {
            throw new IllegalStateException("Top point not set");
        }
        if (topQs.size() != currentLegIndex + 1) {
            throw new IllegalStateException("Top Q not set");
        }
        if (bottomPoints.size() != currentLegIndex + 1) {
            throw new IllegalStateException("Bottom point not set");
        }
        if (bottomQs.size() != currentLegIndex + 1) {
            throw new IllegalStateException("Bottom Q not set");
        }
        if (inclinations.size() != currentLegIndex + 1) {
            throw new IllegalStateException("Inclination not set");
        }
        // Going back to -1 allows the next openLeg and makes the setters throw until then.
        currentLegIndex = -1;
        return this;
    }

    /**
     * Throws while a leg is still open. A diagram with zero legs is allowed.
     */
    public ReadOnlyWallEarthPressureDiagram build() {
        if (currentLegIndex != -1) {
            throw new IllegalStateException("Leg not closed");
        }
        final BlockEarthPressureDiagramImpl res = new BlockEarthPressureDiagramImpl();
        res.situation = this.situation;
        res.action = this.action;
        // The builder's own lists are assigned, not copied, so legs added through this builder
        // after build also show up in the returned diagram.
        res.topPoints = topPoints;
        res.topQs = topQs;
        res.bottomPoints = bottomPoints;
        res.bottomQs = bottomQs;
        res.inclinations = inclinations;
        return res;
    }

    /**
     * The only way to get a builder; a null situation throws IllegalArgumentException.
     */
    public static BlockEarthPressureDiagramBuilder builder(final ReadOnlySituation situation) {
        return new BlockEarthPressureDiagramBuilder(situation);
    }

    /**
     * The leg getters read the lists at the given index, so valid legs run from 0 to getLegCount()
     * - 1.
     */
    private static class BlockEarthPressureDiagramImpl implements ReadOnlyWallEarthPressureDiagram {

        private ReadOnlySituation situation;
        private ReadOnlyWallAction action;
        private List2<Vertex> topPoints;
        private List2<Double> topQs;
        private List2<Vertex> bottomPoints;
        private List2<Double> bottomQs;
        private List2<Double> inclinations;

        @Override
        public ReadOnlySituation getSituation() {
            return situation;
        }

        @Override
        public ReadOnlyWallAction getAction() {
            return action;
        }

        /**
         * Counts legs from the top points; closeLeg ensures that all five lists have the same
         * length.
         */
        @Override
        public int getLegCount() {
            return topPoints.size();
        }

        @Override
        public Vertex getTopPoint(final int leg) {
            return topPoints.get(leg);
        }

        @Override
        public double getTopQ(final int leg) {
            return topQs.get(leg);
        }

        @Override
        public Vertex getBottomPoint(final int leg) {
            return bottomPoints.get(leg);
        }

        @Override
        public double getBottomQ(final int leg) {
            return bottomQs.get(leg);
        }

        @Override
        public double getInclination(final int leg) {
            return inclinations.get(leg);
        }

        /**
         * Block diagrams keep no failure spirals: this returns null, and
         * getCriticalFailureSpiralIndex returns -1.
         */
        @Override
        public Sequence<FailureSpiral> getFailureSpirals(final int leg) {
            return null;
        }

        @Override
        public int getCriticalFailureSpiralIndex(final int leg) {
            return -1;
        }

        @Override
        public GraphicalBounds getGraphicalBounds(final PaintInfo paintInfo) {
            return new DefaultGraphicalBounds(true);
        }

        @Override
        public SelectionBounds getSelectionBounds(final PaintInfo paintInfo) {
            return new NullSelectionBounds();
        }

        @Override
        public String getPaintName() {
            return getName();
        }

        /**
         * Returns the given set unchanged and adds no controls.
         */
        @Override
        public ControlSet getControls(final ControlSet controlSet) {
            return controlSet;
        }

        @Override
        public ReadOnlyProject getProject() {
            // Goes through the situation's stage, so a situation without a stage makes this fail.
            return situation.getStage().getProject();
        }

        @Override
        public String getName() {
            return Resource.getLabel("");
        }

        @Override
        public String getClassName() {
            return Resource.getLabel("");
        }

        @Override
        public String toString() {
            return "BlockEarthPressureDiagramImpl{"
                    + "action=" + action
                    + ", topPoints=" + topPoints
                    + ", topQs=" + topQs
                    + ", bottomPoints=" + bottomPoints
                    + ", bottomQs=" + bottomQs
                    + ", inclinations=" + inclinations
                    + '}';
        }
    }
}
