import java.io.IOException;
import java.io.InputStream;

/**
 * A level's tiles, read from the resource "/" + fileName. The file is plain text: the number of
 * columns and of rows, then the tiles row by row, all separated by white space. Tiles are 16 px
 * and indexed [column][row]; offsetX and offsetY are the scroll.
 */
public class TileMap {
	public int columns;
	public int rows;
	public int[][] tiles;
	public int offsetX = 0;
	public int offsetY = 0;

	public TileMap(String fileName) {
		InputStream in = getClass().getResourceAsStream("/" + fileName);
		try {
			columns = readInt(in);
			rows = readInt(in);
			tiles = new int[columns][rows];
			for (int row = 0; row < rows; row++) {
				for (int column = 0; column < columns; column++) {
					tiles[column][row] = readInt(in);
				}
			}
			in.close();
		} catch (IOException ex) {
			System.out.println(ex.toString());
		}
	}

	private static int readInt(InputStream in) throws IOException {
		int c = in.read();
		while (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
			c = in.read();
		}
		if (c < 0) {
			throw new IOException("map ends early");
		}
		int value = 0;
		while (c >= '0' && c <= '9') {
			value = value * 10 + (c - '0');
			c = in.read();
		}
		return value;
	}
}
