/*
 * Runs the import of soil layers into the current project. It reports whether any layers exist,
 * deletes all of them, builds new layers, registers each finished layer and refreshes the main
 * frame. Every change to the project is wrapped in an edit that is run with doo() and then added
 * to the main frame's undo manager. The field workers from getFieldWorkers write imported values
 * onto a layer built by createObject, which addObject then registers.
 */
package evrilio.talren.gui.worker;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.SoilLayerUtils;
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.SoilLayerAdditionEdit;
import evrilio.talren.gui.undo.SoilLayersDeletionEdit;
import evrilio.talren.gui.wizard.ImportReport;

public class SoilLayerImportWorker
implements ImportWorker<SoilLayer>
{

    @Override
    public boolean objectsExist()
    {
        return ProjectUtils.getProject().getSoilLayerCount() > 0;
    }

    @Override
    public void removeObjects(ImportReport importReport)
    {
        // All existing layers go into one deletion edit, so a single undo restores them together;
        // the strip and strut imports instead make one edit per object.
        MainFrame.getMainFrame().getUndoManager().addEdit(
                new SoilLayersDeletionEdit(ProjectUtils.getProject().getSoilLayers()).doo());
    }

    @Override
    public SoilLayer createObject(ImportReport importReport)
    {
        // Each call asks for the next generated name, so a layer has a default name even when no
        // name column is imported; SoilLayerNameFieldWorker can overwrite it.
        return new StandardSoilLayer(ProjectUtils.getProject(), SoilLayerUtils.generateNextSoilLayerName());
    }

    @Override
    public void addObject(SoilLayer object, ImportReport importReport)
    {
        // The layer is registered through an addition edit, so each imported layer becomes its own
        // undoable step.
        MainFrame.getMainFrame().getUndoManager().addEdit(new SoilLayerAdditionEdit(object).doo());
    }

    @Override
    public void finalizeImport(ImportReport importReport)
    {
        // addObject does not refresh the view, so this is the only refresh this worker triggers
        // after the layers are added.
        MainFrame.getMainFrame().updateAll();
    }
    
    @Override
    public Sequence<FieldWorker<? super SoilLayer>> getFieldWorkers()
    {
        // New worker instances are built on every call. The wildcard type lets workers declared
        // for a supertype of SoilLayer sit in the same list.
        return new SmartList<FieldWorker<? super SoilLayer>>()
                .add2(new SoilLayerNameFieldWorker())
                .add2(new SoilLayerColorRFieldWorker())
                .add2(new SoilLayerColorGFieldWorker())
                .add2(new SoilLayerColorBFieldWorker())
                .add2(new SoilLayerVolumicWeightFieldWorker())
                .add2(new SoilLayerFavorableActionFieldWorker())
                .add2(new SoilLayerCohesionFieldWorker())
                .add2(new SoilLayerCohesionVariationFieldWorker())
                .add2(new SoilLayerCohesionTypeFieldWorker())
                .add2(new SoilLayerAnisotropyFieldWorker())
                .add2(new SoilLayerFrictionAngleFieldWorker())
                .add2(new SoilLayerIntrinsicCurveTypeFieldWorker())
                .add2(new SoilLayerNailParametersForcedFieldWorker())
                .add2(new SoilLayerQsFieldWorker())
                .add2(new SoilLayerLimitPressureFieldWorker())
                .add2(new SoilLayerHorizontalModuleFieldWorker())
                .add2(new SoilLayerSpecificWeightsFieldWorker())
                .add2(new SoilLayerGammaGammaFieldWorker())
                .add2(new SoilLayerGammaCFieldWorker())
                .add2(new SoilLayerGammaTanPhiFieldWorker());
    }

}
