package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The batch calculation, behind the licence: the program started on a folder recalculates its projects and writes
 * its report in {@code reports/}, naming the kernel of the working directory by its hash.
 */
class CalculatorTest {

    @Test
    void reportOfFolderGivesHashOfKernel(@TempDir Path folder) throws Exception {
        // The replace changes nothing if the attribute is written otherwise, and the project then
        // stays an example.
        final String example = Files.readString(Path.of("examples", "embankment.t6p"), StandardCharsets.UTF_8);
        Files.writeString(folder.resolve("site.t6p"), example.replace("exampleFile=\"true\"", "exampleFile=\"false\""),
                StandardCharsets.UTF_8);

        // No JVM options, so this run is not headless.
        ConsoleCalculatorTest.start(new String[0], ConsoleCalculatorTest.LicensedStart.class, folder, "--calculation",
                folder.toString());

        final File[] reports = folder.resolve("reports").toFile().listFiles();
        // A folder of one project gives exactly one report.
        assertEquals(1, reports.length);
        // The report is read as ISO-8859-1, and the lines must match exactly.
        final List<String> report = Files.readAllLines(reports[0].toPath(), StandardCharsets.ISO_8859_1);
        // HexFormat.of() writes lowercase digits, so the report must print the hash in lowercase.
        final String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                .digest(Files.readAllBytes(Path.of("stubs", "bin", "kernel_ldk.exe"))));
        assertTrue(report.contains("Hashage du moteur de calcul (SHA-256) : " + hash), () -> String.join("\n", report));
        assertTrue(report.stream().anyMatch(line -> line.startsWith("0 anomalie(s)")), () -> String.join("\n", report));
    }
}
