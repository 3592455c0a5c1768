package evrilio.talren.business.control;

public interface Control<C extends Controllable> {

	/**
	 * Renvoie l'objet contrôlé.
	 * @return L'objet contrôlé.
	 */
	C getControllable();
	
	/**
	 * Renvoie une chaîne de caractère qui identifie l'objet contrôlé.
	 * @return Une chaîne de caractère qui identifie l'objet contrôlé.
	 */
	String getControllableInfoString();
	
	/**
	 * Indique si le contrôle est validé, à une tolérance non-instantanée près sur l'invalidité du contrôle.
	 * @return True si le contrôle est validé, en tolérant un léger délai sur l'invalidité du contrôle.
	 */
	default boolean isPassed() {
		// The cheap default; checks right before a calculation should ask for ABSOLUTELY_NOW.
		return isPassed(ControlValidity.TOLERATING_A_SUBTLE_DELAY);
	}

	/**
	 * Indique si le contrôle est validé, selon le niveau de validité demandé.
	 * @param controlValidity Le niveau de validité requis pour le résultat.
	 * @return True si le contrôle est validé.
	 */
	boolean isPassed(ControlValidity controlValidity);
	
	/**
	 * Renvoie la gravité de la non-validité du contrôle (donc non-validité de l'objet contrôlé).
	 * @return La gravité de la non-validité du contrôle.
	 */
	ControlGravity getGravity();
	
	/**
	 * Renvoie le libellé du message relatif au contrôle.
	 * @return Le message relatif au contrôle.
	 */
	String getMessage();
	
	/**
	 * Retourne l'action permettant de remédier à la non-validité du contrôle.
	 * @return Une ControlAction qui doit remédier à la non-validité du contrôle, ou une NullControlAction (qui est alors une action qui ne fait rien).
	 */
	ControlAction getAction();

	/**
	 * Détermine si le contrôle est potentiellement critique, c'est-à-dire lourd à calculer.
	 * @return true si le contrôle est potentiellement critique, par défaut false.
	 */
	default boolean isPotentiallyCritical() {
		// Implementations that are heavy to compute override this to return true.
		return false;
	}

}
