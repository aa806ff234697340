/*
 * Save dialog file type for PNG at 600 dpi.
 */
package componentImage;

/**
* The "PNG (600 dpi)" file type of the save dialog: shows folders and .png files.
*/
class FileFilterPNG600 extends ImageFileFilter
{
	FileFilterPNG600()
	{
		super(".png", "PNG (600 dpi)");
	}
}
