/*
 * The four export choices, each a format paired with a resolution.
 */
package componentImage;

/**
* The file types that SaveComponentImage can export: JPG or PNG,
* at 300 or 600 dpi.
*/
enum ExportPictureType
{
	JPG300, JPG600, PNG300, PNG600
}
