/*
 * Assembles per-block wall result records and merges several of them into one summary record. A
 * caller gets a builder from builder(), fills it through chained setters and add methods, then
 * calls build(), which copies the collected state into a private BlockResultImpl and rejects a
 * missing identifier. getSummaryBlockResult wraps a sequence of block results in an anonymous
 * BlockResult whose getters recompute on every call. In that summary, numeric values become the
 * largest finite value across blocks, positions become NaN, pass/fail checks are ANDed, and
 * torsors and combination results are regrouped by action or by combination in identifier order.
 * The summary keeps a reference to the sequence rather than a snapshot, so each getter reflects
 * whatever the sequence holds when it runs.
 */
package evrilio.talren.business.result;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.BooleanSupplier;

import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallCombination;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;

public class BlockResultBuilder {

    /**
     * -1 marks an identifier that was never set; build() throws on it, so an explicit
     * setIdentifier(-1) is rejected as well.
     */
    private int identifier = -1;
    /**
     * Left null unless set; toString of the built result then omits the balance type suffix, and
     * the summary treats null as unknown.
     */
    private BalanceType balanceType = null;
    /**
     * Keyed by each diagram's own action, so at most one diagram is kept per action.
     */
    private final Map<ReadOnlyWallAction, ReadOnlyWallEarthPressureDiagram> blockEarthPressureDiagrams = new HashMap();
    /**
     * Every double starts as NaN, which means "not computed". build() passes NaN through
     * unchanged, and the summary's finite filter skips it.
     */
    private double tcumVk = Double.NaN;
    private double tcumHk = Double.NaN;
    private double tcumMk = Double.NaN;
    private double tcumX = Double.NaN;
    private double tcumY = Double.NaN;
    private double wblockVk = Double.NaN;
    private double wblockHk = Double.NaN;
    private double wblockX = Double.NaN;
    private double wblockY = Double.NaN;
    private double wsblockVk = Double.NaN;
    private double wsblockHk = Double.NaN;
    private double wsblockX = Double.NaN;
    private double wsblockY = Double.NaN;
    private double pablockVk = Double.NaN;
    private double pablockHk = Double.NaN;
    private double pablockX = Double.NaN;
    private double pablockY = Double.NaN;
    /**
     * Torsors are kept in the order they were added; that order fixes the indexes seen by
     * getBlockTorsor on the built result.
     */
    private final List2<WallLoadTorsor> blockTorsors = new SmartList();
    /**
     * Stored separately from the rsoil values; nothing here derives it from whether those values
     * are finite.
     */
    private boolean rsoilPresent = false;
    private double rsoilVk = Double.NaN;
    private double rsoilHk = Double.NaN;
    private double rsoilMk = Double.NaN;
    private double rsoilX = Double.NaN;
    private double rsoilY = Double.NaN;
    /**
     * Appended in call order. Adding two results for the same combination is not prevented, and
     * lookup by combination then returns whichever one findAny meets.
     */
    private final List2<CombinationResult2> combinationResults = new SmartList();

    /**
     * Private so that instances come only from builder().
     */
    private BlockResultBuilder() {

    }

    /**
     * Any value except -1 is accepted here; the -1 check happens only in build().
     */
    public BlockResultBuilder setIdentifier(int identifier) {
        this.identifier = identifier;

        return this;
    }

    public BlockResultBuilder setBalanceType(BalanceType balanceType) {
        this.balanceType = balanceType;

        return this;
    }

    /**
     * The key comes from the diagram itself, so a null diagram fails here. A second diagram with
     * the same action replaces the first.
     */
    public BlockResultBuilder addBlockEarthPressureDiagram(ReadOnlyWallEarthPressureDiagram blockEarthPressureDiagram) {
        this.blockEarthPressureDiagrams.put(blockEarthPressureDiagram.getAction(), blockEarthPressureDiagram);

        return this;
    }

    public BlockResultBuilder setTcumVk(double tcumVk) {
        this.tcumVk = tcumVk;

        return this;
    }

    public BlockResultBuilder setTcumHk(double tcumHk) {
        this.tcumHk = tcumHk;

        return this;
    }

