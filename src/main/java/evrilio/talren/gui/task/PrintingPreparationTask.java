/*
 * Builds the two arrays of print items, data and results, that a print job is made from, by
 * walking the current project, then each stage, then each stage's situations. At each level it
 * asks the matching printer for a data item and turns the registered graphics print shots into
 * graphics pages, creating and registering a default shot when none exists. While shots and
 * staging maps are drawn, the project's current stage and each stage's current situation are
 * switched, then put back before any early return on cancellation. A second pass picks results
 * items for each situation from its calculation type and parametric analysis, decoding
 * critical-surface stresses or slices when they are missing. Both arrays stay null until run
 * reaches its end without being stopped or failing.
 */
package evrilio.talren.gui.task;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectPrintType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationPrintType;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StagePrintType;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardSituation;
import evrilio.talren.business.StandardStage;
import evrilio.talren.business.VersionType;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.block.ThumbnailBlock;
import evrilio.talren.gui.print.page.GraphicsPage;
import evrilio.talren.gui.print.page.PageUtils;
import evrilio.talren.gui.print.printitem.GraphicsPrintItem;
import evrilio.talren.gui.print.printitem.PrintItem;
import evrilio.talren.gui.print.printitem.StagingMapPrintItem;
import evrilio.talren.gui.print.printshot.GraphicsPrintShot;
import evrilio.talren.gui.print.printshot.PrintShot;
import evrilio.talren.gui.printer.StandardProjectPrinter;
import evrilio.talren.gui.printer.StandardSituationPrinter;
import evrilio.talren.gui.printer.StandardStagePrinter;
import evrilio.talren.kernel.KernelManager;

public class PrintingPreparationTask extends SimpleTask {
    /**
     * Assigned only at the very end of run; a stop or an exception leaves both fields null, so
     * callers of the getters must expect null.
     */
    private PrintItem<?>[] dataPrintItems = null;
    private PrintItem<?>[] resultsPrintItems = null;
    
    public PrintingPreparationTask() {
        super(true);
    }
    
    public PrintItem<?>[] getDataPrintItems() { return dataPrintItems; }
    
    public PrintItem<?>[] getResultsPrintItems() { return resultsPrintItems; }
    
