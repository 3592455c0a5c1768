/*
 * Declares a read-only view of a second kind of combination result. It exposes its combination,
 * many double values and three boolean checks, each paired with a uf value. It also gives moment
 * results reachable by shoring number, by wall action or as a whole sequence, plus a supplier of a
 * boolean.
 */
package evrilio.talren.business.result;

import java.util.function.BooleanSupplier;

import evrilio.common.Sequence;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallCombination;

public interface CombinationResult2 {
    ReadOnlyWallCombination getCombination();
    double getHde();
    double getVde();
    double getMde();
    
    double getXe();
    double getYe();
    
    double getHd();
    double getVd();
    double getMd();
    
    double getX();
    double getY();
    
    double getHdis();
    double getVdis();
    
    double getFg();
    double getCg();
    
    double getGammarhs();
    double getGammards();
    
    double getHadm();
    boolean isBlockSlidingCheck();
    double getUfSliding();
    
    double getMpi1();
    double getMpi();
    double getMwb();
    
    /**
     * Two ways to look up one moment result, by integer shoring number or by wall action.
     * getMomentResults() returns them all as a sequence.
     */
    MomentResult getMomentResult(int shoringNo);
    MomentResult getMomentResult(ReadOnlyWallAction wallAction);
    
    int getMomentResultCount();
    Sequence<MomentResult> getMomentResults();
        
    /**
     * Returns a supplier rather than a boolean, so the value is obtained by calling getAsBoolean()
     * on it when it is needed.
     */
    BooleanSupplier getRsoilPresenceProvider();
    
    double getMrs();
    double getMdsbk();
    double getMstbk();
    
    double getGammasdr();
    double getGammardr();
    
    boolean isEccentricityLimitationNonReversalCheck();
    double getUfReversal();
    
    double getVdic();
    double getRm();
    
    boolean isCompressionCheck();
    double getUfCompression();

}
