package componentImage;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* The "JPG (300 dpi)" file type of the save dialog: shows folders and .jpg files.
*/
class FileFilterJPG300 extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".jpg");
	}

	public String getDescription()
	{
		return "JPG (300 dpi)";
	}
}
