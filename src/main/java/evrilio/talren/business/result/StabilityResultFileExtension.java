/*
 * Lists the file extensions handled as stability result files.
 */
package evrilio.talren.business.result;

public enum StabilityResultFileExtension implements ResultFileExtension{
    TRA, TRD, RRP, RE1, REN, TA2, TRC, ERR, CRI, IN, OUT, SLICE
}
