/*
 * Runs a daemon thread that accepts connections on a free loopback port, records each request's
 * header lines and sends nothing back. The constructor also points http.proxyHost and
 * http.proxyPort at it, so HTTP traffic goes there until those properties change. Closing the
 * socket makes accept throw, which ends the loop.
 */
package pt.sapo.mobile.android.sapokit.ads.promotions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A server that reads each request and never answers: it closes the connection, or keeps it open. */
public class SilentServer extends Thread {

	private final ServerSocket socket;
	private final boolean keepOpen;
	/**
	 * Synchronized because the server thread adds to it while test threads read it.
	 */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public SilentServer(boolean keepOpen) throws IOException {
		this.keepOpen = keepOpen;
		// Port 0 lets the system choose a free port, and the backlog is 50.
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
		start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket client = socket.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
				StringBuilder request = new StringBuilder();
				// Reads up to the blank line or the end of the stream; any request body is left
				// unread.
				for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
					request.append(line).append('\n');
				}
				requests.add(request.toString());
				// Keeping the socket open makes the client wait for its read timeout, while
				// closing it makes the client's attempt fail at once.
				if (!keepOpen) {
					client.close();
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	public void close() throws IOException {
		socket.close();
	}
}
