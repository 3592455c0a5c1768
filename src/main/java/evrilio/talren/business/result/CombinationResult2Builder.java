/*
 * Collects the values of one wall combination result through chained setters and turns them into a
 * read-only CombinationResult2. Instances come only from the static builder(). Each setter stores
 * its argument and returns the same builder so calls can chain. build() copies every field into a
 * new private CombinationResult2Impl, whose getters just return those values. Only the combination
 * and the Rsoil presence provider are required; unset doubles stay NaN and unset flags stay false.
 * build() does not reset the builder, so one builder can produce several results that share the
 * values set so far.
 */
package evrilio.talren.business.result;

import static java.lang.Double.NaN;

import java.util.function.BooleanSupplier;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallCombination;

public class CombinationResult2Builder {

  /**
   * Stays null until setCombination is called; build() throws if it is still null, so this is one
   * of the two values that must be set.
   */
  private ReadOnlyWallCombination combination        = null;
  /**
   * Every double starts as NaN rather than 0 so an unset value stays distinguishable: without
   * setHde, Double.isNaN(result.getHde()) is true, whereas setHde(0.0) yields 0.0.
   */
  private double                  hde                = NaN;
  private double                  vde                = NaN;
  private double                  mde                = NaN;
  private double                  xe                 = NaN;
  private double                  ye                 = NaN;
  private double                  hd                 = NaN;
  private double                  vd                 = NaN;
  private double                  md                 = NaN;
  private double                  x                  = NaN;
  private double                  y                  = NaN;
  private double                  hdis               = NaN;
  private double                  vdis               = NaN;
  private double                  fg                 = NaN;
  private double                  cg                 = NaN;
  private double                  gammarhs           = NaN;
  private double                  gammards           = NaN;
  private double                  hadm               = NaN;
  /**
   * Check flags default to false, so a flag never set reads as false on the built result.
   */
  private boolean                 blockSlidingCheck  = false;
  private double                  ufSliding          = NaN;
  private double                  mpi1               = NaN;
  private double                  mpi                = NaN;
  private double                  mwb                = NaN;
  /**
   * Final and created once per builder, never replaced or cleared, so entries added before one
   * build() are still present for the next build() from the same builder.
   */
  private final List2<MomentResult>    momentResults = new SmartList();
  /**
   * Must be non-null by the time build() runs; the builder only stores the supplier and never
   * calls it.
   */
  private BooleanSupplier         rsoilPresenceProvider = null;
  private double                  mrs                = NaN;
  private double                  mdsbk              = NaN;
  private double                  mstbk              = NaN;
  private double                  gammasdr           = NaN;
  private double                  gammardr           = NaN;
  private boolean                 eccentricityLimitationNonReversalCheck = false;
  private double                  ufReversal         = NaN;
  private double                  vdic               = NaN;
  private double                  rm                 = NaN;
  private boolean                 compressionCheck   = false;
  private double                  ufCompression      = NaN;


  /**
   * Private so that builder() is the only way to obtain an instance.
   */
  private CombinationResult2Builder() {
  }


  /**
   * Accepts null without complaint; a missing combination only surfaces as an
   * IllegalArgumentException from build().
   */
  public CombinationResult2Builder setCombination(final ReadOnlyWallCombination combination) {
    this.combination = combination;
    return this;
  }


  /**
   * Like every double setter, stores the value unchecked: NaN, infinities and negative values pass
   * through to the result unchanged.
   */
  public CombinationResult2Builder setHde(final double hde) {
    this.hde = hde;
    return this;
  }


  public CombinationResult2Builder setVde(final double vde) {
    this.vde = vde;
    return this;
  }


  public CombinationResult2Builder setMde(final double mde) {
    this.mde = mde;
    return this;
  }


  public CombinationResult2Builder setXe(final double xe) {
    this.xe = xe;
    return this;
  }


  public CombinationResult2Builder setYe(final double ye) {
    this.ye = ye;
    return this;
  }


