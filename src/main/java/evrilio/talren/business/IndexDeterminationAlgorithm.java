/*
 * Finds where a vertex belongs in an ordered sequence, and derives reversal, sorting and order
 * checks from that one operation.
 */
package evrilio.talren.business;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public interface IndexDeterminationAlgorithm {

	<V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints);

	<V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints, boolean secondary);

	/**
	 * Reverses a copy, asks this algorithm for the index there and mirrors the result: with 4
	 * points, index 1 in the copy gives 4 - 1 = 3.
	 */
	default <V extends Vertex> IndexDeterminationAlgorithm reverse() {
		return new IndexDeterminationAlgorithm() {

			@Override
			public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints) {
				return determinateIndex(point, existingPoints, false);
			}

			@Override
			public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints,
					boolean secondary) {
				List2<V> list = new SmartList<>(existingPoints.size());
				existingPoints.stream().forEach(vertex -> list.add(0, vertex));
				return list.size() - IndexDeterminationAlgorithm.this.determinateIndex(point, list,
						secondary);
			}
		};
	}

	default <V extends Vertex> void sort(List2<V> list) {
		boolean changed;
		// Each moved vertex restarts the scan from the first element; only a full pass with no
		// move ends the loop.
		do {
			changed = false;
			for(int i = 0; i < list.size(); i++) {
				V vertex = list.remove(i);
				int newIndex = determinateIndex(vertex, list);
				list.add(newIndex, vertex);
				if(newIndex != i) {
					changed = true;
					break;
				}
			}
		} while(changed);
	}

	default <V extends Vertex> boolean needSort(List2<V> list) {
		// A clone keeps the caller's list intact; the first vertex whose recomputed index differs
		// from its position returns true.
		List2<V> workList = list.cloneList();
		for(int i = 0; i < workList.size(); i++) {
			V vertex = workList.remove(i);
			int newIndex = determinateIndex(vertex, workList);
			if(newIndex != i) {
				return true;
			}
			workList.add(newIndex, vertex);
		}
		return false;
	}

}
