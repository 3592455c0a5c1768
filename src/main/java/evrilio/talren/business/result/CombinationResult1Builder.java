/*
 * Collects the values of one combination result through chained setters, then copies them into a
 * private read-only implementation of CombinationResult1 when build() is called. Callers get a
 * fresh builder from the static builder() method, call any setters in any order, and finish with
 * build(). Only the combination is required. Numbers left unset reach the result as NaN and flags
 * left unset reach it as false. The builder keeps its state after build(), so a second build()
 * gives another result with the same values, and later setter calls never touch results already
 * built.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.ReadOnlyWallCombination;

/**
 * The constructor is private, so builder() is the only way to get an instance. The fields are
 * plain and mutable with no synchronization, so one builder should be filled and built from a
 * single thread.
 */
public class CombinationResult1Builder {

    /**
     * Starts as null, and build() throws while it is still null, so setCombination with a non-null
     * value must be called before build().
     */
    private ReadOnlyWallCombination combination = null;

    /**
     * Every double starts as NaN, so a value no setter supplied shows up in the result as NaN
     * rather than as a plausible 0. NaN is unequal to everything, itself included, so readers must
     * test it with Double.isNaN, not ==. Example: a result built with only the combination and
     * setA(2.5) returns 2.5 from getA() and NaN from getQ0().
     */
    private double a = Double.NaN;
    private double q0 = Double.NaN;
    private double r0 = Double.NaN;
    private double b = Double.NaN;
    private double d = Double.NaN;
    private double hr = Double.NaN;
    private double gammaprime = Double.NaN;
    private double cprime = Double.NaN;
    private double phiprime = Double.NaN;
    private double nq = Double.NaN;
    private double ngamma = Double.NaN;
    private double nc = Double.NaN;
    private double sq = Double.NaN;
    private double sgamma = Double.NaN;
    private double sc = Double.NaN;
    private double m = Double.NaN;
    private double iq = Double.NaN;
    private double igamma = Double.NaN;
    private double ic = Double.NaN;
    private double bq = Double.NaN;
    private double bc = Double.NaN;
    private double bgamma = Double.NaN;
    private double ibeta = Double.NaN;
    private double qnet = Double.NaN;
    private double ple = Double.NaN;
    private double qce = Double.NaN;
    private double de = Double.NaN;
    private double kp = Double.NaN;
    private double kc = Double.NaN;
    private double idelta = Double.NaN;
    private double cu = Double.NaN;
    private double eb = Double.NaN;
    private double elim = Double.NaN;
    private double aprime = Double.NaN;
    private double gammardv = Double.NaN;
    private double rvk = Double.NaN;
    private double gammarv = Double.NaN;
    private double rvd = Double.NaN;
    private double hd = Double.NaN;
    private double vd = Double.NaN;
    private double md = Double.NaN;
    private double x = Double.NaN;
    private double y = Double.NaN;
    private double hde = Double.NaN;
    private double vde = Double.NaN;
    private double mde = Double.NaN;
    private double xe = Double.NaN;
    private double ye = Double.NaN;
    /**
     * The remaining doubles follow the same NaN default. Nothing here relates one field to
     * another, so any subset may be set and the rest stay NaN.
     */
    private double deltaak = Double.NaN;
    private double gammarh = Double.NaN;
    private double gammardh = Double.NaN;
    private double rhd = Double.NaN;
    private double rpk = Double.NaN;
    private double gammarp = Double.NaN;
    private double rpd = Double.NaN;
    private double cuk = Double.NaN;
    /**
     * Booleans have no NaN-like marker, so a flag that was never set and a flag explicitly set to
     * false look the same in the result.
     */
    private boolean check = false;
    /**
     * The uf value is stored separately from its flag, and each starts unset on its own (NaN and
     * false).
     */
    private double ufLifting = Double.NaN;
    private boolean eccentricityLimitationNonReversalCheck = false;
    private double ufReversal = Double.NaN;
    private boolean wallBaseSlidingCheck = false;
    private double ufSliding = Double.NaN;

    /**
     * Left empty on purpose so that all defaults come from the field initializers above.
     */
    private CombinationResult1Builder() {

    }

    /**
     * A null argument is accepted here without complaint and is rejected only later in build().
     * The reference is stored, not copied, so the built result shares this combination object with
     * the caller.
     */
    public CombinationResult1Builder setCombination(ReadOnlyWallCombination combination) {
        this.combination = combination;
        return this;
    }

