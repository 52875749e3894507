/*
 * Provides a full-screen MIDP canvas that draws through an off-screen back buffer and turns raw
 * key events into bit masks for game code. keyPressed and keyReleased update keyState, a small key
 * queue and optional direction timing. The game loop should call updateKeys once per frame to
 * derive keyPressedEdge, the bits newly down since the previous call, which wasKeyPressed and the
 * soft-key helpers read. Drawing goes to the back graphics, and flushFrame makes paint copy the
 * buffer to screen, shifted sideways during a shake.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas {

	public static GameCanvas instance;

	public static int screenWidth;
	public static int screenHeight;

	public static int lastKeyMask;
	public static int lastKeyCode;

	public static int clipX;
	public static int clipY;
	public static int clipWidth;

	public static int clipHeight;

	private static GameCanvas currentCanvas;
	public static int clipBandTop = 0;

	public static int clipBandBottom = 0;

	public static Font font = Font.getFont(0, 0, 8);

	public static int shakeFrames = 0;

	public static int shakeOffset = 0;
	private static int frameCounter = 0;

	/**
	 * 當前按键状態掩碼；由method keyPressed 和 methodkeyReleased 更新。
	 *
	 */
	public static int keyState = 0;

	private static int keyPressedEdge = 0;
	private static int previousKeyState = 0;
	private static int pendingReleaseMask = 0;
	private static int[] keyQueue = new int[6];
	private static int keyQueueHead = 0;
	private static int keyQueueTail = 0;
	public static int repeatCounter = 0;
	public static int[] keyPressTime = new int[14];
	public static boolean[] keyHeld = new boolean[14];
	public static int[] keyPrevPressTime = new int[14];
	public static boolean trackKeyTiming = false;
	public static boolean softKeysSwapped = false;
	public static int targetFrameRate = 20;
	public static int topInset = 0;
	public static int bottomInset = 0;
	boolean showRotateHint = false;
	int hintX = 0;

	/**
	 * Returns the oldest queued mask and advances the head, wrapping at 6; an empty queue returns
	 * 0, the same value an unmapped key was queued as.
	 */
	public static final int pollKey() {
		int key = 0;
		if (keyQueueTail != keyQueueHead) {
			key = keyQueue[keyQueueHead];
			keyQueueHead++;
			if (keyQueueHead == 6) {
				keyQueueHead = 0;
			}
		}
		return key;
	}

	/**
	 * Returns the position of the highest set bit of a positive mask, e.g. 64 shifts six times to
	 * give 6; 0 and 1 both give 0.
	 */
	public static int bitIndex(int mask) {
		int index = 0;
		while ((mask >> 1) != 0) {
			mask >>= 1;
			index++;
		}
		return index;
	}

	/**
	 * Packs two flags into 0..3 with first as the high bit.
	 */
	public static int boolsToIndex(boolean first, boolean second) {
		return first ? (second ? 3 : 2) : (second ? 1 : 0);
	}

	/**
	 * Flips both the held and the fresh-press bits, so a press can be injected or cancelled until
	 * the next updateKeys.
	 */
	public static void toggleKeys(int mask) {
		keyState ^= mask;
		keyPressedEdge ^= mask;
	}

	/**
	 * Only one saved rectangle exists, so nested saveAndClip calls overwrite the outer one.
	 */
	public static void restoreClip(Graphics gfx) {
		gfx.setClip(clipX, clipY, clipWidth, clipHeight);
		gfx.clipRect(clipX, clipY, clipWidth, clipHeight);
	}

	public static void saveAndClip(Graphics gfx, int clipX, int clipY, int clipWidth, int clipHeight) {
		GameCanvas.clipX = gfx.getClipX();
		GameCanvas.clipY = gfx.getClipY();
		GameCanvas.clipWidth = gfx.getClipWidth();
		GameCanvas.clipHeight = gfx.getClipHeight();
		gfx.setClip(clipX, clipY, clipWidth, clipHeight);
		gfx.clipRect(clipX, clipY, clipWidth, clipHeight);
	}

	public static boolean wasAnyKeyPressed() {
		return wasKeyPressed(16383);
	}

	/**
	 * The first call with a key held returns true, the next ten return false, and once the counter
	 * passes 10 every call returns true while held. keyReleased resets the counter, and it is
	 * shared by all masks.
	 */
	public static boolean isKeyTyped(int mask) {
		if (repeatCounter == 0) {
			if ((keyState & mask) == 0)
				return false;
			repeatCounter++;
			return true;
		}
		if (repeatCounter > 10) {
			return (keyState & mask) != 0;
		}
		repeatCounter++;
		return false;
	}

	/**
	 * Inclusive test between a rectangle given as origin and size and one given as four edges;
	 * touching edges count as overlap.
	 */
	public static boolean rectsOverlap(int aX, int aY, int aW, int aH, int bLeft, int bTop, int bRight, int bBottom) {
		return (aX <= bRight) && (aX + aW >= bLeft) && (aY <= bBottom) && (aY + aH >= bTop);
	}

	/**
	 * MIDP digit codes 48..57, '*' (42) and '#' (35) each map to one bit, and codes 1..5 share
	 * bits with digits 2, 8, 4, 6 and 5. The sign is dropped, and unmapped keys give 0.
	 */
	private static int toKeyMask(int key) {
		int mask = 0;
		switch (key < 0 ? -key : key) {
			case 50:
			case 1:
				mask = 1;
				break;
			case 56:
			case 2:
				mask = 16;
				break;
			case 52:
			case 3:
				mask = 64;
				break;
			case 54:
			case 4:
				mask = 4;
				break;
			case 53:
			case 5:
				mask = 256;
				break;
			case 6:
				mask = 4096;
				break;
			case 7:
				mask = 8192;
				break;
			case 35:
				mask = 512;
				break;
			case 42:
				mask = 2048;
				break;
			case 48:
				mask = 1024;
				break;
			case 49:
				mask = 128;
				break;
			case 51:
				mask = 2;
				break;
			case 55:
				mask = 32;
				break;
			case 57:
				mask = 8;
		}

		return mask;
	}

	public static final void clearKeyQueue() {
		keyQueueTail = 0;
		keyQueueHead = 0;
	}

	/**
	 * Six slots with head equal to tail meaning empty hold at most five masks; when full, the head
	 * skips past the oldest entry.
	 */
	private final void enqueueKey(int key) {
		keyQueue[keyQueueTail] = key;
		keyQueueTail++;
		if (keyQueueTail >= 6) {
			keyQueueTail = 0;
		}
		if (keyQueueTail == keyQueueHead) {
			keyQueueHead++;
			if (keyQueueHead >= 6) {
				keyQueueHead = 0;
			}
		}
	}

	/**
	 * Soft keys use bits 8192 and 4096, exchanged when softKeysSwapped is set.
	 */
	public static boolean isLeftSoftPressed() {
		return softKeysSwapped ? wasKeyPressed(4096) : wasKeyPressed(8192);
	}

	public static boolean isKeyHeld(int mask) {
		return (keyState & mask) != 0;
	}

	public static void resetKeys() {
		// Queued keys are left for clearKeyQueue.
		repeatCounter = keyPressedEdge = previousKeyState = keyState = pendingReleaseMask = 0;
	}

	public static boolean isMenuPressed() {
		// True on a fresh press of the right soft key or of bit 256.
		return wasKeyPressed((softKeysSwapped ? 8192 : 4096) | 0x0100);
	}

	public static boolean wasKeyPressed(int mask) {
		return (keyPressedEdge & mask) != 0;
	}

	public static void updateKeys() {
		// If keyState is 0b101 and previousKeyState 0b001, keyPressedEdge becomes 0b100.
		keyPressedEdge = keyState & (previousKeyState ^ 0xFFFFFFFF);
		previousKeyState = keyState;
		frameCounter++;
	}

	public static boolean isRightSoftPressed() {
		return wasKeyPressed(softKeysSwapped ? 8192 : 4096);
	}

	/**
	 * Drops keys whose release came before updateKeys saw the press, so a quick tap still yields
	 * one frame of edge.
	 */
	public static void applyPendingReleases() {
		keyState = keyState & (pendingReleaseMask ^ 0xFFFFFFFF);
		pendingReleaseMask = 0;
	}

	private Image backBuffer;

	private Graphics backGraphics;

	public Graphics getBackGraphics() {
		return backGraphics;
	}

	/**
	 * The buffer is sized once here; sizeChanged is empty, so later size changes leave it and
	 * screenWidth unchanged.
	 */
	public GameCanvas() {
		currentCanvas = this;

		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		clipBandBottom = screenHeight;
		backBuffer = Image.createImage(screenWidth, screenHeight);
		backGraphics = backBuffer.getGraphics();
		backGraphics.setFont(font);
		instance = this;
	}

	@Override
	protected void hideNotify() {
		// Music stops while hidden; showNotify restarts it from GameHelper's stored id and looping
		// flag.
		GameHelper.stopMusic();
	}

	@Override
	protected void keyPressed(int key) {
		int mask = toKeyMask(key);
		keyState |= mask;
		enqueueKey(mask);
		// Only the four direction bits are timed: keyPrevPressTime gets the gap since the last
		// press, and both times are taken five frames before frameCounter.
		if ((trackKeyTiming) && ((mask == 64) || (mask == 1) || (mask == 16) || (mask == 4))) {
			int index = bitIndex(mask);
			keyPrevPressTime[index] = frameCounter - 5 - keyPressTime[index];
			keyPressTime[index] = frameCounter - 5;
			keyHeld[index] = true;
		}

	}

	@Override
	protected void keyReleased(int key) {
		int mask = toKeyMask(key);
		// A release before updateKeys has recorded the press is deferred, so the press is not
		// lost.
		if ((previousKeyState & mask) != 0) {
			keyState = keyState & (mask ^ 0xFFFFFFFF);
		} else {
			pendingReleaseMask |= mask;
		}
		repeatCounter = 0;

	}

	public void flushFrame() {
		repaint();
		// serviceRepaints waits for paint, so the buffer is on screen before the next frame is
		// drawn.
		serviceRepaints();
	}

	public void drawRegionToBuffer(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		backGraphics.drawRegion(img, sx, sy, w, h, transform, x, y, anchor);
	}

	public void drawRgbToBuffer(int[] rgb, int x, int y, int width, int height, boolean processAlpha) {
		backGraphics.drawRGB(rgb, 0, width, x, y, width, height, processAlpha);
	}

	@Override
	public void paint(Graphics g) {
		if (this.showRotateHint) {
			g.setColor(0x000000);
			g.fillRect(0, 0, 580, 360);
			g.setColor(0xFFFFFF);
			g.drawString("请关闭键盘", hintX / 2, 180, Graphics.HCENTER | Graphics.TOP);
			g.drawString("将屏幕竖置", hintX / 2, 210, Graphics.HCENTER | Graphics.TOP);
		} else if (shakeFrames > 0) {
			shakeFrames--;
			// Decrements, then picks by parity: 4 frames left becomes 3, giving -3, then 2, giving
			// 3.
			shakeOffset = (shakeFrames & 1) == 0 ? 3 : -3;
			g.drawImage(backBuffer, shakeOffset, 0, 0);
		} else {
			g.drawImage(backBuffer, 0, 0, 0);
		}
	}

	@Override
	protected void showNotify() {
		GameHelper.playMusic(GameHelper.musicId, GameHelper.musicLooping);
	}

	@Override
	protected void sizeChanged(int w, int h) {
	}

}
