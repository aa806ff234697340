/*
 * Save dialog file type for JPG at 300 dpi.
 */
package componentImage;

/**
* The "JPG (300 dpi)" file type of the save dialog: shows folders and .jpg files.
*/
class FileFilterJPG300 extends ImageFileFilter
{
	FileFilterJPG300()
	{
		super(".jpg", "JPG (300 dpi)");
	}
}
