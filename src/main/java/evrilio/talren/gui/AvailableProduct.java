package evrilio.talren.gui;

import java.text.DateFormat;
import java.util.Date;

import evrilio.common.Resource;
import evrilio.talren.file.Config;

/** Objet décrivant un produit disponible
 */
public class AvailableProduct implements Comparable<AvailableProduct> {

  /** L'identifiant de la clé correspondant à la licence */
  private final long keyId;

  /** Le type de la clé correspondant à la licence */
  private final String type;

  /** L'identifiant de la licence sur le gestionnaire de licences */
  private final int productId;

  /** Le nom du produit */
  private final String productName;

  /** Le gestionnaire de licences proposant cette licence */
  private final LicenseManager licenseManager;

  /** L'éventuelle date de début d'utilisation en millisecondes */
  private final long timeStart;

  /** L'éventuelle durée totale en millisecondes */
  private final long totalTime;

  /**
   * With no dates given, start and duration are 0, so getTimeStop returns 0 and isExpired is true,
   * not -1 as "not applicable".
   */
  public AvailableProduct(long keyId, String type, int productId, String productName, LicenseManager licenseManager) {
    this(keyId, type, productId, productName, licenseManager, 0, 0);
  }

  public AvailableProduct(long keyId, String type, int productId, String productName, LicenseManager licenseManager,
      long timeStart, long totalTime) {
    this.keyId = keyId;
    this.type = type;
    this.productId = productId;
    this.productName = productName;
    this.licenseManager = licenseManager;
    this.timeStart = timeStart;
    this.totalTime = totalTime;
  }

  public long getKeyId() {
    return keyId;
  }
  public String getType() {
    return type;
  }
  public int getProductId() {
    return productId;
  }
  public ProductType getProductType() {
    return ProductType.getProductType(productId);
  }
  public String getProductName() {
    return productName;
  }
  public LicenseManager getLicenseManager() {
    return licenseManager;
  }

  /** @return la date de démarrage sous forme numérique
   *          ou -1 si non applicable
   */
  public long getTimeStart() {
    return timeStart;
  }

  /** @return la date de démarrage sous forme de Date
   *          ou null si non applicable
   */
  public Date getTimeStartAsDate() {
    // Any non-negative value counts as a real date, so 0 becomes the epoch rather than null.
    if (timeStart>=0) {
      return new Date(timeStart);
    }
    return null;
  }

  /** @return la durée totale du produit en millisecondes
   *          ou -1 si non applicable
   */
  public long getTotalTime() {
    return totalTime;
  }

  /** @return la date de fin du produit sous forme numérique
   *          ou -1 si non applicable
   */
  public long getTimeStop() {
    // Either value below zero means no end date; otherwise e.g. start 1000 and duration 500 give
    // 1500.
    if (timeStart>=0 && totalTime>=0) {
      return timeStart+totalTime;
    }
    return -1l;
  }

  /** @return la date de fin du produit sous forme de Date
   *          ou null si non applicable
   */
  public Date getTimeStopAsDate() {
    final long timeStop = getTimeStop();
    if (timeStop>=0) {
      return new Date(timeStop);
    }
    return null;
  }

  /** @return true si le produit possède une date de fin et que celle-ci est dépassée
   *          false sinon
   */
  public boolean isExpired() {
    final long timeStop = getTimeStop();
    if (timeStop>=0) {
      // A stop equal to the current time is not yet expired.
      return timeStop < System.currentTimeMillis();
    }
    return false;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    // The null manager is compared by identity, so only that shared instance hides the host
    // prefix.
    if (licenseManager!=LicenseManager.NULL_LICENSE_MANAGER) {
      if (licenseManager.isLocal()) {
        builder.append(Resource.getLabel("locale"));
      }
      else {
        builder.append(licenseManager.getHostname());
      }
      builder.append(" / ");
    }

    builder.append(keyId);
    builder.append(" / ");
    builder.append(getProductType().toString());
    // The expiry date is shown only for evaluation products with an end date.
    if (getProductType().isEvaluation() && getTimeStop()>=0 && getTimeStopAsDate()!=null) {
      builder.append(" / ");
      builder.append(Resource.getLabel("expire_le_")+" "+DateFormat.getDateInstance(DateFormat.MEDIUM, Config.getConfig().getLanguage().getLocale()).format(getTimeStopAsDate()));
      if (isExpired()) {
        builder.append(" ("+Resource.getLabel("expiree")+")");
      }
    }
    return builder.toString();
  }

  @Override
  public int compareTo(AvailableProduct o) {
    // Lower score sorts first; equal scores keep no further order, so this ordering is not
    // consistent with equals.
    return Integer.compare(getScore(), o.getScore());
  }

  /** @return le "score" qui sera plus faible si la clef est une clef qu'il est plus intéressant d'afficher en première position
   */
  private int getScore() {
    // Professional complete keys come first, local before remote (1, 2), then other professional
    // keys (3, 4), then the rest, unexpired before expired (5, 6).
    final ProductType productType = getProductType();
    if (productType.isProfessional()) {
      if (productType.isComplete()) {
        return (licenseManager==LicenseManager.NULL_LICENSE_MANAGER || !licenseManager.isLocal())?2:1;
      }
      else {
        return (licenseManager==LicenseManager.NULL_LICENSE_MANAGER || !licenseManager.isLocal())?4:3;
      }
    }
    else {
      return isExpired()?6:5;
    }
  }
}
