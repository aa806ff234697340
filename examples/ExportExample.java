/*
 * Shows a 900 by 600 label inside a 500 by 400 window, so the scroll pane holds more than fits on
 * screen, and offers two buttons that pass the label to SaveComponentImage. One button exports the
 * whole label and the other only the viewport's current rectangle. Each button prints the path
 * that comes back, or a notice when it is null.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import componentImage.SaveComponentImage;

/**
* Saves a picture that is larger than its window, whole or only its visible part.
* Run after building: java -cp target/classes examples/ExportExample.java
*/
public class ExportExample
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			JLabel picture = new JLabel("Hello from componentImage", SwingConstants.CENTER);
			picture.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
			picture.setForeground(Color.RED);
			picture.setBackground(Color.YELLOW);
			// JLabel paints its background only when opaque, so without this the yellow would not
			// be painted.
			picture.setOpaque(true);
			// Inside the scroll pane the label takes this preferred size, which is larger than the
			// frame, so only part of it shows.
			picture.setPreferredSize(new Dimension(900, 600));
			JScrollPane scroll = new JScrollPane(picture);

			SaveComponentImage saver = new SaveComponentImage();
			JButton whole = new JButton("Save picture...");
			whole.addActionListener(e -> report(saver.exportComponentImage(picture)));
			JButton visible = new JButton("Save visible part...");
			// The view rectangle is in the picture's own coordinates, so it is cut from the picture.
			visible.addActionListener(e ->
				report(saver.exportComponentImage(picture, scroll.getViewport().getViewRect())));

			JPanel buttons = new JPanel();
			buttons.add(whole);
			buttons.add(visible);
			JFrame frame = new JFrame("componentImage example");
			frame.add(scroll, BorderLayout.CENTER);
			frame.add(buttons, BorderLayout.SOUTH);
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.setSize(500, 400);
			frame.setVisible(true);
		});
	}

	private static void report(String path)
	{
		// As the tests expect, null comes back when the dialog is cancelled or saving fails.
		System.out.println(path == null ? "Nothing was saved." : "Saved to " + path);
	}
}
