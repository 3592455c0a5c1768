package evrilio.talren.business;

import evrilio.common.ImmutablePoint;

/**
 * Represents a simple segment of the trace of the linear diagram of the interstitial pressures.
 * <p>
 * When the pressure cannot be established at one end of the segment, an error is stored for that end instead of a
 * pressure value.
 *
 */
public class InterstitialPressureDiagramLeg {

	/**
	 * Starting point of the segment.
	 */
	private final ImmutablePoint beginPoint;

	/**
	 * Local abscissa (along the sliding line) of the beginning of the segment.
	 */
	private final double beginLocalAbscissa;

	/**
	 * Error specified in the case of starting point, if any.
	 */
	private final InterstitialPressureDiagramValueError beginError;

	/**
	 * Value of the interstices pressure at the beginning of the segment; NaN for unknown values (and in case of specified
	 * error).
	 */
	private final double beginPressure;

	/**
	 * Value of the hydraulic potential at the beginning of the segment.
	 */
	private final double beginPotential;

	/**
	 * Ending point of the segment.
	 */
	private final ImmutablePoint endPoint;

	/**
	 * Local abscissa (along the sliding line) of the end of the segment.
	 */
	private final double endLocalAbscissa;

	/**
	 * Error specified in the case of ending point, if any.
	 */
	private final InterstitialPressureDiagramValueError endError;

	/**
	 * Value of the interstices pressure at the end of the segment; NaN for unknown values (and in case of specified error).
	 */
	private final double endPressure;

	/**
	 * Value of the hydraulic potential at the end of the segment.
	 */
	private final double endPotential;

	/**
	 * Creates a new leg of trace of the diagram.
	 *
	 * @param beginPoint The starting point of the segment.
	 * @param beginLocalAbscissa The local abscissa (along the sliding line) of the beginning of the segment.
	 * @param beginPressure The value of the interstices pressure at the beginning of the segment; NaN for unknown values.
	 * @param beginPotential The value of the hydraulic potential at the beginning of the segment.
	 * @param endPoint The ending point of the segment.
	 * @param endLocalAbscissa The local abscissa (along the sliding line) of the end of the segment.
	 * @param endPressure The value of the interstices pressure at the end of the segment; NaN for unknown values.
	 * @param endPotential The value of the hydraulic potential at the end of the segment.
	 */
	public InterstitialPressureDiagramLeg(ImmutablePoint beginPoint, double beginLocalAbscissa, double beginPressure, double beginPotential,
			ImmutablePoint endPoint, double endLocalAbscissa, double endPressure, double endPotential) {
		// With no errors given, the pressures are stored exactly as passed.
		this(beginPoint, beginLocalAbscissa, null, beginPressure, beginPotential, endPoint, endLocalAbscissa, null, endPressure, endPotential);
	}

	/**
	 * Creates a new leg of trace of the diagram.
	 *
	 * @param beginPoint The starting point of the segment.
	 * @param beginLocalAbscissa The local abscissa (along the sliding line) of the beginning of the segment.
	 * @param beginPressure The value of the interstices pressure at the beginning of the segment; NaN for unknown values.
	 * @param beginPotential The value of the hydraulic potential at the beginning of the segment.
	 * @param endPoint The ending point of the segment.
	 * @param endLocalAbscissa The local abscissa (along the sliding line) of the end of the segment.
	 * @param endError The error specified in the case of ending point if trace cannot be established.
	 * @param endPotential The value of the hydraulic potential at the end of the segment.
	 */
	public InterstitialPressureDiagramLeg(ImmutablePoint beginPoint, double beginLocalAbscissa, double beginPressure, double beginPotential,
			ImmutablePoint endPoint, double endLocalAbscissa, InterstitialPressureDiagramValueError endError, double endPotential) {
		// An end error replaces the end pressure, so NaN is stored and getEndPressure reports 0.
		this(beginPoint, beginLocalAbscissa, null, beginPressure, beginPotential, endPoint, endLocalAbscissa, endError, Double.NaN, endPotential);
	}

