/*
 * A bitmap font cut from one strip image holding its glyphs side by side, one width byte a glyph.
 * The constructor takes the space between characters and between lines; height is the strip's
 * height plus the line space. drawString anchors: 0 left and top, bit 1 centres on x, bit 4 puts
 * the bottom on y.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFont
{
	public int height;
	private int charSpace;
	private int lineSpace;
	private String chars;
	private byte[] widths;
	private int[] offsets;
	private Image strip;

	public ImageFont(int charSpace, int lineSpace)
	{
		this.charSpace = charSpace;
		this.lineSpace = lineSpace;
	}

	/**
	 * chars lists the glyphs in the strip's order; null means the characters from ' ' on, one for
	 * each width.
	 */
	public void init(String chars, byte[] widths, Image strip)
	{
		this.chars = chars;
		this.widths = widths;
		this.strip = strip;
		offsets = new int[widths.length];
		for(int i = 1; i < widths.length; i++)
			offsets[i] = offsets[i - 1] + widths[i - 1];
		height = strip.getHeight() + lineSpace;
	}

	public void drawString(Graphics g, String text, int x, int y, int anchor)
	{
		if((anchor & 1) != 0)
			x -= stringWidth(text) / 2;
		if((anchor & 4) != 0)
			y -= strip.getHeight();
		for(int i = 0; i < text.length(); i++)
		{
			int glyph = glyphIndex(text.charAt(i));
			if(glyph < 0)
				continue;
			g.drawRegion(strip, offsets[glyph], 0, widths[glyph], strip.getHeight(), 0, x, y, Graphics.TOP | Graphics.LEFT);
			x += widths[glyph] + charSpace;
		}
	}

	private int stringWidth(String text)
	{
		int width = 0;
		for(int i = 0; i < text.length(); i++)
		{
			int glyph = glyphIndex(text.charAt(i));
			if(glyph >= 0)
				width += widths[glyph] + charSpace;
		}
		return width;
	}

	// -1 for a character the font has no glyph for
	private int glyphIndex(char c)
	{
		int index = chars == null ? c - ' ' : chars.indexOf(c);
		return index < widths.length ? index : -1;
	}
}
