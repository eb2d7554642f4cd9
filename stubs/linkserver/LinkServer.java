/*
 * Stand-in for the publisher's link server, on 127.0.0.1: the POSTs to /apps/front/list.php and
 * /apps/exit/list.php get links.json beside this file, its {base} made this server's address;
 * any other path gets the file of that name here (the icons), or 404.
 */
package linkserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class LinkServer {

	static final Path DIR = Paths.get("stubs", "linkserver");

	/** Starts a server on a free port; its address is "http://127.0.0.1:<port>/". */
	public static HttpServer start() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path file = DIR.resolve(path.substring(path.lastIndexOf('/') + 1));
			byte[] body = null;
			if (path.equals("/apps/front/list.php") || path.equals("/apps/exit/list.php")) {
				body = new String(Files.readAllBytes(DIR.resolve("links.json")), StandardCharsets.UTF_8)
						.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
			} else if (Files.isRegularFile(file)) {
				body = Files.readAllBytes(file);
			}
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
		return server;
	}
}
