/*
 * Holds a shared comparator for ordering combination action terms; Integer.compare orders
 * identifiers without the overflow risk of subtracting them.
 */
package evrilio.talren.business;

import java.util.Comparator;

public class WallCombinationActionTermUtils {
	/**
	 * Only static members, so instantiation is blocked.
	 */
	private WallCombinationActionTermUtils() {}

	//Orders terms by ascending wall action identifier
	public final static Comparator<? super ReadOnlyWallCombinationActionTerm> ACTION_IDENTIFIER_COMPARATOR = 
		(ReadOnlyWallCombinationActionTerm t1, ReadOnlyWallCombinationActionTerm t2) -> Integer.compare(t1.getWallAction().getIdentifier(), t2.getWallAction().getIdentifier());
}
