package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlyBlock;

/**
 * Pour un mur cellulaire, le décalage d'un bloc par rapport au bloc précédent ne doit pas
 * dépasser la largeur du bloc précédent diminuée de la demi-largeur du bloc.
 *
 */
public class BlockOffsetTooHighError extends AbstractCachedControl<ReadOnlyBlock> {

	public BlockOffsetTooHighError(final ReadOnlyBlock block) {
		super(block);
	}

	@Override
	protected boolean isPassedImpl() {
		// Only cellular walls are checked; the first block has no previous one.
		if (!controllable.getWall().getWallType().isCellular())
			return true;
		int idx = controllable.getWall().getBlocks().indexOf2(controllable);
		if (idx == 0)
			return true;
		else
			return controllable.getWall().getBlock(idx - 1).getWidth() - controllable.getPreviousBlockOffset() - controllable.getWidth() / 2 >= 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("decalage_entre_blocs_trop_eleve_erreur");
	}

}
