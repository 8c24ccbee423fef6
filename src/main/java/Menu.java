/*
 * Runs the item chosen on the front-end (gameState 3): a car on a course of bends, seen from
 * above. load builds the course one loading step a frame, tick moves the run one fixed 33 ms step,
 * paint draws it, and loadStep drops the course on the way back to the front-end. state 0 is the
 * run and state 4 the pause, which keeps the state before in savedState.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class Menu
{
	private static final int LOAD_STEPS = 14;
	private static final int SEGMENTS_PER_STEP = 2;
	private static final int SEGMENT_LENGTH = 128;
	private static final int ROAD_HALF_WIDTH = 40;
	private static final int TOP_SPEED = 32;
	/**
	 * Set when the bar at the top must be drawn whole again; paint clears it.
	 */
	public static boolean redrawAll;
	public int state;
	public int savedState;
	private int group;
	private int item;
	private Random random;
	/**
	 * Bend of each course segment, -2 (left) to 2 (right).
	 */
	private int[] course;
	private int position;
	private int speed;
	/**
	 * The car's distance from the middle of the road, in pixels; past ROAD_HALF_WIDTH it is off.
	 */
	private int x;
	long time;

	/**
	 * One loading step: the first seeds the course from the group and item, so it comes out the
	 * same each time, and each step builds its part; after the last the run starts.
	 */
	public void load(int group, int item)
	{
		int step = MainCanvas.step;
		if(step == 0)
		{
			this.group = group;
			this.item = item;
			random = new Random(group * 8 + item);
			course = new int[LOAD_STEPS * SEGMENTS_PER_STEP];
		}
		for(int i = step * SEGMENTS_PER_STEP; i < (step + 1) * SEGMENTS_PER_STEP; i++)
			course[i] = random.nextInt(5) - 2;
		MainCanvas.step++;
		if(MainCanvas.step < LOAD_STEPS)
			return;
		state = 0;
		position = 0;
		speed = 0;
		x = 0;
		time = 0;
		redrawAll = true;
		MainCanvas.gameState = 3;
	}

	/**
	 * One loading step of the way back; after the fourth the title music plays again and the
	 * front-end shows.
	 */
	public void loadStep()
	{
		course = null;
		MainCanvas.step++;
		if(MainCanvas.step < 4)
			return;
		SoundPlayer.playSecond(0, true);
		GameData.redrawAll = true;
		MainCanvas.gameState = 2;
	}

	/**
	 * One 33 ms step. Held keys drive; a catch-up step (catchUp true) moves the run the same way
	 * but takes no key edge, so only a normal step leaves the pause.
	 */
	public void tick(boolean catchUp)
	{
		if(state == 4)
		{
			if(!catchUp && MainCanvas.pressedKeys != 0)
				state = savedState;
			return;
		}
		int keys = MainCanvas.lastKeyState;
		if((keys & 0x404) != 0)
			speed = Math.min(speed + 1, TOP_SPEED);
		else if((keys & 0x900) != 0)
			speed = Math.max(speed - 3, 0);
		else
			speed = Math.max(speed - 1, 0);
		if(speed > 0 && (keys & 0x1010) != 0)
			x -= 3;
		if(speed > 0 && (keys & 0x2040) != 0)
			x += 3;
		// a bend pushes the car to its outside, the more the faster it goes
		x -= bendAt(position) * speed / 16;
		position += speed;
		time += 33;
		if(Math.abs(x) > ROAD_HALF_WIDTH)
		{
			SoundPlayer.play(0, false);
			speed = 0;
			x = 0;
		}
		if(position >= course.length * SEGMENT_LENGTH)
			finish();
	}

	private void finish()
	{
		long best = GameData.recordTimes[group][item];
		if(best == 0 || time < best)
		{
			GameData.recordTimes[group][item] = time;
			GameData.statusTextId = 60;
		} else
		{
			GameData.statusTextId = 0;
		}
		MainCanvas.stage = 2;
		MainCanvas.step = 0;
		MainCanvas.gameState = 4;
	}

	private int bendAt(int distance)
	{
		return course[Math.max(0, Math.min(distance / SEGMENT_LENGTH, course.length - 1))];
	}

	/**
	 * The road scrolls under the car, bending ahead as the course does; the bar at the top with
	 * the item's name is drawn only while redrawAll is set, the running time on it each frame.
	 */
	public void paint(Graphics g)
	{
		ImageFont smallFont = MainCanvas.smallFont;
		if(redrawAll)
		{
			g.setColor(0);
			g.fillRect(0, 0, 128, 10);
			smallFont.drawString(g, GameData.texts[MainCanvas._this.gameData.groupTextIds[group] + 1 + item], 2, 2, 0);
			redrawAll = false;
		}
		g.setColor(0x207020);
		g.fillRect(0, 10, 128, 118);
		g.setColor(0x808080);
		for(int y = 10; y < 128; y += 8)
		{
			int ahead = 112 - y;
			g.fillRect(64 - x - ROAD_HALF_WIDTH + bendAt(position + ahead * 8) * ahead * ahead / 256, y, 2 * ROAD_HALF_WIDTH, 8);
		}
		g.drawImage(GameData.spriteSheet, 64, 112, Graphics.HCENTER | Graphics.VCENTER);
		g.setColor(0);
		g.fillRect(80, 0, 48, 10);
		smallFont.drawString(g, GameData.timeText(time), 84, 2, 0);
		if(state == 4)
			MainCanvas.font.drawString(g, GameData.texts[74], 64, 60, 1);
	}
}
