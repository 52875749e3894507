import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

public class ScriptCommandsTest {
   /** The emulator, with platformRequest noting the address and answering `opened` (false, as the emulator does here). */
   static List<String> requests = new ArrayList<>();
   static boolean opened;

   static void recordPlatformRequests() {
      MicroEmulator emulator = MIDletBridge.getMicroEmulator();
      MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(), new Class<?>[] {MicroEmulator.class},
            (proxy, method, args) -> {
               if (method.getName().equals("platformRequest")) {
                  requests.add((String) args[0]);
                  return opened;
               }
               return method.invoke(emulator, args);
            }));
   }

   /** Picks an entry of the hermit's menu (sprite 5 of scene 30): 8 pressed that many times, then 5. */
   static void ask(int option) throws Exception {
      Game.press(Game.FIRE);
      Game.waitFor("TaskScreen.chooseItem");
      for (int i = 0; i < option; i++) {
         Game.press(Game.DOWN);
      }
      Game.press(Game.FIRE);
   }

   /** Through the town's portal into scene 30, past its cutscene, to the hermit. */
   static void toHermit() throws Exception {
      Game.toTown();
      recordPlatformRequests();
      Game.talkTo(6);
      Game.waitFor("TaskScreen.chooseItem");
      Game.press(Game.DOWN);
      Game.press(Game.FIRE);
      Game.closeDialog();
      Game.waitUntil(() -> GameMain.scriptVars[4] == 1 && Game.at("Level.run") && !Game.at("Level.playCutscene"));
      GameSprite hero = GameMain.scene.playerSprite, hermit = GameMain.scene.sprites[5];
      GameCanvas.instance.keyPressed(Game.RIGHT);
      Game.waitUntil(() -> Math.abs(hero.posX - hermit.posX) < 14);
      GameCanvas.instance.keyReleased(Game.RIGHT);
      Thread.sleep(400);
   }

   /** A sprite moving to a point (flag 1024, script commands 16 and 17) snaps onto it and stops there. */
   @Test
   public void aSpriteMovingToItsTargetStopsThere() {
      GameSprite s = new GameSprite();
      s.flagBits = 1024;
      s.posX = 100;
      s.posY = 50;
      s.targetX = 110;
      s.targetY = 50;
      s.velocityX = 4;
      s.returnToTarget();
      assertEquals(110, s.posX);
      assertFalse(s.hasFlag(1024));
      // moved on later, it is not pulled back
      s.posX = 200;
      s.returnToTarget();
      assertEquals(200, s.posX);
   }

   /** The hermit's menu runs the music prompt and music change, a purchase, the web site and quit. */
   @Test
   public void theHermitsCommandsAskForMusicChangeItRefuseTheUnpaidPurchaseOpenTheSiteAndQuit() throws Exception {
      toHermit();
      ask(0);
      Game.waitFor("GameMain.showSoundPrompt");
      assertTrue(Game.at("Level.executeCommand"));
      Game.press(Game.LEFT_SOFT);
      Game.waitUntil(() -> GameHelper.musicId == 2);
      assertTrue(GameHelper.musicEnabled);
      assertTrue(GameHelper.musicLooping);
      // id -1 stops and releases the track that plays, so the next id loads its own
      GameHelper.musicPlayer = (Player) Proxy.newProxyInstance(ScriptCommandsTest.class.getClassLoader(),
            new Class<?>[] {Player.class}, (proxy, method, args) -> method.getName().equals("getState") ? Player.STARTED : null);
      GameHelper.playMusic(-1, true);
      assertTrue(GameHelper.musicPlayer == null);

      GameMain.scriptVars[6] = -1;
      ask(1);
      Game.waitFor("MenuScreen.showConfirm");
      assertTrue(Game.at("MenuScreen.hasSave"));
      Game.press(Game.LEFT_SOFT);
      // the SMS stand-in does not pay
      Game.waitUntil(() -> GameMain.scriptVars[6] == 0);

      ask(2);
      Game.waitUntil(() -> requests.size() == 1);
      assertEquals("http://example.com/", requests.get(0));
      Thread.sleep(500);
      // not opened: the game runs on
      assertTrue(Game.at("Level.run"));
      assertEquals(30, GameMain.currentScene);

      ask(3);
      Game.waitUntil(() -> Game.loop() == null);
      assertNull(GameMIDlet2010090918244478.instance);
   }
}
