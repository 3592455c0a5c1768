/*
 * Describes one insertion slot for a new stage by the stage it would follow and the stage it would
 * precede, either of which may be null. It renders itself as a combo-box label.
 */
package evrilio.talren.gui.wizard;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Future index of the new stage (for {@link StageAdditionWizard}).
 */
public class StageFutureIndex {

	private final Stage afterStage;
	private final Stage beforeStage;
	
	public StageFutureIndex(Stage afterStage, Stage beforeStage) {
		this.afterStage = afterStage;
		this.beforeStage = beforeStage;
	}

	@Override
	public String toString() {
		// Both stages are null only for the single slot of an empty project. A null before stage
		// marks the last slot, and a null after stage marks the first.
		if(beforeStage == null) {
			if(afterStage == null) {
				return Resource.getLabel("au_premier_emplacement");
			}
			return Resource.getLabel("a_la_fin");
		}
		else {
			if(afterStage == null) {
				return Resource.getLabel("avant_phase") + " \"" + beforeStage.getName() + "\"";
			}
			return Resource.getLabel("entre_phases") + " \"" + afterStage.getName() + "\" " + Resource.getLabel("et") + " \"" + beforeStage.getName() + "\"";
		}
	}
	
	public Stage getAfterStage() {
		return afterStage;
	}
	
}
