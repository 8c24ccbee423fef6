/*
 * The error path of loading stage 0: with the library's last entry missing (src/test/broken), the
 * loads before it stand, the record is still created and the sound question still comes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class BrokenLibraryTest
{
	@Test
	public void loadingGoesOnPastAMissingEntry() throws Exception
	{
		Phone.start();
		assertEquals("Sound on?", GameData.texts[210]);
		assertNull(MainCanvas._this.footerImage);
		assertEquals(1, RecordStore.openRecordStore("RallySubaru", false).getNumRecords());
	}
}
