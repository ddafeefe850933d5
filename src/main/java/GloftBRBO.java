/*
 * MIDlet entry point that shows one shared MainCanvas, runs it on its own thread, and saves the
 * game when paused or destroyed; static fields keep the display, canvas and instance across
 * lifecycle calls.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftBRBO extends MIDlet {
	public static MainCanvas gameCanvas = null;

	public GloftBRBO() {
		System.gc();
		GloftBRBO.instance = this;
	}

	public final void startApp() {
		if (GloftBRBO.display == null) {
			GloftBRBO.display = Display.getDisplay(this);
		}

		// The canvas and its thread are created only on the first start; a resume after pauseApp
		// only shows the existing canvas again.
		if (GloftBRBO.gameCanvas == null) {
			GloftBRBO.gameCanvas = new MainCanvas();
			GloftBRBO.display.setCurrent(GloftBRBO.gameCanvas);
			Thread mainThread = new Thread(gameCanvas);

			mainThread.start();
		} else {
			GloftBRBO.display.setCurrent(GloftBRBO.gameCanvas);
		}
	}

	public final void pauseApp() {
		MainCanvas.saveGame();
	}

	public final void destroyApp(boolean unconditional) {
		if (GloftBRBO.gameCanvas != null) {
			MainCanvas.syncSave(true);
			GloftBRBO.gameCanvas = null;

		}

		notifyDestroyed();
	}

	public static GloftBRBO instance;
	public static Display display = null;
}
