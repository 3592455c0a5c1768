package evrilio.talren.gui;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.jvnet.substance.SubstanceLookAndFeel;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.common.LicenseException;
import evrilio.common.List2;
import evrilio.common.LoggedFrame;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.result.ResultFormat;
import evrilio.common.task.StyleDefaults;
import evrilio.talren.business.VersionType;
import evrilio.talren.file.Config;
import evrilio.talren.gui.image.Image;
import evrilio.talren.gui.wizard.LicenseInfoWizard;

/**
 * The start of the program, and its splash window. It reads the command line, loads the labels,
 * installs the look and feel and checks the licence; then it runs the console calculation, or
 * opens the main window, runs the batch calculation and opens the files of the command line.
 * <p>
 * The licence state (version type, company name) is set by the licence check only: without a
 * licence the version type is null, which is the demonstration mode. The modes and the licence
 * state are set before any class that copies them is loaded.
 */
public class Launcher extends LoggedFrame {

    /** The version of the program. */
    static final String VERSION = "6.2.23";

    private static final String SOFTWARE_NAME = "Talren";

    /** Base name of the label files ({@code talren_<language>.properties}). */
    private static final String LABELS_BASE_NAME = "talren";

    /** The extension written in the result containers, that of the projects. */
    private static final String RESULT_SOFTWARE_EXTENSION = "t6p";

    /** The feature of the licence key the program runs on. */
    private static final int LICENSE_FEATURE = 13;

    /** Batch calculation of every project of a folder (or of one project): {@code --calculation <path>}. */
    static final String CALCULATION_COMMUTATOR = "--calculation";

    /** Calculation of a script without the window: {@code --console-calculation <script>}. */
    static final String CONSOLE_CALCULATION_COMMUTATOR = "--console-calculation";

    /** Validation mode of the calculations: {@code --validation}. */
    static final String VALIDATION_COMMUTATOR = "--validation";

    private static VersionType lastGoodVersionType = null;
    private static String lastGoodCompanyName = "";
    private static boolean calculationMode = false;
    private static String pathToCalculate = null;
    private static boolean consoleCalculationMode = false;
    private static String pathToConsoleCalculate = null;
    private static boolean validationMode = false;

