/*
 * Loading stage 1 leads into the run, leaving the road plays the crash sound, the pause holds the
 * run until a key, and the end of the run records a better time (or keeps the record) on the way
 * back to the front-end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
	static Menu menu;

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.toFrontEnd(-5);
		menu = MainCanvas._this.menu;
	}

	// starts the chosen item from the front-end and waits for the run
	static void startRun() throws Exception
	{
		Phone.press(-5);
		Phone.waitFor("the run", () -> MainCanvas.gameState == 3);
		assertEquals(14, MainCanvas.step);
	}

	// holds the keys until the run is over and the front-end is back
	static void driveToTheEnd(int... keyCodes) throws Exception
	{
		for(int keyCode : keyCodes)
			MainCanvas._this.keyPressed(keyCode);
		Phone.waitFor("the front-end", () -> MainCanvas.gameState == 2);
		for(int keyCode : keyCodes)
			MainCanvas._this.keyReleased(keyCode);
		assertEquals(2, MainCanvas.stage);
		assertEquals(4, MainCanvas.step);
	}

	@Test
	public void a_leavingTheRoadPlaysTheCrashSound() throws Exception
	{
		startRun();
		MainCanvas._this.keyPressed(-1);
		MainCanvas._this.keyPressed(-3);
		Phone.waitFor("the crash sound", () -> SoundPlayer.isPlaying());
		MainCanvas._this.keyReleased(-3);
		MainCanvas._this.keyReleased(-1);
	}

	@Test
	public void b_hiddenRunWaitsForAKey() throws Exception
	{
		MainCanvas._this.hideNotify();
		assertEquals(4, menu.state);
		// the loop finishes its frame and stands still
		Thread.sleep(50);
		MainCanvas.pressedKeys = 0x20;
		menu.tick(true);
		assertEquals(4, menu.state);
		MainCanvas._this.showNotify();
		long time = menu.time;
		Thread.sleep(200);
		assertEquals(time, menu.time);
		Phone.press(53);
		assertEquals(0, menu.state);
		Phone.waitFor("the run to go on", () -> menu.time > time);
	}

	@Test
	public void c_endOfRunRecordsABetterTimeOnly() throws Exception
	{
		driveToTheEnd(-1);
		long best = GameData.recordTimes[0][0];
		assertTrue(best > 0);
		assertEquals(60, GameData.statusTextId);
		// the title music plays again on the front-end
		assertTrue(SoundPlayer.isPlaying());

		GameData.recordTimes[0][0] = 33;
		startRun();
		driveToTheEnd(-1);
		assertEquals(33, GameData.recordTimes[0][0]);
		assertEquals(0, GameData.statusTextId);
	}
}
