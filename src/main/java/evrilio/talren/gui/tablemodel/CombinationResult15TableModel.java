/*
 * Builds the rows for one combination's non-overturning check about the centre of the base of the
 * studied block. Unlike its siblings, it fills the inherited lines list from its own constructor
 * through supplyLines2, after staticBalance is stored, and leaves supplyLines empty. The first
 * rows list the moments involved: from the upper blocks, from thrust, optionally from the soil
 * reaction, from the block weight and one per external action. The destabilising and stabilising
 * totals follow. The tail depends on staticBalance: either a single text row, or the partial
 * factors, the usage ratio and a verification row.
 */
package evrilio.talren.gui.tablemodel;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.business.result.MomentResult;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;

/**
 * Modèle pour l'affichage des résultats pour la combinaison (verification du non renversement
 * au centre de la base du bloc étudié)
 */
public class CombinationResult15TableModel extends AbstractCombinationResult2TableModel {
	/**
	 * Faut-il considérer que cette vérification a été réalisée par construction
	 */
	private final boolean staticBalance;

	/**
	 * The summary flag picks label keys ending in max. staticBalance selects the tail of the table
	 * and is fixed once the lines are built, because the field is final and supplyLines2 is called
	 * only from this constructor.
	 */
	public CombinationResult15TableModel(Situation situation, CombinationResult2 combinationResult, boolean summary, boolean staticBalance) {
		super(situation, combinationResult, summary);
		this.staticBalance = staticBalance;
		this.supplyLines2();	// Appele ici, une fois staticBalance initialise
	}

	/**
	 * Left empty on purpose. A field assigned in a subclass constructor still holds its default
	 * false while the superclass constructor runs, so rows that depend on staticBalance could not
	 * be built correctly here if the parent calls this method.
	 */
	@Override
	protected void supplyLines() {
		// ne fait rien
	}

	/**
	 * Every moment row uses the project's unit-dependent formatter and its moment-per-length unit
	 * string. Only the factor and ratio rows further down switch to a fixed formatter.
	 */
	private void supplyLines2() {
		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "m_pi1max" : "m_pi1"),
										this.combinationResult::getMpi1,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
										Resource.getLabel("moment_transmis_blocs_superieurs")));

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "m_pimax" : "m_pi"),
										this.combinationResult::getMpi,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
										Resource.getLabel("moment_engendre_poussee_bloc")));

		// The soil-reaction moment row appears only when the result's presence provider answers
		// true. The provider is asked once, when the row is built, so a later change does not add
		// or remove the row.
		if (this.combinationResult.getRsoilPresenceProvider().getAsBoolean()) {
			this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "m_rsmax" : "m_rs"),
											this.combinationResult::getMrs,
											PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
											this.situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
											Resource.getLabel("moment_engendre_reaction_sol")));
		}

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "m_wbmax" : "m_wb"),
										this.combinationResult::getMwb,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
										Resource.getLabel("moment_engendre_poids_bloc")));

		// Adds one row per moment result, in the list's order, and an empty list adds none. The
		// pair {"%i", identifier} is passed to Resource.getLabel for both the short label and the
		// description, so an action with identifier 3 gets labels built with 3. Each row binds
		// getMi of its own MomentResult.
		for (MomentResult momentResult : this.combinationResult.getMomentResults()) {
			this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "m_imax" : "m_i", new String[]{"%i", "" + momentResult.getAction().getIdentifier()}),
											momentResult::getMi,
											PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
											this.situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
											Resource.getLabel("moment_engendre_action_exterieure_i", new String[]{"%i", "" + momentResult.getAction().getIdentifier()})));
		}

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "m_dsbkmax" : "m_dsbk"),
										this.combinationResult::getMdsbk,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
										Resource.getLabel("moment_destabilisateur")));

		this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "m_stbkmax" : "m_stbk"),
										this.combinationResult::getMstbk,
										PropertyPanelUtils.getSystemUnitDependantFormatter(this.situation.getStage().getProject()),
										this.situation.getStage().getProject().getUnitSystem().getMomentPerLengthUnitString(),
										Resource.getLabel("moment_stabilisateur")));

		// When staticBalance is true, the check counts as met by construction. A single text row
		// replaces the partial factors, the usage ratio and the verification row, so
		// isEccentricityLimitationNonReversalCheck is not bound in that case.
		if (this.staticBalance) {
			this.lines.add(new TextLine(Resource.getLabel("renversement_verifie_par_construction")));
		}
		else {
			this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "gamma_sdrmax" : "gamma_sdr"),
											this.combinationResult::getGammasdr,
											GUIFactory.DECIMAL_FORMATTER_00,
											"-",
											Resource.getLabel("coefficient_partiel_relatif_actions")));

			this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "gamma_rdrmax" : "gamma_rdr"),
											this.combinationResult::getGammardr,
											GUIFactory.DECIMAL_FORMATTER_00,
											"-",
											Resource.getLabel("coefficient_partiel_relatif_resistances")));

			this.lines.add(new ResultLine(Resource.getLabel(this.summary ? "ufmax" : "uf"),
											this.combinationResult::getUfReversal,
											GUIFactory.DECIMAL_FORMATTER_00,
											"%",
											Resource.getLabel("taux_mobilisation")));
												
			// Verification row bound to isEccentricityLimitationNonReversalCheck. Its label key
			// names the compared terms.
			this.lines.add(new VerificationLine(this.combinationResult::isEccentricityLimitationNonReversalCheck,
												Resource.getLabel("gamma_sdr_m_dsbk_m_stbk_gamma_rdr")));
		}
	}
}
