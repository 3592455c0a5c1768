package evrilio.talren.business.control;

/**
 * A {@link ControlSet} implementation adding to {@link DefaultControlSet} the throwing of {@link ErrorAddedException}
 * exception in case of error adding, enabling to stop the control as fast as possible.
 */

public class OptimizedControlSet extends DefaultControlSet {

	/**
	 * When true, TEMPORARY_ERROR controls are treated like warnings: they are added and never
	 * throw.
	 */
	private final boolean	tolerateTemporaryError;


	/** Constructor.
	 * @param tolerateTemporaryError indicates whether temporary errors are tolerated: if yes, they
	 *        are added but no {@link ErrorAddedException} is thrown. */
	public OptimizedControlSet(final boolean tolerateTemporaryError) {
		this.tolerateTemporaryError=tolerateTemporaryError;
	}


	@Override
	public void addControl(final Control<?> control) {
		// optimization: all control is not necessary => stops with "ErrorAddedException" if an error has
		// been added:
		if ((control.getGravity()==ControlGravity.TEMPORARY_ERROR && !tolerateTemporaryError) || control.getGravity()==ControlGravity.ERROR) {
			// A failed control is added before throwing, so the set holds the error that stopped
			// the run.
			if (!control.isPassed(ControlValidity.ABSOLUTELY_NOW)) {
				super.addControl(control);
				throw new ErrorAddedException();
			}
		}
		super.addControl(control);
	}

}