  public CombinationResult2Builder setHd(final double hd) {
    this.hd = hd;
    return this;
  }


  public CombinationResult2Builder setVd(final double vd) {
    this.vd = vd;
    return this;
  }


  public CombinationResult2Builder setMd(final double md) {
    this.md = md;
    return this;
  }


  public CombinationResult2Builder setX(final double x) {
    this.x = x;
    return this;
  }


  public CombinationResult2Builder setY(final double y) {
    this.y = y;
    return this;
  }


  public CombinationResult2Builder setHdis(final double hdis) {
    this.hdis = hdis;
    return this;
  }


  public CombinationResult2Builder setVdis(final double vdis) {
    this.vdis = vdis;
    return this;
  }


  public CombinationResult2Builder setFg(final double fg) {
    this.fg = fg;
    return this;
  }


  public CombinationResult2Builder setCg(final double cg) {
    this.cg = cg;
    return this;
  }


  public CombinationResult2Builder setGammarhs(final double gammarhs) {
    this.gammarhs = gammarhs;
    return this;
  }


  public CombinationResult2Builder setGammards(final double gammards) {
    this.gammards = gammards;
    return this;
  }


  public CombinationResult2Builder setHadm(final double hadm) {
    this.hadm = hadm;
    return this;
  }


  /**
   * Stores the flag only; the builder does not tie it to setUfSliding, so either may be set
   * without the other.
   */
  public CombinationResult2Builder setBlockSlidingCheck(final boolean blockSlidingCheck) {
    this.blockSlidingCheck = blockSlidingCheck;
    return this;
  }


  public CombinationResult2Builder setUfSliding(final double ufSliding) {
    this.ufSliding = ufSliding;
    return this;
  }


  public CombinationResult2Builder setMpi1(final double mpi1) {
    this.mpi1 = mpi1;
    return this;
  }


  public CombinationResult2Builder setMpi(final double mpi) {
    this.mpi = mpi;
    return this;
  }


  public CombinationResult2Builder setMwb(final double mwb) {
    this.mwb = mwb;
    return this;
  }


  /**
   * Each call adds one more entry through List2.add, with no null or duplicate check; repeated
   * builds see all entries added so far.
   */
  public CombinationResult2Builder addMomentResult(final MomentResult momentResult) {
    this.momentResults.add(momentResult);
    return this;
  }


  /**
   * The supplier itself is handed on to the result, so its answer is computed each time a caller
   * invokes it, not fixed at build time.
   */
  public CombinationResult2Builder setRsoilPresenceProvider(final BooleanSupplier rsoilPresenceProvider) {
    this.rsoilPresenceProvider = rsoilPresenceProvider;
    return this;
  }


  public CombinationResult2Builder setMrs(final double mrs) {
    this.mrs = mrs;
    return this;
  }


  public CombinationResult2Builder setMdsbk(final double mdsbk) {
    this.mdsbk = mdsbk;
    return this;
  }


  public CombinationResult2Builder setMstbk(final double mstbk) {
    this.mstbk = mstbk;
    return this;
  }


  public CombinationResult2Builder setGammasdr(final double gammasdr) {
    this.gammasdr = gammasdr;
    return this;
  }


  public CombinationResult2Builder setGammardr(final double gammardr) {
    this.gammardr = gammardr;
    return this;
  }


  /**
   * Stored independently of setUfReversal, in the same way as the other check flags.
   */
  public CombinationResult2Builder setEccentricityLimitationNonReversalCheck(final boolean eccentricityLimitationNonReversalCheck) {
    this.eccentricityLimitationNonReversalCheck = eccentricityLimitationNonReversalCheck;
    return this;
  }


  public CombinationResult2Builder setUfReversal(final double ufReversal) {
    this.ufReversal = ufReversal;
    return this;
  }


  public CombinationResult2Builder setVdic(final double vdic) {
    this.vdic = vdic;
    return this;
  }


  public CombinationResult2Builder setRm(final double rm) {
    this.rm = rm;
    return this;
  }


