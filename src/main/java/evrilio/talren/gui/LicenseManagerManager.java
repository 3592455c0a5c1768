/*
 * Runs an external license manager executable, found at a path relative to the working directory,
 * with an optional switch and argument, and turns the outcome into a boolean. Each public method
 * picks a switch and a LicenseManagerOutputHandler that judges the captured stdout lines, stderr
 * lines and exit code. launch starts the process, reads both of its streams on a shared thread
 * pool while it waits for the exit, and then hands everything to the handler. Any exception is
 * logged and reported as false.
 */
package evrilio.talren.gui;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;

public class LicenseManagerManager {

    private LicenseManagerManager() {}

    /**
     * The path is relative to the working directory.
     */
    private static final String FILENAME = "LMTS" + java.io.File.separator + "LM Evrilio.exe";

    /**
     * The pool is shared by all calls, and each launch submits two reader tasks, one per stream.
     * Reading both pipes alongside waitFor keeps the child from stalling on a full output buffer.
     */
    private static final ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

    public static void openWindow(Window parentWindow) {
        // A null command starts the executable with no switch at all, and the boolean result is
        // discarded.
        openWindowImpl(null, parentWindow);
    }

    public static void openWindowOnManualTab(Window parentWindow) {
        openWindowImpl("--manuel", parentWindow);
    }

    private static void openWindowImpl(String command, Window parentWindow) {
        launch(command, null, false, (outputLines, errorLines, exitCode) ->
                exitCode == 0,
                parentWindow);
    }

    public static boolean updateExists(long keyId, Window parentWindow) {
        return updateExists(String.valueOf(keyId), parentWindow);
    }

    public static boolean updateExists(String keyId, Window parentWindow) {
        // Bounded by the 3 s timeout. Returns true only when the tool prints exactly one line,
        // "1", and its exit code is 0.
        return launch("-i", keyId, true, (outputLines, errorLines, exitCode) ->
                exitCode == 0 &&
                        outputLines.size() == 1 &&
                        outputLines.getFirst().equals("1"),
                parentWindow);
    }

    public static boolean applyUpdate(long keyId, Window parentWindow) {
        return applyUpdate(String.valueOf(keyId), parentWindow);
    }

    public static boolean applyUpdate(String keyId, Window parentWindow) {
        return launch("-u", keyId, false, (outputLines, errorLines, exitCode) ->
                exitCode == 0,
                parentWindow);
    }

    public static boolean activateProductKey(String productKey, Window parentWindow) {
        return launch("-a", productKey, false, (outputLines, errorLines, exitCode) ->
                exitCode == 0,
                parentWindow);
    }

    private static boolean launch(String command, String argument, boolean timeout, LicenseManagerOutputHandler outputHandler, Window parentWindow) {
        try {
            Process process;
            // The argument is passed only together with a command; when command is null, argument
            // is not used.
            if(command != null) {
                if(argument != null) {
                    process = new ProcessBuilder(FILENAME, command, argument).start();
                } else {
                    process = new ProcessBuilder(FILENAME, command).start();
                }
            } else {
                process = new ProcessBuilder(FILENAME).start();
            }
            BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Filled line by line by the reader task submitted just below.
            List2<String> outputLines = new SmartList<>();
            EXECUTOR_SERVICE.submit(() -> {
                try {
                    String line;
                    while((line = outputReader.readLine()) != null) {
                        outputLines.add(line);
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            });
            BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            List2<String> errorLines = new SmartList<>();
            EXECUTOR_SERVICE.submit(() -> {
                try {
                    String line;
                    while((line = errorReader.readLine()) != null) {
                        errorLines.add(line);
                    }
                } catch(IOException e) {
                    e.printStackTrace();
                }
            });
            int exitCode;
            if(timeout) {
                // With timeout set, the wait lasts at most 3000 ms. A process still running then
                // is treated as exit code 0 and is not stopped.
                if(process.waitFor(3000, TimeUnit.MILLISECONDS)) {
                    exitCode = process.exitValue();
                } else {
                    exitCode = 0;
                }
            } else {
                // Without timeout, the calling thread blocks until the process exits.
                exitCode = process.waitFor();
            }
            return outputHandler.handleOutput(outputLines, errorLines, exitCode);
        } catch(Exception e) {
            // The parent window is passed to the logger when one is given; either way the failure
            // becomes false.
            if(parentWindow != null) {
                Common.getLogger().error(e, parentWindow);
            } else {
                Common.getLogger().error(e);
            }
            return false;
        }
    }
}
