/*
 * Holds one map layer that is read from a stream, drawn with a camera offset, and for one kind
 * moved each step. readFrom fills the fields, and for the grid kinds it needs the owner TileMap's
 * columns and rows already set. loadImage then fetches the image, paint selects a drawing routine
 * by type, and animate moves single images. The layer reads the owner's tile size, view size and
 * frameCount. releaseImage drops its image and arrays. Type 3 loads no image and draws nothing
 * here; only its tileIndices are kept.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteLayer {
    public TileMap owner;                   // parent TileMap
    public byte type;                       // 0=single, 1=repeated, 2=tilemap, 3=per-cell tile index
    public short[] cells;                   // single: 6 entries; repeated: 2 entries; tilemap: cols*rows entries
    public int x;                          // current position
    public int y;                          // current position
    public int originX;                    // base/origin position for animation
    public int originY;                    // base/origin position for animation
    public boolean forward;                 // animation direction: true=forward, false=reverse
    public int frame;                      // current animation frame counter
    /**
     * When true, loadImage passes key and keyData to GameMain.getCachedImage instead of loading
     * imageName directly.
     */
    public boolean keyed;                  // whether the image is loaded through key data
    public byte[] keyData;
    public byte[] tileIndices;             // type 3 only: one byte per cell, else null
    public int key;
    /**
     * Blink timing: both must be positive for paint to hide the layer part of the time.
     */
    public int onTicks;
    public int offTicks;
    public Image image;                    // sprite image
    public String imageName;               // file path or key name

    public SpriteLayer(TileMap map) {
        this.keyed = false;
        this.forward = true;
        this.owner = map;
    }

    /**
     * Type 3 keeps whatever image it already has.
     */
    public void loadImage() {
        if (this.type == 3) return;
        if (this.keyed) {
            this.image = GameMain.getCachedImage(this.imageName, this.key, this.keyData);
        } else {
            this.image = GameMain.loadImage(this.imageName);
        }
    }

    /**
     * Stream layout: type byte, UTF name, keyed flag, then (only if keyed) a key short, a length
     * short and that many bytes, then a payload that depends on the type.
     */
    public void readFrom(DataInputStream ds) throws IOException {
        this.type = ds.readByte();
        this.imageName = ds.readUTF();
        this.keyed = ds.readBoolean();
        if (this.keyed) {
            this.key = ds.readShort();
            // A negative length makes the array allocation throw.
            int keyDataLength = ds.readShort();
            this.keyData = new byte[keyDataLength];
            ds.read(this.keyData);
        }
        switch (this.type) {
            case 0:  // single image
            case 1:  { // repeated image
                this.x = ds.readShort();
                this.y = ds.readShort();
                this.originX = this.x;
                this.originY = this.y;
                this.onTicks = ds.readShort();
                this.offTicks = ds.readShort();
                // Type 0 cells, as animate and paintSingle use them: [0] flip bits, [1] motion
                // mode, [2] and [3] step or radius, [4] frame limit or angle step, [5] end rule.
                // Type 1 cells: [0] flags and [1] scroll percent. An unknown type reads no payload
                // and leaves cells null.
                int cellCount = (this.type == 0) ? 6 : 2;
                this.cells = new short[cellCount];
                for (int i = 0; i < cellCount; i++) this.cells[i] = ds.readShort();
                break;
            }
            case 2:  { // tilemap
                // Stored row-major, so paintTileMap finds the cell at (row, col) at index columns
                // * row + col.
                this.cells = new short[this.owner.columns * this.owner.rows];
                for (int i = 0; i < this.cells.length; i++)
                    this.cells[i] = ds.readShort();
                break;
            }
            case 3:  { // per-cell tile index
                this.tileIndices = new byte[this.owner.columns * this.owner.rows];
                for (int i = 0; i < this.tileIndices.length; i++)
                    this.tileIndices[i] = ds.readByte();
                break;
            }
        }
    }

    public void paint(Graphics g, int camX, int camY) {
        // Blinking layers are drawn only during the first offTicks ticks of each period.
        if (this.onTicks > 0 && this.offTicks > 0) {
            int period = this.onTicks + this.offTicks;
            // Example: with onTicks 10 and offTicks 20 the period is 30; frameCount % 30 from 0 to
            // 19 draws and 20 to 29 returns.
            if (this.owner.frameCount % period >= this.offTicks) return; // hidden phase
        }
        if (this.type == 0)      this.paintSingle(g, camX, camY);
        else if (this.type == 1) this.paintRepeated(g, camX, camY);
        else if (this.type == 2) this.paintTileMap(g, camX, camY);
    }

    /**
     * collectGarbage has to see imageName before it is cleared on the next line.
     */
    public void releaseImage() {
        if (!GameMain.hasPendingItem) GameMain.collectGarbage(this.imageName);
        this.imageName = null;
        this.image = null;
        this.cells = null;
        this.tileIndices = null;
    }

    public void paintSingle(Graphics g, int camX, int camY) {
        int screenX = this.x - camX, screenY = this.y - camY;
        // Drawing is skipped when the image's rectangle, in world coordinates, does not meet the
        // camera view computed from viewW and viewH.
        if (!GameCanvas.rectsOverlap(this.x, this.y, this.image.getWidth(), this.image.getHeight(), camX, camY, camX + this.owner.viewW, camY + this.owner.viewH)) return;
        // Bits 0 and 1 of cells[0] become a transform index; 0 means no flip, so a plain drawImage
        // is used.
        int transform = GameCanvas.boolsToIndex((this.cells[0] & 1) != 0, (this.cells[0] & 2) != 0);
        if (transform == 0) {
            // topInset is added as a vertical offset to every draw in this class.
            g.setClip(screenX, GameCanvas.topInset + screenY, this.image.getWidth(), this.image.getHeight());
            g.drawImage(this.image, screenX, GameCanvas.topInset + screenY, 0);
        } else {
            g.setClip(screenX, GameCanvas.topInset + screenY, this.image.getWidth(), this.image.getHeight());
            g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), transform, screenX, screenY + GameCanvas.topInset, 0);
        }
    }

    public void animate() {
        if (this.type != 0) return; // only single images animate
        // Example for mode 1 with cells[2]=3 and cells[4]=4 and end rule 1: moving forward the
        // offsets are 3, 6 and 9; at frame 4 the frame resets and the direction flips, giving
        // (4-0)*3 = 12; then come 9, 6 and 3, and the next flip returns to 0.
        if (this.cells[1] == 1) {
            // 1=Bounce, 2=Spin
            this.frame++;
            if (this.frame == this.cells[4]) {
                // End rule 0 steps back to frame cells[4]-1, so the layer stays at the last
                // offset.
                if (this.cells[5] == 0)      this.frame--;
                else if (this.cells[5] == 1) { this.frame = 0; this.forward = !this.forward; }
                else if (this.cells[5] == 2) this.frame = 0;
            }
            this.x = this.originX + (this.forward ? this.frame * this.cells[2] : (this.cells[4] - this.frame) * this.cells[2]);
            this.y = this.originY + (this.forward ? this.frame * this.cells[3] : (this.cells[4] - this.frame) * this.cells[3]);
        }
        else if (this.cells[1] == 2) {
            // 2=Spin: circle of radius cells[2] in 8.8 fixed point
            int angle;
            // A frame of 0 or below is moved up by 360, so a frame of 0 gives the angle 360.
            if (this.frame > 0) angle = this.frame;
            else angle = this.frame + 360;
            // Because + binds tighter than >>, the shift applies to the whole sum; the cast to
            // short then keeps 16 bits.
            this.x = (short)((this.originX << 8) + this.cells[2] * GameHelper.sine(angle) >> 8);
            this.y = (short)((this.originY << 8) + this.cells[2] * GameHelper.cos72(angle) >> 8);
            // cells[4] is the angle added on each call.
            this.frame += this.cells[4];
        }
    }

    public void paintRepeated(Graphics g, int camX, int camY) {
        int tileVertically = 0;
        if ((this.cells[0] & 2) != 0) tileVertically = 1;     // bit 1: also tile vertically
        int scale = this.cells[1];                    // scroll factor in percent
        int imageW = this.image.getWidth(), imageH = this.image.getHeight();
        if (1 == 0 && tileVertically == 0) { this.paintSingle(g, camX, camY); return; }
        if (1 != 0) {
            // Example: imageW 64 at 50 percent moves half as far as the camera. With camX-x = 70,
            // 35%64 = 35, so drawing starts at x = -35. At 0 percent the layer stays put.
            int startX = -((camX - this.x) * scale / 100 % imageW);
            int startY = -((camY - this.y) * scale / 100 % imageH);
            // Example: viewW 176, startX -35 and imageW 64 draw copies at -35, 29, 93 and 157.
            for (int drawX = startX; drawX < this.owner.viewW; drawX += imageW) {
                g.drawImage(this.image, drawX, GameCanvas.topInset + startY, 0);
                if (tileVertically != 0) {
                    // Fills downward below the first copy in each column of copies.
                    for (int drawY = startY + imageH; drawY < this.owner.viewH; drawY += imageH)
                        g.drawImage(this.image, drawX, GameCanvas.topInset + drawY, 0);
                }
            }
        } else if (1 == 0 && tileVertically != 0) {
            int startX = -((camX - this.x) * scale / 100 % imageW);
            int startY = -((camY - this.y) * scale / 100 % imageH);
            for (int drawY = startY; drawY < this.owner.viewH; drawY += imageH) g.drawImage(this.image, startX, GameCanvas.topInset + drawY, 0);
        }
    }

    public void paintTileMap(Graphics g, int camX, int camY) {
        // The caller's clip is saved here because each tile below replaces it.
        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        if (camX % this.owner.tileW != 0) {
            int offsetX = -(camX % this.owner.tileW);
        }
        // Example: tileH 16 and camY 40 start at row 2 with drawY -8, so the partly scrolled tile
        // sticks out above the view.
        int drawY = camY % this.owner.tileH != 0 ? -(camY % this.owner.tileH) : 0;
        // Iterate visible tiles
        for (int row = camY / this.owner.tileH; row <= (this.owner.viewH + camY) / this.owner.tileH; row++) {
            if (row >= this.owner.rows) continue;
            // drawX restarts for each row with the same partial-tile offset as drawY.
            int drawX = camX % this.owner.tileW != 0 ? -(camX % this.owner.tileW) : 0;
            for (int col = camX / this.owner.tileW; col <= (this.owner.viewW + camX) / this.owner.tileW; col++) {
                if (col >= this.owner.columns) continue;
                short tileVal = this.cells[this.owner.columns * row + col];
                // -1 marks an empty cell; drawX still moves on below, so later tiles keep their
                // positions.
                if (tileVal != -1) {
                    // Decode flip from bits 14-13.
                    int transform = GameCanvas.boolsToIndex((tileVal & 0x4000) != 0, (tileVal & 0x2000) != 0);
                    // Low 12 bits = tileset index, convert to grid coords
                    short tileIdx = (short)(tileVal & 0xFFF);
                    // Example: an atlas 128 pixels wide with tileW 16 has 8 columns, so tileIdx 19
                    // maps to srcX 48 and srcY 32.
                    int atlasCols = this.image.getWidth() / this.owner.tileW;
                    int srcX = tileIdx % atlasCols * this.owner.tileW;
                    int srcY = tileIdx / atlasCols * this.owner.tileH;
                    // The clip is one tile in size, so drawing the whole atlas shifted by -srcX
                    // and -srcY shows only that tile. Anchor 20 is TOP|LEFT.
                    g.setClip(drawX, GameCanvas.topInset + drawY, this.owner.tileW, this.owner.tileH);
                    g.clipRect(drawX, GameCanvas.topInset + drawY, this.owner.tileW, this.owner.tileH);
                    if (transform == 0) {
                        // No flip
                        g.drawImage(this.image, drawX - srcX, drawY - srcY + GameCanvas.topInset, 20);
                    } else {
                        // With flip
                        g.drawRegion(this.image, srcX, srcY, this.owner.tileW, this.owner.tileH, transform, drawX, drawY + GameCanvas.topInset, 0);
                    }
                }
                drawX = this.owner.tileW + drawX;
            }
            drawY = this.owner.tileH + drawY;
        }
        // Restores the clip saved at the start, so later drawing is not limited to the last tile.
        g.setClip(clipX, clipY, clipW, clipH);
        g.clipRect(clipX, clipY, clipW, clipH);
    }
}
