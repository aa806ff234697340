/*
 * Holds one extension and one label for the save dialog.
 */
package componentImage;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* A file type of the save dialog: shows folders and files with its extension.
*/
abstract class ImageFileFilter extends FileFilter
{
	private final String extension;
	private final String description;

	ImageFileFilter(String extension, String description)
	{
		this.extension = extension;
		this.description = description;
	}

	public boolean accept(File f)
	{
		// Only the file name is lower-cased, so the extension must be given in lower case; "A.JPG"
		// then matches ".jpg".
		return f.isDirectory() || f.getName().toLowerCase().endsWith(extension);
	}

	public String getDescription()
	{
		return description;
	}
}