	/**
	 * Creates a new leg of trace of the diagram.
	 *
	 * @param beginPoint The starting point of the segment.
	 * @param beginLocalAbscissa The local abscissa (along the sliding line) of the beginning of the segment.
	 * @param beginError The error specified in the case of start point if trace cannot be established.
	 * @param beginPotential The value of the hydraulic potential at the beginning of the segment.
	 * @param endPoint The ending point of the segment.
	 * @param endLocalAbscissa The local abscissa (along the sliding line) of the end of the segment.
	 * @param endPressure The value of the interstices pressure at the end of the segment; NaN for unknown values.
	 * @param endPotential The value of the hydraulic potential at the end of the segment.
	 */
	public InterstitialPressureDiagramLeg(ImmutablePoint beginPoint, double beginLocalAbscissa, InterstitialPressureDiagramValueError beginError,
			double beginPotential,
			ImmutablePoint endPoint, double endLocalAbscissa, double endPressure, double endPotential) {
		// A begin error replaces the begin pressure, so NaN is stored and getBeginPressure reports
		// 0.
		this(beginPoint, beginLocalAbscissa, beginError, Double.NaN, beginPotential, endPoint, endLocalAbscissa, null, endPressure, endPotential);
	}

	/**
	 * Creates a new leg of trace of the diagram.
	 *
	 * @param beginPoint The starting point of the segment.
	 * @param beginLocalAbscissa The local abscissa (along the sliding line) of the beginning of the segment.
	 * @param beginError The error specified in the case of start point if trace cannot be established.
	 * @param beginPotential The value of the hydraulic potential at the beginning of the segment.
	 * @param endPoint The ending point of the segment.
	 * @param endLocalAbscissa The local abscissa (along the sliding line) of the end of the segment.
	 * @param endError The error specified in the case of end point if trace cannot be established.
	 * @param endPotential The value of the hydraulic potential at the end of the segment.
	 */
	public InterstitialPressureDiagramLeg(ImmutablePoint beginPoint, double beginLocalAbscissa, InterstitialPressureDiagramValueError beginError,
			double beginPotential,
			ImmutablePoint endPoint, double endLocalAbscissa, InterstitialPressureDiagramValueError endError, double endPotential) {
		// Both ends carry errors, so both pressures are stored as NaN while the potentials are
		// kept.
		this(beginPoint, beginLocalAbscissa, beginError, Double.NaN, beginPotential, endPoint, endLocalAbscissa, endError, Double.NaN, endPotential);
	}

	/**
	 * Creates a new leg of trace of the diagram.
	 *
	 * @param beginPoint The starting point of the segment.
	 * @param beginLocalAbscissa The local abscissa (along the sliding line) of the beginning of the segment.
	 * @param beginError The error specified in the case of start point if trace cannot be established.
	 * @param beginPressure The value of the interstices pressure at the beginning of the segment; NaN for unknown values.
	 * @param beginPotential The value of the hydraulic potential at the beginning of the segment.
	 * @param endPoint The ending point of the segment.
	 * @param endLocalAbscissa The local abscissa (along the sliding line) of the end of the segment.
	 * @param endError The error specified in the case of end point if trace cannot be established.
	 * @param endPressure The value of the interstices pressure at the end of the segment; NaN for unknown values.
	 * @param endPotential The value of the hydraulic potential at the end of the segment.
	 */
	private InterstitialPressureDiagramLeg(ImmutablePoint beginPoint, double beginLocalAbscissa, InterstitialPressureDiagramValueError beginError,
			double beginPressure, double beginPotential,
			ImmutablePoint endPoint, double endLocalAbscissa, InterstitialPressureDiagramValueError endError, double endPressure,
			double endPotential) {
		// All public constructors funnel here, and every error passed in pairs with a NaN
		// pressure.
		this.beginPoint = beginPoint;
		this.beginLocalAbscissa = beginLocalAbscissa;
		this.beginError = beginError;
		this.beginPressure = beginPressure;
		this.beginPotential = beginPotential;
		this.endPoint = endPoint;
		this.endLocalAbscissa = endLocalAbscissa;
		this.endError = endError;
		this.endPressure = endPressure;
		this.endPotential = endPotential;
	}

