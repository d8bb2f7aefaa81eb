/*
 * Static helpers for resources: rebuilding an image from a packed resource, loading SpriteData,
 * drawing outlined text, reading line lists, making random numbers and storing one byte record in
 * RMS. loadImage returns null on any failure, and loadAnimationData returns a SpriteData even when
 * its load threw.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceLoader {
	private static Random random = new Random();
	public static boolean loaded = false;
	public static boolean largeFont;

	public static Image loadImage(String filename) {
		// 创建一个MIDP图片
		Image image = null;
		// 创建文件内容读取器
		InputStream is = null;
		// 声明一个数据分块
		byte b[] = null;
		// 获取加密秘钥
		byte evlation[] = "abcd".getBytes();
		// The buffer is length plus 36 bytes, with fixed bytes written around the payload. The
		// first four stored bytes are each XORed with the matching key byte and placed at indexes
		// 18, 19, 22 and 23.
		try {
			// 声明长度、索引值
			int length, index = 0;
			// 打开文件
			is = ResourceLoader.class.getResourceAsStream(filename);
			// 创建文件读取流
			DataInputStream dis = new DataInputStream(is);
			// 读取文件头部2字节的数据(预告数据长度)
			length = dis.readShort();
			// 扩展数据块长度
			b = new byte[length + 36];
			// 存入扩展位置第1个字节的数据[IHDR]
			b[18] = (byte) (dis.readByte() ^ evlation[index++]);
			// 存入扩展位置第2个字节的数据[IHDR]
			b[19] = (byte) (dis.readByte() ^ evlation[index++]);
			// 存入扩展位置第3个字节的数据[IHDR]
			b[22] = (byte) (dis.readByte() ^ evlation[index++]);
			// 存入扩展位置第4个字节的数据[IHDR]
			b[23] = (byte) (dis.readByte() ^ evlation[index++]);
			// 设置文件头标记
			b[0] = -119;
			b[1] = 80;
			b[2] = 78;
			b[3] = 71;
			b[4] = 13;
			b[5] = 10;
			b[6] = 26;
			b[7] = 10;
			// 设置IHDR数据块头部重要标记
			b[11] = 13;
			b[12] = 73;
			b[13] = 72;
			b[14] = 68;
			b[15] = 82;
			// 设置IEND数据块头部重要标记
			b[b.length - 8] = 73;
			b[b.length - 7] = 69;
			b[b.length - 6] = 78;
			b[b.length - 5] = 68;
			// 设置CRC校验结果
			b[b.length - 4] = -82;
			b[b.length - 3] = 66;
			b[b.length - 2] = 96;
			b[b.length - 1] = -126;
			// 读取length个字节(存入下标24起)
			dis.readFully(b, 24, length);
			// 把数据块构建为图片
			image = Image.createImage(b, 0, b.length);
		} catch (Exception exception_) {
			System.out.println("File :" + filename + " Password or Path is false.");
		}
		return image;
	}

	public static SpriteData loadAnimationData(String source) {
		ResourceLoader resourceLoader = new ResourceLoader();
		SpriteData spriteData = resourceLoader.readAnimationData(source);
		return spriteData;
	}

	private SpriteData readAnimationData(String source) {
		InputStream resourceStream = this.getClass().getResourceAsStream(source);
		DataInputStream dataStream = new DataInputStream(resourceStream);
		// 创建精灵数据
		SpriteData sprite = new SpriteData();
		// 尝试载入动画数据
		try {
			sprite.load(dataStream);
		} catch (Exception exception_) {
			exception_.printStackTrace();
		}
		// 返回动画数据
		return sprite;
	}

	private static int nextRandom() {
		// Shifting left and then unsigned right clears the sign bit, so the value is never
		// negative.
		return random.nextInt() << 1 >>> 1;
	}

	public static int randomInt(int min, int max) {
		// The remainder lies in 0 to max - min, so both ends are included: randomInt(100, 500)
		// works modulo 401 and returns 100 to 500.
		return nextRandom() % (max - min + 1) + min;
	}

	public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int anchor, int textColor,
            int outlineColor) {
        // The eight offset copies in the outline colour go first so that the text drawn last sits
        // on top; the colour is left at textColor.
        graphics.setColor(outlineColor);
        graphics.drawString(text, x + 1, y, anchor);
        graphics.drawString(text, x - 1, y, anchor);
        graphics.drawString(text, x, y + 1, anchor);
        graphics.drawString(text, x, y - 1, anchor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.drawString(text, x - 1, y - 1, anchor);
        graphics.drawString(text, x - 1, y + 1, anchor);
        graphics.drawString(text, x + 1, y - 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

	/**
	 * Reads two-byte chars until a carriage return, which also consumes the char after it, or
	 * until the stream fails, which sets fileEnd[0] and returns the partial line.
	 */
	private static String readLine(DataInputStream din, boolean[] fileEnd, boolean ignoreComments) {
		String ret = null;
		char ch, lastCh = ' ';
		boolean readNextChar = true;
		try {
			ret = "";
			while (true) {
				if (readNextChar) {
					ch = din.readChar();
				} else {
					ch = lastCh;
					readNextChar = true;
				}
				switch (ch) {
				// A backslash escapes: two give one backslash, e ends the file, and n gives a
				// newline. Anything else keeps the backslash and passes the following char through
				// the switch again.
				case '\\':
					switch (lastCh = din.readChar()) {
					case '\\':
						ret = ret + ch;
						readNextChar = true;
						break;
					case 'e':
						fileEnd[0] = true;
						return ret;
					case 'n':
						ret = ret + '\n';
						readNextChar = true;
						break;
					default:
						ret = ret + ch;
						readNextChar = false;
					}
					break;
				case '/':
					if (!ignoreComments) {
						switch (lastCh = din.readChar()) {
						case '/':
							try {
								char tmpCh;
								do {
									tmpCh = din.readChar();
								} while (tmpCh != '\r');
								lastCh = din.readChar();
							} catch (Exception e) {
								fileEnd[0] = true;
							}
							return ret;
						default:
							ret = ret + ch;
							readNextChar = false;
							break;
						}
					} else {
						ret = ret + ch;
					}
					break;
				case '\r':
					break;
				default:
					ret = ret + ch;
				}
				if (ch == '\r') {
					lastCh = din.readChar();
					break;
				}
			}
		} catch (Exception e1) {
			fileEnd[0] = true;
		}
		return ret;
	}

	public static String[] loadStrings(String filename) {
		String[] strings = null;
		InputStream is = ResourceLoader.class.getResourceAsStream(filename);
		DataInputStream dis = new DataInputStream(is);
		try {
			// The first two-byte char is read and discarded.
			dis.readChar();
			boolean[] eof = new boolean[1];
			eof[0] = false;
			while (!eof[0]) {
				// The last line read when the end is hit is appended too, even if it is empty.
				strings = appendString(strings, readLine(dis, eof, true));
			}
		} catch (IOException e) {
		}
		return strings;
	}

	private static String[] appendString(String[] strings, String string) {
		String[] tmpStrings = null;
		if (strings == null) {
			tmpStrings = new String[1];
			tmpStrings[0] = string;
		} else {
			tmpStrings = new String[strings.length + 1];
			for (int i = 0; i < tmpStrings.length - 1; i++) {
				tmpStrings[i] = strings[i];
			}
			tmpStrings[tmpStrings.length - 1] = string;
		}
		return tmpStrings;
	}
	
	public static final byte[] accessRecordStore(boolean flag,
			byte data[], String name) {
		byte result[] = null;
		// flag true reads record 1 and returns it; flag false writes data and returns null.
		if (data == null && !flag) {
			return null;
		}
		// Deleting first normally leaves the store empty, so a write takes the addRecord path;
		// setRecord runs only if records remain after the delete attempt.
		if (!flag) {
			try {
				RecordStore.deleteRecordStore(name);
			} catch (Exception e) {
			}
		}
		try {
			RecordStore recordStore = RecordStore.openRecordStore(name, true);
			if (recordStore.getNumRecords() == 0) {
				if (!flag) {
					recordStore.addRecord(data, 0, data.length);
				}
			} else if (flag) {
				result = recordStore.getRecord(1);
			} else {
				recordStore.setRecord(1, data, 0, data.length);
			}
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		return result;
	}
}
