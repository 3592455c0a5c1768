package evrilio.talren.file.integrity;

import java.io.File;

/** Détermine une intégrité par rapport à une taille donnée de fichier
 */
public class FileMinSize implements IntegrityControl {

  /** Le fichier */
  private final File file;

  /** La taille attendue */
  private final long minSize;

  /** Constructeur
   * @param path la chemin du fichier à contrôler
   */
  public FileMinSize(String path, long minSize) {
    this(new File(path), minSize);
  }

  /** Constructeur
   * @param file le fichier à contrôler
   */
  public FileMinSize(File file, long minSize) {
    this.file = file;
    this.minSize = minSize;
  }

  public File getFile() {
    return file;
  }

  public long getMinSize() {
    return minSize;
  }

  public boolean isPassed() {
    // A missing file fails even when minSize is zero or negative; a length equal to minSize
    // passes.
    return file.exists() && file.length()>=minSize;
  }

  public String getMessage() {
    return "Fichier manquant ou incomplet : "+file.getName();
  }

}
