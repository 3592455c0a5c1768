/*
 * Manages a family of indexed members that share one size and pass changes upward. The subclass
 * builds members lazily through createMember, and memberCache keeps them keyed by index. Every
 * setSize drops cached members at or beyond the new size, so a later getMemberAt rebuilds them.
 * Size changes and setAsModified calls go to the Modifiable returned by getModifiableToNotify. The
 * should... predicates give fixed defaults: result files are removed, and nothing else is cleared.
 */
package evrilio.talren.business.family;

import java.util.HashMap;
import java.util.Map;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.modification.Modifiable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;

public abstract class AbstractFamily<M extends AbstractMember>
implements Family<M>
{

	/**
	 * A new family starts with one member, index 0, and an empty cache.
	 */
	protected AbstractFamily() {
		memberCache = new HashMap<Integer, M>();
		size = 1;
	}

	public int getSize() {
		return size;
	}

	public void setSize( int size ) {
		// Notification happens before the field changes, and only when the value differs; the
		// cache is trimmed either way.
		if ( size != this.size ) {
			getModifiableToNotify().setAsModified( this, null );
		}
		this.size = size;
		trimMemberCache();
	}

	private void trimMemberCache() {
		synchronized ( memberCache ) {
			// Keys are copied to an array first so entries can be removed during the loop without
			// a ConcurrentModificationException. Example: size 3 with cached keys 0 to 4 leaves 0,
			// 1 and 2.
			for ( Integer i : memberCache.keySet().toArray( new Integer[memberCache.size()] ) ) {
				if ( i >= size ) {
					memberCache.remove( i );
				}
			}
		}
	}

	/**
	 * Creates the member on first request and returns the same instance afterwards. The index is
	 * not checked against getSize here. Holding the cache lock makes check-and-put atomic with
	 * respect to trimMemberCache and other callers.
	 */
	public M getMemberAt( int index ) {
		synchronized ( memberCache ) {
			if ( !memberCache.containsKey( index ) ) {
				memberCache.put( index, createMember( index ) );
			}
			return memberCache.get( index );
		}
	}

	protected abstract M createMember( int index );

	public boolean shouldResultFilesBeRemovedFor( Situation situation, Modification modification ) {
		return true;
	}

	public boolean shouldShearValuesBeClearedIn( NailShearProfile nailShearProfile, Modification modification ) {
		return false;
	}

	public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn( Stage stage, Modification modification ) {
		return false;
	}

	public boolean shouldCombinationsBeClearedIn( Situation situation, Modification modification ) {
		return false;
	}

	public boolean shouldWallEarthPressureDiagramsBeClearedIn( Situation situation, Modification modification ) {
		return false;
	}

	public void setAsModified( ModificationSource modificationSource, Modification modification ) {
		getModifiableToNotify().setAsModified( modificationSource, modification );
	}

	protected final Map<Integer, M> memberCache;

	protected abstract Modifiable getModifiableToNotify();

	protected int size;

}
