package evrilio.talren.business;

import java.util.stream.Stream;

/**
 * Ensemble de charges élémentaires.
 */
public interface CompoundLoad<L extends CompiledLoad> extends ReadOnlyLoad, Iterable<L> {

	int getLoadCount();

	L getLoadAt(int i);

	/**
	 * Renvoie un flux des charges élémentaires, dans l'ordre d'itération.
	 */
	default Stream<L> stream() {
		// The stream follows the iterator order and is collected eagerly.
		Stream.Builder<L> builder = Stream.builder();
		for (L load : this) {
			builder.accept(load);
		}
		return builder.build();
	}

}
