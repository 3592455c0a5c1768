/*
 * Two result file extensions, NIN and NOUT, giving ".nin" and ".nout" through ResultFileExtension.
 */
package evrilio.talren.business.result;

public enum NailResultFileExtension implements ResultFileExtension {
    NIN, NOUT;
}
