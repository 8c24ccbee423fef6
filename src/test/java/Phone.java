/*
 * Test helper: starts the MIDlet in MicroEmulator's headless host, as a phone would, and presses
 * keys on its canvas. MainCanvas's loop runs once per JVM, so each test class gets a JVM of its own.
 */
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.microemu.app.Headless;

final class Phone
{
	static void start(String... rms) throws Exception
	{
		// the record store is kept in memory unless "file" is given
		String store = rms.length > 0 ? rms[0] : "memory";
		Headless.main(new String[] { "--rms", store, "--resizableDevice", "128", "128", "--appclassloader", "system", "CMIDlet" });
		waitFor("the sound question", () -> MainCanvas.gameState == 10);
	}

	// answers the sound question with the key given and leaves the title with '5'
	static void toFrontEnd(int answerKey, String... rms) throws Exception
	{
		start(rms);
		press(answerKey);
		waitFor("the title", () -> MainCanvas.gameState == 1);
		press(53);
		waitFor("the front-end", () -> MainCanvas.gameState == 2);
	}

	static void waitFor(String what, Callable<Boolean> done) throws Exception
	{
		for(long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(5))
			if(System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
	}

	// holds the key until the loop has seen it, then lets it go until the loop has seen that
	static void press(int keyCode) throws Exception
	{
		MainCanvas._this.keyPressed(keyCode);
		waitFor("the key press", () -> MainCanvas.lastKeyState == MainCanvas.keyState);
		MainCanvas._this.keyReleased(keyCode);
		waitFor("the key release", () -> MainCanvas.lastKeyState == MainCanvas.keyState);
	}
}
