/*
 * Stand-in for the product's log-management server (ServerIP/ServerPort of
 * com.lantatro.log.SCLogManager), which cannot be had here. It listens on a port,
 * reads each request as com.lantatro.sckm.SCKMClient sends it (a
 * com.lantatro.packet.Packet of code 4024 holding log entries), writes one line
 * per entry ("#<request no> <DDT type>=<value> ..."), answers with a packet whose
 * DDT_ERRCODE (701) is 0 and closes the connection.
 *
 *   java -cp target/scsl.jar:target/scsl-stubs.jar:'target/lib/*' stubs.LogServer <port> [outfile]
 */
package stubs;

import com.lantatro.packet.Packet;
import com.lantatro.packet.PacketData;
import com.lantatro.packet.PacketDataList;
import com.lantatro.util.Util;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LogServer implements Runnable {

	/** DDT types SCLogManager puts into a log entry, in the order they are written out. */
	private static final int[] TYPES = { 913, 111, 1, 903, 902, 908, 929, 802, 3096, 921, 112, 2110, 2111, 934, 2112, 3126 };

	private final ServerSocket server;
	private final PrintStream out;
	private int requests = 0;

	public LogServer(int port, String outFile) throws IOException {
		server = new ServerSocket(port);
		out = outFile == null ? System.out
				: new PrintStream(new FileOutputStream(outFile, true), true, StandardCharsets.UTF_8);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try (Socket s = server.accept()) {
				serve(s);
			} catch (Exception e) {
				if (!server.isClosed())
					System.err.println("LogServer: " + e);
			}
		}
	}

	private void serve(Socket s) throws Exception {
		// header: "SFTCAMP"(7) endian(2) payload(4, little endian); payload = msgType(4) + body
		DataInputStream in = new DataInputStream(s.getInputStream());
		byte[] head = new byte[13];
		in.readFully(head);
		int payload = Util.getInstance().byteArrayToInt(head, 9);
		byte[] data = new byte[13 + payload];
		System.arraycopy(head, 0, data, 0, 13);
		in.readFully(data, 13, payload);

		Packet request = new Packet(data);
		int no = ++requests;
		synchronized (out) {
			for (int i = 0; i < request.getCount(); i++) {
				PacketDataList list = request.getPacketDataList(i);
				for (int j = 0; j < list.getCount(); j++)
					out.println(entry(no, list.getPacketDataList(j)));
			}
			out.flush();
		}

		Packet answer = new Packet(4024);
		answer.add(new PacketData(701, 0));
		s.getOutputStream().write(answer.getStream());
		s.getOutputStream().flush();
	}

	private static String entry(int no, PacketDataList entry) {
		StringBuilder sb = new StringBuilder("#" + no);
		for (int type : TYPES) {
			byte[] value = entry.getValue(type);
			if (value != null)
				sb.append('\t').append(type).append('=').append(new String(value, StandardCharsets.UTF_16LE));
		}
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: stubs.LogServer <port> [outfile]");
			System.exit(2);
		}
		LogServer server = new LogServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.err.println("LogServer listening on port " + server.getPort());
		server.run();
	}
}
