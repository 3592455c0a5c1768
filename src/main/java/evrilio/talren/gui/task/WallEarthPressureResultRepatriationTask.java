/*
 * Rebuilds a wall's calculated earth-pressure diagram from the situation's stability results, then
 * discards those results. run picks the active or passive diagram for the given action, clears it
 * and recomputes it from the stability result manager's legs, honouring the situation's smoothing
 * flag. In DEV mode it copies the kernel input file under a suffixed name. Result files are
 * removed last, after the legs have been read.
 */
package evrilio.talren.gui.task;

import java.io.File;
import java.io.IOException;

import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.Situation;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallEarthPressureDiagram;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StabilityResultFileExtension;
import evrilio.talren.kernel.KernelManager;

public class WallEarthPressureResultRepatriationTask extends SimpleTask {

    private final Situation situation;
    private final EarthPressureType earthPressureType;
    private final WallAction action;


    /**
     * Passes a null action; the DEV copy then uses the "_soil" suffix.
     */
    public WallEarthPressureResultRepatriationTask(Situation situation, EarthPressureType earthPressureType) {

        this(situation, earthPressureType, null);

    }

    public WallEarthPressureResultRepatriationTask(Situation situation, EarthPressureType earthPressureType, WallAction action) {

        super(false);
        this.situation = situation;
        this.earthPressureType = earthPressureType;
        this.action = action;

    }


    @Override
    public void run() {

        WallEarthPressureDiagram diagram;

        // Any type other than ACTIVE_EARTH_PRESSURE, null included, selects the passive diagram.
        if (earthPressureType == EarthPressureType.ACTIVE_EARTH_PRESSURE) {

            diagram = situation.getWallActiveEarthPressureDiagramForAction(action);

        }
        else {

            diagram = situation.getWallPassiveEarthPressureDiagramForAction(action);

        }

        diagram.clearCalculatedDiagram();
        // The legs come from the stability result manager, so this must run before
        // removeResultFiles at the end of run.
        diagram.setCalculatedDiagram(situation.getStabilityResultManager().getLegs(), earthPressureType, situation.isDiagramSmoothed());

        if (KernelManager.DEV) {

            try {

                // Example: an action whose identifier is 3 gives "_action3", so the copy is
                // "<serial>_action3" plus the IN extension, in the same temporary directory.
                String suffix = "_soil";

                if (action != null) {

                    suffix = "_action" + action.getIdentifier();

                }

                Tools.copyFile(new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + StabilityResultFileExtension.IN.getStringExtension()),
                        new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial() + suffix + StabilityResultFileExtension.IN.getStringExtension()));

            }
            catch (IOException e) {

                // A failed copy is only printed; the diagram is already set and the result files
                // are still removed.
                e.printStackTrace();

            }

        }

        situation.getStabilityResultManager().removeResultFiles();

        // There is no stop check, so the task always runs to completion and sets finished.
        finished = true;

    }


    @Override
    public void updateMessages() {}

}
