package gov.priretec.vdatum;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * It provides a basic Spashcreen feature with an image file's given absolute
 * file path (filename included).
 * 
 * <pre>
 * SplashScreen splash = new SplashScreen(&quot;images/splash.gif&quot;);
 * splash.splash();
 * </pre>
 * 
 */
final class SplashScreen extends Frame {

	private static final long serialVersionUID = 8882395157406402986L;
	private final String splashPath;
	private MediaTracker mediaTracker;
	private Image splashImage;

	private static final ImageObserver NO_OBSERVER = null;
	private static final int IMAGE_ID = 0;

	/**
	 * A null, empty or all-blank path is rejected here, so splash() never looks up a missing
	 * resource name.
	 */
	SplashScreen(String absolutePath) {
		super();
		if ((absolutePath != null) && (absolutePath.trim().length() != 0)) {
			this.splashPath = absolutePath;
		} else {
			throw new IllegalArgumentException(
					"The absolute path does not have content.");
		}
	}

	/**
	 * Visually splashes. Waits until the splash image is loaded, then shows it.
	 */
	void splash() {
		initImageAndTracker();
		setSize(splashImage.getWidth(NO_OBSERVER), splashImage
				.getHeight(NO_OBSERVER));
		center();
		// The window is shown only after the tracker finishes loading the image. If the wait is
		// interrupted, this is only logged and the window is still created.
		mediaTracker.addImage(splashImage, IMAGE_ID);
		try {
			mediaTracker.waitForID(IMAGE_ID);
		} catch (InterruptedException e) {
			System.err.println("[InterrupedException] Cannot track image load.");
		}
		// pop up the splash window
		new SplashWindow(this, splashImage);
	}

	private void initImageAndTracker() {
		mediaTracker = new MediaTracker(this);
		// A path without a leading slash resolves relative to this class's package,
		// gov/priretec/vdatum.
		URL splashUrl = SplashScreen.class.getResource(splashPath);
		splashImage = Toolkit.getDefaultToolkit().getImage(splashUrl);
	}

	private void center() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Rectangle bounds = this.getBounds();
		// Integer division centres the frame. For example, a 1920 wide screen and a 400 wide image
		// give x = (1920 - 400) / 2 = 760.
		this.setLocation((screenSize.width - bounds.width) / 2,
				(screenSize.height - bounds.height) / 2);
	}

	public static void main(String[] args) {
		new SplashScreen("resources/vdatum_splashscreen.gif").splash();
		try {
			// simulate a long load
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		System.exit(0);
	}

	/**
	 * Window for painting the picture of the splash screen.
	 */
	private class SplashWindow extends Window {
		private static final long serialVersionUID = 1832799111518314352L;
		private Image fImage;

		/**
		 * Sizes and centres itself like the parent frame, and becomes visible as soon as it is
		 * constructed.
		 */
		SplashWindow(Frame parent, Image image) {
			super(parent);
			fImage = image;
			setSize(fImage.getWidth(NO_OBSERVER), fImage
					.getHeight(NO_OBSERVER));
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Rectangle bounds = getBounds();
			setLocation((screenSize.width - bounds.width) / 2,
					(screenSize.height - bounds.height) / 2);
			setVisible(true);
		}

		public void paint(Graphics g) {
			if (fImage != null) {
				g.drawImage(fImage, 0, 0, this);
			}
		}
	}
}
