/*
 * Stand-in for the NTP time server (in.pool.ntp.org, which the test JVM's hosts file
 * stubs/hosts maps to 127.0.0.1), used by the tests and the start command. Answers NTP client
 * requests on UDP 127.0.0.1:123 with server replies (mode 4) carrying the current time and the
 * client's transmit timestamp echoed as the originate timestamp.
 */
package com.solsavo.gc.stubs;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.StandardSocketOptions;
import java.time.Instant;

public final class NtpServer {

	private static final int PORT = 123;
	// Seconds from 1900-01-01 (NTP era 0) to 1970-01-01.
	private static final long NTP_EPOCH_OFFSET = 2208988800L;

	private DatagramSocket socket;

	/**
	 * Binds 127.0.0.1:123 and answers on a daemon thread. Does nothing, without failing, when the
	 * port is already bound (an earlier instance in this JVM, e.g. another Robolectric sandbox,
	 * or another stand-in process answers instead).
	 */
	void start() throws IOException {
		try {
			// Several test JVMs on one machine can each answer on the port.
			socket = new DatagramSocket(null);
			socket.setOption(StandardSocketOptions.SO_REUSEPORT, true);
			socket.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), PORT));
		} catch (BindException e) {
			System.err.println("NTP stand-in: UDP 127.0.0.1:" + PORT + " already bound (" + e.getMessage()
					+ "); using the server already there");
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				serve();
			}
		}, "ntp-stand-in");
		t.setDaemon(true);
		t.start();
	}

	private void serve() {
		byte[] buf = new byte[512];
		while (!socket.isClosed()) {
			try {
				DatagramPacket request = new DatagramPacket(buf, buf.length);
				socket.receive(request);
				Instant received = Instant.now();
				byte[] reply = reply(request.getData(), request.getLength(), received);
				if (reply != null) {
					socket.send(new DatagramPacket(reply, reply.length, request.getSocketAddress()));
				}
			} catch (SocketException e) {
				return; // closed
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** The server reply to one request, or null when it is not an NTP client request. */
	static byte[] reply(byte[] request, int length, Instant received) {
		if (length < 48) {
			return null;
		}
		int version = (request[0] >> 3) & 7;
		int mode = request[0] & 7;
		if (mode != 3 || version < 1) {
			return null;
		}
		byte[] r = new byte[48];
		r[0] = (byte) ((0 << 6) | (version << 3) | 4); // no leap warning, client's version, server
		r[1] = 1; // stratum 1: a primary reference
		r[2] = request[2]; // poll interval as asked
		r[3] = (byte) -20; // precision about a microsecond
		// root delay 0; root dispersion about 1 ms
		r[10] = 0;
		r[11] = 0x41;
		r[12] = 'L';
		r[13] = 'O';
		r[14] = 'C';
		r[15] = 'L';
		// The reference timestamp is the receive time here. A real NTP server sends the time its
		// clock was last set.
		writeTimestamp(r, 16, received); // reference
		System.arraycopy(request, 40, r, 24, 8); // originate = client's transmit
		writeTimestamp(r, 32, received); // receive
		writeTimestamp(r, 40, Instant.now()); // transmit
		return r;
	}

	private static void writeTimestamp(byte[] b, int offset, Instant t) {
		long seconds = t.getEpochSecond() + NTP_EPOCH_OFFSET;
		long fraction = ((long) t.getNano() << 32) / 1_000_000_000L;
		for (int i = 0; i < 4; i++) {
			b[offset + i] = (byte) (seconds >>> (24 - 8 * i));
			b[offset + 4 + i] = (byte) (fraction >>> (24 - 8 * i));
		}
	}
}
