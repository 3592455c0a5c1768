/*
 * Raises an INFORMATION notice when a stage applies a Q multiplier other than exactly 1.0 to one
 * enabled load. Each instance watches the single load given to its constructor, and the message
 * shows that load's name and multiplier.
 */
package evrilio.talren.business.control;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.LoadSignature;
import evrilio.talren.business.ReadOnlyStage;

public class StageLoadQMultiplicatedInformation extends AbstractCachedControl<ReadOnlyStage> {
    private final LoadSignature load;

    public StageLoadQMultiplicatedInformation(ReadOnlyStage stage, LoadSignature load) {
        super(stage);
        this.load = load;
    }

    @Override
    protected boolean isPassedImpl() {
        if (!controllable.isQMultiplicatorEnabled()) {
            return true;
        }
        if (!controllable.isLoadEnabled(load)) {
            return true;
        }
        // Exact comparison: any other value, such as 1.5 or 0.999, triggers the notice.
        return controllable.getQMultiplicatorForLoad(load) == 1.0;
    }

    @Override
    public ControlGravity getGravity() {
        return ControlGravity.INFORMATION;
    }

    @Override
    public String getMessage() {
        // %c becomes the load name and %m the multiplier formatted with DECIMAL_FORMATTER_00.
        return Resource.getLabel2("multiplicateur_applique_pour_charge") //
                .withString("%c").replacedBy(load.getName())
                .withString("%m").replacedBy(GUIFactory.DECIMAL_FORMATTER_00.format(controllable.getQMultiplicatorForLoad(load))).compiled();
    }
}
