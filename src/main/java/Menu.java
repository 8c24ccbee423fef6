/*
 * Runs the item chosen on the front-end (gameState 3); filled in by the play issue.
 */
import javax.microedition.lcdui.Graphics;

public final class Menu
{
	public static boolean redrawAll;
	public int state;
	public int savedState;

	public void load(int group, int item)
	{
	}

	public void loadStep()
	{
	}

	public void tick(boolean catchUp)
	{
	}

	public void paint(Graphics g)
	{
	}
}
