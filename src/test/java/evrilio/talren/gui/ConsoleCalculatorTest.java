package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.VersionType;

/**
 * The console calculation, behind the licence: the program started on a script calculates it through the kernel
 * ("kernel.exe", its stand-in on the PATH) and writes one line per circle in {@code <script>.res}.
 */
class ConsoleCalculatorTest {

    @Test
    void scriptCalculatedIntoResultFile(@TempDir Path directory) throws Exception {
        Path script = directory.resolve("slope.txt");
        Files.write(script, String.join("\n",
                "# clay slope, crest at 10, toe at (20, 5)",
                "xmin 0", "xmax 30",
                "point 0 0", "point 30 0", "point 30 5", "point 20 5", "point 10 10", "point 0 10",
                "segment 1 2", "segment 2 3", "segment 3 4", "segment 4 5", "segment 5 6", "segment 6 1",
                "sol \"Clay\" 20 10 30",
                "affectationsol \"Clay\" 15 2",
                "jeucoefficients 0",
                "phase \"Phase 1\"",
                "situation \"Situation 1\"",
                "methodecalcul 1",
                "typesurface 2",
                "typeintervalleentree 0", "pointgaucheentree 0 10", "pointdroitentree 8 10", "nombredecoupagesentree 4",
                "typeintervallesortie 0", "pointgauchesortie 20 5", "pointdroitsortie 26 5", "nombredecoupagessortie 3",
                "exploration 0",
                "anglecentremaximal 90").getBytes(StandardCharsets.UTF_8));

        // Without a licence the console calculation is refused.
        assertEquals(1, start(HEADLESS, Launcher.class, directory, "--console-calculation", script.toString()));
        // A refused run writes no result file.
        assertFalse(Files.exists(directory.resolve("slope.res")));

        assertEquals(0, start(HEADLESS, LicensedStart.class, directory, "--console-calculation", script.toString()),
                () -> read(directory.resolve("log.txt")));

        // 5 input points x 4 output points x 9 centre angles (10 to 90 degrees): F, input, output,
        // centre, radius.
        java.util.List<String> lines = Files.readAllLines(directory.resolve("slope.res"));
        // 4 divisions of 0 to 8 give 5 input points and 3 divisions of 20 to 26 give 4 output
        // points: 5 x 4 x 9 = 180 lines.
        assertEquals(180, lines.size());
        String[] first = lines.get(0).split("\t");
        // F, then the x and y of input, output and centre, then the radius: 1 + 2 + 2 + 2 + 1 = 8
        // fields.
        assertEquals(8, first.length);
        // The first line starts from the left end of each interval: input x 0, output x 20.
        assertEquals(0.0, Double.parseDouble(first[1]), 1E-9);
        assertEquals(20.0, Double.parseDouble(first[3]), 1E-9);
        // The least F (Fellenius, 50 slices) is that of a circle from (8, 10) to the toe.
        String critical = lines.stream().min(java.util.Comparator.comparingDouble(line -> Double.parseDouble(line.split("\t")[0]))).get();
        String[] values = critical.split("\t");
        assertEquals(2.245, Double.parseDouble(values[0]), 1E-3);
        assertEquals(8.0, Double.parseDouble(values[1]), 1E-9);
    }

    /** The JVM option of the console calculation, which opens no window. */
    private static final String[] HEADLESS = {"-Djava.awt.headless=true"};

    /**
     * Starts the program's main class with the JVM options and the program arguments, in a process of its own from the
     * project root, its kernel stand-ins first on the PATH and its output in {@code log.txt} of the directory; returns
     * its exit status.
     */
    static int start(String[] jvmOptions, Class<?> main, Path directory, String... arguments) throws Exception {
        // The child runs from the test's working directory, where stubs/bin and the shipped files
        // are found.
        File root = new File("").getAbsoluteFile();
        java.util.List<String> command = new java.util.ArrayList<>();
        // The child uses the same Java and the same classpath as the test.
        command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        command.addAll(java.util.Arrays.asList(jvmOptions));
        command.addAll(java.util.List.of("-cp", System.getProperty("java.class.path"), main.getName()));
        command.addAll(java.util.Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command);
        // stderr is merged into the log, and each start overwrites log.txt.
        builder.directory(root).redirectErrorStream(true).redirectOutput(directory.resolve("log.txt").toFile());
        // stubs/bin comes first, so its kernel is found before any other on the PATH.
        builder.environment().put("PATH", new File(root, "stubs/bin") + File.pathSeparator + System.getenv("PATH"));
        Process process = builder.start();
        // waitFor returns false if the child is still running after 120 s, and the test then
        // fails.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        return process.exitValue();
    }

    /** The program started behind the licence check: the licence state is set first, as a licence would. */
    public static final class LicensedStart {
        public static void main(String[] args) throws Exception {
            // The child is a JVM of its own, so the licence state must be set there, before
            // Launcher.main.
            ProgramFixture.setLicence(VersionType.COMPLETE, "Test");
            Launcher.main(args);
        }
    }

    private static String read(Path path) {
        try {
            // A missing log gives its exception text instead of throwing, so building the failure
            // message cannot fail itself.
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
