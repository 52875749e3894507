import org.microemu.app.Headless;

/** Test helper: starts the game headless in MicroEmulator and drives it with key codes, as a player would. */
public class Game {
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

   /** Starts the game (saves in memory) and waits for the music prompt. */
   static void start() throws Exception {
      System.setProperty("java.awt.headless", "true");
      Thread host = new Thread(() -> Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory", "--appclassloader", "system",
            "--propertiesjad", "game.jad", "GameMIDlet2010090918244478"}));
      host.setDaemon(true);
      host.start();
      waitFor("GameMain.showSoundPrompt");
   }

   /** The game loop's thread, the one that runs GameMain.run. */
   static Thread loop() {
      for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
         for (StackTraceElement frame : e.getValue()) {
            if (frame.getClassName().equals("GameMain") && frame.getMethodName().equals("run")) {
               return e.getKey();
            }
         }
      }
      return null;
   }

   /** Whether the game loop is inside the method named Class.method. */
   static boolean at(String method) {
      Thread t = loop();
      if (t != null) {
         for (StackTraceElement frame : t.getStackTrace()) {
            if ((frame.getClassName() + "." + frame.getMethodName()).equals(method)) {
               return true;
            }
         }
      }
      return false;
   }

   static void waitFor(String method) throws InterruptedException {
      long end = System.currentTimeMillis() + 60000;
      while (!at(method)) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("the game did not reach " + method);
         }
         Thread.sleep(50);
      }
   }

   /** Presses and releases a key, a frame or two each. */
   static void press(int key) throws InterruptedException {
      GameCanvas.instance.keyPressed(key);
      Thread.sleep(200);
      GameCanvas.instance.keyReleased(key);
      Thread.sleep(200);
   }

   /** Waits until the game's state meets the condition. */
   static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
      long end = System.currentTimeMillis() + 60000;
      while (!condition.getAsBoolean()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("the game did not reach the state awaited");
         }
         Thread.sleep(50);
      }
   }

   /** The colour (0xRRGGBB) of one pixel of the game's back buffer, the picture drawn last. */
   static int pixel(int x, int y) throws Exception {
      java.lang.reflect.Field f = GameCanvas.class.getDeclaredField("backBuffer");
      f.setAccessible(true);
      int[] rgb = new int[1];
      ((javax.microedition.lcdui.Image) f.get(GameCanvas.instance)).getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xffffff;
   }

   /** A new game (no save): the intro skipped, the sword chosen, then waits until the first field scene runs. */
   static void newGame() throws Exception {
      start();
      press(RIGHT_SOFT);
      waitFor("MenuScreen.runTitleMenu");
      press(FIRE);
      waitFor("MenuScreen.playIntro");
      press(RIGHT_SOFT);
      waitUntil(() -> GameMain.scene != null && GameMain.scene.playerSprite != null && at("Level.run"));
      press(FIRE);
      waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == 0 && at("Level.run"));
   }

   /** A new game into the first field scene, then left into the town. */
   static void toTown() throws Exception {
      newGame();
      walkInto(LEFT, 291);
   }

   /** Walks the hero (holding a direction key) until he stands on the given sprite (within 14 px), then presses 5. */
   static void talkTo(int sprite) throws Exception {
      GameSprite hero = GameMain.scene.playerSprite, other = GameMain.scene.sprites[sprite];
      int key = other.posX < hero.posX ? LEFT : RIGHT;
      GameCanvas.instance.keyPressed(key);
      waitUntil(() -> Math.abs(GameMain.scene.playerSprite.posX - other.posX) < 14);
      GameCanvas.instance.keyReleased(key);
      Thread.sleep(400);
      press(FIRE);
   }

   /** Waits until the dialogue box (MenuScreen.showDialog) has written its text, then closes it with 5. */
   static void closeDialog() throws Exception {
      waitUntil(() -> at("MenuScreen.showDialog") && at("GameMain.waitUntil"));
      press(FIRE);
      waitUntil(() -> !at("MenuScreen.showDialog"));
   }

   /** Holds a key down until the game's state meets the condition, then lets it go. */
   static void hold(int key, java.util.function.BooleanSupplier condition) throws InterruptedException {
      GameCanvas.instance.keyPressed(key);
      waitUntil(condition);
      GameCanvas.instance.keyReleased(key);
      Thread.sleep(100);
   }

   /** Walks (holds the key) through an exit into the scene and waits until the scene runs. */
   static void walkInto(int key, int scene) throws Exception {
      hold(key, () -> GameMain.currentScene == scene);
      waitUntil(() -> GameMain.scene != null && GameMain.scene.levelId == scene && GameMain.scene.playerSprite != null && at("Level.run"));
      Thread.sleep(300);
   }

   /** The field scene to play in: a new game, then through scene 1 into scene 2. */
   static GameSprite toFieldScene() throws Exception {
      newGame();
      walkInto(RIGHT, 1);
      walkInto(RIGHT, 2);
      return GameMain.scene.playerSprite;
   }

   /** Travels as a portal does (GameMain.changeScene) and waits until that scene runs. */
   static void travel(int scene, int x, int y) throws Exception {
      Level old = GameMain.scene;
      GameMain.changeScene(scene, x, y, 0);
      waitUntil(() -> GameMain.scene != old && GameMain.scene != null && GameMain.scene.levelId == scene && GameMain.scene.playerSprite != null && at("Level.run"));
      Thread.sleep(500);
   }

   /** Takes the hero to a boss scene by the game's own scene change (no exit leads there yet), past the boss's words. */
   static void toBoss(int id) throws Exception {
      GameMain.changeSceneAlt(3, 0, id, 0);
      waitFor("Level.drawNotice");
      press(FIRE);
      waitUntil(() -> GameMain.scene.levelId == id && at("Level.run") && !at("Level.startScene"));
      Thread.sleep(300);
   }
}
