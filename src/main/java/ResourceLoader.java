/*
 * Reads a resource library: a text file naming its entries, one a line, entry 0 first, whose files
 * sit in the same folder. open reads the list, getData an entry's bytes, getImage and createImage
 * decode them, and close forgets the list. lines splits a UTF-8 text resource into its lines.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ResourceLoader
{
	private static String folder;
	private static Vector entries;

	public static void open(String name) throws IOException
	{
		folder = name.substring(0, name.lastIndexOf('/') + 1);
		entries = lines(read(name));
	}

	public static byte[] getData(int index) throws IOException
	{
		return read(folder + entries.elementAt(index));
	}

	public static Image getImage(int index) throws IOException
	{
		return createImage(getData(index), 0, 1);
	}

	/**
	 * Decodes the image that starts at offset in data and magnifies it scale times, each pixel
	 * becoming a scale by scale square; scale 1 keeps it as stored.
	 */
	public static Image createImage(byte[] data, int offset, int scale)
	{
		Image image = Image.createImage(data, offset, data.length - offset);
		if(scale == 1)
			return image;
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		int[] scaled = new int[width * height * scale * scale];
		for(int i = 0; i < scaled.length; i++)
			scaled[i] = pixels[i / (width * scale * scale) * width + i % (width * scale) / scale];
		return Image.createRGBImage(scaled, width * scale, height * scale, true);
	}

	public static void close()
	{
		entries = null;
	}

	/**
	 * The non-empty lines of UTF-8 text, without their line ends.
	 */
	public static Vector lines(byte[] data) throws IOException
	{
		Vector lines = new Vector();
		String text = new String(data, "UTF-8");
		int start = 0;
		while(start < text.length())
		{
			int end = text.indexOf('\n', start);
			if(end < 0)
				end = text.length();
			String line = text.substring(start, end).trim();
			if(line.length() > 0)
				lines.addElement(line);
			start = end + 1;
		}
		return lines;
	}

	private static byte[] read(String name) throws IOException
	{
		InputStream in = ResourceLoader.class.getResourceAsStream(name);
		if(in == null)
			throw new IOException(new StringBuffer().append("no resource ").append(name).toString());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while((count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
		in.close();
		return out.toByteArray();
	}
}
