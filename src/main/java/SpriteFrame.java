import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;

/*
 * The art of one sprite type: a sheet image, its frame rectangles and the animations.
 * Resource "/a" + spriteType, big-endian DataInputStream:
 *    UTF imageName               the sheet PNG (a resource path)
 *    s16 frameCount
 *    frameCount x s16 x, y, w, h, dx, dy
 *                                the frame's rectangle in the sheet, and where its top-left
 *                                goes relative to the sprite's origin (the feet) when unflipped
 *    s16 animCount
 *    animCount x (s16 stepCount, stepCount x s16 step)
 *                                step = (ticks << 10) | frame id
 * loadFrames takes the level's bit set of sprite types: bit t % 64 of spriteTypeMask[t / 64].
 */
public class SpriteFrame {
   public String imageName;
   public Image image;
   public short[][] frames;           // [frame] = {x, y, w, h, dx, dy}
   public short[][] indexLists;       // [animation][step]

   public static SpriteFrame[] loadFrames(long[] packedFlags) throws IOException {
      SpriteFrame[] sets = new SpriteFrame[packedFlags.length * 64];
      for (int spriteType = 0; spriteType < sets.length; spriteType++) {
         if ((packedFlags[spriteType >> 6] & (1L << (spriteType & 63))) != 0)
            sets[spriteType] = load(spriteType);
      }
      return sets;
   }

   public static SpriteFrame load(int type) throws IOException {
      SpriteFrame sf = new SpriteFrame();
      DataInputStream in = new DataInputStream(MIDletBridge.getResourceAsStream("/a".getClass(), "/a" + type));
      sf.imageName = in.readUTF();
      sf.frames = new short[in.readShort()][6];
      for (int i = 0; i < sf.frames.length; i++)
         for (int k = 0; k < 6; k++)
            sf.frames[i][k] = in.readShort();
      sf.indexLists = new short[in.readShort()][];
      for (int i = 0; i < sf.indexLists.length; i++) {
         sf.indexLists[i] = new short[in.readShort()];
         for (int k = 0; k < sf.indexLists[i].length; k++)
            sf.indexLists[i][k] = in.readShort();
      }
      in.close();
      return sf;
   }

   public void loadImage() {
      this.image = GameMain.loadImage(this.imageName);
   }

   // Draws a frame at the sprite origin (x, y), mirrored about it, inside the band
   // GameCanvas.clipBandTop..clipBandBottom.
   public void drawRegions(Graphics g, int x, int y, boolean flipH, boolean flipV, int frame) {
      short[] frameRect = this.frames[frame];
      int dx = flipH ? x - frameRect[4] - frameRect[2] : x + frameRect[4];
      int dy = flipV ? y - frameRect[5] - frameRect[3] : y + frameRect[5];
      g.setClip(0, GameCanvas.topInset + GameCanvas.clipBandTop, GameCanvas.screenWidth, GameCanvas.clipBandBottom - GameCanvas.clipBandTop);
      g.drawRegion(this.image, frameRect[0], frameRect[1], frameRect[2], frameRect[3], GameCanvas.boolsToIndex(flipH, flipV), dx, dy + GameCanvas.topInset, 20);
   }

   // Unflipped frame through a clip, e.g. the damage digits.
   public void drawClipRect(Graphics g, int x, int y, int frame) {
      short[] frameRect = this.frames[frame];
      int dx = x + frameRect[4], dy = y + frameRect[5] + GameCanvas.topInset;
      g.setClip(dx, dy, frameRect[2], frameRect[3]);
      g.drawImage(this.image, dx - frameRect[0], dy - frameRect[1], 20);
   }

   public void clear() {
      this.image = null;
   }

   public void unload() {
      GameMain.removeImage(this.imageName);
      this.image = null;
      this.frames = null;
      this.indexLists = null;
   }
}
