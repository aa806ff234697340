package componentImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
* The SaveComponentImage class is used to export a component, or a part
* of it, as a JPG or PNG file on the user's hard drive.
* <br><br>
* Example Usage:<br>
* mSaveComponentImage = new SaveComponentImage();<br>
* mSaveComponentImage.exportComponentImage(mPictureLabel, new Rectangle(mPictureLabel.getPreferredSize()));
*/
public class SaveComponentImage
{

    /**
    * Export the selected <code>Component</code> with the entire internal
    * contents in a Graphics file (300 dpi for png and jpg, 600 dpi for png and jpg).
    *
    * @see java.awt.image.BufferedImage
    * @see javax.imageio.ImageIO
    * @see java.awt.Component#print
    *
    * @param component The <code>Component</code> whose internal contents will
    * be exported as a Graphics file upon the call of this method
    * @return The path and filename the user entered in the
    * JFileChooser dialog box
    *
    */
	public String exportComponentImage(Component component)
	{
		// The region starts at the component's own origin (0,0), not at its position in the
		// parent.
		return exportComponentImage(component, new Rectangle(0, 0,
			  component.getWidth(),
			  component.getHeight()));
	}

    /**
    * Export the selected <code>Component</code> with the entire internal
    * contents in a Graphics file (300 dpi for png and jpg, 600 dpi for png and jpg).
    * <br><br>
    * For example, to export a <code>JScrollPane</code>, selecting only
    * the part of it that is viewable on screen, call the method as follows:<br><br>
    * <code>JScrollPane scroll...<br>
    * ...<br>
    * exportComponentImage(scroll, scroll.getViewport().getViewRect());</code>
    *
    * @see java.awt.image.BufferedImage
    * @see javax.imageio.ImageIO
    * @see java.awt.Component#print
    *
    * @param component The <code>Component</code> whose internal contents will
    * be exported as a Graphics file upon the call of this method
    * @param subpanelCorners A <code>Rectangle</code> describing the subsection
    * of the Component to print
    * @return The path and filename the user entered in the
    * JFileChooser dialog box
    *
    */
	public String exportComponentImage(Component component, Rectangle subpanelCorners)
	{
		// Null title and file name fall back to "Save Image" and "image-1" in the full overload.
		return exportComponentImage(component, subpanelCorners, null, null);
	}

    /**
    * Export the selected <code>Component</code> with the entire internal
    * contents in a Graphics file (300 dpi for png and jpg, 600 dpi for png and jpg).
    * <br><br>
    * For example, to export a <code>JScrollPane</code>, selecting only
    * the part of it that is viewable on screen, call the method as follows:<br><br>
    * <code>JScrollPane scroll...<br>
    * ...<br>
    * exportComponentImage(scroll, scroll.getViewport().getViewRect());</code>
    *
    * @see java.awt.image.BufferedImage
    * @see javax.imageio.ImageIO
    * @see java.awt.Component#print
    *
    * @param component The <code>Component</code> whose internal contents will
    * be exported as a Graphics file upon the call of this method
    * @param subpanelCorners A <code>Rectangle</code> describing the subsection
    * of the Component to print
    * @param dialogBoxTitle The title of the dialog box which
    * appears to the user
    * @param defaultFileName The file name which is initially placed into the
    * text box on the JFileChooser.
    * @return The path and filename the user entered in the
    * JFileChooser dialog box
    *
    */
    public String exportComponentImage(Component component, Rectangle subpanelCorners,
    								   String dialogBoxTitle, String defaultFileName)
    {
    	String currentPath = null;
    	try {
			// If the working directory cannot be resolved, currentPath stays null, and
			// JFileChooser then opens at the user's default directory.
			currentPath = new File(".").getCanonicalPath();
		} catch (IOException e) {e.printStackTrace();}
    	// The exported component also serves as the parent that the dialog is positioned over.
    	return exportComponentImage(component, subpanelCorners, dialogBoxTitle,
       							    defaultFileName, currentPath, component);
    }

