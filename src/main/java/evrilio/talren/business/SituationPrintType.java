package evrilio.talren.business;

/**
 * Type d'impression du résultat des calculs
 * Il existe 7 types :
 * DATA pour les données de la situation,
 * RESULTS_BY_FAILURE_SURFACE pour les résultats du stabilité classée par critère de rupture,
 * RESULTS_BY_REINFORCEMENTS pour les résultats du stabilité classée par renfort,
 * RESULTS_BY_SLICE pour les résultats du stabilité classée par tranche,
 * EARTH_PRESSURE_RESULTS pour les résultats de pression sans soutènement (sans mur),
 * WALL_RESULTS pour les résultats d'étude d'un soutènement
 * et VARIABILITY_RESULTS pour les résultats d'étude de variabilité
 * 
 */
public enum SituationPrintType
{
  /**
   * Données de la situation
   */
  DATA,

  /**
   * Résultats du stabilité classée par critère de rupture
   */
  RESULTS_BY_FAILURE_SURFACE,

  /**
   * Résultats du stabilité classée par renfort
   */
  RESULTS_BY_REINFORCEMENTS,

  /**
   * Résultats du stabilité classée par tranche
   */
  RESULTS_BY_SLICE,

  /**
   * Résultats de pression sans soutènement (uniquement pour la situation)
   */
  EARTH_PRESSURE_RESULTS,

  /**
   * Résultats de l'étude d'un soutènement
   */
  WALL_RESULTS,

  /**
   * Résultats d'étude de variabilité
   */
  VARIABILITY_RESULTS;
}