	/**
	 * Accesses the starting point of the segment.
	 *
	 * @return The needed point.
	 */
	public ImmutablePoint getBeginPoint() {
		return beginPoint;
	}

	/**
	 * Retrieves the local abscissa (along the sliding line) of the beginning of the segment.
	 *
	 * @return The needed abscissa.
	 */
	public double getBeginLocalAbscissa() {
		return beginLocalAbscissa;
	}

	/**
	 * Accesses the error specified in the case of starting point, if any.
	 *
	 * @return The searched error; or {@code null} if and only if, no error related with the starting point was stored.
	 */
	public InterstitialPressureDiagramValueError getBeginError() {
		return beginError;
	}

	/**
	 * Accesses the value of the interstices pressure at the beginning of the segment.
	 *
	 * @return The needed pressure if defined and known in advance; or {@code 0.0} for unknown values and in case of
	 *         specified error.
	 */
	public double getBeginPressure() {
		// Callers cannot tell an unknown pressure from a true zero here; use getBeginError or
		// toString to tell them apart.
		return Double.isNaN(beginPressure) ? 0. : beginPressure;
	}

	/**
	 * Accesses the value of the hydraulic potential at the beginning of the segment.
	 *
	 * @return The needed potential if defined and known in advance; or {@code 0.0} for unknown values.
	 */
	public double getBeginPotential() {
		// A NaN potential also reads as 0, although no constructor sets it to NaN itself.
		return Double.isNaN(beginPotential) ? 0. : beginPotential;
	}

	/**
	 * Accesses the ending point of the segment.
	 *
	 * @return The needed point.
	 */
	public ImmutablePoint getEndPoint() {
		return endPoint;
	}

	/**
	 * Accesses the local abscissa (along the sliding line) of the end of the segment.
	 *
	 * @return The needed abscissa.
	 */
	public double getEndLocalAbscissa() {
		return endLocalAbscissa;
	}

	/**
	 * Accesses the error specified in the case of ending point, if any.
	 *
	 * @return The searched error; or {@code null} if and only if, no error related with the ending point was stored.
	 */
	public InterstitialPressureDiagramValueError getEndError() {
		return endError;
	}

	/**
	 * Accesses the value of the interstices pressure at the end of the segment.
	 *
	 * @return The needed pressure if defined and known in advance; or {@code 0.0} for unknown values and in case of
	 *         specified error.
	 */
	public double getEndPressure() {
		// Same NaN-to-zero mapping as the begin pressure.
		return Double.isNaN(endPressure) ? 0. : endPressure;
	}

	/**
	 * Accesses the value of the hydraulic potential at the end of the segment.
	 *
	 * @return The needed potential if defined and known in advance; or {@code 0.0} for unknown values.
	 */
	public double getEndPotential() {
		// Same NaN-to-zero mapping as the begin potential.
		return Double.isNaN(endPotential) ? 0. : endPotential;
	}

	/**
	 * Represents the values stored in this object in form of a readable text.
	 */
	@Override
	public String toString() {
		// Uses the raw fields, so NaN values are omitted instead of being printed as 0.
		String string = beginPoint.toString();
		if(beginError != null) {
			string += " beginError=" + beginError.toString();
		}
		if(!Double.isNaN(beginPressure)) {
			string += " beginPressure=" + beginPressure;
		}
		if(!Double.isNaN(beginPotential)) {
			string += " beginPotential=" + beginPotential;
		}
		string += " " + endPoint.toString();
		if(endError != null) {
			string += " endError=" + endError.toString();
		}
		if(!Double.isNaN(endPressure)) {
			string += " endPressure=" + endPressure;
		}
		if(!Double.isNaN(endPotential)) {
			string += " endPotential=" + endPotential;
		}
		return string;
	}

}
