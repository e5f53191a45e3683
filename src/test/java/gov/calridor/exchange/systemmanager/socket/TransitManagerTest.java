/*
 * Tests the socket relay that passes a request from a client to a bank and the bank's reply back,
 * along with its parameter store and thread pool. Each test saves the parameter file kept at the
 * file system root and restores or deletes it afterwards, and points the relay at a free port. The
 * bank is a stub server on its own port. A request begins with a 15-character IP, a 5-character
 * port and a 6-digit length, then the data; a bad request must close only that connection with no
 * reply. The exchange helper sends bytes, reads until the server closes and returns what came
 * back.
 */
package gov.calridor.exchange.systemmanager.socket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import bankstub.BankSocketServer;
import gov.calridor.exchange.systemmanager.socket.service.RequireInfo;
import gov.calridor.exchange.systemmanager.socket.service.ResponseInfo;
import gov.calridor.exchange.systemmanager.socket.service.ThreadPool;
import gov.calridor.exchange.systemmanager.socket.service.TransitManagerBO;
import gov.calridor.exchange.systemmanager.socket.service.TransitTask;
import gov.calridor.exchange.systemmanager.socket.ui.local.LocalTransitManagerOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TransitManagerTest {
	// TransitManagerBO keeps its parameters in this file at the file system root.
	private static final Path PARA_FILE = Paths.get("/ExchangeConfigureProperty.properties");

	/**
	 * Holds the parameter file's bytes from before the test, or null when there was none, so
	 * tearDown can put it back or delete it.
	 */
	private byte[] savedPara;

	private TransitManagerBO bo = new TransitManagerBO();

	private ServerSocket bank;

	private int port;

	@Before
	public void setUp() throws IOException {
		savedPara = Files.exists(PARA_FILE) ? Files.readAllBytes(PARA_FILE) : null;
		port = freePort();
		// The arguments are max threads, min threads, wait time and port, the order the operation
		// test reads them back in.
		assertTrue(bo.setPara("10", "1", "200", String.valueOf(port)));
	}

	@After
	public void tearDown() throws Exception {
		// The relay is stopped before the bank stub, so no relay task is still using the bank's
		// socket.
		bo.stop();
		if (bank != null)
			bank.close();
		if (savedPara == null)
			Files.deleteIfExists(PARA_FILE);
		else
			Files.write(PARA_FILE, savedPara);
	}

	@Test(timeout = 20000)
	public void windowOperationSavesParametersStartsAndStops() throws Exception {
		LocalTransitManagerOperation op = new LocalTransitManagerOperation();
		assertTrue(op.setPara("7", "2", "300", String.valueOf(port)));
		ResponseInfo info = op.loadPara();
		assertEquals(7, info.getMax_threads());
		assertEquals(2, info.getMin_threads());
		assertEquals(300, info.getWait_time());
		assertEquals(port, info.getPort());
		assertEquals(0, op.getServerStatus());
		op.start();
		assertEquals(1, op.getServerStatus());
		// An empty request with output shut gets an empty reply, showing the relay answers and
		// closes.
		assertEquals("", exchange("", true));
		op.stop();
		assertEquals(0, op.getServerStatus());
		// After stop the relay's port can be bound again.
		assertTrue(portFreed());
	}

	@Test(timeout = 20000)
	public void relaysTheMessageToTheBankAndTheReplyBack() throws Exception {
		int bankPort = startBank();
		bo.start();
		// The reply carries its own 6-digit length: "BANK-ACK:" is 9 characters plus "hello bank"
		// 10, giving 000019.
		assertEquals("000019BANK-ACK:hello bank",
				exchange(header("127.0.0.1", bankPort, 10) + "hello bank", false));
	}

	@Test(timeout = 20000)
	public void badHeaderEndsOnlyThatConnection() throws Exception {
		int bankPort = startBank();
		bo.start();
		// Each bad request gets no reply: a header cut short, a non-numeric port, a negative
		// length (printed as -00003), port 99999, a bank port with no listener, and a declared 9
		// bytes when only 5 arrive.
		assertEquals("", exchange("127.0.0.1", true));
		assertEquals("", exchange(String.format("%-15sabcde000005", "127.0.0.1"), false));
		assertEquals("", exchange(header("127.0.0.1", bankPort, -3), false));
		assertEquals("", exchange(String.format("%-15s99999000005hello", "127.0.0.1"), false));
		assertEquals("", exchange(header("127.0.0.1", freePort(), 5) + "hello", false));
		assertEquals("", exchange(header("127.0.0.1", bankPort, 9) + "hello", true));
		// A good request after all of these is still relayed, so the server kept running.
		assertEquals("000012BANK-ACK:abc", exchange(header("127.0.0.1", bankPort, 3) + "abc", false));
	}

	@Test(timeout = 20000)
	public void mainStartsListensAndStops() throws Exception {
		// main is run with null arguments; the test waits until the port accepts a connection,
		// then expects main to return and free the port.
		Thread main = new Thread(() -> TransitManagerBO.main(null));
		main.start();
		assertTrue(eventually(() -> { new Socket("127.0.0.1", port).close(); return null; }));
		main.join();
		assertTrue(portFreed());
	}

	@Test(timeout = 20000)
	public void startsOnTheDefaultPortWhenNoParametersAreSaved() throws Exception {
		// With no parameter file, start still brings the server up.
		Files.delete(PARA_FILE);
		bo.start();
		assertEquals(1, bo.getServerStatus());
	}

	@Test(timeout = 20000)
	public void poolOfDefaultSizeRunsItsTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// A pool built with the default size runs the task it is given.
		new ThreadPool().addTask(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void headerFieldsAndLengths() throws Exception {
		TransitTask task = new TransitTask(null);
		// The IP fills all 15 characters, "5678 " is the padded port, and the length 000003 takes
		// "abc" while "def" is left unread.
		RequireInfo info = task.readRequireInfoFromEnterprise(stream("127.100.100.100" + "5678 000003abcdef"));
		assertEquals("127.100.100.100", info.getIp());
		assertEquals(5678, info.getPort());
		// The data passed on keeps its 6-digit length prefix.
		assertArrayEquals("000003abc".getBytes(), info.getTransitData());
		assertArrayEquals("000002ok".getBytes(), task.readResponseDataFromBankInput(stream("000002ok")));
		// A length prefix cut short, or a declared 9 bytes when only 2 follow, gives null.
		assertNull(task.readResponseDataFromBankInput(stream("0000")));
		assertNull(task.readResponseDataFromBankInput(stream("000009ok")));
		// Splitting the input across two streams shows that reading goes on past a short read
		// until the full header and data are in.
		assertArrayEquals("000003abc".getBytes(),
				task.readRequireInfoFromEnterprise(new SequenceInputStream(stream("127.100.100.100"), stream("5678 000003abc"))).getTransitData());
		assertArrayEquals("000002ok".getBytes(), task.readResponseDataFromBankInput(new SequenceInputStream(stream("000"), stream("002ok"))));
	}

	/**
	 * A closed server socket is freed only when its accepting thread wakes up, so this retries.
	 */
	private static boolean eventually(Callable<?> probe) throws InterruptedException {
		// Retries for up to 900 ms, every 20 ms, and reports whether the probe ever succeeded.
		long end = System.currentTimeMillis() + 900;
		while (true) {
			try {
				probe.call();
				return true;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end)
					return false;
				Thread.sleep(20);
			}
		}
	}

	private boolean portFreed() throws InterruptedException {
		return eventually(() -> { new ServerSocket(port).close(); return null; });
	}

	private int startBank() throws IOException {
		bank = new ServerSocket(0);
		new Thread(new BankSocketServer(bank)).start();
		return bank.getLocalPort();
	}

	private static String header(String ip, int bankPort, int length) {
		return String.format("%-15s%-5d%06d", ip, bankPort, length);
	}

	private static InputStream stream(String data) {
		return new ByteArrayInputStream(data.getBytes());
	}

	private static int freePort() throws IOException {
		// The port is free once the socket closes, but another process could take it before the
		// test binds it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private String exchange(String request, boolean endOutput) throws IOException {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(5000);
			// ISO-8859-1 maps each character to one byte, so the lengths in the headers count
			// bytes.
			s.getOutputStream().write(request.getBytes("ISO-8859-1"));
			if (endOutput)
				s.shutdownOutput();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = s.getInputStream();
			// Reads until the relay closes the connection; the 5 second timeout stops a hang if it
			// never does.
			for (int c; (c = in.read()) != -1;)
				out.write(c);
			return out.toString("ISO-8859-1");
		}
	}
}