  /**
   * Stored independently of setUfCompression; if left unset, the result reports false.
   */
  public CombinationResult2Builder setCompressionCheck(final boolean compressionCheck) {
    this.compressionCheck = compressionCheck;
    return this;
  }


  public CombinationResult2Builder setUfCompression(final double ufCompression) {
    this.ufCompression = ufCompression;
    return this;
  }


  /**
   * Copies each builder field into a fresh Impl and validates the two required references on the
   * way; neither check alters the builder, so after an exception the caller can set the missing
   * value and call build() again.
   */
  public CombinationResult2 build() {
    final CombinationResult2Impl impl = new CombinationResult2Impl();
    // The check runs after the Impl is created, but the throw discards it, so no partly filled
    // result escapes.
    if (combination == null) {
      throw new IllegalArgumentException("Combination must be specified");
    }
    impl.combination = this.combination;
    impl.hde = this.hde;
    impl.vde = this.vde;
    impl.mde = this.mde;
    impl.xe = this.xe;
    impl.ye = this.ye;
    impl.hd = this.hd;
    impl.vd = this.vd;
    impl.md = this.md;
    impl.x = this.x;
    impl.y = this.y;
    impl.hdis = this.hdis;
    impl.vdis = this.vdis;
    impl.fg = this.fg;
    impl.cg = this.cg;
    impl.gammarhs = this.gammarhs;
    impl.gammards = this.gammards;
    impl.hadm = this.hadm;
    impl.blockSlidingCheck = this.blockSlidingCheck;
    impl.ufSliding = this.ufSliding;
    impl.mpi1 = this.mpi1;
    impl.mpi = this.mpi;
    impl.mwb = this.mwb;
    // The result receives the sequence returned by cloneSequence rather than the builder's own
    // list field.
    impl.momentResults = this.momentResults.cloneSequence();
    // Although this check sits between field copies, the throw discards impl, so the effect is the
    // same as checking first; if both required values are null, only the combination message is
    // reported.
    if (this.rsoilPresenceProvider == null) {
      throw new IllegalArgumentException("Rsoil presence provider must be specified");
    }
    impl.rsoilPresenceProvider = this.rsoilPresenceProvider;
    impl.mrs = this.mrs;
    impl.mdsbk = this.mdsbk;
    impl.mstbk = this.mstbk;
    impl.gammasdr = this.gammasdr;
    impl.gammardr = this.gammardr;
    impl.eccentricityLimitationNonReversalCheck = this.eccentricityLimitationNonReversalCheck;
    impl.ufReversal = this.ufReversal;
    impl.vdic = this.vdic;
    impl.rm = this.rm;
    impl.compressionCheck = this.compressionCheck;
    impl.ufCompression = this.ufCompression;
    return impl;
  }


  /**
   * Each call returns a new builder with all doubles NaN, all flags false and an empty moment
   * list.
   */
  public static CombinationResult2Builder builder() {
    return new CombinationResult2Builder();
  }


  /**
   * The enclosing builder writes these private fields directly. The class exposes no setters, so
   * its fields cannot be changed through CombinationResult2 after build().
   */
  private static class CombinationResult2Impl implements CombinationResult2 {

    private ReadOnlyWallCombination       combination;
    private double                        hde;
    private double                        vde;
    private double                        mde;
    private double                        xe;
    private double                        ye;
    private double                        hd;
    private double                        vd;
    private double                        md;
    private double                        x;
    private double                        y;
    private double                        hdis;
    private double                        vdis;
    private double                        fg;
    private double                        cg;
    private double                        gammarhs;
    private double                        gammards;
    private double                        hadm;
    private boolean                       blockSlidingCheck;
    private double                        ufSliding;
    private double                        mpi1;
    private double                        mpi;
    private double                        mwb;
    private Sequence<MomentResult>        momentResults;
    private BooleanSupplier               rsoilPresenceProvider;
    private double                        mrs;
    private double                        mdsbk;
    private double                        mstbk;
    private double                        gammasdr;
    private double                        gammardr;
    private boolean                       eccentricityLimitationNonReversalCheck;
    private double                        ufReversal;
    private double                        vdic;
    private double                        rm;
    private boolean                       compressionCheck;
    private double                        ufCompression;


