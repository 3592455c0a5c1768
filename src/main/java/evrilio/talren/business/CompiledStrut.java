package evrilio.talren.business;

/**
 * Vision readonly d'un buton.
 */
public interface CompiledStrut extends CompiledReinforcement {
	// Rien de particulier...
}
