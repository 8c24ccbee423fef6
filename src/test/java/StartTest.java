/*
 * The first start creates the record and asks for sound, the answers set the sound, and the title
 * reacts only to a fresh press of '5'.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.start();
	}

	@Test
	public void a_firstStartCreatesOneRecord() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore("RallySubaru", false);
		assertEquals(1, store.getNumRecords());
		assertEquals(421 + GameData.playerNames[0].length(), store.getRecordSize(store.enumerateRecords(null, null, false).nextRecordId()));
		assertEquals("Sound on?", GameData.texts[210]);
	}

	@Test
	public void b_noLeavesSoundOffYesLoopsTitleMusic() throws Exception
	{
		Phone.press(-7);
		Phone.waitFor("the title", () -> MainCanvas.gameState == 1);
		assertFalse(SoundPlayer.isEnabled());
		assertFalse(SoundPlayer.isPlaying());
		// hiding and showing the title keeps the sound off
		MainCanvas._this.hideNotify();
		MainCanvas._this.showNotify();
		assertFalse(SoundPlayer.isEnabled());
		MainCanvas.gameState = 10;
		Phone.press(-5);
		Phone.waitFor("the title", () -> MainCanvas.gameState == 1);
		assertTrue(SoundPlayer.isEnabled());
		assertTrue(SoundPlayer.isPlaying());
		// the music keeps the crash sound from starting, and stop() stops the music
		SoundPlayer.play(0, false);
		assertTrue(SoundPlayer.isPlaying());
		SoundPlayer.stop();
		assertFalse(SoundPlayer.isPlaying());
		SoundPlayer.play(0, false);
		assertTrue(SoundPlayer.isPlaying());
	}

	@Test
	public void c_titleTakesOnlyAFreshFive() throws Exception
	{
		// '5' answers the sound question and is still held when the title shows
		MainCanvas.gameState = 10;
		MainCanvas._this.keyPressed(53);
		Phone.waitFor("the title", () -> MainCanvas.gameState == 1);
		Thread.sleep(100);
		MainCanvas._this.keyReleased(53);
		Phone.waitFor("the key release", () -> MainCanvas.lastKeyState == 0);
		assertEquals(1, MainCanvas.gameState);
		// a press made while frames are ignored is dropped
		MainCanvas.ignoreFrames = 10;
		MainCanvas._this.keyPressed(53);
		Thread.sleep(50);
		MainCanvas._this.keyReleased(53);
		Phone.waitFor("the ignored frames", () -> MainCanvas.ignoreFrames == 0);
		assertEquals(1, MainCanvas.gameState);
		Phone.press(53);
		Phone.waitFor("the front-end", () -> MainCanvas.gameState == 2);
	}
}
