/*
 * Base for controls that keep the object under check and an optional fix action, and compute their
 * verdict through subclasses' isPassedImpl. An immediate request computes that verdict once under
 * a lock on the controlled object and reuses it afterwards. Any other validity level is handed to
 * MacroCache.
 */
package evrilio.talren.business.control;

public abstract class AbstractCachedControl<C extends Controllable> implements Control<C> {

	protected final C controllable;

	private final ControlAction action;

	/**
	 * Null until the first immediate check stores the isPassedImpl result; this class never resets
	 * it, so later immediate checks return that stored value.
	 */
	private Boolean microCachedPassed;

	protected AbstractCachedControl(final C controllable) {
		// Without an explicit action, a NullControlAction is used, so getAction does not return
		// null through this constructor.
		this(controllable, new NullControlAction());
	}

	protected AbstractCachedControl(final C controllable, final ControlAction action) {
		super();
		this.controllable = controllable;
		this.action = action;
		this.microCachedPassed = null;
	}

	public C getControllable() {
		return controllable;
	}

	public String getControllableInfoString() {
		return "[" + controllable.getClassName() + " \"" + controllable.getName() + "\"]";
	}

	public boolean isPassed(final ControlValidity controlValidity) {
		if (controlValidity == ControlValidity.ABSOLUTELY_NOW) {
			return isPassedAbsolutelyNow();
		} else {
			return MacroCache.isPassed(this);
		}
	}

	private boolean isPassedAbsolutelyNow() {
		// Locking on the controlled object rather than on this control means that controls sharing
		// one object are serialized against each other as well.
		synchronized(controllable) {
			if (microCachedPassed == null)
				microCachedPassed = isPassedImpl();
			return microCachedPassed;
		}
	}

	protected abstract boolean isPassedImpl();

	public ControlAction getAction() {
		return action;
	}
}
