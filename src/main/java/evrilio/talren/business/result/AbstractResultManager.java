/*
 * Locates, measures, opens, dates and deletes the result files of one situation in three places: a
 * per-process temporary directory created once when the class loads, the project's result
 * container, and the project's working directory, where legacy names carry the STU- prefix. Each
 * file name is the situation serial followed by an extension string, taken from getExtensions()
 * or, for dates, from getMainExtension(). The search order depends on the method: existence and
 * size checks look in the container first, while streams and dates look in the temporary directory
 * first. Any lookup that reaches the legacy RRP file first renames a legacy .prr file to .rrp, so
 * even read methods can change the working directory.
 */
package evrilio.talren.business.result;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import evrilio.common.Common;
import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.modification.Modification;

/**
 * Base result manager: looks up result files in the instance temporary
 * directory, in the t6r result container and in the working directory.
 *
 */
public abstract class AbstractResultManager<M extends AbstractResultManager, E extends Enum<E> & ResultFileExtension> implements ResultManager<M, E> {

    /**
     * Set once by the constructor. Its serial gives every file base name, and its stage's project
     * gives the container and the working directory. Only resultFilesExist accepts a null
     * situation, stage or project; the other methods dereference them directly.
     */
    protected final Situation situation;
    /**
     * A legacy working-directory name is this prefix, then the serial, then the extension string;
     * for example, serial 7 gives STU-7 followed by the extension.
     */
    protected static final String OLD_STU_PREFIX = "STU-";
    public static final String TMP_DIRECTORY_PATH;
    static {
        // Built once per JVM as <java.io.tmpdir>/Evrilio/Talren v6/<process id>, so instances
        // running at the same time on one machine each get their own directory. deleteOnExit
        // removes the directory at exit only if it is empty by then, because File.delete does not
        // remove a non-empty directory.
        File tmpDir = new File(
                System.getProperty("java.io.tmpdir"),
                "Evrilio" + File.separator
                + "Talren v6" + File.separator
                + Common.getPID());

        tmpDir.mkdirs();
        tmpDir.deleteOnExit();
        TMP_DIRECTORY_PATH = tmpDir.getAbsolutePath();
        Common.getLogger().info("Tmp directory created for this instance : " + TMP_DIRECTORY_PATH);
    }

    protected AbstractResultManager(Situation situation) {
        this.situation = situation;
    }

    @Override
    public Situation getSituation() {
        return situation;
    }

    @Override
    public boolean removeResultFiles() {
        // Passes false, so results are unloaded before any file is deleted.
        return removeResultFiles(false);
    }

    /**
     * When the flag is true, unloadResults is skipped and only the files are removed. Returns true
     * if at least one file was deleted in any of the three places, and false when none existed or
     * every deletion failed.
     */
    @Override
    public boolean removeResultFiles(boolean deleteUnloadedInteractionsOnly) {
        if (!deleteUnloadedInteractionsOnly) {
            unloadResults();
        }
        boolean res = false;

        // 1.Suppression des fichiers résultat dans le répertoire temporaire
        for (ResultFileExtension extension : getExtensions()) {
            File resTmp = new File(TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + extension.getStringExtension());
            // The |= keeps res true once any deletion succeeds; a missing file only contributes
            // false.
            res |= deleteFile(resTmp);
        }

        // 2.Suppression des fichiers résultat dans l'archive t6r
        if (situation.getStage().getProject().resultContainerExists()) {
            for (ResultFileExtension extension : getExtensions()) {
                try {
                    res |= situation.getStage().getProject().getResultContainer().deleteFile(situation.getSerial() + extension.getStringExtension());
                } catch (IOException ex) {
                    // Ici on ne fait rien car la suppression peut échouer parce que le fichier n'existe pas.
                }
            }
        }

        // 3.Suppression des fichiers résultat dans le repertoire courant
        File wd = situation.getStage().getProject().getWorkingDirectory();
        if (wd.exists()) {
            for (ResultFileExtension extension : getExtensions()) {
                // Renaming a legacy .prr file to .rrp first lets this RRP pass also delete a
                // result left under the old name.
                if (extension == StabilityResultFileExtension.RRP) {
                    convertPRR2RRP();
                }
                File res1 = new File(wd.getAbsolutePath() + File.separator
                          + OLD_STU_PREFIX
                          + situation.getSerial()
                          + extension.getStringExtension());
                  res |= deleteFile(res1);
            }

            // supprime le répertoire s'il est vide
            File[] filesInhibe = wd.listFiles();
            if (filesInhibe == null || filesInhibe.length == 0) {
                wd.delete();
            }
        }

        return res;
    }

