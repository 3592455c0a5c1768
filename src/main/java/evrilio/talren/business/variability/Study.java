package evrilio.talren.business.variability;

/**
 * A study hands out parameter values round by round.
 */
public interface Study {

	/**
	 * Tentative d'avancer d'un tour dans l'étude. Si c'est le cas, retourne "true",
	 * et "false" sinon (fin d'itération).
	 */
	boolean maybeStartNewIteration();

	/**
	 * Retourne la valeur du paramètre telle qu'elle existe dans le tour courant.
	 */
	double getCurrentValueForParameter(VariableParameter parameter);

}
