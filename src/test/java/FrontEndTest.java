/*
 * The front-end chooses a group and an item by key edges, wrapping at both ends, and a "yes" key
 * starts the chosen item.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FrontEndTest
{
	@Test
	public void choosingAndStarting() throws Exception
	{
		Phone.toFrontEnd(-7);
		Phone.press(-4);
		Phone.press(-2);
		assertEquals(1, GameData.groupIndex);
		assertEquals(1, GameData.itemIndex);
		Phone.press(52);
		Phone.press(52);
		Phone.press(50);
		Phone.press(50);
		assertEquals(3, GameData.groupIndex);
		assertEquals(7, GameData.itemIndex);
		Phone.press(-5);
		Phone.waitFor("loading stage 1", () -> MainCanvas.stage == 1);
	}
}
