/*
 * The game's data and its front-end: the texts and the groups' text ids read from the library,
 * the sprite and icon sheets, the soft keys and the background behind the screens, the chosen
 * group and item, and every value MainCanvas keeps in the saved record, best times first.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameData
{
	public static String[] texts;
	public int[] groupTextIds;
	public static Image spriteSheet;
	public static Image iconSheet;
	/**
	 * Set when the background must be drawn whole again; paintBackground clears it.
	 */
	public static boolean redrawAll = true;
	public static boolean resumed;
	public static int soundOption;
	/**
	 * Text shown by loading stage 2: 60 after a new best time, else 0.
	 */
	public static int statusTextId;
	public static int groupIndex;
	public static int itemIndex;
	private static int leftSoftKey;
	private static int rightSoftKey;

	// the saved record, in MainCanvas.persistGame's order
	public static String[] playerNames = { "" };
	/**
	 * Best time of each group's items in milliseconds, 0 while there is none.
	 */
	public static long[][] recordTimes = new long[4][8];
	public static boolean firstFlag;
	public static byte firstValue1;
	public static byte firstValue2;
	public static byte firstValue3;
	public static int[] firstScores = new int[5];
	public static boolean secondFlag;
	public static byte secondValue1;
	public static byte secondValue2;
	public static byte secondValue3;
	public static int[] secondScores = new int[5];
	public static boolean thirdFlag;
	public static byte thirdValue1;
	public static byte thirdValue2;
	public static byte thirdValue3;
	public static int[][] scoreTable = new int[4][5];
	public static int[][] trackRecords = new int[3][8];
	public static int[][] bonusRecords = new int[2][8];

	/**
	 * Reads the texts: one index=text a line.
	 */
	public void loadData(byte[] data) throws IOException
	{
		Vector lines = ResourceLoader.lines(data);
		int count = 0;
		for(int i = 0; i < lines.size(); i++)
			count = Math.max(count, textIndex((String)lines.elementAt(i)) + 1);
		texts = new String[count];
		for(int i = 0; i < lines.size(); i++)
		{
			String line = (String)lines.elementAt(i);
			texts[textIndex(line)] = line.substring(line.indexOf('=') + 1);
		}
	}

	private static int textIndex(String line)
	{
		return Integer.parseInt(line.substring(0, line.indexOf('=')));
	}

	/**
	 * Reads the text id of each group's name, one a line; its items' names follow it.
	 */
	public void loadExtraData(byte[] data) throws IOException
	{
		Vector lines = ResourceLoader.lines(data);
		groupTextIds = new int[lines.size()];
		for(int i = 0; i < groupTextIds.length; i++)
			groupTextIds[i] = Integer.parseInt((String)lines.elementAt(i));
	}

	public static void init()
	{
		groupIndex = 0;
		itemIndex = 0;
		redrawAll = true;
	}

	public static void setSoftKeys(int leftTextId, int rightTextId)
	{
		leftSoftKey = leftTextId;
		rightSoftKey = rightTextId;
	}

	/**
	 * Draws the background and its soft-key bar whole only while redrawAll is set, and the soft-key
	 * words in the bottom corners.
	 */
	public static void paintBackground(Graphics g)
	{
		if(redrawAll)
		{
			g.setColor(9347252);
			g.fillRect(0, 0, 128, 116);
			g.setColor(0);
			g.fillRect(0, 116, 128, 12);
			redrawAll = false;
		}
		MainCanvas.smallFont.drawString(g, texts[leftSoftKey], 16, 127, 5);
		MainCanvas.smallFont.drawString(g, texts[rightSoftKey], 112, 127, 5);
	}

	/**
	 * The front-end: left and right choose the group, up and down the item, a "yes" key starts it
	 * and "no" quits.
	 */
	public void update()
	{
		setSoftKeys(70, 71);
		int keys = MainCanvas.pressedKeys;
		int groups = groupTextIds.length;
		int items = recordTimes[0].length;
		if((keys & 0x1010) != 0)
			groupIndex = (groupIndex + groups - 1) % groups;
		if((keys & 0x2040) != 0)
			groupIndex = (groupIndex + 1) % groups;
		if((keys & 0x404) != 0)
			itemIndex = (itemIndex + items - 1) % items;
		if((keys & 0x900) != 0)
			itemIndex = (itemIndex + 1) % items;
		if((keys & 0x3f54) != 0)
			redrawAll = true;
		if((keys & 0x88020) != 0)
		{
			// the title music would keep the crash sound from starting
			SoundPlayer.stop();
			MainCanvas.stage = 1;
			MainCanvas.step = 0;
			MainCanvas.gameState = 4;
		}
		if((keys & 0x304000) != 0)
			MainCanvas.gameState = 0;
	}

	/**
	 * Draws the chosen group and item, marked by the icon, and the item's best time, all only when
	 * the background is drawn whole.
	 */
	public void paint(Graphics g)
	{
		boolean all = redrawAll;
		paintBackground(g);
		if(!all)
			return;
		int groupTextId = groupTextIds[groupIndex];
		ImageFont font = MainCanvas.font;
		font.drawString(g, texts[groupTextId], 64, 24, 1);
		font.drawString(g, texts[groupTextId + 1 + itemIndex], 64, 48, 1);
		g.drawImage(iconSheet, 8, 24, Graphics.TOP | Graphics.LEFT);
		g.drawImage(iconSheet, 8, 48, Graphics.TOP | Graphics.LEFT);
		long best = recordTimes[groupIndex][itemIndex];
		font.drawString(g, texts[72], 64, 80, 1);
		font.drawString(g, best == 0 ? texts[73] : timeText(best), 64, 80 + font.height, 1);
	}

	/**
	 * Milliseconds as minutes, seconds and hundredths: 83450 gives 1:23.45.
	 */
	public static String timeText(long time)
	{
		StringBuffer text = new StringBuffer().append(time / 60000).append(':');
		appendTwoDigits(text, time / 1000 % 60).append('.');
		return appendTwoDigits(text, time / 10 % 100).toString();
	}

	private static StringBuffer appendTwoDigits(StringBuffer text, long value)
	{
		return text.append(value < 10 ? "0" : "").append(value);
	}
}
