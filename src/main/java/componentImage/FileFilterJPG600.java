/*
 * Save dialog file type for JPG at 600 dpi.
 */
package componentImage;

/**
* The "JPG (600 dpi)" file type of the save dialog: shows folders and .jpg files.
*/
class FileFilterJPG600 extends ImageFileFilter
{
	FileFilterJPG600()
	{
		super(".jpg", "JPG (600 dpi)");
	}
}
