/*
 * Stand-in for the usage tracking collector server, which can't be had here. An HTTPS server on
 * 127.0.0.1 that takes the trackingMessage documents the plug-in posts, keeps each one as a file,
 * prints a one-line summary of it, and answers with a trackingAck that echoes its messageHeader.
 * What is not a trackingMessage gets an error status, so the plug-in keeps that data queued.
 * Its certificate is a self-signed one for localhost, made with keytool when absent; the plug-in's
 * JVM trusts it through javax.net.ssl.trustStore.
 *
 * Usage: java stubs/Collector.java <port> <folder>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Collector {

	static final String CONTEXT = "/usagetrack/track";
	static final String KEYSTORE = "localhost.p12";
	static final String PASSWORD = "changeit";

	private final File folder;
	private int received;

	Collector(File folder) {
		this.folder = folder;
		this.received = folder.list((dir, name) -> name.startsWith("message-")).length;
	}

	public static void main(String[] args) throws Exception {
		File folder = new File(args[1]);
		folder.mkdirs();
		File keystore = new File(folder, KEYSTORE);
		if (!keystore.exists()) {
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=dns:localhost",
					"-validity", "3650", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
					"-storepass", PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(keystore, PASSWORD.toCharArray()), PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keys.getKeyManagers(), null, null);

		int port = Integer.parseInt(args[0]);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		Collector collector = new Collector(folder);
		server.createContext(CONTEXT, collector::handle);
		server.start();
		System.out.println("collector listening on https://localhost:" + port + CONTEXT + ", messages in " + folder);
	}

	synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] body = exchange.getRequestBody().readAllBytes();
		byte[] answer;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element message = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			if (!"POST".equals(exchange.getRequestMethod()) || !"trackingMessage".equals(message.getLocalName())) {
				throw new IllegalArgumentException("not a trackingMessage");
			}
			Element header = (Element) message.getElementsByTagNameNS("*", "messageHeader").item(0);
			Document ack = factory.newDocumentBuilder().newDocument();
			ack.appendChild(ack.createElementNS(message.getNamespaceURI(), "trackingAck"))
					.appendChild(ack.importNode(header, true));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(ack), new StreamResult(out));
			answer = out.toByteArray();

			File file = new File(folder, "message-" + (++received) + ".xml");
			Files.write(file.toPath(), body);
			System.out.println("received " + file.getName() + ": systemGuid=" + text(header, "systemGuid")
					+ " workspaceGuid=" + text(header, "workspaceGuid") + " extensionData="
					+ message.getElementsByTagNameNS("*", "extensionData").getLength() + " extensionLongData="
					+ message.getElementsByTagNameNS("*", "extensionLongData").getLength());
		} catch (Exception e) {
			status = 400;
			answer = ("rejected: " + e).getBytes(StandardCharsets.UTF_8);
			System.out.println("rejected a post: " + e);
		}
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String text(Element parent, String name) {
		Node node = parent.getElementsByTagNameNS("*", name).item(0);
		return (null == node) ? null : node.getTextContent();
	}
}