    /**
    * Export the selected <code>Component</code> with the entire internal
    * contents in a Graphics file (300 dpi for png and jpg, 600 dpi for png and jpg).
    * <br><br>
    * For example, to export a <code>JScrollPane</code>, selecting only
    * the part of it that is viewable on screen, call the method as follows:<br><br>
    * <code>JScrollPane scroll...<br>
    * ...<br>
    * exportComponentImage(scroll, scroll.getViewport().getViewRect());</code>
    *
    * @see java.awt.image.BufferedImage
    * @see javax.imageio.ImageIO
    * @see java.awt.Component#print
    *
    * @param component The <code>Component</code> whose internal contents will
    * be exported as a Graphics file upon the call of this method
    * @param subpanelCorners A <code>Rectangle</code> describing the subsection
    * of the Component to print
    * @param dialogBoxTitle The title of the dialog box which
    * appears to the user
    * @param defaultFileName The file name which is initially placed into the
    * text box on the JFileChooser.
    * @param defaultOpenLocation The directory the JFileChooser initially shows
    * @param componentToUseAsParent May or may not contain the component which is passed
    * in as the first parameter in this method.  Instead, this component will be used to
    * overlap the JFileChooser dialog box when initially displayed.
    * @return The path and filename the user entered in the
    * JFileChooser dialog box
    *
    */
    public String exportComponentImage(Component component, Rectangle subpanelCorners,
									   String dialogBoxTitle, String defaultFileName,
									   String defaultOpenLocation, Component componentToUseAsParent)
    {
    	//create initial dialog windows to specify the picture
        JFileChooser chooser = new JFileChooser(defaultOpenLocation);
        String title = "Save Image";
        if (dialogBoxTitle!= null) title = dialogBoxTitle;
        chooser.setDialogTitle(title);
        // With the accept-all filter removed, the chooser's filter is always one of the four added
        // below, so one branch always sets pictureType.
        chooser.setAcceptAllFileFilterUsed(false);
        String fileName = "image-1";
        if (defaultFileName!= null) fileName = defaultFileName;
        chooser.setSelectedFile(new File(fileName));
        // JPG at 300 is the filter preselected when the dialog opens.
        chooser.setFileFilter(new FileFilterJPG300());
        chooser.addChoosableFileFilter(new FileFilterJPG600());
        chooser.addChoosableFileFilter(new FileFilterPNG300());
        chooser.addChoosableFileFilter(new FileFilterPNG600());
        int returnVal = chooser.showSaveDialog(componentToUseAsParent);

        // Stays null when the user cancels, so the method then returns null.
        File file = null;

        //save the picture to a file if user specifies she wants to save it
        if(returnVal == JFileChooser.APPROVE_OPTION)
        {
        	ExportPictureType pictureType = null;

            file = chooser.getSelectedFile();

			//get file choice
            if (chooser.getFileFilter() instanceof FileFilterJPG300)
            {
          	  pictureType = ExportPictureType.JPG300;
          	  file = checkExtension(file, ".jpg");
            }
            else if (chooser.getFileFilter() instanceof FileFilterJPG600)
            {
            	  pictureType = ExportPictureType.JPG600;
            	  file = checkExtension(file, ".jpg");
            }
            else if (chooser.getFileFilter() instanceof FileFilterPNG300)
			{
				pictureType = ExportPictureType.PNG300;
				file = checkExtension(file, ".png");
			}
			else if (chooser.getFileFilter() instanceof FileFilterPNG600)
			{
				pictureType = ExportPictureType.PNG600;
			  	file = checkExtension(file, ".png");
		  	}

    		// The returned path is the one with the adjusted extension. If image creation or
    		// writing fails below, the user is told and null is returned, as nothing was saved.
    		if (!exportComponentImageHelper(file, pictureType, component, subpanelCorners)) file = null;
		}
        if (file != null)
        {
        	return file.getPath();
        }
        return null;
    }

    /**
     * Helper method which does all of the work for
     * the entire exportComponentImage() process
     *
     * @param file The file name and path specified by the user.
     * @param pictureType Transmit how the image will be outputted.
     * @param component the component to export
     * @param subpanelCorners the part of the component to export
     * @return true if the file was written
     */
    private boolean exportComponentImageHelper(File file, ExportPictureType pictureType, Component component,
    										 Rectangle subpanelCorners) {

    	//determine picture resolution
        int detail;
        if (pictureType == ExportPictureType.JPG600 ||
            pictureType == ExportPictureType.PNG600) {detail = 600;}
        else {detail = 300;}

        //determine picture type (JPG or PNG)
        String type;
        // Any type that is not JPG, including null, is written as PNG.
        if (pictureType == ExportPictureType.JPG300 ||
            pictureType == ExportPictureType.JPG600) {type = "jpg";}
        else {type = "png";}

        //prepare the data to be outputed
        BufferedImage image = createGraphicData(detail, file, component, subpanelCorners);

        //create the file by parsing the graphics data
        if (image != null) {
             // A null image means memory ran out and the user was already told, so no file is
             // written.
             return writeGraphicsFile(type, file, image, component);
        }
        return false;

    }

