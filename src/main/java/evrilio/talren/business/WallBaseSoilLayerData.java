/*
 * Describes the soil layers met along one vertical line in two views: distinct layers, each listed
 * once with the overall top and bottom Z it spans, and successive layers, an ordered list where
 * each index has its own top and bottom Z. The distinct view is queried by layer and the
 * successive view by index, so the index passed to the Z getters must match the position in
 * getSuccessiveSoilLayers(). toString2 prints both views, and append merges two data sets into a
 * new one. In that merged result, both views are ordered by descending top Z, and its anonymous
 * implementation reads straight from collections captured when append ran.
 */
package evrilio.talren.business;

import java.util.AbstractMap;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

public interface WallBaseSoilLayerData {
	/**
	 * Returns each layer once; the Z getters below expect a layer from this sequence.
	 */
	public Sequence<ReadOnlySoilLayer> getDistinctSoilLayers();
	public double getDistinctSoilLayerZTop(ReadOnlySoilLayer soilLayer);
	public double getDistinctSoilLayerZBottom(ReadOnlySoilLayer soilLayer);

	/**
	 * Entries can repeat a layer, and index i here matches index i in the two Z getters below.
	 */
	public Sequence<ReadOnlySoilLayer> getSuccessiveSoilLayers();
	public double getSuccessiveSoilLayerZTop(int index);
	public double getSuccessiveSoilLayerZBottom(int index);

	/**
	 * Builds a tab-indented text dump with one line per layer: name, then top Z, then bottom Z.
	 */
	default String toString2() {
		StringBuilder builder = new StringBuilder();
		builder.append(getClass().getSimpleName() + "\n");
		
		builder.append("\tDistinctSoilLayers :\n");
		for (ReadOnlySoilLayer soilLayer : this.getDistinctSoilLayers()) {
			builder.append("\t\t" + soilLayer.getName() + " " + this.getDistinctSoilLayerZTop(soilLayer) + " " + this.getDistinctSoilLayerZBottom(soilLayer) + "\n");
		}
		
		builder.append("\tSuccessiveSoilLayers :\n");
		Sequence<ReadOnlySoilLayer> successiveSoilLayers = this.getSuccessiveSoilLayers();
		// Walks by index because successive Z values can only be read by position.
		for (int i=0; i<successiveSoilLayers.size(); i++) {
			builder.append("\t\t" + successiveSoilLayers.get(i).getName() + " " + this.getSuccessiveSoilLayerZTop(i) + " " + this.getSuccessiveSoilLayerZBottom(i) + "\n");
		}		
		
		return builder.toString();
	}
	
