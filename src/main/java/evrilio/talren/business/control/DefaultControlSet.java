/*
 * Collects controls into a set and answers questions about which of them fail. getFailedControls
 * builds a cached list of failing controls while holding the lock on the controls list. isPassed,
 * isInError, getWorstGravity and compileControlsToString all read from that list. addControl
 * clears the cache, so the next query checks every control again.
 */
package evrilio.talren.business.control;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * The default implementation of control set.
 *
 */
public class DefaultControlSet implements ControlSet {

	
	//########################################################
	// ATTRIBUTES
	//########################################################

	
	/** The list of controls of this set. */
	private final List2<Control<?>> controls = new SmartList<>();

	/** The list of failed controls, resulting of the last call of {@link #getFailedControls()}. */
	private List2<Control<?>> failedControls = null;
	
	
	//########################################################
	// METHODS IMPLEMENTING INTERFACE CONTROL SET
	//########################################################

	
	@Override
	public void addControl(Control<?> control) {
		// Locks the same monitor that getFailedControls uses, so adding a control and rebuilding
		// the cache never interleave.
		synchronized (controls) {
			controls.add(control);
			// Drops the cached failure list; without this the new control would be left out of
			// later failure queries.
			failedControls = null;
		}
	}
	
	@Override
	public Sequence<Control<?>> getFailedControls() {
		// The parameterless form always evaluates with TOLERATING_A_SUBTLE_DELAY.
		return getFailedControls(ControlValidity.TOLERATING_A_SUBTLE_DELAY);
	}
	
	public Sequence<Control<?>> getFailedControls(ControlValidity controlValidity) {
		synchronized (controls) {
			// The list is rebuilt only when it is null. After the first call, the same contents
			// come back whatever controlValidity is passed, until addControl clears the list.
			if (failedControls == null) {
				failedControls = new SmartList<>();
				for (Control<?> control : controls) {
					if (!control.isPassed(controlValidity)) {
						failedControls.add(control);
					}
				}
			}
			// Hands out cloneSequence of the cache rather than the cached list itself.
			return failedControls.cloneSequence();
		}
	}
	
	@Override
	public boolean isPassed() {
		// Passing means no control failed at all, so a single failed WARNING or INFORMATION
		// control also makes this false.
		return getFailedControls().isEmpty();
	}
	
	@Override
	public boolean isInError() {
		for (Control<?> control : getFailedControls()) {
			// Only ERROR and TEMPORARY_ERROR count here, so a set whose only failures are warnings
			// is neither in error nor passed.
			if(control.getGravity() == ControlGravity.TEMPORARY_ERROR || control.getGravity() == ControlGravity.ERROR) {
				return true;
			}
		}
		return false;
	}
	
	
	@Override
	public String compileControlsToString() {
		Sequence<Control<?>> sequence = getFailedControls();
		if(sequence.isEmpty()) {
			// Returns null rather than an empty document when nothing failed, so callers must
			// check for null.
			return null;
		}
		String s = "<html><head><STYLE type=\"text/css\">dt img{width: 10px;height: 10px;}dt { font-weight: bold; }dd:before {content: \'-\';}dd{margin-left:20px;}</style></head>";
		List2<Control<?>> errors = new SmartList<>();
		List2<Control<?>> temporaryErrors = new SmartList<>();
		List2<Control<?>> warnings = new SmartList<>();
		List2<Control<?>> informations = new SmartList<>();

		// Sorts failures into buckets so the output always lists ERROR, then TEMPORARY_ERROR, then
		// WARNING, then INFORMATION, whatever order they were added in. A gravity outside these
		// four is not printed.
		for (Control<?> control : sequence) {
			if(control.getGravity() == ControlGravity.ERROR) {
				errors.add(control);
			}else if(control.getGravity() == ControlGravity.TEMPORARY_ERROR) {
				temporaryErrors.add(control);
			}else if(control.getGravity() == ControlGravity.WARNING) {
				warnings.add(control);
			}else if(control.getGravity() == ControlGravity.INFORMATION) {
				informations.add(control);
			}
		}

		s += "<dl>";
		if(!errors.isEmpty()) {
			// Each non-empty bucket gets one dt heading with its icon and gravity name, then one
			// dd per control holding its controllable info and message joined by a space.
			s += "<dt><img src=\"file:picture\\error_message_layered_icon.png\"> &nbsp; " + ControlGravity.ERROR.toString() + "</dt>";
			for(Control<?> control : errors) {
				s += "<dd>";
				s += "- "+removeHtmlTagFromString(control.getControllableInfoString() + " " + control.getMessage());
				s += "</dd>";
			}
		}
		if(!temporaryErrors.isEmpty()) {
			s += "<dt><img src=\"file:picture\\temporary_error_message_layered_icon.png\"> &nbsp; " + ControlGravity.TEMPORARY_ERROR.toString() + "</dt>";
			for(Control<?> control : temporaryErrors) {
				s += "<dd>";
				s += "- "+removeHtmlTagFromString(control.getControllableInfoString() + " " + control.getMessage());
				s += "</dd>";
			}
		}
		if(!warnings.isEmpty()) {
			s += "<dt><img src=\"file:picture\\warning_message_layered_icon.png\"> &nbsp; " + ControlGravity.WARNING.toString() + "</dt>";
			for(Control<?> control : warnings) {
				s += "<dd>";
				s += "- "+removeHtmlTagFromString(control.getControllableInfoString() + " " + control.getMessage());
				s += "</dd>";
			}
		}
		if(!informations.isEmpty()) {
			s += "<dt><img src=\"file:picture\\info_message_layered_icon.png\"> &nbsp; " + ControlGravity.INFORMATION.toString() + "</dt>";
			for(Control<?> control : informations) {
				s += "<dd>";
				s += "- "+removeHtmlTagFromString(control.getControllableInfoString() + " " + control.getMessage());
				s += "</dd>";
			}
		}
		s += "</dl>";
		return s;
	}
	
	@Override
	public ControlGravity getWorstGravity() {
		return getWorstGravity(getFailedControls());
	}
	
	
	//########################################################
	// METHOD GET WORST GRAVITY
	//########################################################
	
	
	/**
	 * Gets the worst gravity among a sequence of controls.
	 * If the sequence is empty, null is returned.
	 * 
	 * @param controls A sequence of controls. May be empty but not null.
	 * @return Gets the worst gravity among the controls. May be null if no control failed.
	 */
	public static ControlGravity getWorstGravity(Sequence<Control<?>> controls) {
		if (controls.isEmpty()) {
			return null;
		}
		// Seeds the result with the first control's gravity, which is why the loop starts at index
		// 1; the empty case has already returned null.
		ControlGravity worstGravity = controls.getFirst().getGravity();
		for (int i = 1; i < controls.size(); i++) {
			// The running value is replaced whenever isWorse, called on it with the candidate's
			// gravity, returns true.
			if (worstGravity.isWorse(controls.get(i).getGravity())) {
				worstGravity = controls.get(i).getGravity();
			}
			// Stops scanning as soon as the running gravity reports isTheWorst.
			if (worstGravity.isTheWorst()) {
				break;
			}
		}
		return worstGravity;
	}
	
	/**
	 * Removes every literal <html> and </html> from the text, so a message already wrapped as HTML
	 * can sit inside the generated document without closing it early. All other tags are left in
	 * place.
	 */
	private static String removeHtmlTagFromString(String s) {
		s = s.replaceAll("<html>|</html>", "");
		return s;
	}
	
}