    @Override
    public ReadOnlyWallCombination getCombination() {
      return this.combination;
    }


    @Override
    public double getHde() {
      return this.hde;
    }


    @Override
    public double getVde() {
      return this.vde;
    }


    @Override
    public double getMde() {
      return this.mde;
    }


    @Override
    public double getXe() {
      return this.xe;
    }


    @Override
    public double getYe() {
      return this.ye;
    }


    @Override
    public double getHd() {
      return this.hd;
    }


    @Override
    public double getVd() {
      return this.vd;
    }


    @Override
    public double getMd() {
      return this.md;
    }


    @Override
    public double getX() {
      return this.x;
    }


    @Override
    public double getY() {
      return this.y;
    }


    @Override
    public double getHdis() {
      return this.hdis;
    }


    @Override
    public double getVdis() {
      return this.vdis;
    }


    @Override
    public double getFg() {
      return this.fg;
    }


    @Override
    public double getCg() {
      return this.cg;
    }


    @Override
    public double getGammarhs() {
      return this.gammarhs;
    }


    @Override
    public double getGammards() {
      return this.gammards;
    }


    @Override
    public double getHadm() {
      return this.hadm;
    }


    @Override
    public boolean isBlockSlidingCheck() {
      return this.blockSlidingCheck;
    }


    @Override
    public double getUfSliding() {
      return this.ufSliding;
    }


    @Override
    public double getMpi1() {
      return this.mpi1;
    }


    @Override
    public double getMpi() {
      return this.mpi;
    }


    @Override
    public double getMwb() {
      return this.mwb;
    }


    /**
     * Delegates to Sequence.get on the stored sequence; how an out-of-range index is handled is
     * left to that call.
     */
    @Override
    public MomentResult getMomentResult(final int index) {
      return this.momentResults.get(index);
    }


    /**
     * Matching uses ==, so a distinct action object that merely equals the wanted one is not
     * found, and a null action matches entries whose getAction() returns null.
     */
    @Override
    public MomentResult getMomentResult(final ReadOnlyWallAction action) {
      // any result bound to this very action instance, or null if none
      return momentResults.stream().filter(momentResult -> momentResult.getAction() == action).findAny().orElse(null);
    }


    /**
     * Gives the size of the same sequence that getMomentResult(int) indexes.
     */
    @Override
    public int getMomentResultCount() {
      return this.momentResults.size();
    }


    /**
     * Returns the stored sequence object itself, not a new one per call.
     */
    @Override
    public Sequence<MomentResult> getMomentResults() {
      return this.momentResults;
    }


    /**
     * Returns the exact supplier given to the builder; callers call getAsBoolean on it to get the
     * current answer.
     */
    @Override
    public BooleanSupplier getRsoilPresenceProvider() {
      return this.rsoilPresenceProvider;
    }


    @Override
    public double getMrs() {
      return this.mrs;
    }


    @Override
    public double getMdsbk() {
      return this.mdsbk;
    }


    @Override
    public double getMstbk() {
      return this.mstbk;
    }


    @Override
    public double getGammasdr() {
      return this.gammasdr;
    }


    @Override
    public double getGammardr() {
      return this.gammardr;
    }


    @Override
    public boolean isEccentricityLimitationNonReversalCheck() {
      return this.eccentricityLimitationNonReversalCheck;
    }


    @Override
    public double getUfReversal() {
      return this.ufReversal;
    }


    @Override
    public double getVdic() {
      return this.vdic;
    }


    @Override
    public double getRm() {
      return this.rm;
    }


    @Override
    public boolean isCompressionCheck() {
      return this.compressionCheck;
    }


    @Override
    public double getUfCompression() {
      return this.ufCompression;
    }
  }
}