	/**
	 * Combines two data sets into a new one: distinct layers are unioned with their Z ranges
	 * widened, and successive entries from both sides are concatenated, then both views are sorted
	 * by descending top Z.
	 */
	public static WallBaseSoilLayerData append(WallBaseSoilLayerData topData, WallBaseSoilLayerData bottomData) {
		List2<ReadOnlySoilLayer> distinctSoilLayers = new SmartList<>();
		Map<ReadOnlySoilLayer, Double> distinctSoilLayerZTopMap = new HashMap<>();
		Map<ReadOnlySoilLayer, Double> distinctSoilLayerZBottomMap = new HashMap<>();
		
		//1) Manage distinct soil layers from top/bottom data
		for (ReadOnlySoilLayer soilLayer : topData.getDistinctSoilLayers()) {
			// The top data is copied as is; conflicts are only resolved when the bottom data is
			// read.
			distinctSoilLayers.add(soilLayer);
			distinctSoilLayerZTopMap.put(soilLayer, topData.getDistinctSoilLayerZTop(soilLayer));
			distinctSoilLayerZBottomMap.put(soilLayer, topData.getDistinctSoilLayerZBottom(soilLayer));
		}
		for (ReadOnlySoilLayer soilLayer : bottomData.getDistinctSoilLayers()) {
			// A layer found in both sets keeps one entry whose range covers both.
			if (!distinctSoilLayers.contains2(soilLayer)) {
				distinctSoilLayers.add(soilLayer);
				distinctSoilLayerZTopMap.put(soilLayer, bottomData.getDistinctSoilLayerZTop(soilLayer));
				distinctSoilLayerZBottomMap.put(soilLayer, bottomData.getDistinctSoilLayerZBottom(soilLayer));
			} else {
				// Keeps the higher top and the lower bottom: top data 10..4 and bottom data 5..-2
				// give 10..-2.
				distinctSoilLayerZTopMap.put(soilLayer, Math.max(distinctSoilLayerZTopMap.get(soilLayer), bottomData.getDistinctSoilLayerZTop(soilLayer)));
				distinctSoilLayerZBottomMap.put(soilLayer, Math.min(distinctSoilLayerZBottomMap.get(soilLayer), bottomData.getDistinctSoilLayerZBottom(soilLayer)));
			}
		}
		// Highest layer first; every listed layer has a map entry, so the unboxing in the
		// comparator cannot meet null.
		distinctSoilLayers.sort(Comparator.comparingDouble((ReadOnlySoilLayer soilLayer) -> distinctSoilLayerZTopMap.get(soilLayer)).reversed());
		
		//2) Manage successive soil layers from top/bottom data
		List2<Map.Entry<ReadOnlySoilLayer, Pair<Double, Double>>> successiveSoilLayersAndZLevels = new SmartList<>();
		
		//2.1) List all SR from top/bottom data
		Sequence<ReadOnlySoilLayer> tempList = topData.getSuccessiveSoilLayers();
		for (int i=0; i<tempList.size(); i++) {
			ReadOnlySoilLayer soilLayer = tempList.get(i);
			// Each entry pairs the layer with (top Z, bottom Z), with top on the left, so the sort
			// and the getters below read the same positions.
			successiveSoilLayersAndZLevels.add(new AbstractMap.SimpleEntry<>(soilLayer, new ImmutablePair<>(topData.getSuccessiveSoilLayerZTop(i), topData.getSuccessiveSoilLayerZBottom(i))));
		}	
		tempList = null;
		tempList = bottomData.getSuccessiveSoilLayers();
		for (int i=0; i<tempList.size(); i++) {
			ReadOnlySoilLayer soilLayer = tempList.get(i);
			// Entries are not merged here, so a layer present at the end of topData and the start
			// of bottomData stays as two adjacent entries.
			successiveSoilLayersAndZLevels.add(new AbstractMap.SimpleEntry<>(soilLayer, new ImmutablePair<>(bottomData.getSuccessiveSoilLayerZTop(i), bottomData.getSuccessiveSoilLayerZBottom(i))));
		}	
		
		// Orders entries by top Z, highest first, giving a top-down order over both inputs.
		successiveSoilLayersAndZLevels.sort(Comparator.comparingDouble((Map.Entry<ReadOnlySoilLayer, Pair<Double, Double>> e) -> e.getValue().getLeft()).reversed());
		
		// The returned object keeps references to the local list and maps, not copies.
		return new WallBaseSoilLayerData() {
			@Override public Sequence<ReadOnlySoilLayer> getDistinctSoilLayers() {
				return distinctSoilLayers;
			}

			@Override public double getDistinctSoilLayerZTop(ReadOnlySoilLayer soilLayer) {
				// Unboxes the map value, so a layer not in getDistinctSoilLayers() throws
				// NullPointerException.
				return distinctSoilLayerZTopMap.get(soilLayer);
			}

			@Override public double getDistinctSoilLayerZBottom(ReadOnlySoilLayer soilLayer) {
				return distinctSoilLayerZBottomMap.get(soilLayer);
			}

			@Override public Sequence<ReadOnlySoilLayer> getSuccessiveSoilLayers() {
				// Builds a fresh list on each call, presized to the entry count, holding only the
				// layers in sorted order.
				List2<ReadOnlySoilLayer> successiveSoilLayers = new SmartList<>(successiveSoilLayersAndZLevels.size());
				successiveSoilLayersAndZLevels.stream()
				.map(Map.Entry::getKey) //ReadOnlySoilLayer from Entry no matter the pair in value
                .forEach(successiveSoilLayers::add);
				return successiveSoilLayers;
			}
			@Override public double getSuccessiveSoilLayerZTop(int index) {
				return successiveSoilLayersAndZLevels.get(index).getValue().getLeft();
			}
			@Override public double getSuccessiveSoilLayerZBottom(int index) {
				return successiveSoilLayersAndZLevels.get(index).getValue().getRight();
			}
		};
	}
}
