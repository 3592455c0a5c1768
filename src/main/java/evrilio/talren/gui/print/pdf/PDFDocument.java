/*
 * Creates a PDF document that loads seven TrueType fonts from class-path resources during
 * construction and hands them out through getters. Each font is read by getFontInputStream and
 * loaded into this document with PDType0Font. If reading or loading fails, a standard Type 1
 * Helvetica font takes its place and a warning is logged. The fonts never change afterwards, so
 * code drawing into this document can fetch them repeatedly.
 */
package evrilio.talren.gui.print.pdf;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import evrilio.common.Common;

/**
 * This subclass of a PDDocument class adds functionality that is not present in
 * a PDDocument class.
 * Most important functionality: required fonts can now be provided by this class.
 */
public class PDFDocument extends PDDocument
{
	/**
	 * Each of these fields holds either an embedded font from the matching resource file or its
	 * Helvetica substitute, chosen once in the constructor.
	 */
	private final PDFont arial;
	private final PDFont boldArial;
	private final PDFont italicArial;
	private final PDFont boldItalicArial;
	/**
	 * If lucon.ttf fails to load, this holds plain Helvetica, a proportional font, so its
	 * characters then no longer share one width.
	 */
	private final PDFont monospaced;
	/**
	 * Both Segoe UI fields fall back to plain Helvetica, so the bold field is not bold when
	 * segoeuib.ttf is unavailable.
	 */
	private final PDFont segoeUI;
	private final PDFont boldSegoeUI;
	
	public PDFDocument()
	{
		// EACH FONT IS LOADED INTO A TEMPORARY VARIABLE SO THAT THE FINAL FIELD IS ASSIGNED
		// EXACTLY ONCE, WHETHER LOADING SUCCEEDS OR FALLS BACK TO A STANDARD FONT.
		
		PDFont tempArial;
		
		try
		{
			final InputStream fontInputStream = getFontInputStream("arial.ttf");
			// Passing this document ties the loaded font to it; a stream that PDFBox cannot parse
			// as a font makes load throw IOException, which leads to the fallback.
			tempArial = PDType0Font.load(this, fontInputStream);
			fontInputStream.close();
		}
		catch (final IOException e)
		{
			// A missing resource arrives here too, since FileNotFoundException is an IOException,
			// so absent and broken font files are handled alike.
			tempArial = PDType1Font.HELVETICA;
			Common.getLogger().warn("Unable to load Arial font (plain)");
		}
		
		arial = tempArial;
		
		PDFont tempBoldArial;
		
		try
		{
			final InputStream fontInputStream = getFontInputStream("arialbd.ttf");
			tempBoldArial = PDType0Font.load(this, fontInputStream);
			fontInputStream.close();
		}
		catch (final IOException e)
		{
			tempBoldArial = PDType1Font.HELVETICA_BOLD;
			Common.getLogger().warn("Unable to load Arial font (bold)");
		}
		
		boldArial = tempBoldArial;
		
		PDFont tempItalicArial;
		
		try
		{
			final InputStream fontInputStream = getFontInputStream("ariali.ttf");
			tempItalicArial = PDType0Font.load(this, fontInputStream);
			fontInputStream.close();
		}
		catch (final IOException e)
		{
			tempItalicArial = PDType1Font.HELVETICA_OBLIQUE;
			Common.getLogger().warn("Unable to load Arial font (italic)");
		}
		
		italicArial = tempItalicArial;
		
		PDFont tempBoldItalicArial;
		
		try
		{
			final InputStream fontInputStream = getFontInputStream("arialbi.ttf");
			tempBoldItalicArial = PDType0Font.load(this, fontInputStream);
			fontInputStream.close();
		}
		catch (final IOException e)
		{
			tempBoldItalicArial = PDType1Font.HELVETICA_BOLD_OBLIQUE;
			Common.getLogger().warn("Unable to load Arial font (bold italic)");
		}
		
		boldItalicArial = tempBoldItalicArial;
		
		PDFont tempMonospaced;
		
		try
		{
			final InputStream fontInputStream = getFontInputStream("lucon.ttf");
			tempMonospaced = PDType0Font.load(this, fontInputStream);
			fontInputStream.close();
		}
		catch (final IOException e)
		{
			tempMonospaced = PDType1Font.HELVETICA;
			Common.getLogger().warn("Unable to load Monospaced font (plain)");
		}
		
		monospaced = tempMonospaced;
		
		PDFont tempSegoeUI;
		
		try
		{
			final InputStream fontInputStream = getFontInputStream("segoeui.ttf");
			tempSegoeUI = PDType0Font.load(this, fontInputStream);
			fontInputStream.close();
		}
		catch (final IOException e)
		{
			tempSegoeUI = PDType1Font.HELVETICA;
			Common.getLogger().warn("Unable to load SegoeUI font (plain)");
		}
		
		segoeUI = tempSegoeUI;
		
		PDFont tempBoldSegoeUI;
		
		try
		{
			final InputStream fontInputStream = getFontInputStream("segoeuib.ttf");
			tempBoldSegoeUI = PDType0Font.load(this, fontInputStream);
			fontInputStream.close();
		}
		catch (final IOException e)
		{
			tempBoldSegoeUI = PDType1Font.HELVETICA;
			Common.getLogger().warn("Unable to load SegoeUI font (bold)");
		}
		
		boldSegoeUI = tempBoldSegoeUI;
	}

	/**
	 * Returns the font chosen in the constructor; nothing reloads it, so repeated calls give the
	 * same object.
	 */
	public PDFont getArial()
	{
		return arial;
	}

	public PDFont getBoldArial()
	{
		return boldArial;
	}
	
	public PDFont getItalicArial()
	{
		return italicArial;
	}
	
	public PDFont getBoldItalicArial()
	{
		return boldItalicArial;
	}
	
	public PDFont getMonospaced()
	{
		return monospaced;
	}
	
	public PDFont getSegoeUI()
	{
		return segoeUI;
	}
	
	public PDFont getBoldSegoeUI()
	{
		return boldSegoeUI;
	}
	
	/**
	 * Turns the package name into a resource path. For example, a package "a.b.c" and "arial.ttf"
	 * give "a/b/c/arial.ttf". A missing resource throws, so the caller falls back to a standard
	 * font.
	 */
	private static InputStream getFontInputStream(final String fileName) throws IOException
	{
		// PDFGraphics sits in this same package, so the path becomes evrilio/talren/gui/print/pdf/
		// plus the file name, with no leading slash, as ClassLoader.getResourceAsStream expects.
		final String path = PDFGraphics.class.getPackage().getName().replaceAll("\\.", "/") + "/" + fileName;
		final InputStream inputStream = PDFGraphics.class.getClassLoader().getResourceAsStream(path);
		// The class loader reports a missing resource as null rather than throwing; turning it
		// into FileNotFoundException is what sends the constructor into its catch block.
		if (inputStream == null)
			throw new FileNotFoundException(path);
		return inputStream;
	}
}
