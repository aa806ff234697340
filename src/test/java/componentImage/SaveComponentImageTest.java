/*
 * Tests SaveComponentImage end to end through its modal save dialog. start runs an export call on
 * the event thread and waits for the dialog to show. submit picks a file type, types a name and
 * clicks a button, and answer then takes the call's return value from the future kept in returned.
 * Written files are read back to check their real format, size in pixels and colours.
 * closeLeftWindows disposes any dialog that a test leaves open.
 */
package componentImage;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
* Drives the real save dialog as a user would: the call runs on the event thread,
* and the test picks the file type, types the name and presses the dialog's buttons.
*/
public class SaveComponentImageTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private final SaveComponentImage saver = new SaveComponentImage();
	/**
	 * Set by start and read by answer and the error tests; it holds the return value or the
	 * exception of the most recent call.
	 */
	private CompletableFuture<String> returned;
	private JPanel picture;

	/** A 120x80 blue panel whose lower right quarter (60,40 to 120,80) is painted red. */
	@Before
	public void setUp()
	{
		picture = new JPanel() {
			protected void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				g.setColor(Color.RED);
				g.fillRect(60, 40, 60, 40);
			}
		};
		picture.setBackground(Color.BLUE);
		// The panel is never added to a window, so its size is set directly rather than by a
		// layout.
		picture.setSize(120, 80);
	}

	@After
	public void closeLeftWindows() throws Exception
	{
		// Closes every window, so a dialog left open by a failing test is not found by showing()
		// in the next test.
		SwingUtilities.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
	}

	@Test
	public void wholeComponentIsSavedAsJpgWithWhiteBackground() throws Exception
	{
		JFileChooser chooser = start(() -> saver.exportComponentImage(picture));
		JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(chooser);
		assertEquals("Save Image", dialog.getTitle());
		// The first text field in the chooser is taken as its file name field, here holding the
		// default name.
		assertEquals("image-1", find(chooser, JTextField.class, f -> true).getText());
		assertEquals("JPG (300 dpi)", chooser.getFileFilter().getDescription());
		assertArrayEquals(new String[] {"JPG (300 dpi)", "JPG (600 dpi)", "PNG (300 dpi)", "PNG (600 dpi)"},
			Arrays.stream(chooser.getChoosableFileFilters()).map(FileFilter::getDescription).toArray());

		File expected = new File(tmp.getRoot(), "whole.jpg");
		// No extension is typed; because JPG 300 is the default type, ".jpg" is expected to be
		// added.
		assertEquals(expected.getPath(), answer(chooser, null, tmp.getRoot() + "/whole", "Save"));
		// At 300 dpi each of the component's pixels, 1/72 inch, becomes 300/72 pixels.
		BufferedImage image = read(expected, "JPEG");
		// 120 × 300 / 72 = 500 and 80 × 300 / 72 = 333.3, which is cut to 333.
		assertEquals(500, image.getWidth());
		assertEquals(333, image.getHeight());
		// Pixel (40,40) maps back to about (9.6,9.6), the blue area, which the export is expected
		// to paint white; the last assert checks that the blue is back afterwards.
		assertColor(Color.WHITE, image.getRGB(40, 40));
		// Pixel (420,300) maps back to (100.8,72), inside the red quarter.
		assertColor(Color.RED, image.getRGB(420, 300));
		assertEquals(Color.BLUE, picture.getBackground());
	}

	@Test
	public void onlyTheRequestedRegionIsSaved() throws Exception
	{
		JFileChooser chooser = start(() -> saver.exportComponentImage(picture, new Rectangle(50, 30, 70, 50)));
		String path = answer(chooser, null, tmp.getRoot() + "/part", "Save");
		BufferedImage image = read(new File(path), "JPEG");
		// Integer division: 70 × 300 / 72 = 291 and 50 × 300 / 72 = 208.
		assertEquals(70 * 300 / 72, image.getWidth());
		assertEquals(50 * 300 / 72, image.getHeight());
		// Offsets are taken from the region's corner: (10,10) maps to about (52.4,32.4), outside
		// the red part, and (60,60) maps to about (64.4,44.4), inside it.
		assertColor(Color.WHITE, image.getRGB(10, 10));
		assertColor(Color.RED, image.getRGB(60, 60));
	}

	@Test
	public void ownTitleAndFileNameAreShown() throws Exception
	{
		JFileChooser chooser = start(() -> saver.exportComponentImage(picture, new Rectangle(0, 0, 120, 80),
																		"Export chart", "chart"));
		assertEquals("Export chart", ((JDialog) SwingUtilities.getWindowAncestor(chooser)).getTitle());
		assertEquals("chart", find(chooser, JTextField.class, f -> true).getText());
		assertNull(answer(chooser, null, "chart", "Cancel"));
	}

	@Test
	public void ownStartFolderIsOpened() throws Exception
	{
		File folder = tmp.newFolder("start");
		JFileChooser chooser = start(() -> saver.exportComponentImage(picture, new Rectangle(0, 0, 120, 80),
																		null, null, folder.getPath(), new JPanel()));
		// Canonical files are compared so that two spellings of the same folder count as equal.
		assertEquals(folder.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
		// A bare name is expected to land in the start folder, with ".jpg" from the default type.
		answer(chooser, null, "pic", "Save");
		assertTrue(new File(folder, "pic.jpg").isFile());
	}

	@Test
	public void fileTypeDecidesFormatAndExtension() throws Exception
	{
		File root = tmp.getRoot();
		// A folder with a dot in its name, used to check that only the file name is cut.
		new File(root, "dir.v2").mkdir();
		// "my.photo.png" becoming "my.jpg" means everything from the first dot of the file name is
		// dropped. At 600 dpi the width is 120 × 600 / 72 = 1000.
		String[][] cases = {
			// file type, typed name, saved name, format, width of the 120 pixel wide component
			{"PNG (300 dpi)", "pic", "pic.png", "png", "500"},
			{"JPG (600 dpi)", "my.photo.png", "my.jpg", "JPEG", "1000"},
			{"PNG (600 dpi)", "done.png", "done.png", "png", "1000"},
			{"JPG (300 dpi)", "dir.v2/pic.png", "dir.v2/pic.jpg", "JPEG", "500"},
		};
		for (String[] c : cases) {
			JFileChooser chooser = start(() -> saver.exportComponentImage(picture));
			assertEquals(new File(root, c[2]).getPath(), answer(chooser, c[0], root + "/" + c[1], "Save"));
			assertEquals(Integer.parseInt(c[4]), read(new File(root, c[2]), c[3]).getWidth());
		}
	}

	@Test
	public void cancelReturnsNullAndWritesNothing() throws Exception
	{
		JFileChooser chooser = start(() -> saver.exportComponentImage(picture));
		assertNull(answer(chooser, null, tmp.getRoot() + "/none", "Cancel"));
		assertEquals(0, tmp.getRoot().list().length);
	}

	@Test
	public void tooLargeComponentShowsMemoryErrorAndWritesNothing() throws Exception
	{
		// At 300 dpi this would be 5000 × 300 / 72 = 20833 pixels on each side.
		picture.setSize(5000, 5000);
		JFileChooser chooser = start(() -> saver.exportComponentImage(picture));
		// submit is used, not answer, because the call returns only after the error message is
		// closed.
		submit(chooser, null, tmp.getRoot() + "/big", "Save");
		JOptionPane pane = find(showing(JOptionPane.class), JOptionPane.class, p -> true);
		assertEquals("Java was not allocated enough memory to export this picture", pane.getMessage());
		// The message pane's first button, which is its only one here, is clicked on the event
		// thread to close it.
		SwingUtilities.invokeAndWait(() -> find(pane, JButton.class, b -> true).doClick());
		assertNull(returned.get(10, TimeUnit.SECONDS));
		assertEquals(0, tmp.getRoot().list().length);
		assertEquals(Color.BLUE, picture.getBackground());
	}

	@Test
	public void unwritableFileShowsErrorAndReturnsNull() throws Exception
	{
		for (String[] c : new String[][] {{"JPG (300 dpi)", "pic.jpg"}, {"PNG (300 dpi)", "pic.png"}}) {
			JFileChooser chooser = start(() -> saver.exportComponentImage(picture));
			// The folder "missing" does not exist. The message is expected to name the file with
			// its extension added, and the folder must not be created.
			submit(chooser, c[0], tmp.getRoot() + "/missing/pic", "Save");
			JOptionPane pane = find(showing(JOptionPane.class), JOptionPane.class, p -> true);
			assertEquals("The picture could not be saved to " + new File(tmp.getRoot(), "missing/" + c[1]),
				pane.getMessage());
			SwingUtilities.invokeAndWait(() -> find(pane, JButton.class, b -> true).doClick());
			assertNull(returned.get(10, TimeUnit.SECONDS));
			assertFalse(new File(tmp.getRoot(), "missing").exists());
		}
	}

	@Test
	public void fileTypesShowFoldersAndTheirOwnFiles() throws Exception
	{
		for (FileFilter f : new FileFilter[] {new FileFilterJPG300(), new FileFilterJPG600(),
											  new FileFilterPNG300(), new FileFilterPNG600()}) {
			// The description prefix decides which of the two extensions this type should accept.
			boolean jpg = f.getDescription().startsWith("JPG");
			assertTrue(f.accept(tmp.getRoot()));
			assertEquals(jpg, f.accept(new File("a.jpg")));
			assertEquals(!jpg, f.accept(new File("a.png")));
		}
	}

	/** Runs the call on the event thread and returns the chooser of the dialog that it shows. */
	private JFileChooser start(Supplier<String> call) throws Exception
	{
		// The lambda captures the local future, so this call always completes its own future even
		// if the field is later replaced.
		CompletableFuture<String> result = returned = new CompletableFuture<>();
		// invokeLater is used because the call blocks until its modal dialog closes; invokeAndWait
		// would leave this thread waiting and unable to drive the dialog.
		SwingUtilities.invokeLater(() -> {
			// A failure is carried in the future and thrown by returned.get, instead of appearing
			// as a timeout.
			try {result.complete(call.get());}
			catch (Throwable t) {result.completeExceptionally(t);}
		});
		return find(showing(JFileChooser.class), JFileChooser.class, c -> true);
	}

	/** Picks the file type (if not null), types the name and presses the button, as a user would. */
	private void submit(JFileChooser chooser, String type, String name, String button) throws Exception
	{
		// Components are touched only on the event thread, which the modal dialog keeps
		// dispatching while the export call waits.
		SwingUtilities.invokeAndWait(() -> {
			if (type != null) {
				// The combo box whose selected item is a FileFilter is the file type list, which
				// tells it apart from other combo boxes in the chooser.
				find(chooser, JComboBox.class, c -> c.getSelectedItem() instanceof FileFilter).setSelectedItem(
					Arrays.stream(chooser.getChoosableFileFilters())
						  .filter(f -> f.getDescription().equals(type)).findFirst().get());
			}
			find(chooser, JTextField.class, f -> true).setText(name);
			// The button is matched by its text, such as "Save" or "Cancel".
			find(chooser, JButton.class, b -> button.equals(b.getText())).doClick();
		});
	}

	/** Submits the dialog and returns what the call returned. */
	private String answer(JFileChooser chooser, String type, String name, String button) throws Exception
	{
		submit(chooser, type, name, button);
		// Waits at most 10 seconds for the call to return after the dialog closes.
		return returned.get(10, TimeUnit.SECONDS);
	}

	/** Waits for a showing dialog that holds a component of the given type. */
	private JDialog showing(Class<? extends Component> type) throws Exception
	{
		// Polls 200 times at 50 ms each, giving up after 10 seconds.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// Checking the contained type tells the chooser's dialog apart from a message
				// dialog.
				if (w instanceof JDialog && w.isShowing() && find((JDialog) w, type, c -> true) != null) {
					return (JDialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName() + " is showing");
	}

	@SuppressWarnings("unchecked")
	private static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> match)
	{
		// Searches depth first and returns the first match in component order, or null when
		// nothing matches.
		for (Component c : parent.getComponents()) {
			if (type.isInstance(c) && match.test((T) c)) return (T) c;
			if (c instanceof Container) {
				T found = find((Container) c, type, match);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Reads the file back, checking the format that it is written in. */
	private static BufferedImage read(File file, String format) throws Exception
	{
		try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
			// next() throws NoSuchElementException when no reader recognises the file.
			ImageReader reader = ImageIO.getImageReaders(in).next();
			// The format comes from the reader that decodes the bytes, not from the file's
			// extension.
			assertEquals(format, reader.getFormatName());
			reader.setInput(in);
			return reader.read(0);
		}
	}

	/** JPEG changes colours slightly, so each channel may differ a little. */
	private static void assertColor(Color expected, int rgb)
	{
		// This constructor ignores the alpha byte of the pixel.
		Color actual = new Color(rgb);
		// Each channel may differ from the expected colour by at most 23.
		assertTrue(expected + " expected, was " + actual,
			Math.abs(expected.getRed() - actual.getRed()) < 24 &&
			Math.abs(expected.getGreen() - actual.getGreen()) < 24 &&
			Math.abs(expected.getBlue() - actual.getBlue()) < 24);
	}
}
