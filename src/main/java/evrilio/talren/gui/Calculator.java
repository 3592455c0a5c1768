package evrilio.talren.gui;

import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.FileFilter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.EndMode;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.task.BinaryStabilityResultDecodingTask;
import evrilio.talren.gui.task.InputFileWritingTask;
import evrilio.talren.gui.task.KernelTask;
import evrilio.talren.gui.task.StabilityResultCompressingTask;
import evrilio.talren.gui.task.TaskDialog;

/** Classe qui effectue le calcul d'un projet
 */
public class Calculator {

  /** Le filtre pour les fichiers acceptables */
  private static final FileFilter T6P_FILE_FILTER = new FileFilter() {
    // Directories are accepted so the recursive walk can descend into them; the extension test
    // ignores case.
    public boolean accept(File pathname) {
      return (pathname.isDirectory() || pathname.getName().toLowerCase(Locale.ROOT).endsWith(".t6p"));
    }
  };

  /** Le formatage de date utilisé pour différencier les fichiers rapports */
  private static final DateFormat REPORT_FILE_DATE_FORMAT = new SimpleDateFormat("yyMMddHHmmss");

  public static void doCalculation(MainFrame mainFrame) {
    // On s'assure que cela ne plante pas
    try {

      // Outside calculation mode this does nothing, so it can be called unconditionally at
      // startup.
      if (!Launcher.isCalculationMode()) {
        return;
      }

      // Any exception is logged against the frame rather than propagated.
      doCalculationImpl(mainFrame);

    }
    catch (Exception ex) {
      Common.getLogger().error(ex, mainFrame);
    }
  }

  private static void doCalculationImpl(MainFrame mainFrame) throws Exception {

    // On va travailler sur toute l'arborescence du répertoire voulu
    final List2<File> projectFiles = new SmartList<File>();
    final File pathToCalculate = new File(Launcher.getPathToCalculate());
    findAllOpenableProjects(pathToCalculate, projectFiles);
    for (final File projectFile : projectFiles) {
      Common.getLogger().debug("À traiter : " + projectFile.getAbsolutePath());
    }

    // On se crée le répertoire "reports" à la racine du répertoire à calculer
    final File reportPath = new File(pathToCalculate.getAbsolutePath() + File.separator + "reports");
    // The result of mkdirs is ignored; if the directory cannot be made the FileWriter below
    // throws.
    reportPath.mkdirs();

    // On va créer un nouveau fichier par date pour ne jamais écraser les fichiers précédents
    Date now = new Date();
    final File reportTXTFile = new File(reportPath + File.separator + "report_" + REPORT_FILE_DATE_FORMAT.format(now) + ".txt");

    // On prépare le fichier rapport et on y stocke les informations au fur et à mesure
    FileWriter reportTXTFileWriter = new FileWriter(reportTXTFile);

    writeReportLine(reportTXTFileWriter, "Version de Talren : " + "v6.2.23");
    try {
      // The hash is read from a path relative to the working directory; any failure, including an
      // error, only writes a note and the run continues.
      final String hash = Files.asByteSource(new File("kernel_ldk.exe")).hash(Hashing.sha256()).toString();
      writeReportLine(reportTXTFileWriter, "Hashage du moteur de calcul (SHA-256) : " + hash);
    }
    catch (Throwable t) {
      writeReportLine(reportTXTFileWriter, "Hashage du moteur de calcul incalculable ! Voir logs.");
      t.printStackTrace();
    }
    writeReportLine(reportTXTFileWriter, "Chemin à calculer : " + Launcher.getPathToCalculate());
    writeReportLine(reportTXTFileWriter, "Heure de démarrage : " + DateFormat.getDateTimeInstance().format(now));
    final AtomicInteger situationCount = new AtomicInteger();
    final AtomicInteger anomalyCount = new AtomicInteger();

    // The index and total are passed so each entry can print its "(n/total)" progress.
    for (int i=0; i<projectFiles.size(); i++) {
      performProjectFile(projectFiles.get(i), mainFrame, reportTXTFileWriter, i, projectFiles.size(), situationCount, anomalyCount);
    }

    now = new Date();
    writeReportLine(reportTXTFileWriter, "Heure de fin : " + DateFormat.getDateTimeInstance().format(now));

    // Écriture du bilan à la fin du fichier rapport
    writeReportLine(reportTXTFileWriter, situationCount.get() + " situation(s) recalculée(s)");
    writeReportLine(reportTXTFileWriter, anomalyCount.get() + " anomalie(s) constatée(s) durant le calcul");
    writeReportLine(reportTXTFileWriter, "Traitement terminé de " + projectFiles.size() + " fichier(s)");
    // The writer is closed only on normal completion; an exception before this leaves it open,
    // though each line was already flushed.
    reportTXTFileWriter.close();

    // On s'assure que l'exécution s'arrête maintenant
    Common.exit(0);
  }

