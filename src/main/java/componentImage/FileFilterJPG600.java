package componentImage;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* The "JPG (600 dpi)" file type of the save dialog: shows folders and .jpg files.
*/
class FileFilterJPG600 extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".jpg");
	}

	public String getDescription()
	{
		return "JPG (600 dpi)";
	}
}
