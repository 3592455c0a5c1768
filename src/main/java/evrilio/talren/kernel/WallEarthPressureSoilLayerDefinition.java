package evrilio.talren.kernel;

import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.ReadOnlyEarthPressureSoilLayerDefinition;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayer;
import evrilio.talren.business.control.ControlSet;

/**
 * Wall specific earth pressure soil layer definition.
 */
public class WallEarthPressureSoilLayerDefinition implements ReadOnlyEarthPressureSoilLayerDefinition {

/** situation as specified in ranges */
private final ReadOnlySituation situation;

/** soil layer as specified in ranges */
private final ReadOnlySoilLayer soilLayer;

/** wall earth pressure type to apply */
private final EarthPressureType wallEarthPressureType;

/** if this definition is next to the wall */
private final boolean nextToWall;


/**
 * Create a new definition.
 * @param situation the situation for this definition.
 * @param soilLayer the soil layer for this definition.
 * @param wallEarthPressureType the wall earth pressure type to apply.
 * @param nextToWall true if this definition is next to the wall (soil-wall interface), false for a soil-soil interface.
 */
public WallEarthPressureSoilLayerDefinition(final ReadOnlySituation situation, final ReadOnlySoilLayer soilLayer, final EarthPressureType wallEarthPressureType, final boolean nextToWall) {
	this.wallEarthPressureType = wallEarthPressureType;
	this.situation = situation;
	this.soilLayer = soilLayer;
	this.nextToWall = nextToWall;
	}


@Override
public ReadOnlySituation getSituation() {
	return this.situation;
	}


@Override
public ReadOnlySoilLayer getSoilLayer() {
	return this.soilLayer;
	}


@Override
public double getActiveInclinationFactor() {
	// The flag picks the soil-wall interface factor of the situation; otherwise the soil-soil one.
	// Values are read live from the situation on each call.
	return this.nextToWall
		? this.situation.getWallActiveEarthPressureSoilWallInterfaceInclinationFactor()
		: this.situation.getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor();
	}


@Override
public double getPassiveInclinationFactor() {
	return this.nextToWall
		? this.situation.getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor()
		: this.situation.getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor();
	}


@Override
public double getMaximalStep() {
	// Any type other than active earth pressure, including passive, takes the passive maximal
	// step.
	return this.wallEarthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE
		? this.situation.getWallActiveEarthPressureMaximalStep()
		: this.situation.getWallPassiveEarthPressureMaximalStep();
	}


/**
 * The members below return null; callers needing project, name or controls cannot use this
 * definition.
 */
@NotImplemented
@Override
public ControlSet getControls(final ControlSet controlSet) {
	return null;
	}


@NotImplemented
@Override
public ReadOnlyProject getProject() {
	return null;
	}


@NotImplemented
@Override
public String getName() {
	return null;
	}


@NotImplemented
@Override
public String getClassName() {
	return null;
	}
}
