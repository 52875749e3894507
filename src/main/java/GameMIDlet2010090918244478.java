import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it shows GameMain's canvas and runs the game loop on its own thread.
 */
public class GameMIDlet2010090918244478 extends MIDlet {
   public static GameMIDlet2010090918244478 instance;
   private boolean started;

   public GameMIDlet2010090918244478() {
      instance = this;
   }

   protected void startApp() {
      // startApp is called again when the application resumes.
      if (started) {
         return;
      }
      started = true;
      GameMain game = GameMain.getInstance();
      Display.getDisplay(this).setCurrent(GameMain.display);
      new Thread(game).start();
   }

   protected void pauseApp() {
   }

   public void destroyApp(boolean unconditional) {
      GameHelper.stopMusic();
      notifyDestroyed();
   }

   public static void openLink(String url, boolean flag) {
      try {
         instance.platformRequest(url);
      } catch (Exception e) {
      }
   }
}
