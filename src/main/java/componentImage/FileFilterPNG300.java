package componentImage;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
* The "PNG (300 dpi)" file type of the save dialog: shows folders and .png files.
*/
class FileFilterPNG300 extends FileFilter
{
	public boolean accept(File f)
	{
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".png");
	}

	public String getDescription()
	{
		return "PNG (300 dpi)";
	}
}
