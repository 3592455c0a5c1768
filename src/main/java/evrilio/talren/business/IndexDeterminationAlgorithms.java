/*
 * Implements four vertex orderings, each ranking points by one key (x, y, x minus y, or minus x
 * minus y) and ranking ties by a paired ordering. In the default mode, existing points whose key
 * equals the new point's key are gathered, and the paired ordering is run in secondary mode on
 * just those points. Secondary mode never gathers ties and breaks them by identity hash code
 * instead. Every determinateIndex assumes existingPoints is already in the same ordering, so that
 * tied points sit next to each other.
 */
package evrilio.talren.business;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public enum IndexDeterminationAlgorithms implements IndexDeterminationAlgorithm {

	ABSCISSA_ORDER_ALGORITHM {

		@Override
		public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints) {
			return determinateIndex(point, existingPoints, false);
		}

		@Override
		public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints,
				boolean secondary) {
			// Holds the indices of existing points whose x equals the point's x.
			List2<Integer> list = new SmartList<>();
			int index;
			for(index = 0; index < existingPoints.size(); index++) {
				double virtualCoordinate1 = point.getX();
				double virtualCoordinate2 = existingPoints.get(index).getX();
				if(virtualCoordinate1 == virtualCoordinate2) {
					int hashCode1 = System.identityHashCode(point);
					int hashCode2 = System.identityHashCode(existingPoints.get(index));
					// In secondary mode an equal key puts the point before the first equal point
					// with a higher identity hash, and no ties are recorded.
					if(secondary) {
						if(hashCode1 < hashCode2) {
							return index;
						}
					} else if(hashCode1 == hashCode2) {
						throw new IllegalArgumentException("Vertex already exists in the list");
					} else {
						list.add(index);
					}
				} else if(virtualCoordinate1 < virtualCoordinate2) {
					// A greater key ends the search: the point goes before it when there were no
					// ties; otherwise the tie group is complete.
					if(list.isEmpty()) {
						return index;
					}
					break;
				}
			}
			// Reaching here without ties means no key was greater, so the point goes at the end.
			if(list.isEmpty()) {
				return index;
			}
			List2<V> similarPoints = new SmartList<>(list.size());
			list.forEach(initialIndex -> similarPoints.add(existingPoints.get(initialIndex)));
			// Ties on x are ordered by y through the reversed ordinate ordering, that is by
			// descending y, and the offset within the group is added to the group's first index.
			return list.getFirst()
					+ ORDINATE_ORDER_ALGORITHM.reverse().determinateIndex(point, similarPoints, true);
		}

	},
	/**
	 * Same scan with y as the key; ties on y are ranked by ascending x through the abscissa
	 * ordering.
	 */
	ORDINATE_ORDER_ALGORITHM {

		@Override
		public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints) {
			return determinateIndex(point, existingPoints, false);
		}

		@Override
		public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints,
				boolean secondary) {
			List2<Integer> list = new SmartList<>();
			int index;
			for(index = 0; index < existingPoints.size(); index++) {
				double virtualCoordinate1 = point.getY();
				double virtualCoordinate2 = existingPoints.get(index).getY();
				if(virtualCoordinate1 == virtualCoordinate2) {
					int hashCode1 = System.identityHashCode(point);
					int hashCode2 = System.identityHashCode(existingPoints.get(index));
					if(secondary) {
						if(hashCode1 < hashCode2) {
							return index;
						}
					} else if(hashCode1 == hashCode2) {
						throw new IllegalArgumentException("Vertex already exists in the list");
					} else {
						list.add(index);
					}
				} else if(virtualCoordinate1 < virtualCoordinate2) {
					if(list.isEmpty()) {
						return index;
					}
					break;
				}
			}
			if(list.isEmpty()) {
				return index;
			}
			List2<V> similarPoints = new SmartList<>(list.size());
			list.forEach(initialIndex -> similarPoints.add(existingPoints.get(initialIndex)));
			return list.getFirst()
					+ ABSCISSA_ORDER_ALGORITHM.determinateIndex(point, similarPoints, true);
		}

	},
	/**
	 * The key is x minus y, measured from the first existing point; ties go to the antislash
	 * ordering.
	 */
	SLASH_BIDIMENSIONAL_ORDER_ALGORITHM {

		@Override
		public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints) {
			return determinateIndex(point, existingPoints, false);
		}

		@Override
		public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints,
				boolean secondary) {
			// An empty sequence returns 0 before getFirst is needed for the offsets.
			if(existingPoints.isEmpty()) {
				return 0;
			}
			List2<Integer> list = new SmartList<>();
			double xOffset = existingPoints.getFirst().getX();
			double yOffset = existingPoints.getFirst().getY();
			int index;
			for(index = 0; index < existingPoints.size(); index++) {
				// Both keys subtract the same offsets, so only their relative order matters: with
				// the first point at (1, 1), the point (4, 2) gets (4 - 1) - (2 - 1) = 2.
				double virtualCoordinate1 = point.getX() - xOffset - point.getY() + yOffset;
				double virtualCoordinate2 = existingPoints.get(index).getX() - xOffset
						- existingPoints.get(index).getY() + yOffset;
				if(virtualCoordinate1 == virtualCoordinate2) {
					int hashCode1 = System.identityHashCode(point);
					int hashCode2 = System.identityHashCode(existingPoints.get(index));
					if(secondary) {
						if(hashCode1 < hashCode2) {
							return index;
						}
					} else if(hashCode1 == hashCode2) {
						throw new IllegalArgumentException("Vertex already exists in the list");
					} else {
						list.add(index);
					}
				} else if(virtualCoordinate1 < virtualCoordinate2) {
					if(list.isEmpty()) {
						return index;
					}
					break;
				}
			}
			if(list.isEmpty()) {
				return index;
			}
			List2<V> similarPoints = new SmartList<>(list.size());
			list.forEach(initialIndex -> similarPoints.add(existingPoints.get(initialIndex)));
			return list.getFirst()
					+ ANTISLASH_BIDIMENSIONAL_ORDER_ALGORITHM.determinateIndex(point,
							similarPoints,
							true);
		}

	},
	/**
	 * The key is minus x minus y, measured from the first existing point, so a larger x + y sorts
	 * first; ties go to the slash ordering.
	 */
	ANTISLASH_BIDIMENSIONAL_ORDER_ALGORITHM {

		@Override
		public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints) {
			return determinateIndex(point, existingPoints, false);
		}

		@Override
		public <V extends Vertex> int determinateIndex(V point, Sequence<V> existingPoints,
				boolean secondary) {
			if(existingPoints.isEmpty()) {
				return 0;
			}
			List2<Integer> list = new SmartList<>();
			double xOffset = existingPoints.getFirst().getX();
			double yOffset = existingPoints.getFirst().getY();
			int index;
			for(index = 0; index < existingPoints.size(); index++) {
				// With the first point at (0, 0), the point (2, 3) gets -2 - 3 = -5 and sorts
				// before (1, 1), whose key is -2.
				double virtualCoordinate1 = -point.getX() + xOffset - point.getY() + yOffset;
				double virtualCoordinate2 = -existingPoints.get(index).getX() + xOffset
						- existingPoints.get(index).getY() + yOffset;
				if(virtualCoordinate1 == virtualCoordinate2) {
					int hashCode1 = System.identityHashCode(point);
					int hashCode2 = System.identityHashCode(existingPoints.get(index));
					if(secondary) {
						if(hashCode1 < hashCode2) {
							return index;
						}
					} else if(hashCode1 == hashCode2) {
						throw new IllegalArgumentException("Vertex already exists in the list");
					} else {
						list.add(index);
					}
				} else if(virtualCoordinate1 < virtualCoordinate2) {
					if(list.isEmpty()) {
						return index;
					}
					break;
				}
			}
			if(list.isEmpty()) {
				return index;
			}
			List2<V> similarPoints = new SmartList<>(list.size());
			list.forEach(initialIndex -> similarPoints.add(existingPoints.get(initialIndex)));
			return list.getFirst()
					+ SLASH_BIDIMENSIONAL_ORDER_ALGORITHM.determinateIndex(point,
							similarPoints,
							true);
		}

	};

	/**
	 * Demonstration run: the three x = 3 vertices become ties at indices 2 to 4. On their reversed
	 * copy (y = 7, 3, 2), the y scan returns 0 at y = 7, and the reverse maps this to 3. The
	 * program therefore prints 2 + 3 = 5, assuming the identity hashes are distinct.
	 */
	public static void main(String[] args) {
		List2<Vertex> vertices = new SmartList<>();
		vertices.add(new VertexPoint(0.0, 0.0));
		vertices.add(new VertexPoint(1.0, 0.0));
		vertices.add(new VertexPoint(3.0, 2.0));
		vertices.add(new VertexPoint(3.0, 3.0));
		vertices.add(new VertexPoint(3.0, 7.0));
		vertices.add(new VertexPoint(5.0, 0.0));
		vertices.add(new VertexPoint(7.0, 0.0));
		vertices.add(new VertexPoint(10.0, 0.0));
		Vertex vertex = new VertexPoint(3.0, 5.0);
		System.out.println(ABSCISSA_ORDER_ALGORITHM.determinateIndex(vertex, vertices));
	}

}