    public BlockResultBuilder setTcumMk(double tcumMk) {
        this.tcumMk = tcumMk;

        return this;
    }

    public BlockResultBuilder setTcumX(double tcumX) {
        this.tcumX = tcumX;

        return this;
    }

    public BlockResultBuilder setTcumY(double tcumY) {
        this.tcumY = tcumY;

        return this;
    }

    public BlockResultBuilder setWblockVk(double wblockVk) {
        this.wblockVk = wblockVk;

        return this;
    }

    public BlockResultBuilder setWblockHk(double wblockHk) {
        this.wblockHk = wblockHk;

        return this;
    }

    public BlockResultBuilder setWblockX(double wblockX) {
        this.wblockX = wblockX;

        return this;
    }

    public BlockResultBuilder setWblockY(double wblockY) {
        this.wblockY = wblockY;

        return this;
    }

    public BlockResultBuilder setWsblockVk(double wsblockVk) {
        this.wsblockVk = wsblockVk;

        return this;
    }

    public BlockResultBuilder setWsblockHk(double wsblockHk) {
        this.wsblockHk = wsblockHk;

        return this;
    }

    public BlockResultBuilder setWsblockX(double wsblockX) {
        this.wsblockX = wsblockX;

        return this;
    }

    public BlockResultBuilder setWsblockY(double wsblockY) {
        this.wsblockY = wsblockY;

        return this;
    }

    public BlockResultBuilder setPablockVk(double pablockVk) {
        this.pablockVk = pablockVk;

        return this;
    }

    public BlockResultBuilder setPablockHk(double pablockHk) {
        this.pablockHk = pablockHk;

        return this;
    }

    public BlockResultBuilder setPablockX(double pablockX) {
        this.pablockX = pablockX;

        return this;
    }

    public BlockResultBuilder setPablockY(double pablockY) {
        this.pablockY = pablockY;

        return this;
    }

    /**
     * Duplicate actions are not checked; each call adds one more entry.
     */
    public BlockResultBuilder addBlockTorsor(WallLoadTorsor blockTorsor) {
        this.blockTorsors.add(blockTorsor);

        return this;
    }

    /**
     * Must be set explicitly; supplying rsoil values alone leaves this false.
     */
    public BlockResultBuilder setRsoilPresent(boolean rsoilPresent) {
        this.rsoilPresent = rsoilPresent;

        return this;
    }

    public BlockResultBuilder setRsoilVk(double rsoilVk) {
        this.rsoilVk = rsoilVk;

        return this;
    }

    public BlockResultBuilder setRsoilHk(double rsoilHk) {
        this.rsoilHk = rsoilHk;

        return this;
    }

    public BlockResultBuilder setRsoilMk(double rsoilMk) {
        this.rsoilMk = rsoilMk;

        return this;
    }

    public BlockResultBuilder setRsoilX(double rsoilX) {
        this.rsoilX = rsoilX;

        return this;
    }

    public BlockResultBuilder setRsoilY(double rsoilY) {
        this.rsoilY = rsoilY;

        return this;
    }

    public BlockResultBuilder addCombinationResult(CombinationResult2 combinationResult) {
        this.combinationResults.add(combinationResult);

        return this;
    }