    /**
     * Print the component onto an image and cut out the
     * requested part of it.
     *
     * @param detail 300 or 600 dpi
     * @param file the target file
     * @param component the component to print
     * @param subpanelCorners the part of the component to keep
     *
     * @return a BufferedImage which can then be parsed in another method to give a file on hard drive,
     * or null if there was not enough memory
     */
    private BufferedImage createGraphicData(int detail, File file,
  	 				  Component component, Rectangle subpanelCorners)
    {
    	//change the background to white during print
    	//in other words, remember the past background
        Color backColor = component.getBackground();
        // The background is forced to white for the print and restored on both the success and the
        // out-of-memory path.
        component.setBackground(Color.WHITE);

		// The component must have a non-zero width and height, or the BufferedImage constructor
		// throws IllegalArgumentException. subpanelCorners must lie inside the component's size,
		// or getSubimage throws RasterFormatException. The returned subimage shares pixel data
		// with the full image.
		try {

            //prepare graphics at the chosen resolution: a component is printed at 72 units to the
            //inch, so each of its pixels becomes detail / 72 pixels of the image
            BufferedImage image = new BufferedImage(component.getWidth() * detail / 72,
                                                    component.getHeight() * detail / 72,
                                                    BufferedImage.TYPE_INT_RGB);
            Graphics2D g2 = image.createGraphics();
            g2.scale(detail / 72.0, detail / 72.0);

            //print on graphics
            component.print(g2);

            //set component's background color back to original
            component.setBackground(backColor);

            //adjust picture to just the selection stated by subpanelCorners
            return image.getSubimage(subpanelCorners.x * detail / 72,
                                    subpanelCorners.y * detail / 72,
                                    subpanelCorners.width * detail / 72,
                                    subpanelCorners.height * detail / 72);


		} catch (OutOfMemoryError e)
		{
			// In this dialog the first string is the message and the second is the title.
			JOptionPane.showMessageDialog
    		(
    			component, "Java was not allocated enough memory to export this picture",
    			"Run this program with -Xmx256m -Xms64m options",
    			JOptionPane.ERROR_MESSAGE
    		);
        	component.setBackground(backColor);

        }

		// Reached only after an OutOfMemoryError.
		return null;
    }

    /**
     * Parse the image data into a readable file in the computer filesystem
     *
     * @param type "jpg" or "png"
     * @param file the file to write
     * @param image the image to write
     * @param component the parent of the error dialog
     * @return true if the file was written; if not, the user is told
     */
    private boolean writeGraphicsFile(String type, File file, BufferedImage image, Component component)
    {
        boolean written = false;
        //using the j2d library to create an image
        if (type.equals("jpg")) {

            // next() throws NoSuchElementException if no JPEG writer is registered.
            ImageWriter writer = ImageIO.getImageWritersBySuffix("jpeg").next();

            // The image stream is closed before the file stream so that its buffered bytes
            // reach the file first. Both are closed, and the writer disposed, also when an
            // exception occurs.
            try (OutputStream out = new FileOutputStream(file);
                 ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {

                //give the image higher quality with less compression
                //this obviously limits the Graphics to jpg
                writer.setOutput(ios);

                ImageWriteParam param = writer.getDefaultWriteParam();
                // Explicit mode must be set before setCompressionQuality, otherwise that call
                // throws IllegalStateException.
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(1f); //from 0 to 1 with quality 1 being the best

                // Null stream metadata makes the writer use its defaults.
                writer.write(null, new IIOImage(image, null, null), param);

                // The catch below clears it again if closing the streams fails.
                written = true;

            } catch (FileNotFoundException e) {e.printStackTrace();
            } catch (IOException e) {e.printStackTrace(); written = false;
            } finally {writer.dispose();}

        }
        else if (type.equals("png")) {
            try {written = ImageIO.write(image, "png", file);}
            catch (IOException e) {e.printStackTrace();}
        }
		else {
            // Never reached from exportComponentImageHelper, which only passes "jpg" or "png".
            JOptionPane.showMessageDialog(component, "You have not chosen a valid file type",
            							  "I have no idea how you got here!",
            							  JOptionPane.ERROR_MESSAGE);
            return false;
		}
        if (!written) {
            JOptionPane.showMessageDialog(component, "The picture could not be saved to " + file.getPath(),
                                          "Save failed", JOptionPane.ERROR_MESSAGE);
        }
        return written;
    }

    /**
     * Verify the extension of the file and if there
     * is not an extension tag it onto the filename.
     * If there is an existing extension it will strip
     * it down to its core name (before the first period)
     * and append the new extension to it.
     *
     * @param file the file to check
     * @param newExtension is a String with a period preceding
     * the extension (for example, ".jpg")
     * @return a new file which meets the Extension
     * requirements passed in as a parameter
     */
    private File checkExtension(File file, String newExtension) {
    	// The check is case-sensitive, so "pic.JPG" becomes "pic.jpg". Examples with ".jpg": "pic"
    	// becomes "pic.jpg", and "my.photo.png" becomes "my.jpg", cut at the first period. A name
    	// starting with a period, such as ".x", becomes ".jpg".
    	if (!file.getName().endsWith(newExtension)) {
        	if (file.getName().indexOf(".") == -1) { //no extension set
        	 file = new File(file.getPath() + newExtension);
        	}
        	else { //extension is another file type
        		//the period is searched in the name only, not in the directories
        		int nameStart = file.getPath().length() - file.getName().length();
        		// Periods in directory names are ignored. For the path "dir.v2/pic.png" (length
        		// 14) the name "pic.png" has length 7, so nameStart is 7. The period sits at name
        		// index 3, so the kept prefix is substring(0, 10), "dir.v2/pic", and the result is
        		// "dir.v2/pic.jpg".
        		file = new File(file.getPath().substring(0,
        				   nameStart + file.getName().indexOf(".")) + newExtension);
        	}
		}
    	// A file that already ends with the extension is returned unchanged.
    	return file;
    }

}
