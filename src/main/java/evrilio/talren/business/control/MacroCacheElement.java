package evrilio.talren.business.control;

import java.util.Objects;

import evrilio.talren.business.ReadOnlyProject;

/**
 * Elément de cache des macro-contrôles.
 *
 * @see evrilio.talren.business.control.MacroCache
 */
public class MacroCacheElement {
	/**
	 * The control is kept so that validity can later be checked against its controllable's
	 * project.
	 */
	private final Control<?> control;
	private final boolean passed;
	private final long modificationCounter;

	public MacroCacheElement(Control<?> control) {
		this.control = control;
		// The result is frozen at construction time. isPassed never evaluates the control again.
		passed = control.isPassed(ControlValidity.ABSOLUTELY_NOW);
		// When there is no project, the counter is recorded as 0, but isValid then reports the
		// entry as invalid in any case.
		ReadOnlyProject project = control.getControllable().getProject();
		if (project == null)
			modificationCounter = 0;
		else
			modificationCounter = project.getModificationCounter();
	}

	public Control<?> getControl() {
		return control;
	}

	/**
	 * Indique si le contrôle était passé lors de la création de l'élément.
	 *
	 * @see #isExpired()
	 */
	public boolean isPassed() {
		return passed;
	}

	/**
	 * Indique si l'enregistrement de cache est valide, et si par conséquent
	 * on peut s'y fier sans risque d'obtenir un résultat erroné (correspondant à une
	 * autre version de l'entité contrôlée).
	 */
	public boolean isValid() {
		// An entry whose controllable has no project is always treated as expired, so it is
		// evaluated again on every lookup.
		ReadOnlyProject project = control.getControllable().getProject();
		if (project == null)
			return false;
		// Any change to the project counter invalidates the entry, even when the change does not
		// affect this controllable.
		return project.getModificationCounter() == modificationCounter;
	}

	/**
	 * Indique, à l'inverse de {@link #isValid()},
	 * si l'enregistrement est invalidé.
	 */
	public boolean isExpired() {
		return ! isValid();
	}

	/**
	 * Two elements are equal when they have the same control class and the same controllable
	 * instance, compared by identity. The cached result and the counter are not compared.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		
		final MacroCacheElement other = (MacroCacheElement) obj;
		if (! Objects.equals(this.control.getClass(), other.control.getClass()))
			return false;
		if (this.control.getControllable() != other.control.getControllable())
			return false;
		return true;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + control.getClass().getSimpleName() + " " + control.getControllable().getName();
	}
}
