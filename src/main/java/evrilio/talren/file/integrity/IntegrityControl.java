package evrilio.talren.file.integrity;

/** Interface permettant de plugger un contrôle d'intégrité
 */
public interface IntegrityControl {

  /** Permet de savoir si le contrôle est bon
   * @return true si le contrôle est bon
   *         false sinon
   */
  public boolean isPassed();

  /** Permet d'obtenir le message en cas d'échec du contrôle
   * @return le message correspondant
   */
  public String getMessage();

}
