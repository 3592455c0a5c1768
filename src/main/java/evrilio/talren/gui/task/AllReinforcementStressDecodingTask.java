/*
 * Runs a cancellable task that decodes reinforcement stresses with a GeneralRENDecoder and
 * attaches them to each failure surface of the situation's stability results. Progress is shown on
 * the whiteboard under one variable-text key: run posts the line and decodes, then copies stresses
 * surface by surface, while updateMessages refreshes the percentage from the decoder.
 */
package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.GeneralRENDecoder;

public class AllReinforcementStressDecodingTask extends SimpleTask {
	private final Situation situation;
	private final GeneralRENDecoder renDecoder;
	private static final VariableText.Key DECODING_KEY = new VariableText.DefaultKey("decoding");

	public AllReinforcementStressDecodingTask(Situation situation) {
		super(true);
		this.situation = situation;
		renDecoder=new GeneralRENDecoder(situation.getStabilityResultManager());
	}

	public void stop() {
		super.stop();
		// Stopping the decoder as well lets a decode in progress end early; run then sees the
		// stopped flag right after decode returns.
		renDecoder.stop();
	}

	public void run() {
		try {
			whiteboard.addContent(new VariableText(Resource.getLabel("lecture_stress") + "...", Styles.NORMAL_STYLE, DECODING_KEY));
			renDecoder.decode();
			if (stopped.get()) {
				return;
			}
			for (int i=0; i<situation.getStabilityResultManager().getFailureSurfaceCount(); ++i) {
				// Surfaces are indexed from 0 but the decoder numbers stresses from 1, so surface
				// 0 receives the stresses for 1, surface 1 those for 2, and so on.
				situation.getStabilityResultManager().getFailureSurface(i).setReinforcementStresses(renDecoder.getReinforcementStresses(i+1));
				if (stopped.get()) {
					return;
				}
			}
			// XQ values are reset only after every surface has its new stresses; an early stop
			// returns before this.
			situation.getStabilityResultManager().setXQValues(null);
		} catch (Exception e) {
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		// Reached after success or after an exception, so the line always ends at 100.0%; an early
		// stop returns before it and leaves finished unset.
		whiteboard.setVariableText(DECODING_KEY, "100.0%");
		finished = true;
	}

	@Override
	public void updateMessages() {
		whiteboard.setVariableText(DECODING_KEY, Tools.formatValue(renDecoder.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
	}
}
