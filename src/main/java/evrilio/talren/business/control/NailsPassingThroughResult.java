package evrilio.talren.business.control;

import java.util.HashMap;
import java.util.Map;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.ReadOnlyStage;

/**
 * The result of the control that enables to know the nails of a generated nail family
 * that pass through a third layer of reinforcements (which is called stage here). The
 * result keeps the list of nails that pass through and the list of the stages met.
 */

public class NailsPassingThroughResult {

	/**
	 * Map of nails that pass through a third layer of reinforcements. For each one,
	 * we keep the "meeting" stages.
	 */
	private final Map<CompiledNail, List2<ReadOnlyStage>>	nails=new HashMap<>();



	/**
	 * Adds a nail.
	 * @param nail a nail <b>not</b> <code>null</code> that passes through a third
	 *        layer of reinforcements.
	 * @param stage <code>null</code> or a stage met by the given nail.
	 */
	public void put(final CompiledNail nail, final ReadOnlyStage stage) {
		// A null key is refused because each nail must have its own stage list.
		if (nail==null) {
			throw new IllegalArgumentException("Nail must be not null"); //$NON-NLS-1$
		}
		final List2<ReadOnlyStage> stagesPassedThrough;
		// The first put for a nail creates its list, so a nail is listed even when the first stage
		// given is null.
		if (!nails.containsKey(nail)) {
			stagesPassedThrough=new SmartList<>();
			nails.put(nail, stagesPassedThrough);
		}
		else {
			stagesPassedThrough=nails.get(nail);
		}
		
		// Null entries are always appended, so their count reflects how many times a null stage
		// was put. For example, two puts of (n, null) give [null, null].
		if (stage==null) {
			// "null" stage can be duplicated !
			stagesPassedThrough.add(null);
		}
		else if (!stagesPassedThrough.contains(stage)) {
			// "real" stages cannot be duplicated !
			stagesPassedThrough.add(stage);
		}
	}


	/**
	 * Informs if at least a nail passes through a reinforced area.
	 * @return <code>true</code> if some nails has been given.
	 */
	public boolean hasNailsPassingThrough() {
		// This is true after any put, including a put with only a null stage.
		return !nails.isEmpty();
	}


	/**
	 * The list of nails passing through.
	 * @return a read-only list :)
	 */
	public Sequence<CompiledNail> getNailsPassingThrough() {
		// The list is built fresh on each call and follows HashMap order, which is unspecified.
		return new SmartList<>(nails.keySet());
	}


	/**
	 * The list of stages passed through by the given nail.
	 * @param nail a required nail.
	 * @return a read-only list which can contain the value <code>null</code>.
	 */
	public Sequence<ReadOnlyStage> getStagesPassedThroughBy(final CompiledNail nail) {
		// The nail must have been put before; an unknown nail gives null from the map and the
		// cloneSequence call then fails.
		return  nails.get(nail).cloneSequence();
	}

}
