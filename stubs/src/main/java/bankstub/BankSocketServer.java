// Stand-in for the bank's socket server that the transit manager relays enterprise messages to.
package bankstub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Reads a 6-digit length and that many bytes of body from each connection and answers with a
 * 6-digit length and the reply "BANK-ACK:" followed by the body.
 */
public class BankSocketServer implements Runnable {
	public static final String REPLY_PREFIX = "BANK-ACK:";

	private ServerSocket server;

	public BankSocketServer(ServerSocket server) {
		this.server = server;
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				byte[] header = new byte[6];
				in.readFully(header);
				byte[] body = new byte[Integer.parseInt(new String(header, "ISO-8859-1"))];
				in.readFully(body);
				System.out.println("received " + new String(header, "ISO-8859-1") + new String(body));
				byte[] prefix = REPLY_PREFIX.getBytes("ISO-8859-1");
				OutputStream out = socket.getOutputStream();
				out.write(String.format("%06d", prefix.length + body.length).getBytes("ISO-8859-1"));
				out.write(prefix);
				out.write(body);
				out.flush();
			} catch (IOException | RuntimeException e) {
				if (!server.isClosed())
					System.out.println("connection dropped: " + e);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("bank stand-in listening on port " + server.getLocalPort());
		new BankSocketServer(server).run();
	}
}