    /**
     * Subclass hook that removeResultFiles(false) runs before any file is deleted; it is skipped
     * when deleteUnloadedInteractionsOnly is true.
     */
    protected abstract void unloadResults();

    /**
     * Tries to delete up to three times and pauses 50 ms after each failure, so a file that cannot
     * be deleted costs about 150 ms before false is returned. An interrupt ends the retries at
     * once. A missing file returns false immediately, without logging.
     */
    private static boolean deleteFile(File file) {
        boolean res = false;

        if (!file.exists()) {
            return false;
        }

        for (int i = 0; i < 3; i++) {
            res = file.delete();
            if (res) {
                break;
            }

            try {
                Thread.sleep(50L);
            } catch (InterruptedException ex) {
                break;
            }
        }

        // impossible de supprimer le fichier
        if (!res) {
            // The failure is only logged at info level; the caller just sees false.
            Common.getLogger().info("Unable to delete the file " + file.getAbsolutePath());
        }

        return res;
    }

    /**
     * Returns true at the first file found, searching the container, then the temporary directory,
     * then the legacy working directory. A null situation, stage or project gives false before any
     * search.
     */
    @Override
    public boolean resultFilesExist() {
        if (situation == null || situation.getStage() == null || situation.getStage().getProject() == null)
            return false;

        // Dans t6r
        if (situation.getStage().getProject().resultContainerExists()) {
            for (ResultFileExtension extension : getExtensions()) {
                try {
                    if (situation.getStage().getProject().getResultContainer().fileExists(situation.getSerial() + extension.getStringExtension()))
                        return true;
                } catch (IOException ex) {
                    // Ici on ne fait rien car le fichier peut être absent
                }
            }
        }

        // dans le répertoire temporaire associé à l'instance
        for (ResultFileExtension extension : getExtensions()) {
            File resTmp = new File(TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + extension.getStringExtension());
            if (resTmp.exists())
                return true;
        }

        // dans le répertoire courant (ancien système)
        for (ResultFileExtension extension : getExtensions()) {
            // This existence check can rename a legacy .prr file on disk as a side effect.
            if (extension == StabilityResultFileExtension.RRP) {
                convertPRR2RRP();
            }
            File res = new File(situation.getStage().getProject().getWorkingDirectory().getAbsolutePath()
                      + File.separator
                      + OLD_STU_PREFIX
                      + situation.getSerial()
                      + extension.getStringExtension());
            if (res.exists())
                return true;
        }

        return false;
    }

    /**
     * Adds up the sizes of the files in the first place that holds any of them and never mixes
     * places. Example: container entries of 100 and 50 bytes return 150, even if the temporary
     * directory also holds files.
     */
    @Override
    public long getResultSize() {

        long size = 0;

        // Dans t6r
        if (situation.getStage().getProject().resultContainerExists()) {
            boolean fileFound = false;

            for (ResultFileExtension extension : getExtensions()) {
               String fname = situation.getSerial() + extension.getStringExtension();
                try {
                    if (situation.getStage().getProject().getResultContainer().fileExists(fname)) {
                        size += situation.getStage().getProject().getResultContainer().getFileSize(fname);
                       fileFound = true;
                    }
                } catch (IOException ex) {
                    // Ici on ne fait rien car le fichier peut être absent
                }
            }

            // fileFound decides, not size, so an empty container entry that exists still wins over
            // the later places.
            if (fileFound)
                return size;
        }

        //  Dans le répertoire temporaire de l'instance
        boolean fileFound = false;

        for (ResultFileExtension extension : getExtensions()) {
            File resTmp = new File(TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + extension.getStringExtension());
            if (resTmp.exists()) {
                size += resTmp.length();
                fileFound = true;
            }
        }
        if (fileFound)
            return size;

        // dans le répertoire courant (ancien système)
        for (ResultFileExtension extension : getExtensions()) {
            if (extension == StabilityResultFileExtension.RRP) {
                convertPRR2RRP();
            }
            File res = new File(situation.getStage().getProject().getWorkingDirectory().getAbsolutePath()
                      + File.separator
                      + OLD_STU_PREFIX
                      + situation.getSerial()
                      + extension.getStringExtension());
            // The legacy pass has no found flag. Its sum, possibly 0, is always returned, so 0
            // also means that nothing was found anywhere.
            if (res.exists()) {
                size += res.length();
            }
        }

        return size;
    }

