package evrilio.talren.kernel;

import java.io.IOException;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.NailShearCalculationType;
import evrilio.talren.business.ReadOnlyNailShearProfile;
import evrilio.talren.business.ReadOnlyNailSoilInteraction;
import evrilio.talren.business.ReadOnlyPiecewise;
import evrilio.talren.business.ReadOnlyStage;

/**
 * Encode a stage into a kernel input.
 */
public class StageEncoder {

/** the stage to encode */
private final ReadOnlyStage stage;

/** can be null for all, set for new nail calculations */
private final CompiledNail nail;


/**
 * Create a new stage encoder.
 * @param stage the stage to be encoded.
 */
public StageEncoder(final ReadOnlyStage stage) {
	this(stage, null);
	}


/**
 * Create a new stage encoder.
 * @param stage the stage to be encoded.
 * @param nail the nail for which the kernel must be called.
 */
public StageEncoder(final ReadOnlyStage stage, final CompiledNail nail) {
	this.stage = stage;

	this.nail = nail;
	}


/**
 * Encode the stage supported by the encoder.
 * @param writer the buffer to write on.
 */
public void encode(final BinaryWriter writer, final Whiteboard whiteboard) throws IOException {
	encodeNails(writer, whiteboard);
	}


/**
 * Encode the nails: all wizard-calculated enabled nails, or only the given nail.
 */
private void encodeNails(final BinaryWriter writer, final Whiteboard whiteboard) throws IOException {
	// The calculation type leads the stream and also decides, per nail, whether the last profile
	// value is a load step or a displacement step, so the reader must take it first.
	writer.writeInt(this.stage.getNailShearCalculationType().ordinal());
	// With no nail given, only nails whose shear comes from the wizard and whose group (or the
	// nail itself when ungrouped) is enabled in this stage are written; a given nail is written
	// alone, unfiltered.
	Sequence<CompiledNail> nails = this.nail == null

		? this.stage.getProject().getCompiledReinforcements(CompiledNail.class)
			.filter(aNail -> aNail.getCalculationRule().isShearCalculatedWithWizard())
			.filter(aNail -> this.stage.isReinforcementEnabled(aNail.getGroup() == null 
				? aNail.getSignature()
				: aNail.getGroup().getSignature()))

	 	: new SmartList<CompiledNail>(1).add2(this.nail);

	// The count must match the number of nail records that follow, since each record has no
	// terminator.
	writer.writeInt(nails.size());
	for (CompiledNail aNail : nails) {
		// Looked up by the nail's own signature, not its group's, and used without a null check,
		// so every written nail must have a profile in this stage.
		ReadOnlyNailShearProfile nailShearProfile = this.stage.getNailShearProfileForReinforcement(aNail.getSignature());
		writer.writeInt(aNail.getMaterial().ordinal());
		if (aNail.isTrPrecalculated()) {
			writer.writeDouble(this.stage.getProject().getUnitSystem().revertValue(aNail.getTr()));
			}
		else {
			// Without a precalculated value the bar section times the elastic limit is used, e.g.
			// diameter 0.032 gives pi * 0.016^2 = 8.04e-4 times the limit.
			writer.writeDouble(this.stage.getProject().getUnitSystem().revertValue(Math.PI * Math.pow(aNail.getBarDiameter() / 2d, 2d) * aNail.getElasticalLimit()));
			}
		// The diameter is written, twice the equivalent radius.
		writer.writeDouble(2d * aNail.getEquivalentRadius());
		writer.writeDouble(aNail.getLength());
		writer.writeDouble(this.stage.getProject().getUnitSystem().revertValue(aNail.getEi()));
		// Written without unit conversion, unlike the force and moment values.
		writer.writeDouble(nailShearProfile.getMaximalNailStep());
		writer.writeDouble(this.stage.getProject().getUnitSystem().revertValue(aNail.getPlasticizationMoment()));
		// boolean 1-0
		writer.writeInt(nailShearProfile.isNailPlasticizing() ? 1 : 0);
		// boolean 1-0
		writer.writeInt(nailShearProfile.isSoilPlasticizing() ? 1 : 0);
		// NailShearCalculationMode
		writer.writeInt(aNail.getShearCalculationMode().ordinal());
		// int
		writer.writeInt(nailShearProfile.getCalculationPointCount());
		// int
		writer.writeInt(nailShearProfile.getLoadIncrementCount());
		// int
		writer.writeInt(nailShearProfile.getMaximalIterationCount());
		// double
		writer.writeDouble(nailShearProfile.getRelativeTolerance());
		// Exactly one double follows either way, so the record length is fixed; only point loading
		// converts it by the unit system.
		if (this.stage.getNailShearCalculationType() == NailShearCalculationType.LOADING_BY_POINT_LOADS) {
			// double
			writer.writeDouble(this.stage.getProject().getUnitSystem().revertValue(nailShearProfile.getInitialLoadStep()));
			}
		else {
			// double
			writer.writeDouble(nailShearProfile.getFreeDisplacementStep());
			}
		// The interactions close the nail record and must stay its last field.
		encodeNailSoilInteractions(nailShearProfile, writer, whiteboard);
		}
	}


	private void encodeNailSoilInteractions(final ReadOnlyNailShearProfile nailShearProfile, final BinaryWriter writer, final Whiteboard whiteboard) throws IOException {
		// The count comes from the profile separately from the iterated sequence; both must agree
		// for the reader.
		writer.writeInt(nailShearProfile.getNailSoilInteractionCount());
		for (ReadOnlyNailSoilInteraction nailSoilInteraction : nailShearProfile.getNailSoilInteractions()) {
			// double
			writer.writeDouble(nailSoilInteraction.getStartPosition());
			// double
			writer.writeDouble(nailSoilInteraction.getStopPosition());
			// count followed by the piecewise values
			encodePiecewises(nailSoilInteraction, writer, whiteboard);
			}
		}


		private void encodePiecewises(final ReadOnlyNailSoilInteraction nailSoilInteraction, final BinaryWriter writer, final Whiteboard whiteboard) throws IOException {
			// Count first, then two doubles per piecewise.
			writer.writeInt(nailSoilInteraction.getPiecewiseCount());
			for (ReadOnlyPiecewise piecewise : nailSoilInteraction.getPiecewises()) {
				// double
				writer.writeDouble(this.stage.getProject().getUnitSystem().revertValue(piecewise.getKf()));
				// double, divided by the nail safety factor of the selected set
				double gammaPl = 1d;
				// Without a selected safety factor set the divisor stays 1 and the value is
				// written undivided; e.g. P 120 with gammaPl 1.2 writes 100 before conversion.
				if (nailSoilInteraction.getNailShearProfile().getStage().getSelectedSafetyFactorSet() != null) {
					gammaPl = nailSoilInteraction.getNailShearProfile().getStage().getSelectedSafetyFactorSet().getGammaPl();
					}
				writer.writeDouble(this.stage.getProject().getUnitSystem().revertValue(piecewise.getP() / gammaPl));
				}
			}
}
