/*
 * Stands in for a missing wall action and keeps only the identifier given at construction. Every
 * setter ignores its argument, so the object never changes; the other getters return null, zero or
 * false. Every should...Cleared or Removed check answers false, so a modification never clears
 * result files, shear values, meshes, combinations or diagrams on its account.
 */
package evrilio.talren.business;

import evrilio.common.xml.SmartElement;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.modification.Modification;

/**
 * <code>NullWallAction</code> is a placeholder for the null Pattern of the {@code WallAction} interface. Its main goal
 * is to simplify the handling of a possible null wallAction by returning always invisible values.
 */
public class NullWallAction implements WallAction {
    /**
     * The identifier of this null wall action; the only information it stores.
     */
    private final int identifier;

    public NullWallAction(int identifier) {
        this.identifier = identifier;
    }

    /**
     * No owning situation; getProject likewise returns null.
     */
    @Override
    public Situation getSituation() {
        return null;
    }

    /**
     * Ignored: getIdentifier keeps returning the constructor value.
     */
    @Override
    public void setIdentifier(int identifier) {
        // Do nothing
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Do nothing
    }

    @Override
    public void setActionNature(ActionNature actionNature) {
        // Do nothing
    }

    @Override
    public void setActionCharacter(ActionCharacter actionCharacter) {
        // Do nothing
    }

    @Override
    public void setPsi0(double psi0) {
        // Do nothing
    }

    @Override
    public void setPsi1(double psi1) {
        // Do nothing
    }

    @Override
    public void setPsi2(double psi2) {
        // Do nothing
    }

    @Override
    public void setGammaInf(double gammaInf) {
        // Do nothing
    }

    @Override
    public void setGammaSup(double gammaSup) {
        // Do nothing
    }

    /**
     * Cloning into another situation gives null, not a new placeholder.
     */
    @Override
    public WallAction cloneWallAction(Situation newSituation) {
        return null;
    }

    @Override
    public LoadSignature getLoad() {
        return null;
    }

    @Override
    public int getIdentifier() {
        return identifier;
    }

    @Override
    public boolean isEnabled() {
        // Always reported as disabled.
        return false;
    }

    @Override
    public ActionNature getActionNature() {
        return null;
    }

    @Override
    public ActionCharacter getActionCharacter() {
        return null;
    }

    @Override
    public double getPsi0() {
        return 0;
    }

    @Override
    public double getPsi1() {
        return 0;
    }

    @Override
    public double getPsi2() {
        return 0;
    }

    @Override
    public double getGammaInf() {
        return 0;
    }

    @Override
    public double getGammaSup() {
        return 0;
    }

    /**
     * The given ControlSet is neither filled nor returned; the result is null.
     */
    @Override
    public ControlSet getControls(ControlSet controlSet) {
        return null;
    }

    @Override
    public ReadOnlyProject getProject() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getClassName() {
        return null;
    }

    /**
     * No XML element is produced; the result is null.
     */
    @Override
    public SmartElement exportToXML(String elementName) {
        return null;
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        return false;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
        return false;
    }
}
