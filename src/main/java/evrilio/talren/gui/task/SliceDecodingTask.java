/*
 * Loads the slices of one failure surface into a SlicedFailureSurface as a background task. The
 * constructor picks the data source once. If the result manager supplies a slice stream, run
 * parses it directly. Otherwise a TRADecoder built for the same surface number decodes, and run
 * takes its slices afterwards. stop also stops that decoder, and run checks the stopped flag
 * between records and slices so either path can end early.
 */
package evrilio.talren.gui.task;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.Slice;
import evrilio.talren.business.result.SliceBuilder;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.file.TRADecoder;

public class SliceDecodingTask extends SimpleTask {
	private final TRADecoder traDecoder;
	private final DataInputStream sliceFileInputStream;
	private final Situation situation;
	private final SlicedFailureSurface slicedFailureSurface;
	private final int failureSurfaceNumber;
	
	public SliceDecodingTask(
			StabilityResultManager stabilityResultManager,
			boolean fromTmp,
			int failureSurfaceNumber,
			SlicedFailureSurface slicedFailureSurface) {
		super(true);
		
		// The stream is requested first because its nullness decides the path: exactly one of
		// traDecoder and sliceFileInputStream ends up non-null.
		InputStream inputStream = stabilityResultManager.getResultFileInputStream(StabilityResultFileExtension.SLICE);
		this.situation = stabilityResultManager.getSituation();
		if (inputStream==null) {
			this.traDecoder = new TRADecoder(stabilityResultManager, failureSurfaceNumber);
			this.sliceFileInputStream = null;
		} else {
			this.traDecoder = null;
			this.sliceFileInputStream = new DataInputStream(new BufferedInputStream(inputStream));
		}
		
		this.slicedFailureSurface = slicedFailureSurface;
		this.failureSurfaceNumber = failureSurfaceNumber;
	}

	public void stop() {
		// The decoder is stopped as well, since a running decode does not check this task's
		// stopped flag.
		super.stop();
		if (traDecoder!=null)
			traDecoder.stop();
	}
	
	public void run() {
		try {
			whiteboard.addContent(new Text(Resource.getLabel("lecture_tranches")+" ("+failureSurfaceNumber+")"+"...", Styles.NORMAL_STYLE));
			
			Sequence<Slice> slices = null;
			
			if (traDecoder==null) {
				if (stopped.get()) return;
				// Stream layout: an int count of surface records, then per record an int surface
				// index and an int slice count, then each slice's values in the order read below.
				int n = sliceFileInputStream.readInt();
				List2<Slice> l = null;
				for (int i=0; i<n; i++) {
					if (stopped.get()) return;
					int number = sliceFileInputStream.readInt();
					int sliceNmb = sliceFileInputStream.readInt();
					for (int j=0; j<sliceNmb; j++) {
						if (stopped.get()) return;
						// Every value is read for every slice, even on records that are not
						// wanted, because the stream can only advance by consuming it: 11 doubles
						// and 1 int, 92 bytes per slice. The builder exists only on the matching
						// record.
						SliceBuilder sliceBuilder = null;
						// The stored index is zero-based: with failureSurfaceNumber 3, only the
						// record whose index is 2 builds slices.
						if (number==failureSurfaceNumber-1)
							sliceBuilder = SliceBuilder.builder();
						double width = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setWidth(width);
						double baseX = sliceFileInputStream.readDouble();
						double baseY = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setBasePoint(new ImmutablePoint(baseX, baseY));
						double baseAngle = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setBaseAngle(baseAngle);
						double weight = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setWeight(weight);
						double gravityCenterLevel = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setGravityCenterLevel(gravityCenterLevel);
						int soilCode = sliceFileInputStream.readInt();
						// The int code is turned into a soil layer through the situation's stage
						// project at read time.
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setBaseSoilLayer(situation.getStage().getProject().getSoilLayer(soilCode));
						double basePorePressure = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setBasePorePressure(basePorePressure);
						double baseExternalWaterPressure = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setBaseExternalWaterPressure(baseExternalWaterPressure);
						double reinforcementStressAddition = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setRds(reinforcementStressAddition);
						double baseTotalAppliedStress = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setBaseTotalStress(baseTotalAppliedStress);
						double baseShearStress = sliceFileInputStream.readDouble();
						if (number==failureSurfaceNumber-1)
							sliceBuilder.setBaseShearStress(baseShearStress);
						if (number==failureSurfaceNumber-1) {
							// The list is created lazily, so a matching record with zero slices
							// leaves slices null and the surface untouched.
							if (l==null)
								l = new SmartList<Slice>();
							l.add(sliceBuilder.build());
						}
					}
					// Records after the match are never read; the loop ends here and the stream is
					// closed below.
					if (number==failureSurfaceNumber-1)
						break;
				}
				if (l!=null)
					slices = l;
				
				sliceFileInputStream.close();
			} else
				traDecoder.decode();
			
			if (stopped.get()) return;
			
			// On the decoder path the slices are fetched only after decode has returned and the
			// stop check has passed.
			if (traDecoder!=null) {
				slices = traDecoder.getSlices();
			}
			
			// When no record matched, slices is still null and the surface keeps its current
			// slices.
			if (slices!=null)
				slicedFailureSurface.setSlices(slices);
			
			if (stopped.get()) return;
			
		} catch (Exception e) {
			// Any failure, including a stream that ends early (DataInputStream throws
			// EOFException), is shown in error style and marks the task as failed.
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		finished = true;
	}
	
	public void updateMessages() {
	}
}
