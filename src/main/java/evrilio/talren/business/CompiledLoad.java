package evrilio.talren.business;

/**
 * Vision readonly d'une charge quelconque.
 */
public interface CompiledLoad extends GeneralLoad, Activable {

	/**
	 * Signature and owning group of the elementary load.
	 */
	LoadSignature getSignature();

	ReadOnlyLoadGroup getGroup();

}
