/*
 * Builds OssConfig through a Spring context that reads oss.properties, with the endpoint pointed
 * at a local OssStub. When run, it uploads each command-line file and prints its URL, key, MD5,
 * size, existence and signed policy. It then deletes all uploaded keys in one batch and reprints
 * their existence.
 */
package im.dart.boot.open.aliyun.oss;

import im.dart.boot.open.aliyun.oss.api.OssAPI;
import im.dart.boot.open.aliyun.oss.config.OssConfig;
import im.dart.boot.open.aliyun.oss.data.FileData;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 示例：Spring 加载 OssConfig，对 OssStub 上传、检查、签名、删除命令行给出的文件
 */
@Configuration
@PropertySource("classpath:oss.properties")
public class OssExample {

	/**
	 * 以 stub 为 endpoint，由 Spring 加载 OssConfig
	 */
	static OssConfig load(OssStub stub) {
		// System properties outrank @PropertySource values in Spring's environment, so this
		// endpoint overrides the file's. Each call overwrites it, so the latest stub wins.
		System.setProperty("im.dart.open.aliyun.oss.endpoint", "127.0.0.1:" + stub.getPort());
		// Spring creates OssConfig as a bean of this context, and the context is never closed.
		return new AnnotationConfigApplicationContext(OssExample.class, OssConfig.class).getBean(OssConfig.class);
	}

	public static void main(String[] files) throws IOException {
		OssStub stub = new OssStub(0);
		OssConfig config = load(stub);
		OssAPI api = new OssAPI(config);
		List<String> paths = new ArrayList<>();
		for (String file : files) {
			FileData data = api.fileUpload(config.getFileDir(), file, new FileInputStream(file));
			System.out.println(data.getUrl() + " " + data.getPath() + " " + data.getMd5() + " " + data.getSize());
			System.out.println(api.existFile(data.getPath()));
			System.out.println(api.generatePolicies(file, data.getSize()));
			paths.add(data.getPath());
		}
		// One batch delete covers every upload, so the existence checks after it are expected to
		// print false.
		api.delFiles(paths);
		for (String path : paths) {
			System.out.println(api.existFile(path));
		}
		stub.stop();
	}
}