    /**
     * Each setter stores its raw value with no range check, so NaN, infinities and negatives pass
     * through unchanged. It returns this so calls can chain. Calling the same setter twice keeps
     * the last value, e.g. setA(1).setA(3) yields getA() == 3.
     */
    public CombinationResult1Builder setA(double a) {
        this.a = a;
        return this;
    }

    public CombinationResult1Builder setQ0(double q0) {
        this.q0 = q0;
        return this;
    }

    public CombinationResult1Builder setR0(double r0) {
        this.r0 = r0;
        return this;
    }

    public CombinationResult1Builder setB(double b) {
        this.b = b;
        return this;
    }

    public CombinationResult1Builder setD(double d) {
        this.d = d;
        return this;
    }

    public CombinationResult1Builder setHr(double hr) {
        this.hr = hr;
        return this;
    }

    public CombinationResult1Builder setGammaprime(double gammaprime) {
        this.gammaprime = gammaprime;
        return this;
    }

    public CombinationResult1Builder setCprime(double cprime) {
        this.cprime = cprime;
        return this;
    }

    public CombinationResult1Builder setPhiprime(double phiprime) {
        this.phiprime = phiprime;
        return this;
    }

    public CombinationResult1Builder setNq(double nq) {
        this.nq = nq;
        return this;
    }

    public CombinationResult1Builder setNgamma(double ngamma) {
        this.ngamma = ngamma;
        return this;
    }

    public CombinationResult1Builder setNc(double nc) {
        this.nc = nc;
        return this;
    }

    public CombinationResult1Builder setSq(double sq) {
        this.sq = sq;
        return this;
    }

    public CombinationResult1Builder setSgamma(double sgamma) {
        this.sgamma = sgamma;
        return this;
    }

    public CombinationResult1Builder setSc(double sc) {
        this.sc = sc;
        return this;
    }

    public CombinationResult1Builder setM(double m) {
        this.m = m;
        return this;
    }

    public CombinationResult1Builder setIq(double iq) {
        this.iq = iq;
        return this;
    }

    public CombinationResult1Builder setIgamma(double igamma) {
        this.igamma = igamma;
        return this;
    }

    public CombinationResult1Builder setIc(double ic) {
        this.ic = ic;
        return this;
    }

    public CombinationResult1Builder setBq(double bq) {
        this.bq = bq;
        return this;
    }

    public CombinationResult1Builder setBc(double bc) {
        this.bc = bc;
        return this;
    }

    public CombinationResult1Builder setBgamma(double bgamma) {
        this.bgamma = bgamma;
        return this;
    }

    public CombinationResult1Builder setIbeta(double ibeta) {
        this.ibeta = ibeta;
        return this;
    }

    /**
     * Stored as given. Nothing here derives it from the other values, so the caller must compute
     * it before setting it.
     */
    public CombinationResult1Builder setQnet(double qnet) {
        this.qnet = qnet;
        return this;
    }

    public CombinationResult1Builder setPle(double ple) {
        this.ple = ple;
        return this;
    }

    public CombinationResult1Builder setQce(double qce) {
        this.qce = qce;
        return this;
    }

    public CombinationResult1Builder setDe(double de) {
        this.de = de;
        return this;
    }

    public CombinationResult1Builder setKp(double kp) {
        this.kp = kp;
        return this;
    }

    public CombinationResult1Builder setKc(double kc) {
        this.kc = kc;
        return this;
    }

    public CombinationResult1Builder setIdelta(double idelta) {
        this.idelta = idelta;
        return this;
    }

    public CombinationResult1Builder setCu(double cu) {
        this.cu = cu;
        return this;
    }

    public CombinationResult1Builder setEb(double eb) {
        this.eb = eb;
        return this;
    }

    public CombinationResult1Builder setElim(double elim) {
        this.elim = elim;
        return this;
    }

    public CombinationResult1Builder setAprime(double aprime) {
        this.aprime = aprime;
        return this;
    }

    public CombinationResult1Builder setGammardv(double gammardv) {
        this.gammardv = gammardv;
        return this;
    }

    public CombinationResult1Builder setRvk(double rvk) {
        this.rvk = rvk;
        return this;
    }

    public CombinationResult1Builder setGammarv(double gammarv) {
        this.gammarv = gammarv;
        return this;
    }