    /**
     * Copies the builder's state into a new result. The builder can keep being filled afterwards;
     * the earth pressure map is copied into a fresh HashMap, so later diagram additions do not
     * reach a result already built.
     */
    public BlockResult build() {
        BlockResultImpl impl = new BlockResultImpl();
        // The result object exists before this check but is dropped when the exception is thrown,
        // so an identifier-less result never escapes.
        if (this.identifier == -1) {
            throw new IllegalArgumentException("Identifier must be specified");
        }
        impl.identifier = this.identifier;
        // A shallow copy: the map is new but the diagram objects are shared with the builder.
        impl.blockEarthPressureDiagrams = new HashMap(this.blockEarthPressureDiagrams);
        impl.balanceType = this.balanceType;
        impl.tcumVk = this.tcumVk;
        impl.tcumHk = this.tcumHk;
        impl.tcumMk = this.tcumMk;
        impl.tcumX = this.tcumX;
        impl.tcumY = this.tcumY;
        impl.wblockVk = this.wblockVk;
        impl.wblockHk = this.wblockHk;
        impl.wblockX = this.wblockX;
        impl.wblockY = this.wblockY;
        impl.wsblockVk = this.wsblockVk;
        impl.wsblockHk = this.wsblockHk;
        impl.wsblockX = this.wsblockX;
        impl.wsblockY = this.wsblockY;
        impl.pablockVk = this.pablockVk;
        impl.pablockHk = this.pablockHk;
        impl.pablockX = this.pablockX;
        impl.pablockY = this.pablockY;
        // The result keeps what cloneSequence returns rather than the builder's own list.
        impl.blockTorsors = this.blockTorsors.cloneSequence();
        impl.rsoilPresent = this.rsoilPresent;
        impl.rsoilVk = this.rsoilVk;
        impl.rsoilHk = this.rsoilHk;
        impl.rsoilMk = this.rsoilMk;
        impl.rsoilX = this.rsoilX;
        impl.rsoilY = this.rsoilY;
        // Same treatment as the torsor list, so both sequences in the result are whatever
        // cloneSequence yields.
        impl.combinationResults = this.combinationResults.cloneSequence();

        return impl;
    }

    /**
     * The only way to obtain a builder, because the constructor is private.
     */
    public static BlockResultBuilder builder() {
        return new BlockResultBuilder();
    }