    /** The splash window. */
    private Launcher() {
        setTitle(SOFTWARE_NAME);
        setUndecorated(true);
        setIconImage(Image.getImage(Image.TALREN_ICON));
        getContentPane().add(new JLabel(Image.getIcon(Image.TALREN_SPLASH_SCREEN)), BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(null);
    }

    /** @return the version type of the licence, null in demonstration mode */
    public static VersionType getLastGoodVersionType() {
        return lastGoodVersionType;
    }

    /** @return the company the licence is granted to, empty if unknown */
    public static String getLastGoodCompanyName() {
        return lastGoodCompanyName;
    }

    public static boolean isCalculationMode() {
        return calculationMode;
    }

    /** @return the project file or folder to calculate in calculation mode */
    public static String getPathToCalculate() {
        return pathToCalculate;
    }

    public static boolean isConsoleCalculationMode() {
        return consoleCalculationMode;
    }

    /** @return the script to calculate in console calculation mode */
    public static String getPathToConsoleCalculate() {
        return pathToConsoleCalculate;
    }

    public static boolean isValidationMode() {
        return validationMode;
    }

    /**
     * Starts the program.
     *
     * @param args the files to open, and the switches of the calculation modes
     */
    public static void main(String[] args) {
        // Set first, so that an exception in any later step of the start reaches the common
        // handler.
        Thread.setDefaultUncaughtExceptionHandler(Common.DEFAULT_UNCAUGHT_EXCEPTION_HANDLER);
        Common.init(SOFTWARE_NAME, VERSION);
        // The modes are set here, before any step below reads them: the splash, the console
        // calculation and the batch calculation.
        final Sequence<File> filesToOpen = applyArguments(parseArguments(args));
        ResultFormat.setSoftwareExtension(RESULT_SOFTWARE_EXTENSION);
        ResultFormat.setSoftwareVersion(VERSION);
        MetaUpdater.update();
        Resource.initialize(LABELS_BASE_NAME, Config.getConfig().getLanguage().getLocale());
        try {
            // A one-element holder, because the lambda below cannot assign a local variable.
            final Launcher[] launcher = new Launcher[1];
            // invokeAndWait: the look and feel must be installed before any window is made, and
            // the splash must exist before the licence check may open the wizard over it.
            SwingUtilities.invokeAndWait(() -> {
                installLookAndFeel();
                // Headless or console runs show no splash; launcher[0] then stays null, which the
                // later steps check.
                if (!GraphicsEnvironment.isHeadless() && !consoleCalculationMode) {
                    launcher[0] = new Launcher();
                    launcher[0].setVisible(true);
                }
            });
            // When keys are there but none gives a licence, the user may choose another one.
            if (!checkLicense() && launcher[0] != null
                    && !LicenseInfoWizard.getLicenseKit().getAvailableProducts().isEmpty()) {
                SwingUtilities.invokeAndWait(() -> new LicenseInfoWizard(launcher[0]));
                // If there is still no licence after the wizard, the program goes on in
                // demonstration mode.
                checkLicense();
            }
            Common.getLogger().info(lastGoodVersionType == null ? "No licence: demonstration mode"
                    : "Licence: " + lastGoodVersionType.name() + " version");
            if (consoleCalculationMode && lastGoodVersionType == null) {
                // A calculation needs a licence: the demonstration refuses the console calculation.
                Common.getLogger().silentFatal("No licence: the console calculation is refused");
                Common.exit(1);
            }
            // Runs on the start thread after the licence check, so the console calculation sees
            // the final licence state.
            ConsoleCalculator.doConsoleCalculation();
            // The main window is made on the event dispatch thread, once the modes and the licence
            // state are final.
            SwingUtilities.invokeLater(() -> openMainFrame(launcher[0], filesToOpen));
        } catch (InterruptedException | InvocationTargetException e) {
            Common.getLogger().fatal(e);
            Common.exit(1);
        }
    }

    /**
     * Reads the command line: a switch ({@code --...}) takes the next argument as its parameter
     * unless it is a switch too; an argument without a switch is a file to open.
     *
     * @param args the command line
     * @return the arguments
     */
    static Sequence<LaunchArgument> parseArguments(String[] args) {
        final List2<LaunchArgument> arguments = new SmartList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--")) {
                final String commutator = args[i];
                // Example: {"a.t6p", "--validation", "--calculation", "dir"} gives a file
                // argument, --validation with no parameter (the next argument starts with --), and
                // --calculation with "dir".
                final String parameter = i + 1 < args.length && !args[i + 1].startsWith("--") ? args[++i] : null;
                arguments.add(new LaunchArgument(commutator, parameter));
            } else {
                arguments.add(new LaunchArgument(args[i]));
            }
        }
        return arguments;
    }

    /** Sets the modes the arguments ask for, and returns the files to open. */
    private static Sequence<File> applyArguments(Sequence<LaunchArgument> arguments) {
        final List2<File> filesToOpen = new SmartList<>();
        for (LaunchArgument argument : arguments) {
            switch (argument.getCommutator()) {
            case LaunchArgument.DEFAULT_COMMUTATOR:
                if (argument.getParameter() != null) {
                    filesToOpen.add(new File(argument.getParameter()));
                }
                break;
            case CALCULATION_COMMUTATOR:
                // A switch without its parameter leaves its mode off and its path null. If a
                // switch is repeated, the last one decides.
                calculationMode = argument.getParameter() != null;
                pathToCalculate = argument.getParameter();
                break;
            case CONSOLE_CALCULATION_COMMUTATOR:
                consoleCalculationMode = argument.getParameter() != null;
                pathToConsoleCalculate = argument.getParameter();
                break;
            case VALIDATION_COMMUTATOR:
                validationMode = true;
                break;
            default:
                Common.getLogger().warn("Unknown argument ignored: " + argument.getCommutator());
            }
        }
        return filesToOpen;
    }

    /** Installs the look and feel: the skin, the fonts and the UI delegates of the program. */
    private static void installLookAndFeel() {
        final TalrenFontPolicy fontPolicy = new TalrenFontPolicy();
        SubstanceLookAndFeel.setFontPolicy(fontPolicy);
        if (!SubstanceLookAndFeel.setSkin(new TalrenSubstanceSkin())) {
            Common.getLogger().warn("The look and feel could not be installed");
        }
        // The delegates are registered by class name, so the UIManager makes one for each
        // component created afterwards. This must come before any component is made.
        UIManager.put("ScrollBarUI", TalrenScrollBarUI.class.getName());
        UIManager.put("ScrollPaneUI", TalrenScrollPaneUI.class.getName());
        UIManager.put("SplitPaneUI", TalrenSplitPaneUI.class.getName());
        UIManager.put("TabbedPaneUI", TalrenTabbedPaneUI.class.getName());
        UIManager.put("TextAreaUI", TalrenTextAreaUI.class.getName());
        StyleDefaults.init(fontPolicy);
    }

    /**
     * Sets the licence state from the product chosen among the licence keys found: an evaluation
     * product until its end, or a product of a key the program can log in to.
     *
     * @return true if a licence was found
     */
    private static boolean checkLicense() {
        final AvailableProduct product = LicenseInfoWizard.getLicenseKit().getSelectedProduct();
        // No key, or a product of unknown type, means demonstration mode.
        if (product == null || product.getProductType() == null) {
            Common.getLogger().info("No licence key found");
            return false;
        }
        final ProductType productType = product.getProductType();
        // An evaluation product needs no login on a key; it is refused once expired.
        if (productType.isEvaluation()) {
            if (product.isExpired()) {
                Common.getLogger().info("The evaluation licence has expired");
                return false;
            }
            lastGoodVersionType = VersionType.EVALUATION;
            return true;
        }
        try {
            // A login failure is not fatal: it only means there is no licence on that key.
            DllLink.login(product.getKeyId(), LICENSE_FEATURE);
        } catch (LicenseException e) {
            Common.getLogger().info("No licence on key " + product.getKeyId() + ": " + e.getMessage());
            return false;
        }
        final DllLink.KeyInfo keyInfo = DllLink.getKeyInfo();
        // The company name is kept only when the first part is given. The second part is optional,
        // and trim drops the space when it is missing, e.g. "A" and null give "A", "A" and "B"
        // give "A B".
        if (keyInfo != null && keyInfo.getCompanyName1() != null) {
            lastGoodCompanyName = (keyInfo.getCompanyName1() + " "
                    + (keyInfo.getCompanyName2() == null ? "" : keyInfo.getCompanyName2())).trim();
        }
        // LT wins over the wall flag; otherwise the wall flag chooses between the two complete
        // versions.
        lastGoodVersionType = productType.isLT() ? VersionType.LT
                : productType.isWithWall() ? VersionType.COMPLETE_WITH_WALL : VersionType.COMPLETE;
        return true;
    }

    /** Shows the main window in place of the splash window, then calculates or opens the files. */
    private static void openMainFrame(Launcher launcher, Sequence<File> filesToOpen) {
        final MainFrame mainFrame = MainFrame.getMainFrame();
        // The main window shows before the splash is disposed, so one of the two is always on
        // screen.
        mainFrame.setVisible(true);
        if (launcher != null) {
            launcher.dispose();
        }
        // The batch calculation runs before the files of the command line are opened.
        Calculator.doCalculation(mainFrame);
        for (File file : filesToOpen) {
            mainFrame.openProject(file);
        }
    }
}
