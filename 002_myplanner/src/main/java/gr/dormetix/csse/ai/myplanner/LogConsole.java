package gr.dormetix.csse.ai.myplanner;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * 
 * Console that appends timestamped system messages to a log file.
 *
 */
public class LogConsole implements Console {

	public static final String LOG_FILE = "sp-log";
	public static final String CONNECTIONS_LOG_FILE = "sp-connections-log";
	
	private BufferedWriter bw;

	/**
	 * By default, writes to {@link LogConsole#LOG_FILE}.
	 * @throws IOException
	 */
	public LogConsole() throws IOException {
		// Opened in append mode, so earlier entries are kept. The path is relative to the working
		// directory.
		bw = new BufferedWriter(new FileWriter(LOG_FILE,true));
	}

	/**
	 * Writes -appends- to a specific file.
	 * @param logFile
	 * @throws IOException
	 */
	public LogConsole(String logFile) throws IOException {
		bw = new BufferedWriter(new FileWriter(logFile,true));
	}

	@Override
	public synchronized void write(String s) {
		try {
			//prefix the message with the current date, and end it with a line break
			bw.write(new Date().toString()+": " + s + (s.endsWith("\n") ? "" : "\n"));
			bw.flush();
		} catch (IOException e) {
			//fall back to standard output
			System.out.println(s);
		}
	}
	
	@Override
	protected void finalize() throws Throwable{
		bw.close();	
		super.finalize();
	}

}
