package evrilio.talren.gui.print.printshot;

import java.awt.Dimension;
import java.awt.Image;
import java.util.Date;

import evrilio.talren.gui.print.Printable;

/**
 * Cette interface déclare les méthodes devant être impléméntées par un cliché d'impression, c'est-à-dire un objet permettant
 * de stocker l'image et les paramètres de conversion d'un objet appartenant à la catégorie Printable.
 */
public interface PrintShot extends Comparable<PrintShot> {

	/**
	 * Size of every thumbnail built by AbstractPrintShot.getHighQualityThumbnail().
	 */
	public static final Dimension THUMBNAIL_DIMENSIONS = new Dimension(64, 64);
	
	
	public void dispose();
	
	/**
	 * True only for shots built from the printable's own bounds and the project's scale settings.
	 */
	public boolean isDefaultPrintShot();

	/**
	 * Retourne l'objet Printable associé au cliché d'impression.
	 *
	 * @return le Printable.
	 */
	public Printable<?> getPrintable();

	/**
	 * Retourne l'état d'activation.
	 *
	 * @return une valeur booléenne indiquant l'état d'activation.
	 */
	public boolean isEnabled();

	/**
	 * Retourne la date de création du cliché d'impression.
	 *
	 * @return une date (java.util.Date).
	 */
	public Date getCreationDate();

	/**
	 * Retourne la date de la dernière modification (périmètre graphique,...etc) apportée au cliché d'impression.
	 *
	 * @return une date (java.util.Date).
	 */
	public Date getModificationDate();

	/**
	 * Opère un signalement du cliché d'impression qu'une modification vient d'être apportée, de manière à actualiser la date
	 * de modification.
	 */
	public void setModified();

	/**
	 * Mentionne si une modification a été apportée au cliché d'impression.
	 */
	public boolean isModified();

	/**
	 * Permet de récupérer la miniature d'un cliché d'impression.
	 *
	 * @return une image (Image).
	 */
	public Image getThumbnail();

	/**
	 * Permet de récupérer l'image en résolution maximale d'un cliché d'impression.
	 *
	 * @return une image (Image).
	 */
	public Image getFullSizeImage();
	
	/**
	 * Redraws the full-size image from the current settings; setters alone do not.
	 */
	public void updateFullSizeImage();

	/**
	 * GraphicsPrintShot counts 3 bytes per full-size pixel plus a fixed amount.
	 */
	public long getMemoryAmount();

	/**
	 * GraphicsPrintShot joins its own simple class name with the simple class name of its
	 * printable.
	 */
	public String getTitle();

	/**
	 * Retourne si le cliché d'impression est valide
	 * 
	 * @return une valeur booléenne
	 */
	public boolean isValid();
	
}
