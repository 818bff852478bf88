/*
 * Maps each request path minus its first segment to an object key and serves PUT, HEAD, DELETE and
 * POST ?delete, answering anything else with 400.
 */
package im.dart.boot.open.aliyun.oss;

import com.aliyun.oss.common.utils.BinaryUtil;
import com.aliyun.oss.common.utils.IOUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 阿里云OSS服务的替身 (stand-in for the Aliyun OSS server): an in-memory object store on 127.0.0.1,
 * serving only the path-style requests that aliyun-sdk-oss sends for the calls in OssAPI.
 */
public class OssStub {

	public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

	private final HttpServer server;

	/**
	 * @param port 0 取空闲端口
	 */
	public OssStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Never checks the request signature, unlike OSS, which rejects badly signed requests.
	 */
	private void handle(HttpExchange exchange) throws IOException {
		String key = exchange.getRequestURI().getPath().replaceFirst("^/[^/]*/", "");
		byte[] body = IOUtils.readStreamAsByteArray(exchange.getRequestBody());
		String method = exchange.getRequestMethod();
		int code = 200;
		byte[] out = new byte[0];
		if ("PUT".equals(method)) {
			objects.put(key, body);
			exchange.getResponseHeaders().add("ETag", "\"" + BinaryUtil.toHex(BinaryUtil.calculateMd5(body)) + "\"");
		} else if ("HEAD".equals(method)) {
			code = objects.containsKey(key) ? 200 : 404;
		} else if ("DELETE".equals(method)) {
			objects.remove(key);
			code = 204;
		} else if ("POST".equals(method) && "delete".equals(exchange.getRequestURI().getQuery())) {
			StringBuilder result = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DeleteResult>");
			Matcher m = Pattern.compile("<Key>(.*?)</Key>").matcher(new String(body, StandardCharsets.UTF_8));
			while (m.find()) {
				objects.remove(m.group(1));
				result.append("<Deleted><Key>").append(m.group(1)).append("</Key></Deleted>");
			}
			out = result.append("</DeleteResult>").toString().getBytes(StandardCharsets.UTF_8);
		} else {
			code = 400;
		}
		exchange.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}
}
