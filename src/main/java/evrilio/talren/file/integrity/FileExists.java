package evrilio.talren.file.integrity;

import java.io.File;

/** Détermine une intégrité par rapport à une simple existence de fichier
 */
public class FileExists implements IntegrityControl {

  /** Le fichier */
  private final File file;

  /** Constructeur
   * @param path la chemin du fichier à contrôler
   */
  public FileExists(String path) {
    this(new File(path));
  }

  /** Constructeur
   * @param file le fichier à contrôler
   */
  public FileExists(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }

  public boolean isPassed() {
    // Only existence is checked; an empty file passes, and the message names just the file, not
    // its directory.
    return file.exists();
  }

  public String getMessage() {
    return "Fichier manquant : "+file.getName();
  }

}
