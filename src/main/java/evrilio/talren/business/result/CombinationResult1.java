/*
 * First part of the read-only results of one wall combination: the combination itself, then one
 * double getter per computed quantity. The members end with three boolean checks, each declared
 * just before a double getter whose name starts with getUf.
 */
package evrilio.talren.business.result;

import evrilio.talren.business.ReadOnlyWallCombination;

/**
 * Part 1 of the combination result interface.
 *
 */
public interface CombinationResult1 {

    /**
     * Returns the combination to which this results relies.
     *
     * @return The combination of this result.
     */
    ReadOnlyWallCombination getCombination();

    double getA();

    double getQ0();

    double getR0();

    double getB();

    double getD();

    double getHr();

    double getGammaprime();

    double getCprime();

    double getPhiprime();

    double getNq();

    double getNgamma();

    double getNc();

    double getSq();

    double getSgamma();

    double getSc();

    double getM();

    double getIq();

    double getIgamma();

    double getIc();

    double getBq();

    double getBc();

    double getBgamma();

    double getIbeta();

    double getQnet();

    double getPle();

    double getQce();

    double getDe();

    double getKp();

    double getKc();

    double getIdelta();

    double getCu();

    double getEb();

    double getElim();

    double getAprime();

    double getGammardv();

    double getRvk();

    double getGammarv();

    double getRvd();

    double getHd();

    double getVd();

    double getMd();

    double getX();

    double getY();

    double getHde();

    double getVde();

    double getMde();

    double getXe();

    double getYe();

    double getDeltaak();

    double getGammarh();

    double getGammardh();

    double getRhd();

    double getRpk();

    double getGammarp();

    double getRpd();

    double getCuk();

    boolean isCheck();

    double getUfLifting();

    boolean isEccentricityLimitationNonReversalCheck();

    double getUfReversal();

    boolean isWallBaseSlidingCheck();

    double getUfSliding();
}
