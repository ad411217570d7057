/*
 * Starts the server, checks that Login for an unknown user is answered "Unrecognized Login", and
 * checks that start-up wrote the key file and an "up and waiting" line to sp-log.
 */
package gr.dormetix.csse.ai.myplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ServerStartTest {

	@Test
	public void serverStartsAndMakesItsKeys() throws Exception {
		TestServer.start();
		ProtocolClient c = new ProtocolClient();
		c.send("Login", "nobody");
		assertEquals("Unrecognized Login", c.in.readUTF());
		c.close();
		assertTrue(new File(CryptoManager.KEY_FILE).exists());
		assertTrue(new String(java.nio.file.Files.readAllBytes(new File("sp-log").toPath())).contains("up and waiting"));
	}
}
