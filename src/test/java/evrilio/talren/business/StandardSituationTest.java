package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

import evrilio.talren.business.modification.Modification;

/**
 * The rules of the situation model that the calculation and the checks rest on.
 */
class StandardSituationTest {

	/**
	 * The kernel input is written with the interval points moved off the vertical edges, while the
	 * stored points, drawn and saved, stay where the user put them.
	 */
	@Test
	void temporaryIntervalPointHidesStoredPointUntilCleared() {
		StandardSituation situation = new StandardSituation();
		situation.setLeftInputIntervalPoint(2, 3);
		// The temporary point overrides the stored one in every getter except the original-point
		// one.
		situation.setTemporaryLIPoint(new Point2D.Double(2.02, 3));
		assertEquals(2.02, situation.getLeftInputIntervalPointX());
		assertEquals(new Point2D.Double(2.02, 3), situation.getLeftInputIntervalPoint());
		assertEquals(new Point2D.Double(2, 3), situation.getLeftInputIntervalPointAsOriginalPoint());
		// Null clears the temporary point, and the stored one shows again.
		situation.setTemporaryLIPoint(null);
		assertEquals(2, situation.getLeftInputIntervalPointX());
	}

	/**
	 * A change of a situation's settings discards its own results, combinations and calculated
	 * diagrams only, and nothing when the change keeps the results.
	 */
	@Test
	void ownChangeDiscardsOnlyOwnResults() {
		StandardSituation situation = new StandardSituation();
		StandardSituation other = new StandardSituation();
		// A null modification keeps no results, so the situation's own change discards all three.
		assertTrue(situation.shouldResultFilesBeRemovedFor(situation, null));
		assertTrue(situation.shouldCombinationsBeClearedIn(situation, null));
		assertTrue(situation.shouldWallEarthPressureDiagramsBeClearedIn(situation, null));
		// A change to another situation leaves this one's results in place.
		assertFalse(situation.shouldResultFilesBeRemovedFor(other, null));
		Modification keepingResults = new Modification() {
			@Override
			public boolean conservate(
					evrilio.talren.business.modification.ResultConservationType resultConservationType) {
				return true;
			}
		};
		assertFalse(situation.shouldResultFilesBeRemovedFor(situation, keepingResults));
	}

	/**
	 * The diagram controls and the wall calculation read the manual legs in a manual entry; clearing
	 * the calculated diagram, as every recalculation does, keeps them.
	 */
	@Test
	void manualEntryReadsManualLegsThatSurviveClearing() {
		StandardSituation situation = new StandardSituation();
		WallEarthPressureDiagram diagram = situation.getWallActiveEarthPressureDiagramForAction(null);
		// Outside a manual entry, adding a leg does nothing and the count stays 0.
		diagram.addLeg();
		assertEquals(0, diagram.getLegCount());
		situation.setWallActiveEarthPressureDeterminationType(EarthPressureDeterminationType.FULLY_MANUAL_ENTRY);
		diagram.setManualBottomY(0, -2);
		assertFalse(situation.clearWallEarthPressureDiagrams());
		// The manual leg, with its bottom at -2, is still there after clearing.
		assertEquals(1, diagram.getLegCount());
		assertEquals(-2, diagram.getBottomPoint(0).getY());
	}
}
