import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;

/*
 * The tile map of a level: its layers in draw order and the collision grid (mainLayer, the type-3
 * layer). Resource "/m" + levelId, big-endian DataInputStream:
 *    s16 tileW, s16 tileH        tile size in px (even: the slope code works on half tiles)
 *    s16 columns, s16 rows       grid size in tiles
 *    s32 background colour      0xRRGGBB, kept in mapId
 *    s8  layerCount
 *    layerCount x SpriteLayer record (SpriteLayer.readFrom), in draw order
 * Collision bytes of the type-3 layer: -1 air, 0 solid, 1 one-way floor, 2 slope "\", 3 slope "/".
 */
public class TileMap {
   public int tileW;
   public int tileH;
   public int columns;
   public int rows;
   public int viewW;
   public int viewH;
   public int mapId;                  // background fill colour
   public int layerCount;
   public SpriteLayer[] layers;
   public SpriteLayer mainLayer;      // collision grid
   public int frameCount;             // ticks, for blinking layers
   public int scrollX;
   public int scrollY;
   public boolean ready;              // a cached draw of the first band exists (never built here)
   public boolean dirty;              // a cutscene asks for the cache to be redrawn

   public static TileMap load(int levelId, int viewW, int viewH, Level level) throws IOException {
      TileMap map = new TileMap();
      DataInputStream in = new DataInputStream(MIDletBridge.getResourceAsStream("/m".getClass(), "/m" + levelId));
      map.viewW = viewW;
      map.viewH = viewH;
      map.tileW = in.readShort();
      map.tileH = in.readShort();
      map.columns = in.readShort();
      map.rows = in.readShort();
      map.mapId = in.readInt();
      map.layerCount = in.readByte();
      map.layers = new SpriteLayer[map.layerCount];
      // readFrom sizes the grid bodies from columns and rows, so the header comes first.
      for (int i = 0; i < map.layerCount; i++) {
         map.layers[i] = new SpriteLayer(map);
         map.layers[i].readFrom(in);
         if (map.mainLayer == null && map.layers[i].type == 3)
            map.mainLayer = map.layers[i];
      }
      in.close();
      return map;
   }

   public void setScroll(int x, int y) {
      this.scrollX = x;
      this.scrollY = y;
   }

   public void tick() {
      this.frameCount++;
      for (int i = 0; i < this.layerCount; i++)
         this.layers[i].animate();
   }

   // Draws layers from..to; nothing when from > to.
   public void drawLayerRange(Graphics g, int from, int to) {
      for (int i = from; i <= to; i++) {
         g.setClip(0, GameCanvas.topInset, this.viewW, this.viewH);
         this.layers[i].paint(g, this.scrollX, this.scrollY);
      }
   }

   public void drawLayersCached(Graphics g, int from, int to) {
      this.drawLayerRange(g, from, to);
   }

   // Debug view: an outline per collision cell, one colour per code.
   public void drawOverlay(Graphics g) {
      g.setClip(0, GameCanvas.topInset, this.viewW, this.viewH);
      for (int row = this.scrollY / this.tileH; row <= (this.scrollY + this.viewH) / this.tileH && row < this.rows; row++) {
         for (int col = this.scrollX / this.tileW; col <= (this.scrollX + this.viewW) / this.tileW && col < this.columns; col++) {
            int code = this.mainLayer.tileIndices[this.columns * row + col];
            if (code < 0 || code > 3) continue;
            g.setColor(code == 0 ? 0xff0000 : code == 1 ? 0x00ff00 : 0x0000ff);
            g.drawRect(col * this.tileW - this.scrollX, row * this.tileH - this.scrollY + GameCanvas.topInset, this.tileW - 1, this.tileH - 1);
         }
      }
   }

   // Loads the layer images (on scene entry).
   public void updateBuffer() {
      for (int i = 0; i < this.layerCount; i++)
         this.layers[i].loadImage();
      this.dirty = false;
   }

   public void unload() {
      for (int i = 0; i < this.layerCount; i++)
         this.layers[i].releaseImage();
      this.layers = null;
      this.layerCount = 0;
      this.mainLayer = null;
   }
}
