import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UrlOpenedTest {
   /** Command 43 stops the game once the platform takes the address (platformRequest answers true). */
   @Test
   public void theSiteCommandStopsTheGameWhenThePlatformOpensTheAddress() throws Exception {
      ScriptCommandsTest.opened = true;
      ScriptCommandsTest.toHermit();
      ScriptCommandsTest.ask(2);
      Game.waitUntil(() -> Game.loop() == null);
      assertEquals("http://example.com/", ScriptCommandsTest.requests.get(0));
      assertNull(GameMIDlet2010090918244478.instance);
   }
}
