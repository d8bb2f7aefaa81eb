/*
 * Loads sprite data from a binary stream and draws frames assembled from rectangular parts of one
 * sprite sheet. load fills the part rectangles, each frame's part list and its two 4-byte boxes,
 * then each animation's frame and hold-time pairs; getFrameId and getBoundsA read these back.
 * drawFrame places each part with whole-sprite and per-part mirroring, and drawPart blits it by
 * clipping the full sheet through Nokia DirectGraphics.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteData
{
    // 动画帧表（帧号与持续时间交替存放）
    public byte[][] frameIndexes;

    // 每个动画的帧数
    public byte[] frameCounts;

    /**
     * Up to four values per animation, indexed by animation times 4; load keeps the high byte of
     * each short it reads.
     */
    public short[] frameSlices;

    // 动画标识
    public byte[] frameFlags;

    //矩形
    public byte[][] frameParts;

    //区域A
    public byte[] boundsA;
    //区域B
    public byte[] boundsB;

    //零件
    public short[] partRects;

    public final void load(DataInputStream dis) throws Exception
    {
        // 未使用的头字段
        dis.readUnsignedShort();
        dis.readUnsignedShort();

        //加载部件/矩形
        int numParts = dis.readUnsignedShort();

        // Four values per part: source x, y, width and height on the sheet, each read as 0 to 255.
        partRects = new short[numParts * 4];

        for (int i = 0; i < numParts; i++)
        {
            partRects[i * 4] = (short) ((byte) (dis.readByte()) & 0xff);
            partRects[(i * 4) + 1] = (short) ((byte) (dis.readByte()) & 0xff);
            partRects[(i * 4) + 2] = (short) ((byte) (dis.readByte()) & 0xff);
            partRects[(i * 4) + 3] = (short) ((byte) (dis.readByte()) & 0xff);
        }

        //加载精灵盒
        int numMetaSprites = dis.readUnsignedShort();

        System.out.println("count =" + numMetaSprites);

        boundsA = new byte[numMetaSprites * 4];
        boundsB = new byte[numMetaSprites * 4];

        frameParts = new byte[numMetaSprites][];

        for (int i = 0; i < numMetaSprites; i++)
        {
            //标识
            dis.readUnsignedByte();

            //部件数
            int numRects = dis.readUnsignedByte();

            // Each part entry is four bytes: part index, flip flags, x offset and y offset, in the
            // order drawFrame reads them.
            frameParts[i] = new byte[numRects * 4];

            dis.readFully(frameParts[i], 0, numRects * 4);
            // Each box is four signed bytes per frame, which Player and Enemy3 read as left, top,
            // right and bottom offsets from the sprite origin.
            dis.readFully(boundsA, i << 2, 4);
            dis.readFully(boundsB, i << 2, 4);
        }

        //加载动画精灵盒
        int numAnimatedSprites = dis.readUnsignedShort();

        // 每个动画的帧数
        frameCounts = new byte[numAnimatedSprites];

        // 动画精灵盒
        frameIndexes = new byte[numAnimatedSprites][];

        // 盒子标识
        frameFlags = new byte[numAnimatedSprites];
        frameSlices = new short[numAnimatedSprites * 4];

        for (int j = 0; j < numAnimatedSprites; j++)
        {
            int numBlocks = dis.readUnsignedByte();
            int numFrames = dis.readUnsignedByte();

            frameCounts[j] = (byte) numFrames;
            frameIndexes[j] = new byte[numFrames * 2];
            dis.readFully(frameIndexes[j], 0, numFrames * 2);

            frameFlags[j] = (byte) dis.readUnsignedByte();

            // Slices fill what the block count leaves after the frame pairs and the flag byte:
            // numBlocks 10 with 2 frames gives (10 - 1 - 4 - 1) / 2 = 2.
            int numSlices = (numBlocks - 1 - (numFrames * 2) - 1) / 2;

            for (int i = 0; i < numSlices; i++)
            {
                // The arithmetic shift keeps the sign of the high byte, so 0xFF00 reads as -1.
                frameSlices[(j * 4) + i] = (short) (dis.readShort() >> 8);
            }
        }

        // Closes the caller's stream, so nothing more can be read from it.
        dis.close();

    }

    public final int getFrameId(int action, int idx)
    {
        if (action < 0 || action >= frameCounts.length) return -1;
        // An action or frame out of range yields -1 instead of an exception.
        if (idx < 0 || idx >= frameCounts[action]) return -1;

        // 帧表每项占两个字节
        return (frameIndexes[action][idx << 1] & 255);
    }

    public final int[] getBoundsA(int id)
    {
        // A new array on each call, so callers may add offsets to it in place.
        int[] bounds = new int[4];
        for (int i = 0; i < 4; i++)
        {
            bounds[i] = boundsA[id * 4 + i];
        }
        return bounds;
    }

    public final int[] getBoundsB(int id)
    {
        int[] bounds = new int[4];
        for (int i = 0; i < 4; i++)
        {
            bounds[i] = boundsB[id * 4 + i];
        }
        return bounds;
    }

    public final void drawFrame(Graphics g, Image spriteSheet, int x, int y, boolean isLeft, boolean isRight, int frameId)
    {
        byte[] parts = frameParts[frameId];
        int flags = 0;
        for (int i = 0; i < parts.length; i += 4)
        {
            int index = (parts[i] & 255) << 2;
            flags = parts[i + 1] &255;
            int x0 = partRects[index];
            int y0 = partRects[index + 1];
            int width = partRects[index + 2];
            int height = partRects[index + 3];
            // Part flag bit 0 mirrors horizontally and bit 1 vertically; the isLeft and isRight
            // sprite flips toggle them by XOR.
            boolean mirrorX = isLeft ^ (flags & 1) != 0;
            boolean mirrorY = isRight ^ ((flags & 2) != 0);
            int x1 = x;
            int y1 = y;
            // Flipping negates the offset, and a mirrored part also subtracts its width. With x
            // 100, offset 10, width 20 and isLeft, the part spans 70 to 90, the mirror of 110 to
            // 130.
            x1 = isLeft ? x1 - parts[i + 2] : x1 + parts[i + 2];
            y1 = (isRight ? (y1 - parts[i + 3]) : (y1 + parts[i + 3]));
            x1 -= mirrorX ? width : 0;
            y1 -= mirrorY ? height : 0;
            drawPart(spriteSheet, x0, y0, width, height, flipFlags(mirrorX, mirrorY), x1, y1, Graphics.LEFT | Graphics.TOP, g);
        }
    }

    private static void drawPart(Image spriteSheet, int x0, int y0, int width, int height, int flipFlags, int x, int y, int anchor, Graphics g)
    {
        int x1 = x;
        int y1 = y;
        // The whole sheet is drawn shifted so the part's corner lands at (x, y). With a horizontal
        // flip the part sits at sheet width - x0 - width, for example 128 - 16 - 20 = 92.
        x1 -= ((flipFlags & DirectGraphics.FLIP_HORIZONTAL) != 0 ? spriteSheet.getWidth() - x0 - width : x0);
        y1 -= ((flipFlags & DirectGraphics.FLIP_VERTICAL) != 0 ? spriteSheet.getHeight() - y0 - height : y0);
        if ((anchor & Graphics.HCENTER) != 0) x1 -= width / 2;
        else if ((anchor & Graphics.RIGHT) != 0) x1 -= width;
        if ((anchor & Graphics.VCENTER) != 0) y1 -= height / 2;
        else if ((anchor & Graphics.BOTTOM) != 0) y1 -= height;

        // Clipping to the target rectangle limits the full-sheet draw to one part; the clip is
        // then reset to the 240 by 320 screen.
        g.setClip(x, y, width, height);
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        dg.drawImage(spriteSheet, x1, y1, anchor, flipFlags);
        g.setClip(0, 0, 240, 320);
    }

    private static int flipFlags(boolean x, boolean y)
    {
        return !x && !y ? 0 : (x && !y ? DirectGraphics.FLIP_HORIZONTAL : (!x && y ? DirectGraphics.FLIP_VERTICAL : DirectGraphics.FLIP_VERTICAL | DirectGraphics.FLIP_HORIZONTAL));
    }

}
