/*
 * Supplies two fixed ResultFileExtension values as enum constants: CIN and COUT.
 */
package evrilio.talren.business.result;

public enum CombinationResultFileExtension implements ResultFileExtension {

  CIN,
  COUT

}
