package evrilio.talren.business;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.ModificationSource;

/**
 * Bloc affecté à un ouvrage de quelque type que ce soit.
 */
public interface Block extends ReadOnlyBlock, XMLExportablePrototype, ModificationSource {

	/**
	 * Renvoie le mur propriétaire de cet objet.
	 */
	@Override
	Wall getWall();

	/**
	 * Définit la valeur de la coordonnée horizontale du bloc par rapport au précédent.
	 * @param offset la valeur à affecter.
	 */
	void setPreviousBlockOffset(double offset);

	/**
	 * Définit la dimension horizontale du bloc.
	 * @param width la valeur à affecter.
	 */
	void setWidth(double width);

	/**
	 * Définit la dimension verticale du bloc.
	 * @param height la valeur à affecter.
	 */
	void setHeight(double height);

	/**
	 * Sets the shear resistance of the block; the parameter name is kept as it stands.
	 */
	void setShearResistance(double kSharp);

	/**
	 * Returns a copy of this block owned by the given wall.
	 */
	Block cloneBlock(Wall wall);

}
