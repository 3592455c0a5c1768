/*
 * Lists the header and records of a result container file in a Swing window and extracts the files
 * stored in it, or, when run with three arguments, extracts one named file with no window at all.
 * The open button reads the chosen container into display lines; FileName items keep each stored
 * name behind its display text so that a double click can extract it. The field
 * lastOpenedContainer is set by the open action and read by the double-click and extract-all
 * handlers, so those only work after a container has been chosen. Each action opens its own
 * ResultContainer, reads from it and closes it.
 */
package evrilio.common.result;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

import evrilio.common.Common;
import evrilio.common.DllLink;
import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * This is a result container previewer and extractor.
 * <p>
 * A result container stores several files in compressed form. This tool
 * lists the records of a container and extracts the stored files, either
 * through its graphical interface or from the command line.
 * 
 * @see ResultContainer
 */
@SuppressWarnings("serial")
public class ResultContainerExplorator extends JFrame
{
	/**
	 * Holds the open button; its component count is later used to tell the first opening from
	 * later ones.
	 */
	private final JPanel buttonPanel;
	/**
	 * Entries are plain Strings or FileName objects; only FileName entries can be extracted by a
	 * double click.
	 */
	private final JList<Object> contentList;
	
	/**
	 * Null until the user first picks a container; the double-click and extract-all handlers
	 * reopen the container from this file.
	 */
	private File lastOpenedContainer = null;
	
	/**
	 * Shown in the title and also passed to Common.init and ResultFormat.setSoftwareVersion in
	 * main.
	 */
	private static final String VERSION = "1.1";
	
