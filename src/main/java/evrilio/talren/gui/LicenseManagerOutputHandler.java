/*
 * Judges whether a license manager run succeeded from its output and exit code.
 */
package evrilio.talren.gui;

import evrilio.common.Sequence;

@FunctionalInterface
public interface LicenseManagerOutputHandler {

    boolean handleOutput(Sequence<String> outputLines, Sequence<String> errorLines, int exitCode);
}
