package evrilio.talren.business.control;

/**
 * Enumeration des niveaux de requis de validité du contrôle pour "isPassed()".
 * L'interêt est double: le calcul du contrôle peut être long, on autorise donc une tolérance
 * de quelques secondes afin de ne l'effectuer qu'épisodiquement; pour savoir si le projet est
 * valide ou pas, il est en revanche impérieux de savoir si un contrôle n'a pas été invalidé
 * durant les dernières millisecondes (au mieux), car c'est typiquement judicieux juste avant
 * le lancement d'un calcul.
 *
 */
public enum ControlValidity {

	/**
	 * Le contrôle doit être recalculé "maintenant" afin d'indiquer si le contrôle est validé,
	 * au plus près en une fraction de seconde près.
	 */
	ABSOLUTELY_NOW,
	/**
	 * Le temps de calcul du contrôle peut être toléré un court delai raisonnable, de l'ordre de quelques secondes.
	 * Le contrôleur peut via ce paramètre avertir le contrôle qu'il est suffisant de connaitre son état actuel à
	 * quelques secondes près.
	 */
	TOLERATING_A_SUBTLE_DELAY
	
}
