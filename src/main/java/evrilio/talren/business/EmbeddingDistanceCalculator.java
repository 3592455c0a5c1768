package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.util.AbstractMap.SimpleEntry;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map.Entry;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.impl.CoordinateArraySequence;

import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * Classe de calcul de De (hauteur d'encastrement) pour les méthodes de dimensionnement à l'instrumentation
 */
public class EmbeddingDistanceCalculator {
	private final ReadOnlySituation situation;
	/**
	 * Constructeur
	 * @param situation situation
	 */
	public EmbeddingDistanceCalculator(ReadOnlySituation situation) {
		this.situation = situation;
	}
	/**
	 * Calcule De pour la face spécifiée
	 * @param wallSide face à considérer
	 * @return De (càd 0 si la méthode de dimensionnement en sous-sol n'est pas l'une de celles à l'instrumentation)
	 */
	public double compute(WallSide wallSide) {
		// The calculation trace is written to standard output.
		System.out.println();
		System.out.println("Calcul de De pour "+wallSide.toString());
		
		// A - Calcul de qce ou ple en bout de mur
		// (on utilise une liste triée de zmax/zmin)
		List2<Entry<ReadOnlySoilLayer,Pair<Double,Double>>> successiveSoilLayersAndZLevels = new SmartList();
		// récupération du voile
		if (situation!=null && situation.getSelectedWall()!=null && situation.getWallSubsoilDimensioningMethod().isFromInstrumentation()) {
			// récup des infos de l'écran
			ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(situation.getSelectedWall());
			// définition de la base du mur : deux points + décomposition en couches de sol
			// on définit les zones d'étude
			double x1,y1, x2,y2;
			// With an automatic base, both end points come from the computed base line. Otherwise
			// the x values still come from that line, but the y values are the ones entered in the
			// wall info.
			if (wallInfo.getBaseDeterminationType()==WallBaseDeterminationType.AUTOMATIC_BASE) {
				Line2D baseLine = situation.getSelectedWall().getWallType().getAutomaticallyDeterminedBaseLine(situation.getSelectedWall());
				x1=baseLine.getX1(); y1=baseLine.getY1(); x2=baseLine.getX2(); y2=baseLine.getY2();
			} else {
				Line2D baseLine = situation.getSelectedWall().getWallType().getAutomaticallyDeterminedBaseLine(situation.getSelectedWall());
				x1=baseLine.getX1(); y1=wallInfo.getBasePoint1Y(); x2=baseLine.getX2(); y2=wallInfo.getBasePoint2Y();
			}
			// The probe depth below the wall base is hr = 1.5 × b. For example, b = 2 gives hr =
			// 3.
			double b = situation.getSelectedWall().getTotalBaseWidth();
			System.out.println("b="+b); 
			// calcul de hr
			double hr = 1.5*b;
			System.out.println("hr="+hr); 
			// on crée un segment vertical en bout de mur sur la longueur hr
			LineString bottomLineString = new LineString(new CoordinateArraySequence(new Coordinate[] {new Coordinate((x1+x2)/2d,(y1+y2)/2d), new Coordinate((x1+x2)/2d,(y1+y2)/2d-hr)}), ProjectUtils.GEOMETRY_FACTORY);
				// Clips the vertical segment, which hangs from the middle of the base, against
				// each enabled polygon that has a soil layer. Each hit records the layer with its
				// top and bottom y inside the segment.
				for (ReadOnlyPolygon polygon:situation.getStage().getProject().getPolygons()) {
					if (situation.getStage().isPolygonEnabled(polygon)) {
						// intersection avec la couche de sol associée
						ReadOnlySoilLayer soilLayer = situation.getStage().getAffectedSoilLayerForPolygon(polygon);
						if (soilLayer!=null) {
							Geometry intersection = bottomLineString.intersection(PolygonUtils.getJTSGeometryFrom(polygon, ProjectUtils.GEOMETRY_FACTORY));
							// An intersection with fewer than two points has no thickness, so it
							// is skipped.
							if (!intersection.isEmpty() && intersection.getNumPoints()>=2) {
								Coordinate[] coordinates = intersection.getCoordinates();
								// Left holds the top y and right holds the bottom y. Since at
								// least two coordinates exist here, the orElse defaults are not
								// reached.
								Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry = new SimpleEntry(soilLayer,new ImmutablePair(Arrays.stream(coordinates).mapToDouble(coordinate -> coordinate.y).max().orElse(1d), Arrays.stream(coordinates).mapToDouble(coordinate -> coordinate.y).min().orElse(0d)));
								successiveSoilLayersAndZLevels.add(entry);
							}
						}
					}
				}
				//sort from higher to lower
				successiveSoilLayersAndZLevels.sort(Comparator.comparingDouble((Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry) -> entry.getValue().getLeft()).reversed());
				// fusionne les couches successives identiques (sol homogène) : on le fait après avoir trié de haut en bas sinon c'est plus complexe...
				for (int i=1;i<successiveSoilLayersAndZLevels.size();i++) {
					// Layers are compared by identity. Only the first adjacent pair with the same
					// layer is merged: the merged entry runs from the top of the upper entry to
					// the bottom of the lower one.
					if (successiveSoilLayersAndZLevels.get(i-1).getKey()==successiveSoilLayersAndZLevels.get(i).getKey()) {
						Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry1 = successiveSoilLayersAndZLevels.remove(i-1);
						Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry2 = successiveSoilLayersAndZLevels.remove(i-1);
						successiveSoilLayersAndZLevels.add(i-1, new SimpleEntry(entry1.getKey(), new ImmutablePair(entry1.getValue().getLeft(), entry2.getValue().getRight())));
						break;
					}
				}
				// cas 1 : méthodes pressiométriques
				double qce=0d,ple=0d;
				if (situation.getWallSubsoilDimensioningMethod()==SubsoilDimensioningMethod.PRESSIOMETRICAL) {
					double integration=0d; // intégration jusqu'à la prochaine frontière
					for (Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry:successiveSoilLayersAndZLevels) {
						ReadOnlyWallBaseSoilLayerDefinition wallBaseSoilLayerDefinition = situation.getWallBaseSoilLayerDefinitionForSoilLayer(entry.getKey());
						System.out.println("entry="+entry+" definition="+wallBaseSoilLayerDefinition);
						if (wallBaseSoilLayerDefinition!=null) {
							System.out.println("pl="+wallBaseSoilLayerDefinition.getEquivalentNetLimitPressure()+" thickness="+(entry.getValue().getLeft()-entry.getValue().getRight()));
							// The logarithms are summed so that ple becomes a thickness-weighted
							// geometric mean of pl over hr.
							integration+=Math.log10(wallBaseSoilLayerDefinition.getEquivalentNetLimitPressure())*(entry.getValue().getLeft()-entry.getValue().getRight());
							System.out.println("integration="+integration);
						}
					}			
					// Example with hr = 3: pl = 1 over 1 m and pl = 4 over 2 m give ple = 10^((0 +
					// 2·log10 4)/3), which is about 2.52. A layer without a definition adds
					// nothing to the sum, but hr still divides it.
					ple=Math.pow(10,integration/hr);
					System.out.println("ple="+ple);
				} else {
					// cas 2 : méthodes CPT
					double integration=0d; // intégration jusqu'à la prochaine frontière
					for (Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry:successiveSoilLayersAndZLevels) {
						ReadOnlyWallBaseSoilLayerDefinition wallBaseSoilLayerDefinition = situation.getWallBaseSoilLayerDefinitionForSoilLayer(entry.getKey());
						System.out.println("entry="+entry+" definition="+wallBaseSoilLayerDefinition);
						if (wallBaseSoilLayerDefinition!=null) {
							System.out.println("qcc="+wallBaseSoilLayerDefinition.getTipResistance()+" thickness="+(entry.getValue().getLeft()-entry.getValue().getRight()));
							integration+=wallBaseSoilLayerDefinition.getTipResistance()*(entry.getValue().getLeft()-entry.getValue().getRight());
							System.out.println("integration="+integration);
						}
					}
					// qce is a thickness-weighted mean over hr. For example, qc = 10 over 1 m and
					// qc = 4 over 2 m with hr = 3 give qce = 18/3 = 6.
					qce=integration/hr;
					System.out.println("qce="+qce);			
				}	
				// The list is emptied so that part B can reuse it for the segment above the base.
				successiveSoilLayersAndZLevels.clear();			
				
				// B : calcul de De pour le mur voulu
				// récup de la hauteur hors-sol 
				double h = situation.getSelectedWall().getWallType().getArbitraryLength(situation.getSelectedWall());
				System.out.println("arbitraryHeight="+h);
				// on crée un segment vertical au niveau de la side
				LineString topLineString = new LineString(new CoordinateArraySequence(new Coordinate[] {new Coordinate(wallSide==WallSide.UPSTREAM?x1:x2,wallSide==WallSide.UPSTREAM?y1:y2), new Coordinate(wallSide==WallSide.UPSTREAM?x1:x2,(wallSide==WallSide.UPSTREAM?y1:y2)+h)}), ProjectUtils.GEOMETRY_FACTORY);
				System.out.println("topLineString="+topLineString);
				for (ReadOnlyPolygon polygon:situation.getStage().getProject().getPolygons()) {
					if (situation.getStage().isPolygonEnabled(polygon)) {
						// intersection avec la couche de sol associée
						ReadOnlySoilLayer soilLayer = situation.getStage().getAffectedSoilLayerForPolygon(polygon);
						if (soilLayer!=null) {
							Geometry intersection = topLineString.intersection(PolygonUtils.getJTSGeometryFrom(polygon, ProjectUtils.GEOMETRY_FACTORY));
							if (!intersection.isEmpty() && intersection.getNumPoints()>=2) {
								Coordinate[] coordinates = intersection.getCoordinates();
								Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry = new SimpleEntry(soilLayer,new ImmutablePair(Arrays.stream(coordinates).mapToDouble(coordinate -> coordinate.y).max().orElse(1d), Arrays.stream(coordinates).mapToDouble(coordinate -> coordinate.y).min().orElse(0d)));
								successiveSoilLayersAndZLevels.add(entry);
							}
						}
					}
				}
				//sort from higher to lower
				successiveSoilLayersAndZLevels.sort(Comparator.comparingDouble((Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry) -> entry.getValue().getLeft()).reversed());
				// fusionne les couches successives identiques (sol homogène) : on le fait après avoir trié de haut en bas sinon c'est plus complexe...
				for (int i=1;i<successiveSoilLayersAndZLevels.size();i++) {
					if (successiveSoilLayersAndZLevels.get(i-1).getKey()==successiveSoilLayersAndZLevels.get(i).getKey()) {
						Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry1 = successiveSoilLayersAndZLevels.remove(i-1);
						Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry2 = successiveSoilLayersAndZLevels.remove(i-1);
						successiveSoilLayersAndZLevels.add(i-1, new SimpleEntry(entry1.getKey(), new ImmutablePair(entry1.getValue().getLeft(), entry2.getValue().getRight())));
						break;
					}
				}
				// niveau de la base du côté considéré
				double y = (wallSide==WallSide.UPSTREAM?y1:y2);
				
				System.out.println("y="+y); 
				// d is the height from the side's base level to the top of the highest layer
				// crossed. It is 0 when no layer is crossed.
				double d = successiveSoilLayersAndZLevels.isEmpty()?0d:successiveSoilLayersAndZLevels.getFirst().getValue().getLeft()-y;
				System.out.println("d="+d); 
				if (situation.getWallSubsoilDimensioningMethod()==SubsoilDimensioningMethod.PRESSIOMETRICAL) {	
					// cas 1 : méthodes pressiométriques 
					double integration=0d; // intégration jusqu'à la prochaine frontière
					for (Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry:successiveSoilLayersAndZLevels) {
						ReadOnlyWallBaseSoilLayerDefinition wallBaseSoilLayerDefinition = situation.getWallBaseSoilLayerDefinitionForSoilLayer(entry.getKey());
						System.out.println("entry="+entry+" definition="+wallBaseSoilLayerDefinition);
						if (wallBaseSoilLayerDefinition!=null) {
							System.out.println("pl="+wallBaseSoilLayerDefinition.getEquivalentNetLimitPressure()+" thickness="+(entry.getValue().getLeft()-entry.getValue().getRight()));
							integration+=wallBaseSoilLayerDefinition.getEquivalentNetLimitPressure()*(entry.getValue().getLeft()-entry.getValue().getRight());
							System.out.println("integration="+integration);
						}
					}
					// De is the smaller of d and the equivalent height Σ(pl·t)/ple. For example,
					// pl = 3 over 2 m with ple = 2 gives 3, so De = 3 when d = 4.
					return Math.min(d, integration/ple);
				} else {
					// cas 2 : méthodes CPT
					double integration=0d; // intégration jusqu'à la prochaine frontière
					for (Entry<ReadOnlySoilLayer,Pair<Double,Double>> entry:successiveSoilLayersAndZLevels) {
						ReadOnlyWallBaseSoilLayerDefinition wallBaseSoilLayerDefinition = situation.getWallBaseSoilLayerDefinitionForSoilLayer(entry.getKey());
						System.out.println("entry="+entry+" definition="+wallBaseSoilLayerDefinition);
						if (wallBaseSoilLayerDefinition!=null) {
							System.out.println("qcc="+wallBaseSoilLayerDefinition.getTipResistance()+" thickness="+(entry.getValue().getLeft()-entry.getValue().getRight()));
							integration+=wallBaseSoilLayerDefinition.getTipResistance()*(entry.getValue().getLeft()-entry.getValue().getRight());
							System.out.println("integration="+integration);
						}
					}
					// Same rule with tip resistance: De = min(d, Σ(qc·t)/qce).
					return Math.min(d, integration/qce);					
				}
		}
		
		// on renvoie 0 lorsque la méthode de dimensionnement ne correspond pas à une méthode d'instrumentation
		return 0d;
	}
}
