/*
 * Runs OssAPI against one OssStub shared by all tests, with its config loaded through
 * OssExample.load so the endpoint targets the stub's port. Objects stay in the stub's map across
 * tests, so each test writes under its own key prefix. Some tests build extra OssAPI instances
 * from freshly loaded configs to vary the domain or fileDir. The assertions pin down the expected
 * keys, URLs, policy fields and error codes.
 */
package im.dart.boot.open.aliyun.oss;

import im.dart.boot.open.aliyun.oss.api.OssAPI;
import im.dart.boot.open.aliyun.oss.config.OssConfig;
import im.dart.boot.open.aliyun.oss.data.FileData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.*;

public class OssAPITest {

	private static final byte[] BYTES = "hello".getBytes(StandardCharsets.UTF_8);

	private static OssStub stub;

	private static OssAPI api;

	@BeforeClass
	public static void start() throws IOException {
		// Port 0 lets the stub take a free port, which is read back by getPort.
		stub = new OssStub(0);
		api = new OssAPI(OssExample.load(stub));
	}

	@AfterClass
	public static void stop() {
		stub.stop();
	}

	@Test
	public void configure() throws IOException {
		// An empty config is expected to fail with RECEIVED_DATA_EMPTY in OssAPI and with
		// CHECK_ERROR in create, matching DartCode's name prefix.
		assertTrue(assertThrows(RuntimeException.class, () -> new OssAPI(new OssConfig())).getMessage().contains("RECEIVED_DATA_EMPTY"));
		assertTrue(assertThrows(RuntimeException.class, () -> new OssConfig().create()).getMessage().contains("CHECK_ERROR"));
		OssConfig other = OssExample.load(stub);
		other.setEndpoint("127.0.0.1:1");
		// Construction is expected to succeed even with an endpoint other than the stub's.
		new OssAPI(other);
		assertTrue(api.existFile(api.fileUpload("c/1.txt", new ByteArrayInputStream(BYTES)).getPath()));
	}

	@Test
	public void sign() {
		Map<String, String> result = api.generatePolicies("a.png", 1024);
		// JSON encoders may write / as \/, so escaped slashes are undone before the policy
		// conditions are matched.
		String policy = new String(Base64.getDecoder().decode(result.get("policy")), StandardCharsets.UTF_8).replace("\\/", "/");
		// The key prefix is expected to be the dir plus the name, and the length range to run from
		// 0 up to the given size.
		assertTrue(policy, policy.contains("[\"starts-with\",\"$key\",\"upload/a.png\"]"));
		assertTrue(policy, policy.contains("[\"content-length-range\",0,1024]"));
		assertEquals("upload/a.png", result.get("dir"));
		assertEquals("http://cdn.test/upload/a.png", result.get("url"));
		// The host is expected to be the endpoint with a "dart." prefix.
		assertEquals("http://dart.127.0.0.1:" + stub.getPort(), result.get("host"));
		assertEquals("id", result.get("accessid"));
		// The no-argument form is expected to omit dir and url.
		result = api.generatePolicies();
		assertFalse(result.containsKey("dir") || result.containsKey("url"));
		OssConfig config = OssExample.load(stub);
		config.setDomain("http://cdn.test");
		// With an empty fileDir, the URL is expected to have no directory segment.
		config.setFileDir("");
		assertEquals("http://cdn.test/a.png", new OssAPI(config).generatePolicies("a.png", 0).get("url"));
	}

	@Test
	public void uploadUnderMd5Name() throws IOException {
		FileData data = api.fileUpload("docs", "a.txt", new ByteArrayInputStream(BYTES));
		// This is the expected hex MD5 of BYTES, which replaces the given name while the extension
		// is kept.
		String md5 = "5d41402abc4b2a76b9719d911017c592";
		assertEquals("docs/" + md5 + ".txt", data.getPath());
		assertEquals(md5, data.getMd5());
		// The five UTF-8 bytes of "hello".
		assertEquals(5, data.getSize());
		assertEquals("http://cdn.test/docs/" + md5 + ".txt", data.getUrl());
		assertArrayEquals(BYTES, stub.objects.get(data.getPath()));
		// An empty dir is expected to give a key with no leading slash.
		assertEquals(md5 + ".txt", api.fileUpload("", "a.txt", new ByteArrayInputStream(BYTES)).getPath());
	}

	@Test
	public void uploadAtFullPath() throws IOException {
		FileData data = api.fileUpload("docs/x/b.txt", new ByteArrayInputStream(BYTES));
		// The name is expected to be the last path segment.
		assertEquals("b.txt", data.getName());
		assertArrayEquals(BYTES, stub.objects.get("docs/x/b.txt"));
	}

	@Test
	public void existFile() throws IOException {
		api.fileUpload("e/c.txt", new ByteArrayInputStream(BYTES));
		assertTrue(api.existFile("e/c.txt"));
		assertFalse(api.existFile("e/never.txt"));
	}

	@Test
	public void delete() throws IOException {
		api.fileUpload("d/1.txt", new ByteArrayInputStream(BYTES));
		api.fileUpload("d/2.txt", new ByteArrayInputStream(BYTES));
		api.delFile("d/1.txt");
		api.delFiles(Collections.singletonList("d/2.txt"));
		// An empty key and an empty list are expected to return without throwing.
		api.delFile("");
		api.delFiles(Collections.emptyList());
		assertFalse(stub.objects.containsKey("d/1.txt") || stub.objects.containsKey("d/2.txt"));
	}

	@Test
	public void mergeUrl() {
		assertEquals("http://cdn.test/a/b.txt", api.mergeUrl("a/b.txt"));
		OssConfig config = OssExample.load(stub);
		config.setDomain("http://cdn.test");
		// The same URL is expected whether the domain comes from oss.properties or from setDomain.
		assertEquals("http://cdn.test/a/b.txt", new OssAPI(config).mergeUrl("a/b.txt"));
	}
}