	/**
	 * This create an instance of the result container previewer.
	 * <p>
	 * Parameterless, this constructor generates an 800x800 GUI.
	 * This translates into building the graphical user interface,
	 * displaying the window and storing interface information in the
	 * class fields.
	 */
	public ResultContainerExplorator()
	{
		super();
		setSize(800, 800);
		setTitle("Result container explorator v" + VERSION + " by Jane Roe");
		setLocationRelativeTo(null);
		// Swing itself does nothing on close, so closing the window always goes through
		// Common.exit(0) in the listener below.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setResizable(false);
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{	Common.exit(0);
			}
		});
		
		// Widgets
		
		contentList = new JList<>();
		contentList.addMouseListener(new MouseAdapter()
				{
					@Override
					public void mouseClicked(MouseEvent e)
					{	// Double left mouse button click
						// A left double click alone is not enough: an item must also be selected,
						// otherwise nothing happens.
						if(SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2))
							// A file is selected
							if(contentList.getSelectedIndex() > -1)
							{
								try
								{
									Object object = contentList.getSelectedValue();
									// Header lines and error lines are plain Strings, so
									// double-clicking them does nothing.
									if(object instanceof FileName)
									{
										String fileName = ((FileName) object).fileName;
										// The container is reopened from the last chosen file on
										// each double click, because the open action closes its
										// own instance.
										ResultContainer resultContainer = new ResultContainer(lastOpenedContainer);
										// If the stored name is not found, no dialog is shown and
										// nothing is reported.
										if(resultContainer.fileExists(fileName))
										{
											JFileChooser fileChooser = new JFileChooser();
											// Suggests the stored file name in the save dialog.
											fileChooser.setSelectedFile(new File(fileName));
											int result = fileChooser.showSaveDialog(ResultContainerExplorator.this);
											if(result == JFileChooser.APPROVE_OPTION)
												extract(resultContainer, fileName, fileChooser.getSelectedFile());
										}
										resultContainer.close();
									}
								}
								catch(IOException ex)
								{	ex.printStackTrace();
								}
							}
					}
				});
		// Layout definition
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		setContentPane(mainPanel);
		
		buttonPanel = new JPanel();
		mainPanel.add(buttonPanel, BorderLayout.NORTH);
		mainPanel.add(new JScrollPane(contentList), BorderLayout.CENTER);
		
		// Some buttons
		
		// Open a result file
		
		JButton openButton = new JButton("Ouvrir un conteneur...");
		buttonPanel.add(openButton);
		openButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JFileChooser fileChooser = new JFileChooser();
				// Directories are accepted so the user can browse; files must end in "r" after
				// lowercasing with Locale.ROOT, which keeps the test independent of the default
				// locale.
				fileChooser.setFileFilter(new FileFilter()
				{
					@Override
					public boolean accept(File f)
					{	return f.isDirectory() || (f.isFile() && f.getName().toLowerCase(Locale.ROOT).endsWith("r"));
					}
					
					@Override
					public String getDescription()
					{	return "Fichiers conteneurs de résultats";
					}
				});
				// Removes the "all files" choice so that only this filter is offered.
				fileChooser.setAcceptAllFileFilterUsed(false);
				
				int result = fileChooser.showOpenDialog(ResultContainerExplorator.this);
				if(result == JFileChooser.APPROVE_OPTION)
				// The user chose a result file
				{
					// Lines are gathered first and moved into a model at the end, so if reading
					// fails midway the lines read so far are still shown, followed by the error
					// text.
					List2<Object> lines = new SmartList<>();
					ResultContainer resultContainer = null;
					try
					{
						// Set before the container is opened, so it keeps the chosen file even
						// when opening throws.
						lastOpenedContainer = fileChooser.getSelectedFile();
						resultContainer = new ResultContainer(lastOpenedContainer);
						
						// Header
						
						lines.add("Emplacement du conteneur : " + resultContainer.getAbsoluteStorePath());
						lines.add("Taille du conteneur : " + formatSize(resultContainer.length()) + " octets");
						lines.add("Version du conteneur : " + resultContainer.getFormatVersion());
						lines.add("Extension du logiciel : " + resultContainer.getSoftwareExtension());
						lines.add("Version du logiciel : " + resultContainer.getSoftwareVersion());
						lines.add("Nombre d'enregistrements : " + resultContainer.getRecordCount());
						
						// Files list
						
						for(ResultRecord resultRecord : resultContainer.getResultRecords())
						{
							if(resultRecord instanceof ResultEmptySpace)
								lines.add("Espace libre de " + formatSize(((ResultEmptySpace) resultRecord).getTotalSize()) + " octets");
							else if(resultRecord instanceof ResultFile)
							{
								ResultFile resultFile = (ResultFile) resultRecord;
								// The rate is derived from the compression ratio and truncated by
								// the int cast; for example, a ratio of 0.254 gives (int) 74.6 =
								// 74%.
								lines.add(new FileName(
										"Fichier (" + resultFile.getStorageMethod() + ") \"" + resultFile.getFileName()
										+ "\" de " + formatSize(resultFile.getOriginalFileSize())
										+ " octet(s) initialement, compressé en " + formatSize(resultFile.getContentSize())
										+ " octets plus " + formatSize(resultFile.getHeaderSize())
										+ " octets d'en-tête pour un taux de compression de "
										+ (int) ((1 - resultFile.getCompressionRatio()) * 100) + "%",
										resultFile.getFileName()
									)
								);
							}
							else
								lines.add("Enregistrement inconnu");
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						// The exception text becomes a list line, so the failure is visible in the
						// window.
						lines.add(ex.toString());
					}
					finally
					{
						if(resultContainer != null)
							try
							{	resultContainer.close();
							}
							catch(IOException e1)
							{	// Ignore
							}
					}
					// A fresh model replaces the previous container's content on every opening.
					DefaultListModel<Object> model = new DefaultListModel<>();
					for(Object line : lines)
						model.addElement(line);
					// Two getParent calls go from the list to its viewport and then to the
					// JScrollPane built in the layout step.
					contentList.setModel(model);
					((JScrollPane) contentList.getParent().getParent()).revalidate();
					
					// Only the open button is present before the first container is shown.
					boolean firstOpening = buttonPanel.getComponentCount() == 1;
					if(firstOpening)
						buttonPanel.add(new JLabel("(Double-cliquer sur un fichier de la liste pour l'extraire du conteneur)"));
					
					// A new button is built on every opening, but only the one from the first
					// opening is added; its listener reads lastOpenedContainer when clicked, so it
					// follows later openings.
					JButton extractAllButton = new JButton("Extraire tout...");
					extractAllButton.addActionListener(event ->
					{
						JFileChooser anotherfileChooser = new JFileChooser();
						anotherfileChooser.setFileFilter(new FileFilter()
						{
							@Override
							public boolean accept(File f)
							{	return f.isDirectory() || f.isFile();
							}
							
							@Override
							public String getDescription()
							{	return "Tous les fichiers";
							}
						});
						anotherfileChooser.setAcceptAllFileFilterUsed(false);
						
						int anotherResult = anotherfileChooser.showOpenDialog(ResultContainerExplorator.this);
						if(anotherResult == JFileChooser.APPROVE_OPTION)
						{
							File selectedFile = anotherfileChooser.getSelectedFile();
							// Choosing a file instead of a directory makes extraction go to that
							// file's directory.
							if(selectedFile.isFile())
								selectedFile = selectedFile.getParentFile();
							
							ResultContainer anotherResultContainer = null;
							try
							{
								// Any exception, on any record, ends the loop, and the remaining
								// files are not extracted.
								anotherResultContainer = new ResultContainer(lastOpenedContainer);
								for(ResultRecord resultRecord : anotherResultContainer.getResultRecords())
									if(resultRecord instanceof ResultFile)
									{
										ResultFile resultFile = (ResultFile) resultRecord;
										// Canonical paths resolve ".." and links, and
										// Path.startsWith compares whole name elements, so the
										// name "../x" escapes the folder and is skipped, and
										// "/out/dir2" does not count as inside "/out/dir".
										File file = new File(selectedFile + File.separator + resultFile.getFileName());
										// Names leading outside the chosen directory are skipped
										if(file.getCanonicalFile().toPath().startsWith(selectedFile.getCanonicalFile().toPath()))
											extract(anotherResultContainer, resultFile.getFileName(), file);
									}
							}
							catch(Exception ex)
							{	ex.printStackTrace();
							}
							finally
							{
								if(anotherResultContainer != null)
									try
									{	anotherResultContainer.close();
									}
									catch(IOException closeError)
									{	// Ignore
									}
							}
						}
					});
					if(firstOpening)
						buttonPanel.add(extractAllButton);
					
					buttonPanel.revalidate();
				}
			}
		});

		// Made visible only after every widget and listener is in place.
		setVisible(true);
	}
	
	/**
	 * Groups the digits in threes from the right, separated by spaces; 1234567 goes through 567,
	 * then 234, then 1 and gives "1 234 567". The padding only applies to groups that have digits
	 * on their left, so 1005 gives "1 005". The loop does not run for zero or negative sizes, and
	 * both give "0".
	 */
	private static String formatSize(long size)
	{
		String formatted = "";
		for(long rest = size; rest > 0; )
		{
			long big =  rest / 1000;
			long little = rest - big * 1000;
			String newString = String.valueOf(little);
			if((big > 0) && (newString.length() < 3))
			{
				if(newString.length() == 1)
					newString = "00" + newString;
				else
					newString = "0" + newString;
			}
			formatted = newString + (formatted.isEmpty() ? "" : " ") + formatted;
			rest = big;
		}
		if(formatted.isEmpty())
			formatted = "0";
		return formatted;
	}
	
	/**
	 * The JList renderer shows toString, meaning the long description, while fileName keeps the
	 * stored name that extraction needs.
	 */
	private static class FileName
	{
		private final String message;
		private final String fileName;
		
		private FileName(String message, String fileName)
		{	this.message = message;
			this.fileName = fileName;
		}
		
		@Override
		public String toString()
		{	return message;
		}
	}
	
	/**
	 * Copies the stored file to the destination in 16 KiB chunks until read returns -1;
	 * FileOutputStream creates or overwrites the destination. It is opened before the input
	 * stream, so the destination exists even if getFileInputStream fails.
	 */
	private static void extract(ResultContainer resultContainer, String fileName, File selectedFile) throws IOException
	{
		FileOutputStream fileOutputStream = null;
		InputStream inputStream = null;
		try
		{
			fileOutputStream = new FileOutputStream(selectedFile);
			inputStream = resultContainer.getFileInputStream(fileName);
			byte[] buffer = new byte[1024 * 16];
			int read;
			while((read = inputStream.read(buffer)) > -1)
				fileOutputStream.write(buffer, 0, read);
		}
		finally
		{	// Clean up
			if(inputStream != null)
				inputStream.close();
			if(fileOutputStream != null)
				fileOutputStream.close();
		}
	}
	
	/**
	 * Entry point of the result file previewer.
	 * <p>
	 * If a container path, a file name and a destination are passed as
	 * parameters, the named file is extracted from the container without
	 * opening the graphical interface.
	 * @param args Optional. A path to a container, an extractable file
	 *             name, an extraction destination
	 */
	public static void main(String[] args)
	{
		// Installed first so that exceptions thrown in any thread, the event thread included,
		// reach the common handler.
		Thread.setDefaultUncaughtExceptionHandler(Common.DEFAULT_UNCAUGHT_EXCEPTION_HANDLER);
		Common.init(ResultContainerExplorator.class.getSimpleName(), VERSION);
		DllLink.logout();
		
		// Both values are set globally before any container is opened in either mode.
		ResultFormat.setSoftwareExtension("---");	// No fixed-type file
		ResultFormat.setSoftwareVersion(VERSION);
		
		// Treatment if invoked from command line
		if(args.length == 3)
		{
			// Only exactly three arguments select this mode; any other count, including none,
			// opens the window.
			String containerAddress = args[0];
			String fileName = args[1];
			String extractionLocation = args[2];
			
			ResultContainer resultContainer = null;
			try
			{
				resultContainer = new ResultContainer(new File(containerAddress));
				
				File extractedFile = new File(extractionLocation);
				// When the stored name is not found, nothing is extracted and nothing is logged.
				if(resultContainer.fileExists(fileName))
				{
					// For a directory destination, the stored name is appended to it; any other
					// path is used as the output file itself.
					if(extractedFile.isDirectory())
					{
						extractedFile = new File(extractedFile.getAbsolutePath() + File.separator + fileName);
						extract(resultContainer, fileName, extractedFile);
					}
					else
						extract(resultContainer, fileName, extractedFile);
					Common.getLogger().info("File " + extractedFile.getAbsolutePath() + " extracted");
				}
			}
			catch(Exception e)
			{	e.printStackTrace();
			}
			finally
			{
				// Unlike the window handlers, a failure to close is printed rather than ignored.
				try
				{
					if(resultContainer != null)
						resultContainer.close();
				}
				catch(IOException closeError)
				{	closeError.printStackTrace();
				}
			}
		}
		else
		// Normal graphical use
		{
			try
			{
				// If the system look and feel cannot be set, the error is printed and Swing keeps
				// its default.
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			}
			catch(Exception e)
			{	e.printStackTrace();
			}
			// The frame is built and shown on the Swing event thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{	new ResultContainerExplorator();
				}
			});
		}
	}
}
