package evrilio.talren.business;

import java.util.stream.Stream;

/**
 * Ensemble de renforcements élémentaires.
 */
public interface CompoundReinforcement<R extends CompiledReinforcement> extends ReadOnlyReinforcement, Iterable<R> {

	int getReinforcementCount();

	R getReinforcementAt(int index);

	/**
	 * Renvoie un flux des renforcements élémentaires, dans l'ordre d'itération.
	 */
	default Stream<R> stream() {
		// The stream follows the iterator order and is built eagerly.
		Stream.Builder<R> builder = Stream.builder();
		for (R reinforcement : this) {
			builder.accept(reinforcement);
		}
		return builder.build();
	}

}