    @Override
    public void run() {
        try {
            whiteboard.addContent(new Text(Resource.getLabel("preparation_impression")+"...", Styles.TITLE_STYLE));
            whiteboard.addContent(new Text(Resource.getLabel("preparation_projet")+"...", Styles.NORMAL_STYLE));
            // Data items are added in this order: project data, project graphics, then for each
            // stage its data followed by each situation's data and graphics, and finally the
            // staging map item.
            List2<PrintItem<?>> dataList = new SmartList();
            dataList.add(
                    new StandardProjectPrinter((StandardProject) ProjectUtils.getProject()).
                    getPrintItem(ProjectPrintType.DATA));
            // Each stopped check like this one returns at once, so neither print-item array is
            // published for a cancelled run.
            if (stopped.get()) {return;}
            
            /// STANDARD PROJECT GRAPHICS ///
            GraphicsPrintShot[] printShots = getGraphicsPrintShotsForPrintable(ProjectUtils.getProject());
            if (stopped.get()) {return;}
            // The previous current stage is saved so it can be restored after the project's shots
            // are refreshed with no stage selected, including on every early return inside the
            // loop below.
            Stage tempCurrentStage = ProjectUtils.getProject().getCurrentStage();
            ProjectUtils.getProject().setCurrentStage(null);
            if (printShots.length != 0) {
                for (GraphicsPrintShot printShot : printShots) {
                    printShot.updateFullSizeImage();
                    if (stopped.get()) {
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }
                }
            }
            else {
                // No shot is registered for the project yet, so a default one is created and added
                // to the print-shot manager; later calls to getGraphicsPrintShotsForPrintable for
                // the project will then find it.
                GraphicsPrintShot printShot = new GraphicsPrintShot(ProjectUtils.getProject());
                MainFrame.getMainFrame().getPrintShotManager().add(printShot);
                printShots = new GraphicsPrintShot[] {printShot};
                if (stopped.get()) {
                    ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                    return;
                }
            }
            // prepare graphics
            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
            if (stopped.get()) {return;}
            // One page per print shot, in the order the print-shot manager lists them.
            GraphicsPage[] pages = new GraphicsPage[printShots.length];
            for (int i = 0; i < pages.length; i++) {
                pages[i] = new GraphicsPage(printShots[i]);
            }
            if (stopped.get()) {return;}
            dataList.add(new GraphicsPrintItem(ProjectUtils.getProject(), Resource.getLabel("graphique_projet"), pages));
            if (stopped.get()) {return;}
            
            // STAGES & SITUATIONS DATA & GRAPHICS
            List2<BufferedImage> stagingMapImages = new SmartList();
            // Saved again because the loop below makes each stage current in turn; this value is
            // restored after the loop and on every cancelled return.
            tempCurrentStage = ProjectUtils.getProject().getCurrentStage();
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                whiteboard.addContent(new Text("    "+Resource.getLabel("preparation_phase",
                        new String[] {"%p", ""+(ProjectUtils.getProject().getStages().indexOf2(stage)+1)})+"...", Styles.NORMAL_STYLE));
                dataList.add(new StandardStagePrinter((StandardStage) stage).getPrintItem(StagePrintType.DATA));
                ProjectUtils.getProject().setCurrentStage(stage);
                Situation tempCurrentSituation = stage.getCurrentSituation();
                // While the staging map is drawn the stage has the null situation as current; the
                // saved situation goes back at the end of the stage or on any early return.
                stage.setCurrentSituation(SituationUtils.NULL_SITUATION);
                /// staging map ///
                BufferedImage image = new BufferedImage(
                        GraphicsPrintShot.FULL_SIZE_IMAGE_DIMENSIONS.width,
                        GraphicsPrintShot.FULL_SIZE_IMAGE_DIMENSIONS.height,
                        BufferedImage.TYPE_3BYTE_BGR);
                Graphics2D g2d = image.createGraphics();
                // compile the missing interstitial pressure isovalues before rendering the staging map
                if ((stage.getHydraulicConditionType() == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH || stage.getHydraulicConditionType() == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) &&
                        stage.getMeshTriangleCount() > 0 &
                        stage.isIsovalueVisible() &&
                        stage.getIsovalueTriangles().isEmpty() &&
                        !stage.getIsovalueZoneMap().isEmptyButCalculated()) {
                    // Isovalues are compiled here only for mesh-based pressure conditions on a
                    // mesh that has triangles, with isovalues visible, none compiled yet, and a
                    // zone map not marked as empty but calculated; if a compilation task is
                    // already running this step is skipped and the map is drawn with what exists.
                    if (!InterstitialPressureMeshIsovalueCompilationTask.isAlreadyCompiling()) {
                        Common.getLogger().info("Generating isovalue for interstitial pressure mesh");
                        // Runs on this thread; the progress monitor is built on the stopped flag,
                        // so a stop request also reaches the compilation.
                        stage.compileIsovalue(new ProgressMonitor(stopped), whiteboard);
                    }
                }
                // The affine transform fits the project's whole graphical bounds into the
                // full-size image, so every stage's map uses the same scale and framing.
                new Renderer().
                setGraphics2D(g2d).
                setWidthAndHeight(GraphicsPrintShot.FULL_SIZE_IMAGE_DIMENSIONS).
                setAffineTransform(
                        GraphicalPanel.calculateAffineTransform(
                                GraphicsPrintShot.FULL_SIZE_IMAGE_DIMENSIONS.width,
                                GraphicsPrintShot.FULL_SIZE_IMAGE_DIMENSIONS.height,
                                ProjectUtils.getProject().getGraphicalBounds(null))).
                setProject(ProjectUtils.getProject()).
                render();
                g2d.dispose();
                // Images are added one per stage in stage order, so image i belongs to stage i
                // when the thumbnails are labelled further down.
                stagingMapImages.add(image);
                /// staging map end ///
                if (stopped.get()) {
                    stage.setCurrentSituation(tempCurrentSituation);
                    ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                    return;
                }
                for (Situation situation : stage.getSituations()) {
                    whiteboard.addContent(new Text("        "+Resource.getLabel("preparation_situation",
                        new String[] {"%s", ""+(stage.getSituations().indexOf2(situation)+1)})+"...",
                        Styles.NORMAL_STYLE));
                    // Results are decoded only when they are not loaded yet and result files
                    // exist; the decoder is picked per situation by KernelManager and runs
                    // synchronously on this thread, writing to the same whiteboard.
                    if (!situation.getStabilityResultManager().areResultsLoaded() &&
                            situation.getStabilityResultManager().resultFilesExist())
                        if (KernelManager.shouldUseNewKernel(
                                ProjectUtils.getProject(), situation)) {
                            new BinarySimpleResultDecodingTask(situation, false).
                            setWhiteboard(whiteboard).
                            run();
                        } else {
                            new SimpleResultDecodingTask(situation, false).
                            setWhiteboard(whiteboard).
                            run();
                        }
                    if (stopped.get()) {
                        stage.setCurrentSituation(tempCurrentSituation);
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }
                    dataList.add(new StandardSituationPrinter((StandardSituation) situation).getPrintItem(
                            SituationPrintType.DATA));
                    if (stopped.get()) {
                        stage.setCurrentSituation(tempCurrentSituation);
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }
                    
                    /// STANDARD SITUATION GRAPHICS ///
                    stage.setCurrentSituation(situation);
                    printShots = getGraphicsPrintShotsForPrintable(situation);
                    if (printShots.length != 0) {
                        for (GraphicsPrintShot printShot : printShots) {
                            printShot.updateFullSizeImage();
                            if (stopped.get()) {
                                stage.setCurrentSituation(tempCurrentSituation);
                                ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                                return;
                            }
                        }
                    }
                    else {
                        GraphicsPrintShot printShot = new GraphicsPrintShot(situation);
                        MainFrame.getMainFrame().getPrintShotManager().add(printShot);
                        printShots = new GraphicsPrintShot[] {printShot};
                        if (stopped.get()) {
                            stage.setCurrentSituation(tempCurrentSituation);
                            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                            return;
                        }
                    }
                    // prepare graphics
                    pages = new GraphicsPage[printShots.length];
                    for (int i = 0; i < pages.length; i++) {
                        pages[i] = new GraphicsPage(printShots[i]);
                    }
                    if (stopped.get()) {
                        stage.setCurrentSituation(tempCurrentSituation);
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }
                    // The pages come from the print shots registered for this exact situation
                    // object, or from the default shot just created for it.
                    dataList.add(new GraphicsPrintItem(situation, Resource.getLabel("graphique"), pages));
                    if (stopped.get()) {
                        stage.setCurrentSituation(tempCurrentSituation);
                        ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
                        return;
                    }
                }
                stage.setCurrentSituation(tempCurrentSituation);
            }
            ProjectUtils.getProject().setCurrentStage(tempCurrentStage);
            whiteboard.addContent(new Text(Resource.getLabel("preparation_results")+"...", Styles.NORMAL_STYLE));
            // Results are collected in a second pass over the same stages and situations, with no
            // change to the current stage or situation.
            List2<PrintItem<?>> resultsList = new SmartList();
            for (Stage stage : ProjectUtils.getProject().getStages()) {
                for (Situation situation : stage.getSituations()) {
                    // wall stability analysis
                    boolean wallCalculation = situation.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
                            && situation.getWallStabilityCalculationType().isWallCalculation();
                    if (!wallCalculation) {
                        // A non-variability situation contributes items only when its stability
                        // results are loaded; a situation without loaded results adds nothing to
                        // the results list.
                        if (situation.getParametricalAnalysis() != ParametricalAnalysis.VARIABILITY) {
                            if (situation.getStabilityResultManager().areResultsLoaded()) {
                                // For an earth-pressure situation only the earth-pressure item is
                                // added; otherwise the failure-surface item, the reinforcements
                                // item outside the LT version, and the slice item for slice
                                // methods are added in that order.
                                if (situation.getParametricalAnalysis() != ParametricalAnalysis.EARTH_PRESSURE) {
                                    resultsList.add(new StandardSituationPrinter((StandardSituation) situation).getPrintItem(
                                            SituationPrintType.RESULTS_BY_FAILURE_SURFACE));
                                    if (stopped.get()) {return;}
                                    // read critical sliding surface stress
                                    FailureSurface criticalFailureSurface = situation.getStabilityResultManager().getCriticalFailureSurface();
                                    // Stresses for the critical surface are decoded on demand,
                                    // before the reinforcements item is built.
                                    if (criticalFailureSurface != null &&
                                            !criticalFailureSurface.areReinforcementStressesRead()) {
                                        new ReinforcementStressDecodingTask(
                                                situation.getStabilityResultManager(),
                                                false,
                                                criticalFailureSurface.getSurfaceNumber(),
                                                criticalFailureSurface).
                                        setWhiteboard(whiteboard).
                                        run();
                                    }
                                    if (stopped.get()) {return;}
                                    if (Launcher.getLastGoodVersionType() != VersionType.LT) {
                                        resultsList.add(new StandardSituationPrinter((StandardSituation) situation).getPrintItem(
                                                SituationPrintType.RESULTS_BY_REINFORCEMENTS));
                                    }
                                    if (stopped.get()) {return;}
                                    if (situation.getCalculationMethod().isSliceMethod()) {
                                        // For slice methods the critical surface is cast to the
                                        // sliced type; a null surface passes the cast and is
                                        // caught by the null check on the next line.
                                        SlicedFailureSurface criticalSlicedFailureSurface = (SlicedFailureSurface) criticalFailureSurface;
                                        if (criticalSlicedFailureSurface != null && !criticalSlicedFailureSurface.areSlicesRead()) {
                                            new SliceDecodingTask(
                                                    situation.getStabilityResultManager(),
                                                    false,
                                                    criticalSlicedFailureSurface.getSurfaceNumber(),
                                                    criticalSlicedFailureSurface).
                                            setWhiteboard(whiteboard).
                                            run();
                                        }
                                        if (stopped.get()) {return;}
                                        resultsList.add(new StandardSituationPrinter((StandardSituation) situation).getPrintItem(
                                                SituationPrintType.RESULTS_BY_SLICE));
                                        if (stopped.get()) {return;}
                                    }
                                }
                                else {
                                    resultsList.add(new StandardSituationPrinter((StandardSituation) situation).getPrintItem(
                                            SituationPrintType.EARTH_PRESSURE_RESULTS));
                                    if (stopped.get()) {return;}
                                }
                            }
                        }
                        else {
                            // variability results
                            if (situation.getVariabilityResultManager().areResultsLoaded()) {
                                // Variability results are printed only outside the LT version and
                                // only when loaded.
                                if (Launcher.getLastGoodVersionType() != VersionType.LT) {
                                    resultsList.add(new StandardSituationPrinter((StandardSituation) situation).getPrintItem(
                                            SituationPrintType.VARIABILITY_RESULTS));
                                }
                                if (stopped.get()) {return;}
                            }
                        }
                    }
                    else        // if wall calculation
                        // wall stability results
                        if (situation.getStabilityResultManager().areResultsLoaded()) {
                            resultsList.add(new StandardSituationPrinter((StandardSituation) situation).getPrintItem(
                                    SituationPrintType.WALL_RESULTS));
                            if (stopped.get()) {return;}
                        }
                }
            }
            List2<ThumbnailBlock> pictureBlocks = new SmartList();
            // With no stages there is no staging map item; otherwise one thumbnail per stage
            // image, labelled with its number counted from 1 and the stage name, e.g. image 0 is
            // labelled with 1 and the first stage's name.
            if (ProjectUtils.getProject().getStageCount() > 0) {
                for (int i = 0; i < stagingMapImages.size(); i++) {
                    pictureBlocks.add(new ThumbnailBlock(
                            Resource.getLabel("phase_numero_nom", new String[] {
                                    "%s1",""+(i+1),"%s2",ProjectUtils.getProject().getStage(i).getName()
                            }),
                            stagingMapImages.get(i)));
                    if (stopped.get()) {return;}
                }
                // The thumbnails are laid out into pages by PageUtils, and this item is appended
                // last to the data list, after every situation item.
                dataList.add(new StagingMapPrintItem(
                        ProjectUtils.getProject(),
                        Resource.getLabel("schemas_de_phasage"),
                        PageUtils.layoutThumbnailsPageBlocks(
                                ProjectUtils.getProject(), pictureBlocks, 0, "schemas_de_phasage")));
                if (stopped.get()) {return;}
            }
            // Both arrays are published only here, once everything has been collected without
            // interruption.
            dataPrintItems = dataList.toArray(new PrintItem<?>[dataList.size()]);
            resultsPrintItems = resultsList.toArray(new PrintItem<?>[resultsList.size()]);
        }
        catch (Exception e) {
            // The exception is shown on the whiteboard and the task is flagged as failed; both
            // print-item arrays stay null.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        finished = true;
    }

    /**
     * No periodic progress text is produced; progress appears only as the lines run adds.
     */
    @Override
    public void updateMessages() {}

    /**
     * Returns, in the print-shot manager's order, every graphics print shot whose printable is
     * this exact object (compared by reference, not equals), or an empty array when there is none.
     */
    public static GraphicsPrintShot[] getGraphicsPrintShotsForPrintable(Printable<?> printable) {
        List2<GraphicsPrintShot> graphicsPrintShots = new SmartList();
        for (PrintShot printShot : MainFrame.getMainFrame().getPrintShotManager().getPrintShots()) {
            if (printShot instanceof GraphicsPrintShot &&
                    printShot.getPrintable() == printable) {
                graphicsPrintShots.add((GraphicsPrintShot) printShot);
            }
        }
        return graphicsPrintShots.toArray(new GraphicsPrintShot[graphicsPrintShots.size()]);
    }
}