    /**
     * Opens the first match, trying the temporary directory, then the container, then the legacy
     * working directory; the caller owns the stream and must close it. If a file exists but cannot
     * be opened, or the container throws IOException, null is returned at once and the next place
     * is not tried. null is also returned when nothing is found.
     */
    @Override
    public InputStream getResultFileInputStream(E extension) {

        // 1.On regarde dans le répertoire temporaire
        File res = new File(TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + extension.getStringExtension());
        if (res.exists()) {
            try {
                return new FileInputStream(res);
            } catch (Exception e) {
                return null;
            }
        }

        // 2.On regarde dans t6r
        if (situation.getStage().getProject().resultContainerExists()) {
            String fname = situation.getSerial() + extension.getStringExtension();
            try {
                if (situation.getStage().getProject().getResultContainer().fileExists(fname)) {
                    return situation.getStage().getProject().getResultContainer().getFileInputStream(fname);
                }

            } catch (IOException ex) {
                Common.getLogger().warn(extension.getStringExtension() + " file was not found in t6r file for situation " + situation.getSerial());
                return null;
            }
        }

        // 3.On regarde dans le répertoire courant (ancien système)
        if (extension == StabilityResultFileExtension.RRP) {
            convertPRR2RRP();
        }
        res = new File(situation.getStage().getProject().getWorkingDirectory().getAbsolutePath()
                + File.separator
                + OLD_STU_PREFIX
                + situation.getSerial()
                + extension.getStringExtension());
        if (res.exists()) {
            try {
                return new FileInputStream(res);
            } catch (Exception e) {
                return null;
            }
        }

        // le fichier n'a pas été trouvé
        Common.getLogger().warn(extension.getStringExtension() + " file was not found for situation " + situation.getSerial());

        return null;
    }

    /**
     * Renames STU-<serial>.prr to STU-<serial>.rrp in the working directory when the .prr file
     * exists. Any exception is logged as a warning and swallowed, so the calling lookup goes on.
     */
    private void convertPRR2RRP() {
      File wd = situation.getStage().getProject().getWorkingDirectory();
      try {
          File prrFile
                  = new File(wd.getAbsolutePath() + File.separator + OLD_STU_PREFIX + situation.getSerial() + ".prr");
          if (prrFile.exists()) {
              prrFile.renameTo(new File(
                      wd.getAbsolutePath() + File.separator
                      + OLD_STU_PREFIX
                      + situation.getSerial()
                      + ".rrp"
              ));
              Common.getLogger().info("Old PRR file has been renamed to RRP file");
          }
      } catch (Exception e) {
          Common.getLogger().warn("Unable to rename old PRR file to RRP file");
      }
    }

    /**
     * Uses only the main extension and searches the temporary directory, then the container, then
     * the legacy working directory. When no file exists anywhere it returns the current time, so
     * the date alone cannot tell a missing result from a fresh one.
     */
    @Override
    public Date getResultDate() {
        // On prend l'extension prioritaire
        E mainExtension = getMainExtension();

        // 1.On regarde dans le répertoire temporaire
        File res = new File(TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + mainExtension.getStringExtension());
        if (res.exists())
            return new Date(res.lastModified());

        // 2.On regarde dans t6r
        if (situation.getStage().getProject().resultContainerExists()) {
            String fname = situation.getSerial() + mainExtension.getStringExtension();
            try {
                if (situation.getStage().getProject().getResultContainer().fileExists(fname))
                    return situation.getStage().getProject().getResultContainer().getFileModificationDate(fname);

            } catch (IOException ex) {
                // Ici on ne fait rien car le fichier peut être absent
            }
        }

        // 3.On regarde dans le répertoire courant (ancien système)
        if (mainExtension == StabilityResultFileExtension.RRP) {
            convertPRR2RRP();
        }
        res = new File(situation.getStage().getProject().getWorkingDirectory().getAbsolutePath()
                + File.separator
                + OLD_STU_PREFIX + situation.getSerial()
                + mainExtension.getStringExtension());
        if (res.exists())
            return new Date(res.lastModified());

        // le fichier n'a pas été trouvé
        return new Date();
    }

    /**
     * These five policy hooks all return false here, so by default a modification keeps the result
     * files and clears nothing in cloned objects. A subclass must override a hook to change that.
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation sourceSituation, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile clonedNailShearProfile, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage clonedStage, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldCombinationsBeClearedIn(Situation clonedSituation, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation clonedSituation, Modification modification) {
        return false;
    }

}
