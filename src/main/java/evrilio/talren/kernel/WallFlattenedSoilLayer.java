/*
 * Presents a wall as a soil layer so wall calculations can place it among soil layers. Project and
 * name come from the wall, volumic weight comes from the wall's proper weight, and drawing uses
 * the wall painter's fill colour with BETON_PATTERN. The other inputs are fixed rather than read
 * from the wall: friction angle, cohesion, cohesion variation, qs, limit pressure, horizontal
 * modulus and both permeabilities are 0. A constant intrinsic curve and anisotropy table are built
 * once in the constructor. The serial is generated once per instance and returned unchanged
 * afterwards.
 */
package evrilio.talren.kernel;

import java.awt.Color;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SerialGenerator;
import evrilio.common.SmartList;
import evrilio.talren.business.CohesionType;
import evrilio.talren.business.IntrinsicCurveType;
import evrilio.talren.business.Pattern;
import evrilio.talren.business.ReadOnlyAnisotropyValue;
import evrilio.talren.business.ReadOnlyIntrinsicCurveValue;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.StandardAnisotropyValue;
import evrilio.talren.business.StandardIntrinsicCurveValue;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.gui.painter.WallPainter;

/**
 * Flattened wall used as soil layer for wall calculations only.
 */
public class WallFlattenedSoilLayer implements ReadOnlySoilLayer {

/** wall used for this flattened wall */
private final ReadOnlyWall wall;

/** serial string */
private final String serial;

/** fixed intrinsic curve values */
private final Sequence<ReadOnlyIntrinsicCurveValue> intrinsicCurveValues;

/** fixed anisotropy values */
private final Sequence<ReadOnlyAnisotropyValue> anisotropyValues;


/**
 * Create a new flattened wall.
 * @param wall the wall to be flattened for wall calculations only.
 */

public WallFlattenedSoilLayer(final ReadOnlyWall wall) {
	// The wall itself is kept, so its project, name and proper weight are read at each call rather
	// than copied here.
	this.wall = wall;
	this.serial = SerialGenerator.generateSerial();
	// Two intrinsic curve values, with first arguments -80 and 1 and second argument 0, so
	// getIntrinsicCurveValueCount returns 2 and the valid indexes for getIntrinsicCurveValue are 0
	// and 1.
	List2<ReadOnlyIntrinsicCurveValue> intrinsicCurveValues = new SmartList<>(new ReadOnlyIntrinsicCurveValue[] {new StandardIntrinsicCurveValue(null,-80d,0d),
	                                                new StandardIntrinsicCurveValue(null,1d,0d)});
	this.intrinsicCurveValues = intrinsicCurveValues;
	// Eight anisotropy values whose first arguments ascend from -90 to 90 in steps of 25 or 26 and
	// whose second arguments are all 0, so getAnisotropyValueCount returns 8 and valid indexes run
	// 0 to 7.
	List2<ReadOnlyAnisotropyValue> anisotropyValues = new SmartList<>(new ReadOnlyAnisotropyValue[] {new StandardAnisotropyValue(null,-90d,0d),
												new StandardAnisotropyValue(null,-65d,0d),
	                                            new StandardAnisotropyValue(null,-39d,0d),
	                                            new StandardAnisotropyValue(null,-13d,0d),
	                                            new StandardAnisotropyValue(null,12d,0d),
	                                            new StandardAnisotropyValue(null,38d,0d),
	                                            new StandardAnisotropyValue(null,64d,0d),
						                        new StandardAnisotropyValue(null,90d,0d)});
	this.anisotropyValues = anisotropyValues;
	}


@Override
public ReadOnlyProject getProject() {
	return this.wall.getProject();
	}


@Override
public Color getColor() {
	return WallPainter.FILL_COLOR;
	}


@Override
public Pattern getPattern() {
	return Pattern.BETON_PATTERN;
	}


@Override
public double getVolumicWeight() {
	return this.wall.getProperWeight();
	}


@Override
public boolean isFavorableAction() {
	return false;
	}


@Override
public double getFrictionAngle() {
	return 0d;
	}


@Override
public IntrinsicCurveType getIntrinsicCurveType() {
	return IntrinsicCurveType.LINEAR;
	}


@Override
public Sequence<? extends ReadOnlyIntrinsicCurveValue> getIntrinsicCurveValues() {
	return this.intrinsicCurveValues;
	}


@Override
public ReadOnlyIntrinsicCurveValue getIntrinsicCurveValue(int index) {
	return this.intrinsicCurveValues.get(index);
	}


@Override
public int getIntrinsicCurveValueCount() {
	return this.intrinsicCurveValues.size();
	}


@Override
public double getCohesion() {
	return 0d;
	}


@Override
public double getCohesionVariation() {
	return 0d;
	}


	/**
	 * Effective cohesion type, although getCohesion and getCohesionVariation are both 0.
	 */
	@Override
	public CohesionType getCohesionType() {
		return CohesionType.EFFECTIVE;
		}

/**
 * Reports no anisotropy even though the eight-value table built in the constructor is still
 * returned by the anisotropy accessors.
 */
@Override
public boolean isAnisotropy() {
	return false;
	}


@Override
	public ReadOnlyAnisotropyValue getAnisotropyValue(final int index) {
		return this.anisotropyValues.get(index);
		}


@Override
	public int getAnisotropyValueCount() {
		return this.anisotropyValues.size();
		}


@Override
	public Sequence<? extends ReadOnlyAnisotropyValue> getAnisotropyValues() {
		return this.anisotropyValues;
		}


@Override
public double getQs() {
	return 0d;
	}


@Override
public double getLimitPressure() {
	return 0d;
	}


@Override
public double getHorizontalModulus() {
	return 0d;
	}


@Override
public boolean isSpecificWeights() {
	return false;
	}


/**
 * Each of the three partial factors, getGammaGamma, getGammaC and getGammaTanPhi, is fixed at 1,
 * alongside isSpecificWeights returning false.
 */
@Override
public double getGammaGamma() {
	return 1d;
	}


@Override
public double getGammaC() {
	return 1d;
	}


@Override
public double getGammaTanPhi() {
	return 1d;
	}


@Override
public boolean isNailParametersForced() {
	return false;
	}


@Override
public boolean isPermeabilityDefined() {
	return false;
	}


@Override
public double getXPermeability() {
	return 0d;
	}


@Override
public double getYPermeability() {
	return 0d;
	}


/**
 * Same string for every call on this instance, fixed at construction.
 */
@Override
public String getSerial() {
	return this.serial;
	}


/**
 * Adds nothing: the caller's control set comes back as passed in.
 */
@Override
	public ControlSet getControls(final ControlSet controlSet) {
	return controlSet;
	}


@Override
public String getName() {
	return this.wall.getName();
	}


@Override
public String getClassName() {
	// Returns WallFlattenedSoilLayer, or the simple name of a subclass.
	return this.getClass().getSimpleName();
	}
}
