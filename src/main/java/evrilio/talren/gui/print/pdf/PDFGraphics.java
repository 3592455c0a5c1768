package evrilio.talren.gui.print.pdf;

/**
 * The place of the PDF resources: the TrueType fonts that {@link PDFDocument} embeds in the
 * reports (arial.ttf, arialbd.ttf, ariali.ttf, arialbi.ttf, lucon.ttf, segoeui.ttf,
 * segoeuib.ttf) are read from the class path package of this class. The pages themselves are
 * drawn into the document through pdfbox-graphics2d's PdfBoxGraphics2D.
 */
public final class PDFGraphics
{
	/**
	 * Private, so no instance is made; the class only marks the package the fonts are read from.
	 */
	private PDFGraphics()
	{
	}
}
