/*
 * Copies the results of one situation's stability calculation into final fields and maps, so that
 * result tables can read them through plain getters without going back to the result manager. The
 * constructor picks one of four modes from the project and situation settings: local external wall
 * calculation, another wall calculation type, earth pressure parametrical analysis, or failure
 * surface search. Each mode fills only its own values from the StabilityResultManager and sets
 * every other field to NaN or null. The calculation time is copied in every mode. Map-backed
 * getters look values up by action, combination or block identifier; many of them turn a missing
 * map or key into 0.0, while the identifier lists and the wall-action and plain combination
 * getters expect the matching mode to have filled their maps.
 */
package evrilio.talren.gui;

import java.util.HashMap;
import java.util.Map;

import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.LimitState;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.BlockResult;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.CombinationResult2;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.WallLoadTorsor;

/**
 * Preloads all the result data displayed in the result tables as static values.
 */
public class ResultSet {
	
	/**
	 * Set from the critical failure surface only in the failure surface branch; the three other
	 * branches store 0 here.
	 */
	private final int criticalSurfaceNumber;
	/**
	 * Values of the critical failure surface. Inside the failure surface branch, a value that does
	 * not apply to the chosen calculation method is 0.0, while the wall and earth pressure
	 * branches set all of them to NaN. The two cases therefore stay distinguishable by value.
	 */
	private final double xpr;
    private final double x;
	private final double ypr;
	private final double y;
	private final double mmot;
	private final double fsol;
	private final double fsurch;
	private final double ftotal;
	private final double angcentre;
	private final double r;
	private final double lambda;
	private final double mu;
	/**
	 * Filled only in the earth pressure parametrical analysis mode and NaN in the others; the X
	 * and Y are also NaN when the result manager returns no resultant point.
	 */
	private final double resultantValue;
	private final double resultantAngle;
	private final double resultantX;
	private final double resultantY;
	/**
	 * Groups of four per quantity, the Vk and Hk figures followed by the X and Y of that
	 * quantity's application point as returned by the result manager. They are filled only for the
	 * local external wall calculation and are NaN in every other mode.
	 */
	private final double wmVk;
	private final double wmHk;
	private final double wmX;
	private final double wmY;
	private final double wsVk;
	private final double wsHk;
	private final double wsX;
	private final double wsY;
	private final double wsaVk;
	private final double wsaHk;
	private final double wsaX;
	private final double wsaY;
	private final double pwVk;
	private final double pwHk;
	private final double pwX;
	private final double pwY;
	private final double pwaVk;
	private final double pwaHk;
	private final double pwaX;
	private final double pwaY;
	private final double paVk;
	private final double paHk;
	private final double paX;
	private final double paY;
	private final double pbVk;
	private final double pbHk;
	private final double pbX;
	private final double pbY;
	private final double pwbaseVk;
	private final double pwbaseHk;
	private final double pwbaseX;
	private final double pwbaseY;
	/**
	 * The aw, an and af map families are keyed by the action identifier of the result manager's
	 * wall, near and far load torsors respectively; they exist only in the local external wall
	 * calculation and are null in the other modes.
	 */
	private final Map<Integer, Double> hkawMap;  // action number -> result value
	private final Map<Integer, Double> vkawMap;
	private final Map<Integer, Double> mkawMap;
	private final Map<Integer, Double> xawMap;
	private final Map<Integer, Double> yawMap;
	private final Map<Integer, Double> hkanMap;
	private final Map<Integer, Double> vkanMap;
	private final Map<Integer, Double> mkanMap;
	private final Map<Integer, Double> xanMap;
	private final Map<Integer, Double> yanMap;
	private final Map<Integer, Double> hkafMap;
	private final Map<Integer, Double> vkafMap;
	private final Map<Integer, Double> mkafMap;
	private final Map<Integer, Double> xafMap;
	private final Map<Integer, Double> yafMap;
	/**
	 * Keyed by the combination identifier of each CombinationResult1 and filled only in the local
	 * external wall calculation, null otherwise. The rhdc, rpdc and ufsc maps receive entries only
	 * for ultimate limit state combinations, so they can hold fewer keys than the other
	 * combination maps.
	 */
	private final Map<Integer, Double> hdecMap; // combination number -> result value
	private final Map<Integer, Double> vdecMap;
	private final Map<Integer, Double> mdecMap;
	private final Map<Integer, Double> xecMap;
	private final Map<Integer, Double> yecMap;
	private final Map<Integer, Double> hdcMap;
	private final Map<Integer, Double> vdcMap;
	private final Map<Integer, Double> mdcMap;
	private final Map<Integer, Double> xcMap;
	private final Map<Integer, Double> ycMap;
	private final Map<Integer, Double> rvdcMap;
	private final Map<Integer, Double> uflcMap;
	private final Map<Integer, Double> ebcMap;
	private final Map<Integer, Double> elimcMap;
	private final Map<Integer, Double> ufrcMap;
    private final Map<Integer, Double> rhdcMap;
    private final Map<Integer, Double> rpdcMap;
    private final Map<Integer, Double> ufscMap;
	/**
	 * Filled only for wall calculation types other than local external, null otherwise. Every
	 * block result adds one key to each of these maps, so they all share the key set of tcumvkMap.
	 */
	private final Map<Integer, Double> tcumvkMap;  // block number -> result value
	private final Map<Integer, Double> tcumhkMap;
	private final Map<Integer, Double> tcummkMap;
	private final Map<Integer, Double> tcumxMap;
	private final Map<Integer, Double> tcumyMap;
	private final Map<Integer, Double> wblockvkMap;
	private final Map<Integer, Double> wblockhkMap;
	private final Map<Integer, Double> wblockxMap;
	private final Map<Integer, Double> wblockyMap;
	private final Map<Integer, Double> wsblockvkMap;
	private final Map<Integer, Double> wsblockhkMap;
	private final Map<Integer, Double> wsblockxMap;
	private final Map<Integer, Double> wsblockyMap;
	private final Map<Integer, Double> pablockvkMap;
	private final Map<Integer, Double> pablockhkMap;
	private final Map<Integer, Double> pablockxMap;
	private final Map<Integer, Double> pablockyMap;
	/**
	 * The outer key is the block identifier and the inner key is the action identifier of that
	 * block's torsors. Every block gets an inner map even when it has no torsors, so the outer key
	 * set matches the per-block maps.
	 */
	private final Map<Integer, Map<Integer, Double>> actionvkMap;  // block number -> action number -> result value
	private final Map<Integer, Map<Integer, Double>> actionhkMap;
	private final Map<Integer, Map<Integer, Double>> actionmkMap;
	private final Map<Integer, Map<Integer, Double>> actionxMap;
	private final Map<Integer, Map<Integer, Double>> actionyMap;
	/**
	 * Per-block soil values, built in the same loop and with the same keys as tcumvkMap.
	 */
	private final Map<Integer, Double> rsoilvkMap;  // block number -> result value
	private final Map<Integer, Double> rsoilhkMap;
	private final Map<Integer, Double> rsoilmkMap;
	private final Map<Integer, Double> rsoilxMap;
	private final Map<Integer, Double> rsoilyMap;
	/**
	 * Inner maps are keyed by combination identifier within one block only, so the same
	 * combination identifier can carry different values in different blocks.
	 */
	private final Map<Integer, Map<Integer, Double>> hdebcMap;  // block number -> combination number -> result value
	private final Map<Integer, Map<Integer, Double>> vdebcMap;
	private final Map<Integer, Map<Integer, Double>> mdebcMap;
	private final Map<Integer, Map<Integer, Double>> xebcMap;
	private final Map<Integer, Map<Integer, Double>> yebcMap;
	private final Map<Integer, Map<Integer, Double>> hadmbcMap;
	private final Map<Integer, Map<Integer, Double>> ufsbcMap;
	private final Map<Integer, Map<Integer, Double>> mdsbkbcMap;
	private final Map<Integer, Map<Integer, Double>> mstbkbcMap;
	private final Map<Integer, Map<Integer, Double>> ufrbcMap;
	private final Map<Integer, Map<Integer, Double>> rmbcMap;
	private final Map<Integer, Map<Integer, Double>> ufcbcMap;
	/**
	 * Copied from the result manager after the mode branches, so it is set in every mode.
	 */
	private final int calculationTime;