  /** Effectue le calcul du projet
   * dont le chemin est donné
   * @param projectFile le chemin du projet à contrôler
   * @param mainFrame le MainFrame avec lequel on va travailler
   * @param reportFileWriter le fileWriter qui permet d'écrire dans le fichier rapport résumant le calcul
   * @param i l'index du projet actuellement traité (0-based)
   * @param projectFileCount le nombre total de fichiers t6p
   * @param situationCount l'objet AtomicInteger stockant le nombre de situations calculées
   * @param anomalyCount     l'objet AtomicInteger stockant le nombre d'anomalies constatées
   * @throws Exception En cas de pépin
   */
  private static void performProjectFile(File projectFile, MainFrame mainFrame, FileWriter reportFileWriter, int i, int projectFileCount, AtomicInteger situationCount,
                                         AtomicInteger anomalyCount) throws Exception {
    final String absolutePath = projectFile.getAbsolutePath();
    writeReportLine(reportFileWriter, "Ouverture du fichier " + absolutePath + " (" + (i+1) + "/" + projectFileCount + ")...");

    // On ouvre le projet
    final Sequence<OpeningMessage> openingMessages = mainFrame.openProject(projectFile, true);
    for (final OpeningMessage openingMessage : openingMessages) {
      writeReportLine(reportFileWriter, "    " + Tools.convertToPretty(openingMessage.getMessage()));
    }

    // On vérifie que le projet a pu être ouvert
    if (ProjectUtils.getProject().isNull()) {
      writeReportLine(reportFileWriter, "Impossible d'ouvrir le fichier " + absolutePath);
      anomalyCount.incrementAndGet();
      return;
    }
    // On attend la fin du chargement des résultats
    try {
      // Calculation must not start while the previous results are still loading; polling every 10
      // ms waits for that.
      while (!mainFrame.getBackgroundResultLoader().hasTerminated()) {
        Thread.sleep(10);
      }
    }
    catch (InterruptedException e) {
      // An interrupt abandons this project without saving or closing it and without counting an
      // anomaly.
      return;
    }

    try {
      // Recalcul de chaque situation et écriture du déroulement dans le fichier rapport
      for (final Stage stage : ProjectUtils.getProject().getStages()) {
        for (final Situation situation : stage.getSituations()) {
          // Every situation is counted, including ones that cannot be calculated and are counted
          // again as anomalies.
          situationCount.incrementAndGet();
          if (situation.isValidForCalculation(false)) {
            performSituation(situation, reportFileWriter, anomalyCount);
          }
          else {
            writeReportLine(reportFileWriter,
              "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage)+1) + " Situation " + (stage.getSituations().indexOf2(situation)+1) + " : Non calculable !");
            anomalyCount.incrementAndGet();
          }
        } // fin for
      } // fin for
      // Saving and closing happen only when every situation went through; an IllegalStateException
      // skips both and the blank separator line.
      mainFrame.saveProject();
      mainFrame.closeProject();
      writeReportLine(reportFileWriter, "");
    }
    catch (IllegalStateException e) {
      // Le projet est ignoré
    }
  }

  /** Effectue le calcul pour une situation
   * @param situation     La situation à calculer
   * @param reportFileWriter Le FileWriter de résultat
   * @param anomalyCount     Le nombre d'anomalies constatées
   * @throws Exception Si un problème de calcul, d'écriture dans un fichier quelconque ou autre intervient
   */
  private static void performSituation(Situation situation, FileWriter reportFileWriter, AtomicInteger anomalyCount) throws Exception {
    final Stage stage = situation.getStage();

    // Vérification de l'activation du calcul de mur
    boolean wallPossible = stage.getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
    // Si sur cette situation il y a un mur, on supprime les combinaisons de chargement et les diagrammes de pousée des terres
    final boolean wallCalculation = wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();
    // Previous wall diagrams and combinations are cleared only when the project and situation both
    // use wall calculation, so the recalculation rebuilds them.
    if (wallCalculation) {
      situation.clearWallEarthPressureDiagrams();
      situation.clearWallCombinations();
    }

    writeReportLine(reportFileWriter, "    Phase " + (ProjectUtils.getProject().getStages().indexOf2(stage)+1) + " Situation " + (stage.getSituations().indexOf2(situation)+1)
      + " : Calcul...");

    //on calcule la situation
    new TaskDialog(EndMode.ALWAYS_CLOSE, new InputFileWritingTask(situation, true),
                   new KernelTask(situation, false), new BinaryStabilityResultDecodingTask(situation, true),
                   new StabilityResultCompressingTask(situation));

  }

  /** Ajoute dans une liste l'ensemble des fichiers qui peuvent être potentiellement ouverts dans Talren
   * (fichier t6p)
   *
   * @param root le dossier à parcourir
   * @param list la liste résultat que la méthode va compléter
   */
  private static void findAllOpenableProjects(File root, List2<File> list) {
    // A root that is a single .t6p file is taken as is; a non-matching file is ignored.
    if (root.isFile() && T6P_FILE_FILTER.accept(root)) {
      list.add(root);
    }
    else if (root.isDirectory()) {
      // listFiles returns null on an I/O error or missing directory, which is skipped silently.
      final File[] files = root.listFiles(T6P_FILE_FILTER);
      if (files!=null) {
        for (final File newRoot : files) {
          findAllOpenableProjects(newRoot, list);
        }
      }
    }
  }

  /** Écrit une ligne simple dans le rapport
   * @param fileWriter le FileWriter
   * @param message    la ligne à écrire
   */
  private static void writeReportLine(FileWriter fileWriter, String message) throws IOException {
    System.out.println(message);
    // CRLF endings are written whatever the platform, and each line is flushed so the report
    // survives an abrupt exit.
    fileWriter.write(message+"\r\n");
    fileWriter.flush();
  }
}
