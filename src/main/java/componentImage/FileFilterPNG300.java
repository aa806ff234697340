/*
 * Save dialog file type for PNG at 300 dpi.
 */
package componentImage;

/**
* The "PNG (300 dpi)" file type of the save dialog: shows folders and .png files.
*/
class FileFilterPNG300 extends ImageFileFilter
{
	FileFilterPNG300()
	{
		super(".png", "PNG (300 dpi)");
	}
}
