/*
 * Runs the game as one full-screen canvas: run loops polling keys, advancing logic for the current
 * gameState and repainting synchronously, while paint draws the same state. gameState picks the
 * phase (4 loading, 10 sound on/off choice, 1 title image, 2 front-end, 3 run, 0 quit), and stage
 * and step sub-index loading. Key events only set bits in keyState, which updateKeys turns into
 * per-frame edges. Progress is kept in one RMS record, and leaving the loop saves it and destroys
 * the MIDlet.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas
	implements Runnable
{
	public static MainCanvas _this;
	public Image titleImage;
	public Image panelImage;
	public Image footerImage;
	/**
	 * Wrapped to 0 at 10000; paint clears wasHidden only once it passes 1.
	 */
	public static long frameCount;
	public static int gameState = 4;
	public static boolean started;
	public static boolean wasHidden = true;
	public static boolean paused;
	public static int frameDelay = 33;
	public static Random random = new Random(System.currentTimeMillis());
	public Menu menu;
	public GameData gameData;
	public static SoundPlayer sound = new SoundPlayer(CMIDlet.instance);
	public static ImageFont font = new ImageFont(0, 2);
	public static ImageFont smallFont = new ImageFont(0, 2);
	/**
	 * Milliseconds of frame time not yet consumed by 33 ms menu ticks.
	 */
	public int accumulator;
	/**
	 * Set while paint runs; paint returns at once if already set, and run skips frames while it is
	 * set.
	 */
	public static boolean painting;
	public static Graphics graphics;
	public static byte stage;
	public static byte step;
	public boolean blinkOn;
	public long lastBlink;
	/**
	 * Frames whose key input is discarded; updateKeys clears the edge masks and counts it down.
	 */
	public static int ignoreFrames;
	public static int pressedKeys;
	public static int releasedKeys;
	public static int lastKeyState;
	/**
	 * Bits of keys held now, written by keyPressed and keyReleased; lastKeyState is its copy taken
	 * at the last updateKeys.
	 */
	public static int keyState;

	/**
	 * Result is in 0..bound-1: with nextInt -7 and bound 5, -7 % 5 is -2 and abs gives 2. A bound
	 * of 0 throws ArithmeticException.
	 */
	public static int randomInt(int bound)
	{
		return Math.abs(random.nextInt() % bound);
	}

	
	public MainCanvas()
	{
		super(false);
		this.titleImage = null;
		this.panelImage = null;
		this.footerImage = null;
		this.menu = new Menu();
		this.gameData = new GameData();
		this.accumulator = 0;
		this.blinkOn = true;
		this.lastBlink = 0L;
		setFullScreenMode(true);
		_this = this;
	}

	/**
	 * Returns at once if paused or already started, so a second thread started on this canvas does
	 * nothing. frameTime carries the previous frame's duration into the menu accumulator.
	 */
	public final void run()
	{
		log("start run()");
		int frameTime = 0;
		if(paused)
			return;
		if(started)
			return;
		started = true;
		logInit();
		log(new StringBuffer().append("Init game ok! _gameState = ").append(gameState).toString());
		do
		{
			if(gameState == 0)
				break;
			Thread.yield();
			// Frames skipped while paused or painting don't count, poll keys or advance logic.
			if(paused || painting)
				continue;
			frameCount++;
			updateKeys();
			if(frameCount >= 10000L)
				frameCount = 0L;
			long currentTimeMillis = System.currentTimeMillis();
			switch(gameState)
			{
			case 1:
				updateSplash();
				break;

			case 2:
				updateGame();
				break;

			case 3:
				// fixed 33 ms steps; extra steps catch up on slow frames
				accumulator += frameTime;
				// With frameTime 80 the accumulator reaches 80, one normal tick leaves 47, one
				// catch-up tick leaves 14 for the next frame. The while test is strict, so 99 ends
				// with 33 still banked.
				if(accumulator >= 33)
				{
					tickMenu(false);
					accumulator -= 33;
				}
				while(accumulator > 33) 
				{
					tickMenu(true);
					accumulator -= 33;
				}
				break;

			case 4:
				updateLoad();
				accumulator = 0;
				break;

			case 10:
				updateStart();
				break;
			}
			repaint();
			serviceRepaints();
			Thread.yield();
			try
			{
				// a frame lasts frameDelay ms at the least, so each one gets a 33 ms step
				Thread.sleep(Math.max(0L, frameDelay - (System.currentTimeMillis() - currentTimeMillis)));
			}
			catch(InterruptedException ex)
			{
			}
			frameTime = (int)(System.currentTimeMillis() - currentTimeMillis);
		} while(true);
		// Reached only when gameState is 0: progress is saved, then the MIDlet destroyed.
		persistGame(true);
		CMIDlet.instance.destroyApp(true);
	}

	public final void paint(Graphics canvasGraphics)
	{
		if(painting)
			return;
		painting = true;
		graphics = canvasGraphics;
		switch(gameState)
		{
		case 1:
			paintSplash();
			break;

		case 2:
			paintGame();
			break;

		case 3:
			paintMenu();
			break;

		case 4:
			paintLoad();
			break;

		case 10:
			paintStart();
			break;
		}
		painting = false;
		if(wasHidden && frameCount > 1L)
		{
			log("_bWasHidden = false in PAINT");
			wasHidden = false;
		}
	}

	private void updateSplash()
	{
		// 0x20 is the bit keyMask gives key code 53, tested on its press edge so that a '5' still
		// held from the sound question does not skip the title; the title image is dropped for
		// collection once the front-end shows.
		if((pressedKeys & 0x20) != 0)
		{
			gameState = 2;
			GameData.redrawAll = true;
			titleImage = null;
			System.gc();
		}
	}

	private void updateStart()
	{
		GameData.setSoftKeys(69, 68);
		// 0x88020 combines the bits for key codes 5, 6 and 53; either answer moves on to gameState
		// 1.
		if((lastKeyState & 0x88020) != 0)
		{
			SoundPlayer.extraEnabled = true;
			SoundPlayer.setEnabled(true);
			SoundPlayer.playSecond(0, true);
			GameData.soundOption = 1;
			gameState = 1;
		}
		// 0x304000 combines the bits for key codes 7, 8 and 11. If keys from both groups are held
		// in one frame, this branch runs last and sound ends up off.
		if((lastKeyState & 0x304000) != 0)
		{
			SoundPlayer.extraEnabled = false;
			SoundPlayer.setEnabled(false);
			gameState = 1;
		}
	}

	private void updateLoad()
	{
		// Stage 0 takes two frames: step 0 loads sounds, resources and saved data, step 1
		// initialises GameData and moves to gameState 10. Stages 1 and 2 hand each frame to the
		// menu's loaders.
		switch(stage)
		{
		case 0:
			switch(step)
			{
			case 0:
				String[] firstNames = {
					"crash"
				};
				String[] secondNames = {
					"title"
				};
				SoundPlayer.loadSounds(firstNames, firstNames.length, secondNames, secondNames.length);
				try
				{
					// Resource indices must match the layout of /first.lib; any exception skips
					// the remaining loads, but step still advances.
					ResourceLoader.open("/first.lib");
					font.init(null, ResourceLoader.getData(1), ResourceLoader.getImage(0));
					smallFont.init(null, ResourceLoader.getData(3), ResourceLoader.createImage(ResourceLoader.getData(2), 0, 1));
					GameData.spriteSheet = ResourceLoader.getImage(5);
					GameData.iconSheet = ResourceLoader.getImage(6);
					gameData.loadData(ResourceLoader.getData(7));
					gameData.loadExtraData(ResourceLoader.getData(8));
					panelImage = ResourceLoader.getImage(9);
					footerImage = ResourceLoader.getImage(10);
					titleImage = ResourceLoader.getImage(4);
					ResourceLoader.close();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
				step++;
				// Without an existing record store, one is created by saving current values;
				// otherwise the saved record is loaded over them.
				if(!hasRecordStore())
				{
					persistGame(true);
					break;
				}
				persistGame(false);
				break;

			case 1:
				GameData.init();
				step = 0;
				gameState = 10;
				break;
			}
			return;

		case 1:
			_this.menu.load(GameData.groupIndex, GameData.itemIndex);
			return;

		case 2:
			_this.menu.loadStep();
			break;
		}
	}

	private void updateGame()
	{
		gameData.update();
	}

	private void tickMenu(boolean catchUp)
	{
		menu.tick(catchUp);
	}

	private void paintMenu()
	{
		menu.paint(graphics);
	}

	private void paintSplash()
	{
		graphics.drawImage(titleImage, 0, 0, 0);
		graphics.setColor(0xffffff);
		if(blinkOn)
			font.drawString(graphics, GameData.texts[83], 64, 127, 5);
		long currentTimeMillis = System.currentTimeMillis();
		if(currentTimeMillis - lastBlink > 500L)
		{
			blinkOn = !blinkOn;
			lastBlink = currentTimeMillis;
		}
	}

	private void paintGame()
	{
		gameData.paint(graphics);
	}

	private void paintStart()
	{
		graphics.setColor(9347252);
		graphics.fillRect(0, 0, 128, 128);
		GameData.redrawAll = true;
		GameData.paintBackground(graphics);
		font.drawString(graphics, GameData.texts[210], 64, 64, 1);
	}

	private void paintLoad()
	{
		if(stage == 0)
			return;
		graphics.setColor(0);
		graphics.fillRect(0, 0, 128, 128);
		// the step count the bar treats as full: 14 in stage 1, otherwise 4.
		int fullSteps = 4;
		if(stage == 1)
			fullSteps = 14;
		graphics.drawImage(panelImage, 0, 64, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(footerImage, 64, 108, Graphics.HCENTER | Graphics.VCENTER);
		if(stage == 2)
		{
			if(GameData.statusTextId == 60)
				font.drawString(graphics, GameData.texts[60], 5, 64 + (panelImage.getHeight() - font.height) / 2, 0);
			else if(GameData.statusTextId == 0)
				font.drawString(graphics, GameData.texts[0], 5, 64 + (panelImage.getHeight() - font.height) / 2, 0);
		} else
		if(stage == 1)
		{
			// Two lines centred vertically in the panel: the group's text, then the text that
			// follows it offset by itemIndex + 1.
			font.drawString(graphics, GameData.texts[gameData.groupTextIds[GameData.groupIndex]], 5, 64 + (panelImage.getHeight() - 2 * (font.height + 1)) / 2, 0);
			font.drawString(graphics, GameData.texts[gameData.groupTextIds[GameData.groupIndex] + 1 + GameData.itemIndex], 5, 64 + (panelImage.getHeight() - 2 * (font.height + 1)) / 2 + font.height + 1, 0);
		}
		// progress bar
		graphics.setColor(0xffffff);
		// Width is 76*step/fullSteps - 2: stage 1 at step 7 gives 36 pixels inside the 76-pixel
		// frame; at step 0 the width is -2 and fillRect draws nothing.
		graphics.fillRect(26, 117, 76 * step / fullSteps - 2, 3);
		graphics.setColor(0xff0000);
		graphics.drawRect(25, 116, 76, 4);
	}

	public static void resetKeys()
	{
		pressedKeys = releasedKeys = 0;
	}

	/**
	 * Edges come from comparing held bits with the previous snapshot: last 0110 and now 0011 give
	 * pressed 0001 and released 0100.
	 */
	private void updateKeys()
	{
		if(ignoreFrames > 0)
		{
			resetKeys();
			ignoreFrames--;
			return;
		}
		pressedKeys = ~lastKeyState & keyState;
		releasedKeys = lastKeyState & ~keyState;
		lastKeyState = keyState;
	}

	public final void keyPressed(int keyCode)
	{
		// keyMask returns long; the compound assignment narrows it to int, which keeps every mask
		// since the largest is 2097152.
		keyState |= keyMask(keyCode);
	}

	public final void keyReleased(int keyCode)
	{
		keyState &= ~keyMask(keyCode);
	}

	// maps a key code to its bit in the key state
	private static long keyMask(int keyCode)
	{
		// Math.abs lets negative key codes share the bits of positive ones; unknown codes map to 0
		// and leave keyState unchanged.
		switch(Math.abs(keyCode))
		{
		case 1:
			return 1024L;

		case 2:
			return 2048L;

		case 3:
			return 4096L;

		case 4:
			return 8192L;

		case 5:
			return 524288L;

		case 6:
			return 32768L;

		case 7:
			return 16384L;

		case 8:
			return 1048576L;

		case 11:
			return 2097152L;

		case 35: // '#'
			return 131072L;

		case 42: // '*'
			return 65536L;

		case 48: // '0'
			return 1L;

		case 49: // '1'
			return 2L;

		case 50: // '2'
			return 4L;

		case 51: // '3'
			return 8L;

		case 52: // '4'
			return 16L;

		case 53: // '5'
			return 32L;

		case 54: // '6'
			return 64L;

		case 55: // '7'
			return 128L;

		case 56: // '8'
			return 256L;

		case 57: // '9'
			return 512L;
		}
		return 0L;
	}

	public final void showNotify()
	{
		GameData.redrawAll = true;
		Menu.redrawAll = true;
		paused = false;
		wasHidden = true;
		// Music restarts only when resuming the title or the front-end, and only if the player
		// turned sound on at the start screen, which set extraEnabled with it.
		if(gameState == 2 || gameState == 1)
		{
			SoundPlayer.setEnabled(SoundPlayer.extraEnabled);
			SoundPlayer.playSecond(0, true);
		}
		GameData.resumed = true;
		resetKeys();
	}

	public final void hideNotify()
	{
		paused = true;
		// A repeated hide keeps the state saved before the first one, since state 4 is never
		// copied into savedState.
		if(menu.state != 4)
			menu.savedState = menu.state;
		menu.state = 4;
		SoundPlayer.stop();
	}

	// low 32 bits, little-endian
	public static byte[] longToBytes(long value)
	{
		// Example: 0x01020304 becomes {4, 3, 2, 1}; higher bits are dropped.
		byte[] bytes = new byte[4];
		bytes[0] = (byte)(value & 255L);
		bytes[1] = (byte)((value >> 8) & 255L);
		bytes[2] = (byte)((value >> 16) & 255L);
		bytes[3] = (byte)((value >> 24) & 255L);
		return bytes;
	}

	private static long bytesToLong(byte[] bytes)
	{
		// Each byte is masked with 255 so none sign-extends; the result is 0..4294967295, and
		// callers cast to int to get negative values back, as {-1,-1,-1,-1} gives 4294967295 and
		// then -1.
		return (((bytes[3] & 255L) << 8 | bytes[2] & 255) << 8 | bytes[1] & 255) << 8 | bytes[0] & 255;
	}

	private static void logInit()
	{
		log("Init game ended ok");
	}

	private static boolean hasRecordStore()
	{
		RecordStore store;
		try
		{
			// Opening with create false throws when no store exists, which the catch turns into
			// false.
			store = RecordStore.openRecordStore("RallySubaru", false);
			System.err.println(new StringBuffer().append("hasRMS recSize: ").append(store.getSize()).toString());
		}
		catch(Exception ex)
		{
			System.err.println(new StringBuffer().append("hasRMS ERROR: failed writing/loading RMS ").append(ex).toString());
			return false;
		}
		try
		{
			if(store != null)
				store.closeRecordStore();
		}
		catch(Exception ex)
		{
			System.err.println("ERROR: failed closing RMS");
		}
		return true;
	}

	/**
	 * Writes or reads one record with a fixed field order, so save and load must stay in step.
	 * Layout: name length byte and name, 4x8 times, then three blocks of a flag byte and three
	 * bytes followed by 5, 5 and 4x5 values, then 3x8 and 2x8 values, every value as 4
	 * little-endian bytes. A name of n characters gives 421 + n bytes.
	 */
	private boolean persistGame(boolean save)
	{
		RecordStore store;
		try
		{
			store = RecordStore.openRecordStore("RallySubaru", true);
			System.err.println(new StringBuffer().append("recSize: ").append(store.getSize()).toString());
			// Only the first record is used: save overwrites it or adds one when the store is
			// empty, and load reads it.
			RecordEnumeration enumeration = store.enumerateRecords(null, null, false);
			if(save)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				stream.write(GameData.playerNames[0].length());
				int i;
				for(i = 0; i < GameData.playerNames[0].length(); i++)
					stream.write(GameData.playerNames[0].charAt(i));

				for(i = 0; i < 4; i++)
				{
					for(int j = 0; j < 8; j++)
						stream.write(longToBytes(GameData.recordTimes[i][j]), 0, 4);

				}
				if(GameData.firstFlag)
					stream.write(1);
				else
					stream.write(0);
				stream.write(GameData.firstValue1);
				stream.write(GameData.firstValue2);
				stream.write(GameData.firstValue3);
				for(i = 0; i < 5; i++)
					stream.write(longToBytes(GameData.firstScores[i]), 0, 4);

				if(GameData.secondFlag)
					stream.write(1);
				else
					stream.write(0);
				stream.write(GameData.secondValue1);
				stream.write(GameData.secondValue2);
				stream.write(GameData.secondValue3);
				for(i = 0; i < 5; i++)
					stream.write(longToBytes(GameData.secondScores[i]), 0, 4);

				if(GameData.thirdFlag)
					stream.write(1);
				else
					stream.write(0);
				stream.write(GameData.thirdValue1);
				stream.write(GameData.thirdValue2);
				stream.write(GameData.thirdValue3);
				for(i = 0; i < 4; i++)
				{
					for(int j = 0; j < 5; j++)
						stream.write(longToBytes(GameData.scoreTable[i][j]), 0, 4);

				}
				// Logs the size written so far, which is 261 + n bytes for an n-character name.
				System.out.println(new StringBuffer().append("start: ").append(stream.size()).toString());
				for(i = 0; i < 3; i++)
				{
					for(int j = 0; j < 8; j++)
						stream.write(longToBytes(GameData.trackRecords[i][j]), 0, 4);

				}

				for(i = 0; i < 2; i++)
				{
					for(int j = 0; j < 8; j++)
						stream.write(longToBytes(GameData.bonusRecords[i][j]), 0, 4);

				}

				byte[] bs = stream.toByteArray();
				try
				{
					if(enumeration.hasNextElement())
					{
						log(new StringBuffer().append("record length  ").append(bs.length).toString());
						store.setRecord(enumeration.nextRecordId(), bs, 0, bs.length);
					} else
					{
						store.addRecord(bs, 0, bs.length);
					}
				}
				catch(Exception ex)
				{
					System.err.println(new StringBuffer().append("ERROR: could not save record ").append(ex.getMessage()).toString());
					store.closeRecordStore();
					return false;
				}
			} else
			{
				try
				{
					// nextRecordId throws InvalidRecordIDException when the store holds no
					// records, which is caught below.
					int nextRecordId = enumeration.nextRecordId();
					byte[] bs = new byte[4];
					byte[] record = store.getRecord(nextRecordId);
					ByteArrayInputStream stream = new ByteArrayInputStream(record);
					GameData.playerNames[0] = "";
					int nameLength = stream.read();
					for(int i = 0; i < nameLength; i++)
						GameData.playerNames[0] = new StringBuffer().append(GameData.playerNames[0]).append((char)stream.read()).toString();

					for(int i = 0; i < 4; i++)
					{
						for(int j = 0; j < 8; j++)
						{
							stream.read(bs, 0, 4);
							GameData.recordTimes[i][j] = bytesToLong(bs);
						}

					}
					GameData.firstFlag = stream.read() == 1;
					GameData.firstValue1 = (byte)stream.read();
					GameData.firstValue2 = (byte)stream.read();
					GameData.firstValue3 = (byte)stream.read();
					for(int i = 0; i < 5; i++)
					{
						stream.read(bs, 0, 4);
						GameData.firstScores[i] = (int)bytesToLong(bs);
					}

					GameData.secondFlag = stream.read() == 1;
					GameData.secondValue1 = (byte)stream.read();
					GameData.secondValue2 = (byte)stream.read();
					GameData.secondValue3 = (byte)stream.read();
					for(int i = 0; i < 5; i++)
					{
						stream.read(bs, 0, 4);
						GameData.secondScores[i] = (int)bytesToLong(bs);
					}

					GameData.thirdFlag = stream.read() == 1;
					GameData.thirdValue1 = (byte)stream.read();
					GameData.thirdValue2 = (byte)stream.read();
					GameData.thirdValue3 = (byte)stream.read();
					for(int i = 0; i < 4; i++)
					{
						for(int j = 0; j < 5; j++)
						{
							stream.read(bs, 0, 4);
							GameData.scoreTable[i][j] = (int)bytesToLong(bs);
						}

					}
					for(int i = 0; i < 3; i++)
					{
						for(int j = 0; j < 8; j++)
						{
							stream.read(bs, 0, 4);
							GameData.trackRecords[i][j] = (int)bytesToLong(bs);
						}

					}

					for(int i = 0; i < 2; i++)
					{
						for(int j = 0; j < 8; j++)
						{
							stream.read(bs, 0, 4);
							GameData.bonusRecords[i][j] = (int)bytesToLong(bs);
						}

					}

				}
				catch(InvalidRecordIDException ex)
				{
					System.err.println("ERROR: failed to find the record");
					enumeration.reset();
					store.closeRecordStore();
					return false;
				}
			}
		}
		catch(Exception ex)
		{
			System.err.println(new StringBuffer().append("ERROR: failed writing/loading RMS ").append(ex).toString());
			return false;
		}
		try
		{
			if(store != null)
				store.closeRecordStore();
		}
		catch(Exception ex)
		{
			System.err.println("ERROR: failed closing RMS");
		}
		System.gc();
		return true;
	}

	public static void log(String message)
	{
		System.out.println(message);
	}

}