    public CombinationResult1Builder setRvd(double rvd) {
        this.rvd = rvd;
        return this;
    }

    public CombinationResult1Builder setHd(double hd) {
        this.hd = hd;
        return this;
    }

    public CombinationResult1Builder setVd(double vd) {
        this.vd = vd;
        return this;
    }

    public CombinationResult1Builder setMd(double md) {
        this.md = md;
        return this;
    }

    /**
     * x and y, like xe and ye below, are independent doubles. Setting one of a pair does not fill
     * in the other, which stays NaN.
     */
    public CombinationResult1Builder setX(double x) {
        this.x = x;
        return this;
    }

    public CombinationResult1Builder setY(double y) {
        this.y = y;
        return this;
    }

    public CombinationResult1Builder setHde(double hde) {
        this.hde = hde;
        return this;
    }

    public CombinationResult1Builder setVde(double vde) {
        this.vde = vde;
        return this;
    }

    public CombinationResult1Builder setMde(double mde) {
        this.mde = mde;
        return this;
    }

    public CombinationResult1Builder setXe(double xe) {
        this.xe = xe;
        return this;
    }

    public CombinationResult1Builder setYe(double ye) {
        this.ye = ye;
        return this;
    }

    public CombinationResult1Builder setDeltaak(double deltaak) {
        this.deltaak = deltaak;
        return this;
    }

    public CombinationResult1Builder setGammarh(double gammarh) {
        this.gammarh = gammarh;
        return this;
    }

    public CombinationResult1Builder setGammardh(double gammardh) {
        this.gammardh = gammardh;
        return this;
    }

    public CombinationResult1Builder setRhd(double rhd) {
        this.rhd = rhd;
        return this;
    }

    public CombinationResult1Builder setRpk(double rpk) {
        this.rpk = rpk;
        return this;
    }

    public CombinationResult1Builder setGammarp(double gammarp) {
        this.gammarp = gammarp;
        return this;
    }

    public CombinationResult1Builder setRpd(double rpd) {
        this.rpd = rpd;
        return this;
    }

    public CombinationResult1Builder setCuk(double cuk) {
        this.cuk = cuk;
        return this;
    }

    /**
     * Stores a flag only. build() does not require it to agree with any numeric field.
     */
    public CombinationResult1Builder setCheck(boolean check) {
        this.check = check;
        return this;
    }

    public CombinationResult1Builder setUfLifting(double ufLifting) {
        this.ufLifting = ufLifting;
        return this;
    }

    /**
     * This flag and setUfReversal are independent, so a true flag with a NaN ufReversal is
     * accepted.
     */
    public CombinationResult1Builder setEccentricityLimitationNonReversalCheck(boolean eccentricityLimitationNonReversalCheck) {
        this.eccentricityLimitationNonReversalCheck = eccentricityLimitationNonReversalCheck;
        return this;
    }

    public CombinationResult1Builder setUfReversal(double ufReversal) {
        this.ufReversal = ufReversal;
        return this;
    }

    /**
     * Like the other two flags, this one defaults to false when setter is never called.
     */
    public CombinationResult1Builder setWallBaseSlidingCheck(boolean wallBaseSlidingCheck) {
        this.wallBaseSlidingCheck = wallBaseSlidingCheck;
        return this;
    }

    /**
     * Last setter in the chain. Any setters may be skipped, since build() checks only the
     * combination.
     */
    public CombinationResult1Builder setUfSliding(double ufSliding) {
        this.ufSliding = ufSliding;
        return this;
    }