    /**
     * Returns a live view, not a snapshot: every getter streams over blockResults again when
     * called. An empty sequence gives NaN for all numbers, empty torsor and combination lists,
     * false rsoil presence and a null balance type.
     */
    public static BlockResult getSummaryBlockResult(Sequence<BlockResult> blockResults) {
        // Kept in a final local so the anonymous class below can capture it.
        final Sequence<BlockResult> lblockResults = blockResults;

        return new BlockResult() {
            @Override
            public int getIdentifier() {
                // The summary has no block of its own, so 0 stands in as its identifier; it never
                // passes through the -1 check in build().
                return 0;
            }

            @Override
            public BalanceType getBalanceType() {
                // allMatch is true for an empty sequence too, so no blocks gives null, and so does
                // a set of blocks that all lack a balance type.
                if (lblockResults.stream().map(BlockResult::getBalanceType).allMatch(balanceType -> balanceType == null)) {
                    return null;
                }
                // One block without a balance type, or with LIMIT_BALANCE, makes the whole summary
                // LIMIT_BALANCE. For example, [STATIC_BALANCE, null] gives LIMIT_BALANCE, even
                // though null alone would have given null above.
                if (lblockResults.stream().map(BlockResult::getBalanceType).anyMatch(balanceType -> balanceType == null || balanceType == BalanceType.LIMIT_BALANCE)) {
                    return BalanceType.LIMIT_BALANCE;
                }

                // Reached only when every block has a non-null type other than LIMIT_BALANCE, e.g.
                // [STATIC_BALANCE, STATIC_BALANCE].
                return BalanceType.STATIC_BALANCE;
            }

            @Override
            public ReadOnlyWallEarthPressureDiagram getBlockEarthPressureDiagram(ReadOnlyWallAction action) {
                // Diagrams are not merged across blocks, so the summary has none for any action.
                return null;
            }

            @Override
            public double getTcumVk() {
                // Largest finite value across blocks. NaN and infinities are dropped before max(),
                // and NaN is returned when nothing finite remains. For example, 12.0, NaN and 8.5
                // give 12.0; -3 and -5 give -3, because this is a maximum, not a largest
                // magnitude. The other force and moment getters below follow the same rule.
                return lblockResults.stream().mapToDouble(BlockResult::getTcumVk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getTcumHk() {
                return lblockResults.stream().mapToDouble(BlockResult::getTcumHk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getTcumMk() {
                return lblockResults.stream().mapToDouble(BlockResult::getTcumMk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getTcumX() {
                // Positions are not combined; the maxima above may come from different blocks, so
                // no single point applies. The other X and Y getters of the summary return NaN the
                // same way.
                return Double.NaN;
            }

            @Override
            public double getTcumY() {
                return Double.NaN;
            }

            @Override
            public double getWblockVk() {
                return lblockResults.stream().mapToDouble(BlockResult::getWblockVk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getWblockHk() {
                return lblockResults.stream().mapToDouble(BlockResult::getWblockHk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getWblockX() {
                return Double.NaN;
            }

            @Override
            public double getWblockY() {
                return Double.NaN;
            }

            @Override
            public double getWsblockVk() {
                return lblockResults.stream().mapToDouble(BlockResult::getWsblockVk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getWsblockHk() {
                return lblockResults.stream().mapToDouble(BlockResult::getWsblockHk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getWsblockX() {
                return Double.NaN;
            }

            @Override
            public double getWsblockY() {
                return Double.NaN;
            }

            @Override
            public double getPablockVk() {
                return lblockResults.stream().mapToDouble(BlockResult::getPablockVk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getPablockHk() {
                return lblockResults.stream().mapToDouble(BlockResult::getPablockHk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getPablockX() {
                return Double.NaN;
            }

            @Override
            public double getPablockY() {
                return Double.NaN;
            }

            @Override
            public WallLoadTorsor getBlockTorsor(int index) {
                // Rebuilds the full merged list on every call and then indexes it, so indexes
                // follow ascending action identifier, not block order.
                return getBlockTorsors().get(index);
            }

            @Override
            public int getBlockTorsorCount() {
                // Counts the same distinct actions that getBlockTorsors builds entries for, so it
                // equals the size of that list.
                return (int) lblockResults.stream().map(blockResult -> blockResult.getBlockTorsors()).flatMap(Sequence::stream).map(WallLoadTorsor::getAction).distinct().sorted(Comparator.comparingInt(ReadOnlyWallAction::getIdentifier)).count();
            }

            @Override
            public Sequence<WallLoadTorsor> getBlockTorsors() {
                // Collects every action that appears in any block's torsors. distinct() removes
                // repeats by equals, and the sort by identifier fixes the output order.
                ReadOnlyWallAction[] actions = lblockResults.stream().map(blockResult -> blockResult.getBlockTorsors()).flatMap(Sequence::stream).map(WallLoadTorsor::getAction).distinct().sorted(Comparator.comparingInt(ReadOnlyWallAction::getIdentifier)).toArray(ReadOnlyWallAction[]::new);
                List2<WallLoadTorsor> torsors = new SmartList(actions.length);
                // Builds one merged torsor per action; blocks without a torsor for that action
                // simply contribute nothing.
                Arrays.stream(actions).map((ReadOnlyWallAction action) -> {
                    WallLoadTorsorBuilder wallLoadTorsorBuilder = WallLoadTorsorBuilder.builder();
                    wallLoadTorsorBuilder.setAction(action);
                    // From each block, the torsor whose action is the same object as this action
                    // is taken, and Hk, Vk and Mk are then maximised separately. Each component
                    // can therefore come from a different block: block A (Hk 5, Vk 2) and block B
                    // (Hk 3, Vk 9) merge to Hk 5, Vk 9.
                    wallLoadTorsorBuilder.setHk(lblockResults.stream().map((BlockResult blockResult) -> blockResult.getBlockTorsors().stream().filter(torsor -> torsor.getAction() == action).findAny().orElse(null)).filter(torsor -> torsor != null).mapToDouble(torsor -> torsor.getHk()).filter(Double::isFinite).max().orElse(Double.NaN));
                    wallLoadTorsorBuilder.setVk(lblockResults.stream().map((BlockResult blockResult) -> blockResult.getBlockTorsors().stream().filter(torsor -> torsor.getAction() == action).findAny().orElse(null)).filter(torsor -> torsor != null).mapToDouble(torsor -> torsor.getVk()).filter(Double::isFinite).max().orElse(Double.NaN));
                    wallLoadTorsorBuilder.setMk(lblockResults.stream().map((BlockResult blockResult) -> blockResult.getBlockTorsors().stream().filter(torsor -> torsor.getAction() == action).findAny().orElse(null)).filter(torsor -> torsor != null).mapToDouble(torsor -> torsor.getMk()).filter(Double::isFinite).max().orElse(Double.NaN));

                    return wallLoadTorsorBuilder.build();
                }).forEach(torsors::add);

                return torsors;
            }

            @Override
            public boolean isRsoilPresent() {
                // True if at least one block reports rsoil; false for an empty sequence.
                return lblockResults.stream().anyMatch(BlockResult::isRsoilPresent);
            }

            @Override
            public double getRsoilVk() {
                // Same finite-maximum rule as the other summary values, and independent of
                // isRsoilPresent: a block whose flag is false still takes part here if its value
                // is finite.
                return lblockResults.stream().mapToDouble(BlockResult::getRsoilVk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getRsoilHk() {
                return lblockResults.stream().mapToDouble(BlockResult::getRsoilHk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getRsoilMk() {
                return lblockResults.stream().mapToDouble(BlockResult::getRsoilMk).filter(Double::isFinite).max().orElse(Double.NaN);
            }

            @Override
            public double getRsoilX() {
                return Double.NaN;
            }

            @Override
            public double getRsoilY() {
                return Double.NaN;
            }

            @Override
            public CombinationResult2 getCombinationResult(int index) {
                // Rebuilds every merged combination result on each call; indexes follow ascending
                // combination identifier.
                return getCombinationResults().get(index);
            }

            @Override
            public CombinationResult2 getCombinationResult(ReadOnlyWallCombination combination) {
                // Matches by object identity against the merged results; returns null when no
                // block has a result for that combination.
                return getCombinationResults().stream().filter(combinationResult -> combinationResult.getCombination() == combination).findAny().orElse(null);
            }

            @Override
            public int getCombinationResultCount() {
                // Counts the distinct combinations that getCombinationResults builds entries for,
                // so it equals the size of that list.
                return (int) lblockResults.stream().map(BlockResult::getCombinationResults).flatMap(Sequence::stream).map(CombinationResult2::getCombination).distinct().sorted(Comparator.comparingInt(ReadOnlyWallCombination::getIdentifier)).count();
            }

            @Override
            public Sequence<CombinationResult2> getCombinationResults() {
                // Every combination seen in any block, without repeats and ordered by combination
                // identifier.
                ReadOnlyWallCombination[] combinations = lblockResults.stream().map(BlockResult::getCombinationResults).flatMap(Sequence::stream).map(CombinationResult2::getCombination).distinct().sorted(Comparator.comparingInt(ReadOnlyWallCombination::getIdentifier)).toArray(ReadOnlyWallCombination[]::new);
                List2<CombinationResult2> results = new SmartList(combinations.length);
                Arrays.stream(combinations).map((ReadOnlyWallCombination combination) -> {
                    // Pass/fail flags are merged with AND, starting from TRUE, so the merged check
                    // passes only if every block that has this combination passes it.
                    BinaryOperator<Boolean> checkOperator = (Boolean b1, Boolean b2) -> b1 && b2;
                    CombinationResult2Builder builder = CombinationResult2Builder.builder();
                    builder.setCombination(combination);
                    // Each block is asked for its own result for this combination; blocks without
                    // one return null and are skipped. The remaining numeric fields are maximised
                    // over finite values, each on its own, so they may come from different blocks.
                    builder.setHde(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getHde()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setVde(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getVde()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setMde(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getMde()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setHd(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getHd()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setVd(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getVd()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setMd(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getMd()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setHdis(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getHdis()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setVdis(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getVdis()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setFg(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getFg()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setCg(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getCg()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setGammarhs(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getGammarhs()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setGammards(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getGammards()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setHadm(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getHadm()).filter(Double::isFinite).max().orElse(Double.NaN));
                    // For example, sliding checks of true, false and true merge to false. Blocks
                    // missing this combination add nothing and cannot turn the result to false.
                    builder.setBlockSlidingCheck(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).map(combinationResult -> combinationResult.isBlockSlidingCheck()).reduce(Boolean.TRUE, checkOperator));
                    builder.setUfSliding(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getUfSliding()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setMpi1(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getMpi1()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setMpi(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getMpi()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setMwb(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getMwb()).filter(Double::isFinite).max().orElse(Double.NaN));
                    // Moment results are regrouped the same way as torsors: every action found in
                    // this combination's moment results, across blocks, in identifier order.
                    ReadOnlyWallAction[] actions = lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).map(combinationResult -> combinationResult.getMomentResults()).flatMap(Sequence::stream).map(MomentResult::getAction).distinct().sorted(Comparator.comparingInt(ReadOnlyWallAction::getIdentifier)).toArray(ReadOnlyWallAction[]::new);
                    Arrays.stream(actions).map((ReadOnlyWallAction action) -> {
                        MomentResultBuilder momentResultBuilder = MomentResultBuilder.builder();
                        momentResultBuilder.setAction(action);
                        // A block's moment for this action is found through
                        // getMomentResult(action); blocks where it is null are skipped, and Mi is
                        // the largest finite value, or NaN if none.
                        momentResultBuilder.setMi(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).map(combinationResult -> combinationResult.getMomentResult(action)).filter(momentResult -> momentResult != null).mapToDouble(momentResult -> momentResult.getMi()).filter(Double::isFinite).max().orElse(Double.NaN));

                        return momentResultBuilder.build();
                    }).forEach(builder::addMomentResult);
                    // Fallback used when no block supplies a provider, so the merged result always
                    // holds a non-null supplier.
                    final BooleanSupplier falseSupplier = () -> false;
                    // The provider is not merged: the first non-null one in block order is used as
                    // it is, and later blocks' providers are ignored.
                    builder.setRsoilPresenceProvider(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).map(combinationResult -> combinationResult.getRsoilPresenceProvider()).filter(provider -> provider != null).findFirst().orElse(falseSupplier));
                    builder.setMrs(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getMrs()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setMdsbk(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getMdsbk()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setMstbk(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getMstbk()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setGammasdr(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getGammasdr()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setGammardr(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getGammardr()).filter(Double::isFinite).max().orElse(Double.NaN));
                    // Merged with AND like the sliding check, so one failing block makes the
                    // summary fail.
                    builder.setEccentricityLimitationNonReversalCheck(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).map(combinationResult -> combinationResult.isEccentricityLimitationNonReversalCheck()).reduce(Boolean.TRUE, checkOperator));
                    builder.setUfReversal(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getUfReversal()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setVdic(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getVdic()).filter(Double::isFinite).max().orElse(Double.NaN));
                    builder.setRm(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getRm()).filter(Double::isFinite).max().orElse(Double.NaN));
                    // Same AND merge for the compression check.
                    builder.setCompressionCheck(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).map(combinationResult -> combinationResult.isCompressionCheck()).reduce(Boolean.TRUE, checkOperator));
                    builder.setUfCompression(lblockResults.stream().map(blockResult -> blockResult.getCombinationResult(combination)).filter(combinationResult -> combinationResult != null).mapToDouble(combinationResult -> combinationResult.getUfCompression()).filter(Double::isFinite).max().orElse(Double.NaN));

                    return builder.build();
                }).forEach(results::add);

                return results;
            }

            @Override
            public String toString() {
                // The summary's label is looked up by resource key instead of being built from an
                // identifier.
                return Resource.getLabel("synthese_blocs");
            }

        };
    }

    /**
     * Plain holder filled field by field in build(). It has no setters, so its state is fixed once
     * build() returns.
     */
    private static class BlockResultImpl implements BlockResult {

        private int identifier;
        private BalanceType balanceType;
        /**
         * Holds the copy made in build(), keyed by action.
         */
        private Map<ReadOnlyWallAction, ReadOnlyWallEarthPressureDiagram> blockEarthPressureDiagrams;
        private double tcumVk;
        private double tcumHk;
        private double tcumMk;
        private double tcumX;
        private double tcumY;
        private double wblockVk;
        private double wblockHk;
        private double wblockX;
        private double wblockY;
        private double wsblockVk;
        private double wsblockHk;
        private double wsblockX;
        private double wsblockY;
        private double pablockVk;
        private double pablockHk;
        private double pablockX;
        private double pablockY;
        private Sequence<WallLoadTorsor> blockTorsors;
        private boolean rsoilPresent;
        private double rsoilVk;
        private double rsoilHk;
        private double rsoilMk;
        private double rsoilX;
        private double rsoilY;
        private Sequence<CombinationResult2> combinationResults;

        @Override
        public int getIdentifier() {
            return this.identifier;
        }

        @Override
        public BalanceType getBalanceType() {
            return this.balanceType;
        }

        @Override
        public ReadOnlyWallEarthPressureDiagram getBlockEarthPressureDiagram(ReadOnlyWallAction action) {
            // Returns null for an action that had no diagram added.
            return this.blockEarthPressureDiagrams.get(action);
        }

        @Override
        public double getTcumVk() {
            return this.tcumVk;
        }

        @Override
        public double getTcumHk() {
            return this.tcumHk;
        }

        @Override
        public double getTcumMk() {
            return this.tcumMk;
        }

        @Override
        public double getTcumX() {
            return this.tcumX;
        }

        @Override
        public double getTcumY() {
            return this.tcumY;
        }

        @Override
        public double getWblockVk() {
            return this.wblockVk;
        }

        @Override
        public double getWblockHk() {
            return this.wblockHk;
        }

        @Override
        public double getWblockX() {
            return this.wblockX;
        }

        @Override
        public double getWblockY() {
            return this.wblockY;
        }

        @Override
        public double getWsblockVk() {
            return this.wsblockVk;
        }

        @Override
        public double getWsblockHk() {
            return this.wsblockHk;
        }

        @Override
        public double getWsblockX() {
            return this.wsblockX;
        }

        @Override
        public double getWsblockY() {
            return this.wsblockY;
        }

        @Override
        public double getPablockVk() {
            return this.pablockVk;
        }

        @Override
        public double getPablockHk() {
            return this.pablockHk;
        }

        @Override
        public double getPablockX() {
            return this.pablockX;
        }

        @Override
        public double getPablockY() {
            return this.pablockY;
        }

        @Override
        public WallLoadTorsor getBlockTorsor(int index) {
            // Index follows the order in which torsors were added to the builder.
            return this.blockTorsors.get(index);
        }

        @Override
        public int getBlockTorsorCount() {
            return this.blockTorsors.size();
        }

        @Override
        public Sequence<WallLoadTorsor> getBlockTorsors() {
            return this.blockTorsors;
        }

        @Override
        public boolean isRsoilPresent() {
            return this.rsoilPresent;
        }

        @Override
        public double getRsoilVk() {
            return this.rsoilVk;
        }

        @Override
        public double getRsoilHk() {
            return this.rsoilHk;
        }

        @Override
        public double getRsoilMk() {
            return this.rsoilMk;
        }

        @Override
        public double getRsoilX() {
            return this.rsoilX;
        }

        @Override
        public double getRsoilY() {
            return this.rsoilY;
        }

        @Override
        public CombinationResult2 getCombinationResult(int index) {
            return this.combinationResults.get(index);
        }

        @Override
        public CombinationResult2 getCombinationResult(ReadOnlyWallCombination combination) {
            // Matches by object identity. If several results share the combination, findAny
            // decides which one is returned; null if none matches.
            return this.combinationResults.stream().filter(combinationResult -> combinationResult.getCombination() == combination).findAny().orElse(null);
        }

        @Override
        public int getCombinationResultCount() {
            return this.combinationResults.size();
        }

        @Override
        public Sequence<CombinationResult2> getCombinationResults() {
            return this.combinationResults;
        }

        @Override
        public String toString() {
            // The identifier is passed to the label lookup together with the "%n" token. When a
            // balance type is set, it is appended in parentheses after the "en" label in
            // lower-case form; otherwise nothing is appended.
            return Resource.getLabel("bloc_n_", new String[]{"%n", "" + this.identifier}) + (this.balanceType == null ? "" : " (" + Resource.getLabel("en") + " " + this.balanceType.toLowerCaseString() + ")");
        }

    }

}