	/**
	 * Reads everything once, so the object does not change after construction. Every field is
	 * final, so Java requires each path through the constructor to assign each field exactly once.
	 * That is why all four branches spell out every field, using NaN or null where a field does
	 * not apply. A new field must be assigned in all four branches, or the class will not compile.
	 */
	public ResultSet(Situation situation) {
        StabilityResultManager srm = situation.getStabilityResultManager();
        // wallPossible depends only on the project's stability calculation type. wallCalculation
        // also needs the situation's wall calculation type to report a wall calculation. A wall
        // project whose situation type does not report one therefore falls through to the earth
        // pressure or failure surface branches.
        boolean wallPossible = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
        boolean wallCalculation =  wallPossible && situation.getWallStabilityCalculationType().isWallCalculation();
        
		if (wallCalculation) {
			// The local external type fills the global wall values and the per-action and
			// per-combination maps; any other wall type reaches the else branch and fills only the
			// per-block maps.
			if (situation.getWallStabilityCalculationType() == WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION) {
				// No failure surface or resultant is computed in this mode, so those values are
				// NaN rather than 0.0.
				criticalSurfaceNumber = 0;
				xpr = Double.NaN;
				x = Double.NaN;
				ypr = Double.NaN;
				y = Double.NaN;
				mmot = Double.NaN;
				fsol = Double.NaN;
				fsurch = Double.NaN;
				ftotal = Double.NaN;
				angcentre = Double.NaN;
				r = Double.NaN;
				lambda = Double.NaN;
				mu = Double.NaN;
				resultantValue = Double.NaN;
				resultantAngle = Double.NaN;
				resultantX = Double.NaN;
				resultantY = Double.NaN;
				// Each application point is dereferenced without a null check, unlike the
				// resultant point in the earth pressure branch, so this branch needs the result
				// manager to supply every point.
				wmVk = srm.getWmVk();
				wmHk = srm.getWmHk();
				wmX = srm.getWmApplicationPoint().getX();
				wmY = srm.getWmApplicationPoint().getY();
				wsVk = srm.getWsVk();
				wsHk = srm.getWsHk();
				wsX = srm.getWsApplicationPoint().getX();
				wsY = srm.getWsApplicationPoint().getY();
				wsaVk = srm.getWsaVk();
				wsaHk = srm.getWsaHk();
				wsaX = srm.getWsaApplicationPoint().getX();
				wsaY = srm.getWsaApplicationPoint().getY();
				pwVk = srm.getPwVk();
				pwHk = srm.getPwHk();
				pwX = srm.getPwApplicationPoint().getX();
				pwY = srm.getPwApplicationPoint().getY();
				pwaVk = srm.getPwaVk();
				pwaHk = srm.getPwaHk();
				pwaX = srm.getPwaApplicationPoint().getX();
				pwaY = srm.getPwaApplicationPoint().getY();
				paVk = srm.getPaVk();
				paHk = srm.getPaHk();
				paX = srm.getPaApplicationPoint().getX();
				paY = srm.getPaApplicationPoint().getY();
				pbVk = srm.getPbVk();
				pbHk = srm.getPbHk();
				pbX = srm.getPbApplicationPoint().getX();
				pbY = srm.getPbApplicationPoint().getY();
				pwbaseVk = srm.getPwbaseVk();
				pwbaseHk = srm.getPwbaseHk();
				pwbaseX = srm.getPwbaseApplicationPoint().getX();
				pwbaseY = srm.getPwbaseApplicationPoint().getY();
				hkawMap = new HashMap<>();
				vkawMap = new HashMap<>();
				mkawMap = new HashMap<>();
				xawMap = new HashMap<>();
				yawMap = new HashMap<>();
				// Each torsor is keyed by its action's identifier. If two torsors share an
				// identifier, the later one overwrites the earlier in all five maps, so the five
				// maps keep the same key set.
				for (WallLoadTorsor wallTorsor : srm.getWallLoadTorsors()) {
					hkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getHk());
					vkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getVk());
					mkawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getMk());
					xawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getX());
					yawMap.put(wallTorsor.getAction().getIdentifier(), wallTorsor.getY());
				}
				hkanMap = new HashMap<>();
				vkanMap = new HashMap<>();
				mkanMap = new HashMap<>();
				xanMap = new HashMap<>();
				yanMap = new HashMap<>();
				// Near load torsors use the same five-map layout and overwrite rule as the wall
				// torsors.
				for (WallLoadTorsor nearTorsor : srm.getNearLoadTorsors()) {
					hkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getHk());
					vkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getVk());
					mkanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getMk());
					xanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getX());
					yanMap.put(nearTorsor.getAction().getIdentifier(), nearTorsor.getY());
				}
				hkafMap = new HashMap<>();
				vkafMap = new HashMap<>();
				mkafMap = new HashMap<>();
				xafMap = new HashMap<>();
				yafMap = new HashMap<>();
				// Far load torsors follow the same layout again, giving three independent action
				// lists.
				for (WallLoadTorsor farTorsor : srm.getFarLoadTorsors()) {
					hkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getHk());
					vkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getVk());
					mkafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getMk());
					xafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getX());
					yafMap.put(farTorsor.getAction().getIdentifier(), farTorsor.getY());
				}
				hdecMap = new HashMap<>();
				vdecMap = new HashMap<>();
				mdecMap = new HashMap<>();
				xecMap = new HashMap<>();
				yecMap = new HashMap<>();
				hdcMap = new HashMap<>();
				vdcMap = new HashMap<>();
				mdcMap = new HashMap<>();
				xcMap = new HashMap<>();
				ycMap = new HashMap<>();
				rvdcMap = new HashMap<>();
				uflcMap = new HashMap<>();
				ebcMap = new HashMap<>();
				elimcMap = new HashMap<>();
				ufrcMap = new HashMap<>();
                rhdcMap = new HashMap<>();
                rpdcMap = new HashMap<>();
                ufscMap = new HashMap<>();
				// Each combination result adds one entry to each of the first fifteen maps, all
				// keyed by the combination's identifier, whatever its limit state.
				for (CombinationResult1 result : srm.getCombinationResults()) {
					hdecMap.put(result.getCombination().getIdentifier(), result.getHde());
					vdecMap.put(result.getCombination().getIdentifier(), result.getVde());
					mdecMap.put(result.getCombination().getIdentifier(), result.getMde());
					xecMap.put(result.getCombination().getIdentifier(), result.getXe());
					yecMap.put(result.getCombination().getIdentifier(), result.getYe());
					hdcMap.put(result.getCombination().getIdentifier(), result.getHd());
					vdcMap.put(result.getCombination().getIdentifier(), result.getVd());
					mdcMap.put(result.getCombination().getIdentifier(), result.getMd());
					xcMap.put(result.getCombination().getIdentifier(), result.getX());
					ycMap.put(result.getCombination().getIdentifier(), result.getY());
					rvdcMap.put(result.getCombination().getIdentifier(), result.getRvd());
					uflcMap.put(result.getCombination().getIdentifier(), result.getUfLifting());
					ebcMap.put(result.getCombination().getIdentifier(), result.getEb());
					elimcMap.put(result.getCombination().getIdentifier(), result.getElim());
					ufrcMap.put(result.getCombination().getIdentifier(), result.getUfReversal());
                    // Only ultimate limit state combinations get entries in these three maps. For
                    // example, if combination 4 is not an ultimate limit state combination,
                    // rhdcMap has no key 4, and getRhdc(4) returns 0.0 through its exception
                    // handling.
                    if (result.getCombination().getLimitState() == LimitState.ULTIMATE_LIMIT_STATE) {
                        rhdcMap.put(result.getCombination().getIdentifier(), result.getRhd());
                        rpdcMap.put(result.getCombination().getIdentifier(), result.getRpd());
                        ufscMap.put(result.getCombination().getIdentifier(), result.getUfSliding());
                    }
				}
				// Per-block maps belong to the other wall types and stay null in this mode.
				tcumvkMap = null;
				tcumhkMap = null;
				tcummkMap = null;
				tcumxMap = null;
				tcumyMap = null;
				wblockvkMap = null;
				wblockhkMap = null;
				wblockxMap = null;
				wblockyMap = null;
				wsblockvkMap = null;
				wsblockhkMap = null;
				wsblockxMap = null;
				wsblockyMap = null;
				pablockvkMap = null;
				pablockhkMap = null;
				pablockxMap = null;
				pablockyMap = null;
				actionvkMap = null;
				actionhkMap = null;
				actionmkMap = null;
				actionxMap = null;
				actionyMap = null;
				rsoilvkMap = null;
				rsoilhkMap = null;
				rsoilmkMap = null;
				rsoilxMap = null;
				rsoilyMap = null;
				hdebcMap = null;
				vdebcMap = null;
				mdebcMap = null;
				xebcMap = null;
				yebcMap = null;
				hadmbcMap = null;
				ufsbcMap = null;
				mdsbkbcMap = null;
				mstbkbcMap = null;
				ufrbcMap = null;
				rmbcMap = null;
				ufcbcMap = null;
			}
			else {
				// Any wall calculation type other than local external: all scalar results are NaN,
				// the per-action and per-combination maps are null, and only the per-block maps
				// are built.
				criticalSurfaceNumber = 0;
				xpr = Double.NaN;
	            x = Double.NaN;
	            ypr = Double.NaN;
	            y = Double.NaN;
	            mmot = Double.NaN;
	            fsol = Double.NaN;
	            fsurch = Double.NaN;
	            ftotal = Double.NaN;
	            angcentre = Double.NaN;
	            r = Double.NaN;
	            lambda = Double.NaN;
	            mu = Double.NaN;
				resultantValue = Double.NaN;
				resultantAngle = Double.NaN;
				resultantX = Double.NaN;
				resultantY = Double.NaN;
				wmVk = Double.NaN;
				wmHk = Double.NaN;
				wmX = Double.NaN;
				wmY = Double.NaN;
				wsVk = Double.NaN;
				wsHk = Double.NaN;
				wsX = Double.NaN;
				wsY = Double.NaN;
				wsaVk = Double.NaN;
				wsaHk = Double.NaN;
				wsaX = Double.NaN;
				wsaY = Double.NaN;
				pwVk = Double.NaN;
				pwHk = Double.NaN;
				pwX = Double.NaN;
				pwY = Double.NaN;
				pwaVk = Double.NaN;
				pwaHk = Double.NaN;
				pwaX = Double.NaN;
				pwaY = Double.NaN;
				paVk = Double.NaN;
				paHk = Double.NaN;
				paX = Double.NaN;
				paY = Double.NaN;
				pbVk = Double.NaN;
				pbHk = Double.NaN;
				pbX = Double.NaN;
				pbY = Double.NaN;
				pwbaseVk = Double.NaN;
				pwbaseHk = Double.NaN;
				pwbaseX = Double.NaN;
				pwbaseY = Double.NaN;
				hkawMap = null;
				vkawMap = null;
				mkawMap = null;
				xawMap = null;
				yawMap = null;
				hkanMap = null;
				vkanMap = null;
				mkanMap = null;
				xanMap = null;
				yanMap = null;
				hkafMap = null;
				vkafMap = null;
				mkafMap = null;
				xafMap = null;
				yafMap = null;
				hdecMap = null;
				vdecMap = null;
				mdecMap = null;
				xecMap = null;
				yecMap = null;
				hdcMap = null;
				vdcMap = null;
				mdcMap = null;
				xcMap = null;
				ycMap = null;
				rvdcMap = null;
				uflcMap = null;
				ebcMap = null;
				elimcMap = null;
				ufrcMap = null;
                rhdcMap = null;
                rpdcMap = null;
                ufscMap = null;
				tcumvkMap = new HashMap<>();
				tcumhkMap = new HashMap<>();
				tcummkMap = new HashMap<>();
				tcumxMap = new HashMap<>();
				tcumyMap = new HashMap<>();
				wblockvkMap = new HashMap<>();
				wblockhkMap = new HashMap<>();
				wblockxMap = new HashMap<>();
				wblockyMap = new HashMap<>();
				wsblockvkMap = new HashMap<>();
				wsblockhkMap = new HashMap<>();
				wsblockxMap = new HashMap<>();
				wsblockyMap = new HashMap<>();
				pablockvkMap = new HashMap<>();
				pablockhkMap = new HashMap<>();
				pablockxMap = new HashMap<>();
				pablockyMap = new HashMap<>();
				actionvkMap = new HashMap<>();
				actionhkMap = new HashMap<>();
				actionmkMap = new HashMap<>();
				actionxMap = new HashMap<>();
				actionyMap = new HashMap<>();
				rsoilvkMap = new HashMap<>();
				rsoilhkMap = new HashMap<>();
				rsoilmkMap = new HashMap<>();
				rsoilxMap = new HashMap<>();
				rsoilyMap = new HashMap<>();
				hdebcMap = new HashMap<>();
				vdebcMap = new HashMap<>();
				mdebcMap = new HashMap<>();
				xebcMap = new HashMap<>();
				yebcMap = new HashMap<>();
				hadmbcMap = new HashMap<>();
				ufsbcMap = new HashMap<>();
				mdsbkbcMap = new HashMap<>();
				mstbkbcMap = new HashMap<>();
				ufrbcMap = new HashMap<>();
				rmbcMap = new HashMap<>();
				ufcbcMap = new HashMap<>();
				// Each block result is keyed by its own identifier in every per-block map; a
				// repeated identifier would overwrite the earlier block's entries.
				for (BlockResult result : srm.getBlockResults()) {
					tcumvkMap.put(result.getIdentifier(), result.getTcumVk());
					tcumhkMap.put(result.getIdentifier(), result.getTcumHk());
					tcummkMap.put(result.getIdentifier(), result.getTcumMk());
					tcumxMap.put(result.getIdentifier(), result.getTcumX());
					tcumyMap.put(result.getIdentifier(), result.getTcumY());
					wblockvkMap.put(result.getIdentifier(), result.getWblockVk());
					wblockhkMap.put(result.getIdentifier(), result.getWblockHk());
					wblockxMap.put(result.getIdentifier(), result.getWblockX());
					wblockyMap.put(result.getIdentifier(), result.getWblockY());
					wsblockvkMap.put(result.getIdentifier(), result.getWsblockVk());
					wsblockhkMap.put(result.getIdentifier(), result.getWsblockHk());
					wsblockxMap.put(result.getIdentifier(), result.getWsblockX());
					wsblockyMap.put(result.getIdentifier(), result.getWsblockY());
					pablockvkMap.put(result.getIdentifier(), result.getPablockVk());
					pablockhkMap.put(result.getIdentifier(), result.getPablockHk());
		            pablockxMap.put(result.getIdentifier(), result.getPablockX());
		            pablockyMap.put(result.getIdentifier(), result.getPablockY());
		            // The inner maps are put into the outer maps before the torsor loop fills
		            // them. The outer map holds the same reference, so later puts are visible
		            // through it. A block without torsors keeps an empty inner map, so
		            // getActionIdentifiers returns an empty array for it instead of failing.
		            Map<Integer, Double> actionvkSubmap = new HashMap<>();
		            Map<Integer, Double> actionhkSubmap = new HashMap<>();
		            Map<Integer, Double> actionmkSubmap = new HashMap<>();
		            Map<Integer, Double> actionxSubmap = new HashMap<>();
		            Map<Integer, Double> actionySubmap = new HashMap<>();
		            actionvkMap.put(result.getIdentifier(), actionvkSubmap);
		            actionhkMap.put(result.getIdentifier(), actionhkSubmap);
		            actionmkMap.put(result.getIdentifier(), actionmkSubmap);
		            actionxMap.put(result.getIdentifier(), actionxSubmap);
		            actionyMap.put(result.getIdentifier(), actionySubmap);
					// Inner keys are action identifiers, so two torsors of the same block with one
					// action leave only the later torsor's values.
					for (WallLoadTorsor torsor : result.getBlockTorsors()) {
						actionvkSubmap.put(torsor.getAction().getIdentifier(), torsor.getVk());
						actionhkSubmap.put(torsor.getAction().getIdentifier(), torsor.getHk());
						actionmkSubmap.put(torsor.getAction().getIdentifier(), torsor.getMk());
						actionxSubmap.put(torsor.getAction().getIdentifier(), torsor.getX());
						actionySubmap.put(torsor.getAction().getIdentifier(), torsor.getY());
					}
					rsoilvkMap.put(result.getIdentifier(), result.getRsoilVk());
					rsoilhkMap.put(result.getIdentifier(), result.getRsoilHk());
					rsoilmkMap.put(result.getIdentifier(), result.getRsoilMk());
					rsoilxMap.put(result.getIdentifier(), result.getRsoilX());
					rsoilyMap.put(result.getIdentifier(), result.getRsoilY());
		            // The twelve combination inner maps are registered before they are filled,
		            // like the action inner maps above, so every block has all twelve even with no
		            // combination results.
		            Map<Integer, Double> hdebcSubmap = new HashMap<>();
		            Map<Integer, Double> vdebcSubmap = new HashMap<>();
		            Map<Integer, Double> mdebcSubmap = new HashMap<>();
		            Map<Integer, Double> xebcSubmap = new HashMap<>();
		            Map<Integer, Double> yebcSubmap = new HashMap<>();
		            Map<Integer, Double> hadmbcSubmap = new HashMap<>();
		            Map<Integer, Double> ufsbcSubmap = new HashMap<>();
		            Map<Integer, Double> mdsbkbcSubmap = new HashMap<>();
		            Map<Integer, Double> mstbkbcSubmap = new HashMap<>();
		            Map<Integer, Double> ufrbcSubmap = new HashMap<>();
		            Map<Integer, Double> rmbcSubmap = new HashMap<>();
		            Map<Integer, Double> ufcbcSubmap = new HashMap<>();
		            hdebcMap.put(result.getIdentifier(), hdebcSubmap);
		            vdebcMap.put(result.getIdentifier(), vdebcSubmap);
		            mdebcMap.put(result.getIdentifier(), mdebcSubmap);
		            xebcMap.put(result.getIdentifier(), xebcSubmap);
		            yebcMap.put(result.getIdentifier(), yebcSubmap);
		            hadmbcMap.put(result.getIdentifier(), hadmbcSubmap);
		            ufsbcMap.put(result.getIdentifier(), ufsbcSubmap);
		            mdsbkbcMap.put(result.getIdentifier(), mdsbkbcSubmap);
		            mstbkbcMap.put(result.getIdentifier(), mstbkbcSubmap);
		            ufrbcMap.put(result.getIdentifier(), ufrbcSubmap);
		            rmbcMap.put(result.getIdentifier(), rmbcSubmap);
		            ufcbcMap.put(result.getIdentifier(), ufcbcSubmap);
					// Each CombinationResult2 of this block adds one entry per inner map, keyed by
					// its combination identifier.
					for (CombinationResult2 result2 : result.getCombinationResults()) {
						hdebcSubmap.put(result2.getCombination().getIdentifier(), result2.getHde());
						vdebcSubmap.put(result2.getCombination().getIdentifier(), result2.getVde());
						mdebcSubmap.put(result2.getCombination().getIdentifier(), result2.getMde());
						xebcSubmap.put(result2.getCombination().getIdentifier(), result2.getXe());
						yebcSubmap.put(result2.getCombination().getIdentifier(), result2.getYe());
						hadmbcSubmap.put(result2.getCombination().getIdentifier(), result2.getHadm());
						ufsbcSubmap.put(result2.getCombination().getIdentifier(), result2.getUfSliding());
						mdsbkbcSubmap.put(result2.getCombination().getIdentifier(), result2.getMdsbk());
						mstbkbcSubmap.put(result2.getCombination().getIdentifier(), result2.getMstbk());
						ufrbcSubmap.put(result2.getCombination().getIdentifier(), result2.getUfReversal());
						rmbcSubmap.put(result2.getCombination().getIdentifier(), result2.getRm());
						ufcbcSubmap.put(result2.getCombination().getIdentifier(), result2.getUfCompression());
					}
				}
			}
		}
		else if(situation.getParametricalAnalysis() == ParametricalAnalysis.EARTH_PRESSURE) {
			// Earth pressure parametrical analysis outside a wall calculation: only the resultant
			// fields come from the result manager, and everything else is NaN or null.
			criticalSurfaceNumber = 0;
			xpr = Double.NaN;
            x = Double.NaN;
            ypr = Double.NaN;
            y = Double.NaN;
            mmot = Double.NaN;
            fsol = Double.NaN;
            fsurch = Double.NaN;
            ftotal = Double.NaN;
            angcentre = Double.NaN;
            r = Double.NaN;
            lambda = Double.NaN;
            mu = Double.NaN;
			// Value and angle are copied even when the resultant point is missing.
			resultantValue = srm.getResultantValue();
			resultantAngle = srm.getResultantAngle();
			// The point is checked for null before each coordinate is read, so a missing resultant
			// point gives NaN for X and Y instead of an exception.
			resultantX = srm.getResultantPoint() == null ? Double.NaN : srm.getResultantPoint().getX();
			resultantY = srm.getResultantPoint() == null ? Double.NaN : srm.getResultantPoint().getY();
			wmVk = Double.NaN;
			wmHk = Double.NaN;
			wmX = Double.NaN;
			wmY = Double.NaN;
			wsVk = Double.NaN;
			wsHk = Double.NaN;
			wsX = Double.NaN;
			wsY = Double.NaN;
			wsaVk = Double.NaN;
			wsaHk = Double.NaN;
			wsaX = Double.NaN;
			wsaY = Double.NaN;
			pwVk = Double.NaN;
			pwHk = Double.NaN;
			pwX = Double.NaN;
			pwY = Double.NaN;
			pwaVk = Double.NaN;
			pwaHk = Double.NaN;
			pwaX = Double.NaN;
			pwaY = Double.NaN;
			paVk = Double.NaN;
			paHk = Double.NaN;
			paX = Double.NaN;
			paY = Double.NaN;
			pbVk = Double.NaN;
			pbHk = Double.NaN;
			pbX = Double.NaN;
			pbY = Double.NaN;
			pwbaseVk = Double.NaN;
			pwbaseHk = Double.NaN;
			pwbaseX = Double.NaN;
			pwbaseY = Double.NaN;
			hkawMap = null;
			vkawMap = null;
			mkawMap = null;
			xawMap = null;
			yawMap = null;
			hkanMap = null;
			vkanMap = null;
			mkanMap = null;
			xanMap = null;
			yanMap = null;
			hkafMap = null;
			vkafMap = null;
			mkafMap = null;
			xafMap = null;
			yafMap = null;
			hdecMap = null;
			vdecMap = null;
			mdecMap = null;
			xecMap = null;
			yecMap = null;
			hdcMap = null;
			vdcMap = null;
			mdcMap = null;
			xcMap = null;
			ycMap = null;
			rvdcMap = null;
			uflcMap = null;
			ebcMap = null;
			elimcMap = null;
			ufrcMap = null;
            rhdcMap = null;
            rpdcMap = null;
            ufscMap = null;
			tcumvkMap = null;
			tcumhkMap = null;
			tcummkMap = null;
			tcumxMap = null;
			tcumyMap = null;
			wblockvkMap = null;
			wblockhkMap = null;
			wblockxMap = null;
			wblockyMap = null;
			wsblockvkMap = null;
			wsblockhkMap = null;
			wsblockxMap = null;
			wsblockyMap = null;
			pablockvkMap = null;
			pablockhkMap = null;
			pablockxMap = null;
			pablockyMap = null;
			actionvkMap = null;
			actionhkMap = null;
			actionmkMap = null;
			actionxMap = null;
			actionyMap = null;
			rsoilvkMap = null;
			rsoilhkMap = null;
			rsoilmkMap = null;
			rsoilxMap = null;
			rsoilyMap = null;
			hdebcMap = null;
			vdebcMap = null;
			mdebcMap = null;
			xebcMap = null;
			yebcMap = null;
			hadmbcMap = null;
			ufsbcMap = null;
			mdsbkbcMap = null;
			mstbkbcMap = null;
			ufrbcMap = null;
			rmbcMap = null;
			ufcbcMap = null;
		}
		else {
			// Failure surface branch: every value comes from the critical failure surface, whose
			// number is read without a null check. The casts below assume the surface's runtime
			// class matches the method: FailureSpiral for yield design, FailureCircle for a
			// circular slice method, SlicedFailureSurface for PERTURBATIONS. Any mismatch throws
			// ClassCastException.
			FailureSurface fs = srm.getCriticalFailureSurface();
			criticalSurfaceNumber = fs.getSurfaceNumber();
			CalculationMethod calculationMethod = situation.getCalculationMethod();
            // The pole exists only on a spiral, so xpr, ypr and angcentre are read only for yield
            // design and are 0.0 for every other method.
            if (calculationMethod.isYieldDesign()) {
                xpr = ((FailureSpiral) fs).getPole().getX();
            }
            else {
                xpr = 0.0;
            }
            FailureSurfaceType failureSurfaceType = situation.getFailureSurfaceType();
            // x, y and r come from the circle only when the method is a slice method and the
            // surface type is circular. For example, a yield design run gets 0.0 for all three.
            if (calculationMethod.isSliceMethod() && failureSurfaceType.isCircular()) {
                x = ((FailureCircle) fs).getCenter().getX();
            }
            else {
                x = 0.0;
            }
            if (calculationMethod.isYieldDesign()) {
                ypr = ((FailureSpiral) fs).getPole().getY();
            }
            else {
                ypr = 0.0;
            }
            if (calculationMethod.isSliceMethod() && failureSurfaceType.isCircular()) {
                y = ((FailureCircle) fs).getCenter().getY();
            }
            else {
                y = 0.0;
            }
            // Worked cases: PERTURBATIONS on a circular surface makes the first test true, so mmot
            // is 0.0; yield design fails the first test and takes the spiral's moment; a
            // non-perturbation method on a circular surface fails the first test and is not yield
            // design, so it takes the circle's moment; any non-yield-design method on a
            // non-circular surface gives 0.0.
            if (!calculationMethod.isYieldDesign() && (calculationMethod == CalculationMethod.PERTURBATIONS || !failureSurfaceType.isCircular())) {
                mmot = 0.0;
            }
            else if (calculationMethod.isYieldDesign()) {
				mmot = ((FailureSpiral) fs).getDrivingMoment();
            }
			else {
				mmot = ((FailureCircle) fs).getDrivingMoment();
			}
			// Only PERTURBATIONS on a circular surface gives 0.0 here. Every other combination,
			// including PERTURBATIONS on a non-circular surface, reads the surface's soil value.
			if (!calculationMethod.isYieldDesign() && calculationMethod == CalculationMethod.PERTURBATIONS && failureSurfaceType.isCircular()) {
				fsol = 0.0;
			}
			else {
                fsol = fs.getSoilF();
			}
            // Same condition as fsol, applied to the load value.
            if (!calculationMethod.isYieldDesign() && calculationMethod == CalculationMethod.PERTURBATIONS && failureSurfaceType.isCircular()) {
                fsurch = 0.0;
            }
            else {
                fsurch = fs.getLoadF();
            }
            // Read for every method without a cast, because getTotalF is called on FailureSurface
            // itself.
            ftotal = fs.getTotalF();
            if (calculationMethod.isYieldDesign()) {
                angcentre = ((FailureSpiral) fs).getCenterAngle();
            }
            else {
                angcentre = 0.0;
            }
            if (calculationMethod.isSliceMethod() && failureSurfaceType.isCircular()) {
                r = ((FailureCircle) fs).getRadius();
            }
            else {
                r = 0.0;
            }
            // lambda and mu are read from the sliced surface only for PERTURBATIONS, and are 0.0
            // for every other method.
            if (calculationMethod == CalculationMethod.PERTURBATIONS) {
                lambda = ((SlicedFailureSurface) fs).getLambda();
            }
            else {
                lambda = 0.0;
            }
            if (calculationMethod == CalculationMethod.PERTURBATIONS) {
                mu = ((SlicedFailureSurface) fs).getMu();
            }
            else {
                mu = 0.0;
            }
			// The resultant, global wall values and all maps do not apply to the failure surface
			// mode.
			resultantValue = Double.NaN;
			resultantAngle = Double.NaN;
			resultantX = Double.NaN;
			resultantY = Double.NaN;
			wmVk = Double.NaN;
			wmHk = Double.NaN;
			wmX = Double.NaN;
			wmY = Double.NaN;
			wsVk = Double.NaN;
			wsHk = Double.NaN;
			wsX = Double.NaN;
			wsY = Double.NaN;
			wsaVk = Double.NaN;
			wsaHk = Double.NaN;
			wsaX = Double.NaN;
			wsaY = Double.NaN;
			pwVk = Double.NaN;
			pwHk = Double.NaN;
			pwX = Double.NaN;
			pwY = Double.NaN;
			pwaVk = Double.NaN;
			pwaHk = Double.NaN;
			pwaX = Double.NaN;
			pwaY = Double.NaN;
			paVk = Double.NaN;
			paHk = Double.NaN;
			paX = Double.NaN;
			paY = Double.NaN;
			pbVk = Double.NaN;
			pbHk = Double.NaN;
			pbX = Double.NaN;
			pbY = Double.NaN;
			pwbaseVk = Double.NaN;
			pwbaseHk = Double.NaN;
			pwbaseX = Double.NaN;
			pwbaseY = Double.NaN;
			hkawMap = null;
			vkawMap = null;
			mkawMap = null;
			xawMap = null;
			yawMap = null;
			hkanMap = null;
			vkanMap = null;
			mkanMap = null;
			xanMap = null;
			yanMap = null;
			hkafMap = null;
			vkafMap = null;
			mkafMap = null;
			xafMap = null;
			yafMap = null;
			hdecMap = null;
			vdecMap = null;
			mdecMap = null;
			xecMap = null;
			yecMap = null;
			hdcMap = null;
			vdcMap = null;
			mdcMap = null;
			xcMap = null;
			ycMap = null;
			rvdcMap = null;
			uflcMap = null;
			ebcMap = null;
			elimcMap = null;
			ufrcMap = null;
            rhdcMap = null;
            rpdcMap = null;
            ufscMap = null;
			tcumvkMap = null;
			tcumhkMap = null;
			tcummkMap = null;
			tcumxMap = null;
			tcumyMap = null;
			wblockvkMap = null;
			wblockhkMap = null;
			wblockxMap = null;
			wblockyMap = null;
			wsblockvkMap = null;
			wsblockhkMap = null;
			wsblockxMap = null;
			wsblockyMap = null;
			pablockvkMap = null;
			pablockhkMap = null;
			pablockxMap = null;
			pablockyMap = null;
			actionvkMap = null;
			actionhkMap = null;
			actionmkMap = null;
			actionxMap = null;
			actionyMap = null;
			rsoilvkMap = null;
			rsoilhkMap = null;
			rsoilmkMap = null;
			rsoilxMap = null;
			rsoilyMap = null;
			hdebcMap = null;
			vdebcMap = null;
			mdebcMap = null;
			xebcMap = null;
			yebcMap = null;
			hadmbcMap = null;
			ufsbcMap = null;
			mdsbkbcMap = null;
			mstbkbcMap = null;
			ufrbcMap = null;
			rmbcMap = null;
			ufcbcMap = null;
		}
        // Runs after whichever branch was taken, so every mode records the calculation time.
        this.calculationTime = srm.getLastCalculationTime();
	}
	
	/**
	 * @return number of the critical failure surface (0 when no failure surface is computed)
	 */
	public int getCriticalSurfaceNumber() {
		return criticalSurfaceNumber;
	}
	
	/**
	 * Pole X for yield design, 0.0 for other failure surface methods, NaN in the wall and earth
	 * pressure modes.
	 */
	public double getXpr() {
		return xpr;
	}

    /**
     * Circle centre X for a circular slice method, 0.0 for other failure surface methods, NaN
     * outside the failure surface mode.
     */
    public double getX() {
        return x;
    }

	/**
	 * Same rule as getXpr, for the pole's Y.
	 */
	public double getYpr() {
		return ypr;
	}

	/**
	 * Same rule as getX, for the centre's Y.
	 */
	public double getY() {
		return y;
	}

	/**
	 * The spiral's moment for yield design, and the circle's moment for a non-yield-design,
	 * non-PERTURBATIONS circular surface. It is 0.0 for the other failure surface cases and NaN
	 * outside the failure surface mode.
	 */
	public double getMmot() {
		return mmot;
	}

	/**
	 * 0.0 only for PERTURBATIONS on a circular surface; otherwise the surface's soil value, or NaN
	 * outside the failure surface mode.
	 */
	public double getFsol() {
		return fsol;
	}

	public double getFsurch() {
		return fsurch;
	}

	/**
	 * Never replaced by 0.0 in the failure surface mode; NaN in the other modes.
	 */
	public double getFtotal() {
		return ftotal;
	}

	/**
	 * Spiral center angle for yield design only; 0.0 for other failure surface methods.
	 */
	public double getAngcentre() {
		return angcentre;
	}

	/**
	 * Circle radius only for a circular slice method; 0.0 for other failure surface methods.
	 */
	public double getR() {
		return r;
	}

	/**
	 * From the sliced surface only for PERTURBATIONS; 0.0 for other failure surface methods, NaN
	 * otherwise.
	 */
	public double getLambda() {
		return lambda;
	}

	public double getMu() {
		return mu;
	}

	/**
	 * Set only in the earth pressure parametrical analysis mode and NaN in every other mode.
	 */
	public double getResultantValue() {
		return resultantValue;
	}

	public double getResultantAngle() {
		return resultantAngle;
	}

	/**
	 * NaN also when the earth pressure run produced no resultant point.
	 */
	public double getResultantX() {
		return resultantX;
	}

	public double getResultantY() {
		return resultantY;
	}

	/**
	 * This getter and the global wall getters below return NaN unless the local external wall
	 * calculation ran.
	 */
	public double getWmVk() {
		return wmVk;
	}

	public double getWmHk() {
		return wmHk;
	}

	public double getWmX() {
		return wmX;
	}

	public double getWmY() {
		return wmY;
	}

	public double getWsVk() {
		return wsVk;
	}

	public double getWsHk() {
		return wsHk;
	}

	public double getWsX() {
		return wsX;
	}

	public double getWsY() {
		return wsY;
	}

	public double getWsaVk() {
		return wsaVk;
	}

	public double getWsaHk() {
		return wsaHk;
	}

	public double getWsaX() {
		return wsaX;
	}

	public double getWsaY() {
		return wsaY;
	}

	public double getPwVk() {
		return pwVk;
	}

	public double getPwHk() {
		return pwHk;
	}

	public double getPwX() {
		return pwX;
	}

	public double getPwY() {
		return pwY;
	}

	public double getPwaVk() {
		return pwaVk;
	}

	public double getPwaHk() {
		return pwaHk;
	}

	public double getPwaX() {
		return pwaX;
	}

	public double getPwaY() {
		return pwaY;
	}

	public double getPaVk() {
		return paVk;
	}

	public double getPaHk() {
		return paHk;
	}

	public double getPaX() {
		return paX;
	}

	public double getPaY() {
		return paY;
	}

	public double getPbVk() {
		return pbVk;
	}

	public double getPbHk() {
		return pbHk;
	}

	public double getPbX() {
		return pbX;
	}

	public double getPbY() {
		return pbY;
	}

	public double getPwbaseVk() {
		return pwbaseVk;
	}

    public double getPwbaseHk() {
        return pwbaseHk;
    }

    public double getPwbaseX() {
        return pwbaseX;
    }

    public double getPwbaseY() {
        return pwbaseY;
    }

    /**
     * Keys come from hkawMap alone, which shares its key set with the other four wall-action maps,
     * returned in ascending order; for keys {5, 2, 9} the result is [2, 5, 9]. The map is null
     * outside the local external wall calculation, so calling this in another mode throws
     * NullPointerException.
     */
    public int[] getWallActionIdentifiers() {
		return hkawMap.keySet().stream().mapToInt(v -> v).sorted().toArray();
	}

    /**
     * The stored Double is unboxed to double. An identifier missing from the map makes get return
     * null, and the unboxing then throws NullPointerException, so pass only identifiers from
     * getWallActionIdentifiers.
     */
    public double getHkaw(int actionIdentifier) {
        return hkawMap.get(actionIdentifier);
    }

    public double getVkaw(int actionIdentifier) {
        return vkawMap.get(actionIdentifier);
    }

    public double getMkaw(int actionIdentifier) {
        return mkawMap.get(actionIdentifier);
    }

    public double getXaw(int actionIdentifier) {
        return xawMap.get(actionIdentifier);
    }

    public double getYaw(int actionIdentifier) {
        return yawMap.get(actionIdentifier);
    }

    /**
     * Sorted keys of hkanMap, shared by the other near-action maps; null outside the local
     * external wall calculation.
     */
    public int[] getNearActionIdentifiers() {
        return hkanMap.keySet().stream().mapToInt(v -> v).sorted().toArray();
    }

    /**
     * Same unboxing rule as getHkaw: use only identifiers from getNearActionIdentifiers.
     */
    public double getHkan(int actionIdentifier) {
        return hkanMap.get(actionIdentifier);
    }

    public double getVkan(int actionIdentifier) {
        return vkanMap.get(actionIdentifier);
    }

    public double getMkan(int actionIdentifier) {
        return mkanMap.get(actionIdentifier);
    }

    public double getXan(int actionIdentifier) {
        return xanMap.get(actionIdentifier);
    }

    public double getYan(int actionIdentifier) {
        return yanMap.get(actionIdentifier);
    }

    /**
     * Sorted keys of hkafMap, shared by the other far-action maps; null outside the local external
     * wall calculation.
     */
    public int[] getFarActionIdentifiers() {
        return hkafMap.keySet().stream().mapToInt(v -> v).sorted().toArray();
    }

    /**
     * Same unboxing rule as getHkaw: use only identifiers from getFarActionIdentifiers.
     */
    public double getHkaf(int actionIdentifier) {
        return hkafMap.get(actionIdentifier);
    }

    public double getVkaf(int actionIdentifier) {
        return vkafMap.get(actionIdentifier);
    }

    public double getMkaf(int actionIdentifier) {
        return mkafMap.get(actionIdentifier);
    }

    public double getXaf(int actionIdentifier) {
        return xafMap.get(actionIdentifier);
    }

    public double getYaf(int actionIdentifier) {
        return yafMap.get(actionIdentifier);
    }

    /**
     * Sorted keys of hdecMap, which holds every combination result whatever its limit state. These
     * identifiers work for the unguarded combination getters, but getRhdc, getRpdc and getUfsc may
     * return 0.0 for some of them.
     */
    public int[] getCombinationIdentifiers() {
        return hdecMap.keySet().stream().mapToInt(v -> v).sorted().toArray();
    }

    /**
     * This getter and the next fourteen have no exception handling. An identifier outside
     * getCombinationIdentifiers, or use outside the local external wall calculation, throws
     * NullPointerException.
     */
    public double getHdec(int combinationIdentifier) {
        return hdecMap.get(combinationIdentifier);
    }

    public double getVdec(int combinationIdentifier) {
        return vdecMap.get(combinationIdentifier);
    }

    public double getMdec(int combinationIdentifier) {
        return mdecMap.get(combinationIdentifier);
    }

    public double getXec(int combinationIdentifier) {
        return xecMap.get(combinationIdentifier);
    }

    public double getYec(int combinationIdentifier) {
        return yecMap.get(combinationIdentifier);
    }

    public double getHdc(int combinationIdentifier) {
        return hdcMap.get(combinationIdentifier);
    }

    public double getVdc(int combinationIdentifier) {
        return vdcMap.get(combinationIdentifier);
    }

    public double getMdc(int combinationIdentifier) {
        return mdcMap.get(combinationIdentifier);
    }

    public double getXc(int combinationIdentifier) {
        return xcMap.get(combinationIdentifier);
    }

    public double getYc(int combinationIdentifier) {
        return ycMap.get(combinationIdentifier);
    }

    public double getRvdc(int combinationIdentifier) {
        return rvdcMap.get(combinationIdentifier);
    }

    public double getUflc(int combinationIdentifier) {
        return uflcMap.get(combinationIdentifier);
    }

    public double getEbc(int combinationIdentifier) {
        return ebcMap.get(combinationIdentifier);
    }

    public double getElimc(int combinationIdentifier) {
        return elimcMap.get(combinationIdentifier);
    }

    public double getUfrc(int combinationIdentifier) {
        return ufrcMap.get(combinationIdentifier);
    }

    /**
     * For a combination without an ultimate limit state entry, get returns null and unboxing
     * throws NullPointerException, which is turned into 0.0. The same happens when the map itself
     * is null outside the local external wall calculation.
     */
    public double getRhdc(int combinationIdentifier) {
        try {
            return rhdcMap.get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Same handling as getRhdc: 0.0 for combinations that are not ultimate limit state and for
     * modes without the map.
     */
    public double getRpdc(int combinationIdentifier) {
        try {
            return rpdcMap.get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Same handling as getRhdc for the sliding value.
     */
    public double getUfsc(int combinationIdentifier) {
        try {
            return ufscMap.get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Sorted keys of tcumvkMap, which every per-block map shares. Unlike the block value getters,
     * this has no guard, so it throws NullPointerException outside the non-local-external wall
     * calculation.
     */
    public int[] getBlockIdentifiers() {
        return tcumvkMap.keySet().stream().mapToInt(v -> v).sorted().toArray();
    }

    /**
     * The catch covers both a null map in the other modes and an unknown block identifier. Any
     * block can be asked for in any mode and yields 0.0 when there is no value.
     */
    public double getTcumvk(int blockIdentifier) {
	    try {
            return tcumvkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Same null handling as getTcumvk; each per-block getter down to getPablocky follows this
     * pattern.
     */
    public double getTcumhk(int blockIdentifier) {
        try {
            return tcumhkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getTcummk(int blockIdentifier) {
        try {
            return tcummkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getTcumx(int blockIdentifier) {
        try {
            return tcumxMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getTcumy(int blockIdentifier) {
        try {
            return tcumyMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Filled in the same block loop as the tcum maps, so its keys match getBlockIdentifiers.
     */
    public double getWblockvk(int blockIdentifier) {
        try {
            return wblockvkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getWblockhk(int blockIdentifier) {
        try {
            return wblockhkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getWblockx(int blockIdentifier) {
        try {
            return wblockxMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getWblocky(int blockIdentifier) {
        try {
            return wblockyMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Same keys and null handling as the other per-block getters.
     */
    public double getWsblockvk(int blockIdentifier) {
        try {
            return wsblockvkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getWsblockhk(int blockIdentifier) {
        try {
            return wsblockhkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getWsblockx(int blockIdentifier) {
        try {
            return wsblockxMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getWsblocky(int blockIdentifier) {
        try {
            return wsblockyMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Same keys and null handling as the other per-block getters.
     */
    public double getPablockvk(int blockIdentifier) {
        try {
            return pablockvkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getPablockhk(int blockIdentifier) {
        try {
            return pablockhkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getPablockx(int blockIdentifier) {
        try {
            return pablockxMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getPablocky(int blockIdentifier) {
        try {
            return pablockyMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Reads the block's inner map from actionvkMap. An unknown block identifier makes the outer
     * get return null, and this throws NullPointerException. A known block without torsors yields
     * an empty array.
     */
    public int[] getActionIdentifiers(int blockIdentifier) {
        return actionvkMap.get(blockIdentifier).keySet().stream().mapToInt(v -> v).sorted().toArray();
    }

    /**
     * Two lookups: a null outer map or unknown block fails on the second get, and an action
     * missing from that block fails on unboxing. Both NullPointerExceptions give 0.0; for example,
     * getActionvk(3, 7) returns 0.0 when block 3 had no torsor for action 7.
     */
    public double getActionvk(int blockIdentifier, int actionIdentifier) {
        try {
            return actionvkMap.get(blockIdentifier).get(actionIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Same two-level lookup and 0.0 fallback as getActionvk.
     */
    public double getActionhk(int blockIdentifier, int actionIdentifier) {
        try {
            return actionhkMap.get(blockIdentifier).get(actionIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getActionmk(int blockIdentifier, int actionIdentifier) {
        try {
            return actionmkMap.get(blockIdentifier).get(actionIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getActionx(int blockIdentifier, int actionIdentifier) {
        try {
            return actionxMap.get(blockIdentifier).get(actionIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getActiony(int blockIdentifier, int actionIdentifier) {
        try {
            return actionyMap.get(blockIdentifier).get(actionIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Single-level lookup by block identifier, 0.0 when the map or the key is missing.
     */
    public double getRsoilvk(int blockIdentifier) {
        try {
            return rsoilvkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getRsoilhk(int blockIdentifier) {
        try {
            return rsoilhkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getRsoilmk(int blockIdentifier) {
        try {
            return rsoilmkMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getRsoilx(int blockIdentifier) {
        try {
            return rsoilxMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getRsoily(int blockIdentifier) {
        try {
            return rsoilyMap.get(blockIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Sorted combination identifiers of one block, read from hdebcMap. An unknown block identifier
     * or a null map throws NullPointerException, while a block without combination results gives
     * an empty array.
     */
    public int[] getCombinationIdentifiers(int blockIdentifier) {
        return hdebcMap.get(blockIdentifier).keySet().stream().mapToInt(v -> v).sorted().toArray();
    }

    /**
     * Two-level lookup: block, then combination. A missing block, combination or map returns 0.0,
     * like getActionvk.
     */
    public double getHdebc(int blockIdentifier, int combinationIdentifier) {
        try {
            return hdebcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getVdebc(int blockIdentifier, int combinationIdentifier) {
        try {
            return vdebcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getMdebc(int blockIdentifier, int combinationIdentifier) {
        try {
            return mdebcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getXebc(int blockIdentifier, int combinationIdentifier) {
        try {
            return xebcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getYebc(int blockIdentifier, int combinationIdentifier) {
        try {
            return yebcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Same two-level lookup and 0.0 fallback as getHdebc; the remaining block-combination getters
     * follow it too.
     */
    public double getHadmbc(int blockIdentifier, int combinationIdentifier) {
        try {
            return hadmbcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Keys match getCombinationIdentifiers(blockIdentifier), since all twelve inner maps of a
     * block are filled in one loop.
     */
    public double getUfsbc(int blockIdentifier, int combinationIdentifier) {
        try {
            return ufsbcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getMdsbkbc(int blockIdentifier, int combinationIdentifier) {
        try {
            return mdsbkbcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getMstbkbc(int blockIdentifier, int combinationIdentifier) {
        try {
            return mstbkbcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getUfrbc(int blockIdentifier, int combinationIdentifier) {
        try {
            return ufrbcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    public double getRmbc(int blockIdentifier, int combinationIdentifier) {
        try {
            return rmbcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Last of the block-combination getters, with the same two-level lookup and 0.0 fallback.
     */
    public double getUfcbc(int blockIdentifier, int combinationIdentifier) {
        try {
            return ufcbcMap.get(blockIdentifier).get(combinationIdentifier);
        }
        catch (NullPointerException e) {
            return 0.0;
        }
    }

    /**
     * Available in every mode, because the constructor copies it after all branches.
     */
    public int getCalculationTime() {
        return calculationTime;
    }
}
