package gr.dormetix.csse.ai.myplanner;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import stubs.GoogleStub;

/**
 * Test support: runs the real server as a child process in the tests' working folder (surefire's
 * target/work), with ./swo linked from stubs/, a maps/ folder, spgcal for the server's Google
 * account, mvp-key.sp for the coordinator, and the Google stand-in started in this JVM. Started once per test JVM.
 */
public class TestServer {

	public static final String SP_ACCOUNT = "planner@test";
	private static GoogleStub google;
	private static Process server;
	/** The coordinator's private key, made as the README tells an operator (mvp-key.sp for the server). */
	public static byte[] mvpPrivateKey;

	public static synchronized GoogleStub google() throws Exception {
		if (google == null) {
			File accounts = new File("google-accounts.txt");
			Files.copy(TestServer.class.getResourceAsStream("/google-accounts.txt"), accounts.toPath(),
					java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			google = GoogleStub.start(0, accounts);
			String base = "http://127.0.0.1:" + google.port();
			System.setProperty("myplanner.google.login", base + "/accounts/ClientLogin");
			System.setProperty("myplanner.google.calendar", base + "/calendar/feeds");
		}
		return google;
	}

	public static synchronized void start() throws Exception {
		if (server != null)
			return;
		google();
		new File("maps").mkdirs();
		Path stubClasses = Paths.get(GoogleStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path swo = Paths.get("swo");
		Files.deleteIfExists(swo);
		Files.createSymbolicLink(swo, stubClasses.resolve("../../swo").normalize());
		// keys.sp is made here, so the server and the tests share it
		try (FileWriter w = new FileWriter(FileManager.GCALPASS)) {
			w.write(SP_ACCOUNT + " " + FileManager.getInstance().encrypt("sppass") + "\n");
		}
		mvpPrivateKey = CryptoManager.getInstance().generateMvpKeys();
		String cp = Paths.get(MyPlannerServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dmyplanner.google.login=" + System.getProperty("myplanner.google.login"),
				"-Dmyplanner.google.calendar=" + System.getProperty("myplanner.google.calendar"),
				"-cp", cp, MyPlannerServer.class.getName())
				.redirectErrorStream(true).redirectOutput(new File("server-out.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			try (Socket s = new Socket("127.0.0.1", 7021)) {
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		throw new IllegalStateException("server did not start");
	}
}
