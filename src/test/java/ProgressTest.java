/*
 * Quitting writes the best times into the record and ends the MIDlet, and the next start reads them
 * back.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.MIDletBridge;

public class ProgressTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@Test
	public void bestTimeSurvivesQuitAndRestart() throws Exception
	{
		// the record store lives in files under user.home, so that it outlasts the MIDlet
		System.setProperty("user.home", home.getRoot().getPath());
		Phone.toFrontEnd(-7, "file");
		GameData.recordTimes[1][2] = 83450;
		MainCanvas._this.keyPressed(-7);
		Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != CMIDlet.instance);
		RecordStore store = RecordStore.openRecordStore("RallySubaru", false);
		byte[] record = store.getRecord(store.enumerateRecords(null, null, false).nextRecordId());
		int at = 1 + GameData.playerNames[0].length() + (1 * 8 + 2) * 4;
		assertEquals(83450, (record[at] & 255) | (record[at + 1] & 255) << 8 | (record[at + 2] & 255) << 16);

		// a new start, with the values a new JVM would have
		MainCanvas._this.keyReleased(-7);
		MainCanvas.started = false;
		MainCanvas.paused = false;
		MainCanvas.gameState = 4;
		MainCanvas.stage = 0;
		MainCanvas.step = 0;
		GameData.recordTimes = new long[4][8];
		Phone.start("file");
		assertEquals(83450, GameData.recordTimes[1][2]);
	}
}