    /**
     * Produces a new CombinationResult1Impl on every call and fills it from the builder's current
     * fields. The only validation is the null check on the combination. A result whose numbers are
     * all NaN is therefore accepted as long as a combination was set.
     */
    public CombinationResult1 build() {
        CombinationResult1Impl impl = new CombinationResult1Impl();

        // Throws IllegalArgumentException rather than returning a result whose getCombination()
        // would be null. The impl created just above is discarded in that case.
        if (combination == null) {
            throw new IllegalArgumentException("Combination must be specified");
        }

        // Copies field by field. Doubles and booleans are primitives, so the result holds
        // independent copies of them, while combination stays the same object the caller passed
        // in.
        impl.combination = combination;
        impl.a = a;
        impl.q0 = q0;
        impl.r0 = r0;
        impl.b = b;
        impl.d = d;
        impl.hr = hr;
        impl.gammaprime = gammaprime;
        impl.cprime = cprime;
        impl.phiprime = phiprime;
        impl.nq = nq;
        impl.ngamma = ngamma;
        impl.nc = nc;
        impl.sq = sq;
        impl.sgamma = sgamma;
        impl.sc = sc;
        impl.m = m;
        impl.iq = iq;
        impl.igamma = igamma;
        impl.ic = ic;
        impl.bq = bq;
        impl.bc = bc;
        impl.bgamma = bgamma;
        impl.ibeta = ibeta;
        impl.qnet = qnet;
        impl.ple = ple;
        impl.qce = qce;
        impl.de = de;
        impl.kp = kp;
        impl.kc = kc;
        impl.idelta = idelta;
        impl.cu = cu;
        impl.eb = eb;
        impl.elim = elim;
        impl.aprime = aprime;
        impl.gammardv = gammardv;
        impl.rvk = rvk;
        impl.gammarv = gammarv;
        impl.rvd = rvd;
        impl.hd = hd;
        impl.vd = vd;
        impl.md = md;
        impl.x = x;
        impl.y = y;
        impl.hde = hde;
        impl.vde = vde;
        impl.mde = mde;
        impl.xe = xe;
        impl.ye = ye;
        impl.deltaak = deltaak;
        impl.gammarh = gammarh;
        impl.gammardh = gammardh;
        impl.rhd = rhd;
        impl.rpk = rpk;
        impl.gammarp = gammarp;
        impl.rpd = rpd;
        impl.cuk = cuk;
        // The three flags and their uf values are copied as they are. No consistency between a
        // flag and its value is enforced at this point.
        impl.check = check;
        impl.ufLifting = ufLifting;
        impl.eccentricityLimitationNonReversalCheck = eccentricityLimitationNonReversalCheck;
        impl.ufReversal = ufReversal;
        impl.wallBaseSlidingCheck = wallBaseSlidingCheck;
        impl.ufSliding = ufSliding;

        // Returned as the interface type, so callers can only read the values. The builder keeps
        // no reference to impl, so later setter calls cannot change it.
        return impl;
    }

    /**
     * Each call returns a separate, empty builder with all numbers NaN, all flags false and no
     * combination, so builders never share state.
     */
    public static CombinationResult1Builder builder() {
        return new CombinationResult1Builder();
    }

    /**
     * Private and nested, so only this builder creates instances. Its fields are private with no
     * setters, which leaves the interface getters as the only access once build() returns. The
     * enclosing builder can assign the fields directly because Java lets an outer class reach
     * private members of its nested classes.
     */
    private static class CombinationResult1Impl implements CombinationResult1 {

        /**
         * Never null in an instance returned by build(), because of the check there.
         */
        private ReadOnlyWallCombination combination;

        /**
         * No initializers here, since build() assigns every field and so the builder's NaN/false
         * defaults are the ones that take effect.
         */
        private double a;
        private double q0;
        private double r0;
        private double b;
        private double d;
        private double hr;
        private double gammaprime;
        private double cprime;
        private double phiprime;
        private double nq;
        private double ngamma;
        private double nc;
        private double sq;
        private double sgamma;
        private double sc;
        private double m;
        private double iq;
        private double igamma;
        private double ic;
        private double bq;
        private double bc;
        private double bgamma;
        private double ibeta;
        private double qnet;
        private double ple;
        private double qce;
        private double de;
        private double kp;
        private double kc;
        private double idelta;
        private double cu;
        private double eb;
        private double elim;
        private double aprime;
        private double gammardv;
        private double rvk;
        private double gammarv;
        private double rvd;
        private double hd;
        private double vd;
        private double md;
        private double x;
        private double y;
        private double hde;
        private double vde;
        private double mde;
        private double xe;
        private double ye;
        private double deltaak;
        private double gammarh;
        private double gammardh;
        private double rhd;
        private double rpk;
        private double gammarp;
        private double rpd;
        private double cuk;
        private boolean check;
        private double ufLifting;
        private boolean eccentricityLimitationNonReversalCheck;
        private double ufReversal;
        private boolean wallBaseSlidingCheck;
        private double ufSliding;

        /**
         * Returns the shared reference set on the builder, not a copy.
         */
        @Override
        public ReadOnlyWallCombination getCombination() {
            return combination;
        }

