/*
 * The MIDlet the phone starts: it keeps itself in instance, creates the one MainCanvas on the first
 * startApp, makes it current and runs its loop in a thread of its own. destroyApp, called by the
 * loop on quit, ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class CMIDlet extends MIDlet
{
	public static CMIDlet instance;
	private MainCanvas canvas;

	public CMIDlet()
	{
		instance = this;
	}

	protected void startApp()
	{
		// A startApp after pauseApp finds the canvas made and its thread running.
		if(canvas != null)
			return;
		canvas = new MainCanvas();
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		notifyDestroyed();
	}
}
