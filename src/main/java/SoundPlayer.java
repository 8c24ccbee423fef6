/*
 * Loads MIDI resources into one shared array of prefetched MMAPI players and plays at most one at
 * a time. loadSounds must run before any play call, since it creates players. The first group
 * fills indices 0..firstCount-1 and the second group follows directly, so playSecond offsets its
 * index by firstCount. All state is static, and nothing plays until setEnabled(true).
 */
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer
{
	private static MIDlet midlet;
	private static boolean enabled;
	public static boolean extraEnabled;
	private static int firstCount;
	private static int secondCount;
	private static int currentIndex;
	private static Player[] players;
	private static String[] firstNames = null;
	private static String[] secondNames = null;
	private static String firstType = null;
	private static String firstExt = null;
	private static String secondType = null;
	private static String secondExt = null;

	/**
	 * Resets the shared static state, which every instance shares; the stored MIDlet is what
	 * loadSounds uses to open resources.
	 */
	public SoundPlayer(MIDlet app)
	{
		midlet = app;
		currentIndex = -1;
		firstCount = 0;
		secondCount = 0;
		enabled = false;
		extraEnabled = false;
	}

	public static void loadSounds(String[] firstArr, int firstLen, String[] secondArr, int secondLen)
	{
		firstType = "audio/midi";
		firstExt = ".mid";

		secondType = "audio/midi";
		secondExt = ".mid";

		firstCount = firstLen;
		secondCount = secondLen;
		// One array holds both groups: with one first name and one second name, slot 0 holds the
		// first sound and slot 1 the second.
		players = new Player[firstLen + secondLen];
		int i = 0;
		try
		{
			
			for(; i < firstLen; i++) 
				try
				{
					players[i] = Manager.createPlayer(midlet.getClass().getResourceAsStream("/" + firstArr[i] + firstExt), firstType);
					try
					{
						players[i].prefetch();
					}
					catch(Exception ex)
					{
						System.out.println("prefetch 1");
						ex.printStackTrace();
					}
				}
				catch(Exception ex)
				{
					// A first-group sound that fails to load leaves its slot null and the loop
					// goes on; playInternal skips null slots.
					System.out.println("plm1");
					ex.printStackTrace();
				}
				
			try
			{
				for(i = 0; i < secondLen; i++)
				{
					players[firstLen + i] = Manager.createPlayer(midlet.getClass().getResourceAsStream("/" + secondArr[i] + secondExt), secondType);
					try
					{
						players[firstLen + i].prefetch();
					}
					catch(Exception ex)
					{
						System.out.println("prefetch 2");
						ex.printStackTrace();
					}
				}
			}
			catch(Exception ex)
			{
				// Any failure in the second group ends that loop, and secondLen is zeroed so
				// secondNames below comes out empty, while secondCount keeps the requested length.
				System.out.println("plm3");
				ex.printStackTrace();
				secondLen = 0;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		firstNames = new String[firstLen];
		secondNames = new String[secondLen];
		for(i = 0; i < firstLen; i++)
			firstNames[i] = firstArr[i];

		for(i = 0; i < secondLen; i++)
			secondNames[i] = secondArr[i];
	}

	public static void setEnabled(boolean value)
	{
		enabled = value;
	}

	public static boolean isEnabled()
	{
		return enabled;
	}

	public static void play(int index, boolean loop)
	{
		if(index >= 0 && index < firstCount)
			playInternal(index, loop);
	}

	public static void playSecond(int index, boolean loop)
	{
		// Second-group sounds also need extraEnabled; index 0 with firstCount 1 plays slot 1.
		if(index >= 0 && index < secondCount && extraEnabled)
			playInternal(index + firstCount, loop);
	}

	public static boolean isPlaying()
	{
		return currentIndex >= 0 && players[currentIndex].getState() == Player.STARTED;
	}

	public static void stop()
	{
		if(currentIndex >= 0)
			try
			{
				players[currentIndex].stop();
			}
			catch(MediaException ex)
			{
				ex.printStackTrace();
			}
	}

	
	private static void playInternal(int index, boolean loop)
	{
		if(!enabled)
			return;
		if(players[index] != null)
		{
			try
			{
				// only start when nothing else is currently playing
				if(currentIndex < 0 || players[currentIndex].getState() != Player.STARTED)
				{
					// -1 repeats until stop() ends it; 1 plays once.
					if(loop)
						players[index].setLoopCount(-1);
					else
						players[index].setLoopCount(1);
					players[index].start();
					// currentIndex moves only when the start succeeded, so isPlaying and stop()
					// keep acting on a sound that is still playing.
					currentIndex = index;
				}
			}
			catch(Exception ex)
			{
				System.out.println(new StringBuffer().append("Excep in playSound").append(ex.toString()).toString());
			}
		}
	}
}