        /**
         * Each getter returns its stored value as-is, with no computation, so it is NaN when the
         * matching builder setter was never called.
         */
        @Override
        public double getA() {
            return a;
        }

        @Override
        public double getQ0() {
            return q0;
        }

        @Override
        public double getR0() {
            return r0;
        }

        @Override
        public double getB() {
            return b;
        }

        @Override
        public double getD() {
            return d;
        }

        @Override
        public double getHr() {
            return hr;
        }

        @Override
        public double getGammaprime() {
            return gammaprime;
        }

        @Override
        public double getCprime() {
            return cprime;
        }

        @Override
        public double getPhiprime() {
            return phiprime;
        }

        @Override
        public double getNq() {
            return nq;
        }

        @Override
        public double getNgamma() {
            return ngamma;
        }

        @Override
        public double getNc() {
            return nc;
        }

        @Override
        public double getSq() {
            return sq;
        }

        @Override
        public double getSgamma() {
            return sgamma;
        }

        @Override
        public double getSc() {
            return sc;
        }

        @Override
        public double getM() {
            return m;
        }

        @Override
        public double getIq() {
            return iq;
        }

        @Override
        public double getIgamma() {
            return igamma;
        }

        @Override
        public double getIc() {
            return ic;
        }

        @Override
        public double getBq() {
            return bq;
        }

        @Override
        public double getBc() {
            return bc;
        }

        @Override
        public double getBgamma() {
            return bgamma;
        }

        @Override
        public double getIbeta() {
            return ibeta;
        }

        @Override
        public double getQnet() {
            return qnet;
        }

        @Override
        public double getPle() {
            return ple;
        }

        @Override
        public double getQce() {
            return qce;
        }

        @Override
        public double getDe() {
            return de;
        }

        @Override
        public double getKp() {
            return kp;
        }

        @Override
        public double getKc() {
            return kc;
        }

        @Override
        public double getIdelta() {
            return idelta;
        }

        @Override
        public double getCu() {
            return cu;
        }

        @Override
        public double getEb() {
            return eb;
        }

        @Override
        public double getElim() {
            return elim;
        }

        @Override
        public double getAprime() {
            return aprime;
        }

        @Override
        public double getGammardv() {
            return gammardv;
        }

        @Override
        public double getRvk() {
            return rvk;
        }

        @Override
        public double getGammarv() {
            return gammarv;
        }

        @Override
        public double getRvd() {
            return rvd;
        }

        @Override
        public double getHd() {
            return hd;
        }

        @Override
        public double getVd() {
            return vd;
        }

        @Override
        public double getMd() {
            return md;
        }

        /**
         * Returns exactly what setX stored. It is not derived from any other field.
         */
        @Override
        public double getX() {
            return x;
        }

        @Override
        public double getY() {
            return y;
        }

        @Override
        public double getHde() {
            return hde;
        }

        @Override
        public double getVde() {
            return vde;
        }

        @Override
        public double getMde() {
            return mde;
        }

        @Override
        public double getXe() {
            return xe;
        }

        @Override
        public double getYe() {
            return ye;
        }

        @Override
        public double getDeltaak() {
            return deltaak;
        }

        @Override
        public double getGammarh() {
            return gammarh;
        }

        @Override
        public double getGammardh() {
            return gammardh;
        }

        @Override
        public double getRhd() {
            return rhd;
        }

        @Override
        public double getRpk() {
            return rpk;
        }

        @Override
        public double getGammarp() {
            return gammarp;
        }

        @Override
        public double getRpd() {
            return rpd;
        }

        @Override
        public double getCuk() {
            return cuk;
        }

        /**
         * False both when setCheck(false) was called and when setCheck was never called.
         */
        @Override
        public boolean isCheck() {
            return check;
        }

        @Override
        public double getUfLifting() {
            return ufLifting;
        }

        /**
         * Reported independently of getUfReversal(), which may be NaN even when this is true.
         */
        @Override
        public boolean isEccentricityLimitationNonReversalCheck() {
            return eccentricityLimitationNonReversalCheck;
        }

        @Override
        public double getUfReversal() {
            return ufReversal;
        }

        @Override
        public boolean isWallBaseSlidingCheck() {
            return wallBaseSlidingCheck;
        }

        /**
         * Last getter. It returns NaN if setUfSliding was never called, whatever
         * isWallBaseSlidingCheck() reports.
         */
        @Override
        public double getUfSliding() {
            return ufSliding;
        }
    }
}
