/*
 * Wraps an OSS client built from OssConfig to sign browser form uploads, store streams under
 * content-hash names or given paths, delete objects, check whether they exist and build their
 * public URLs. The constructor rejects an empty config and builds the client once. Every call
 * after that targets the configured bucket. Public URLs are formed by joining the configured
 * domain and the object key with a single slash.
 */
package im.dart.boot.open.aliyun.oss.api;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.utils.BinaryUtil;
import com.aliyun.oss.model.DeleteObjectsRequest;
import com.aliyun.oss.model.MatchMode;
import com.aliyun.oss.model.PolicyConditions;

import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.io.CusInputStream;
import im.dart.boot.common.util.Checker;
import im.dart.boot.common.util.Convert;
import im.dart.boot.common.util.FileUtils;
import im.dart.boot.open.aliyun.oss.config.OssConfig;
import im.dart.boot.open.aliyun.oss.data.FileData;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OssAPI {

	/**
	 * Bucket name, domain, endpoint and access key id are read from here on every call, so later
	 * setter changes to them show up in results.
	 */
	private final OssConfig config;

	private final OSSClient ossClient;

	public OssAPI(OssConfig config) {
		if (Checker.isEmpty(config)) {
			throw DartCode.RECEIVED_DATA_EMPTY.exception("Config can not be empty");
		}
		this.config = config;
		// The client is built once and shared by all operations; create throws when a required
		// setting is missing.
		ossClient = config.create();
	}

	/**
	 * 生成客户端表单上传签名
	 */
	public Map<String, String> generatePolicies() {
		// No key prefix, a 60000 ms (one minute) lifetime and no size limit, since a length of 0
		// adds no length condition.
		return generatePolicies(null, 60000, 0);
	}

	public Map<String, String> generatePolicies(long maxContentLength) {
		return generatePolicies(null, 60000, maxContentLength);
	}

	public Map<String, String> generatePolicies(String fileName, long maxContentLength) {
		String fileDir = Convert.getOrDft(config.getFileDir(), "");
		// Joins directory and name with exactly one slash: "uploads" or "uploads/" with "a.png"
		// both give "uploads/a.png", and an empty directory gives just "a.png".
		String dir = String.format("%s%s%s", fileDir, fileDir.isEmpty() || fileDir.endsWith("/") ? "" : "/", fileName);
		return generatePolicies(dir, 60000, maxContentLength);
	}

	/**
	 * @param maxAge        有效时间
	 * @param contentLength 最大文件大小
	 */
	public Map<String, String> generatePolicies(String dir, long maxAge, long contentLength) {
		// maxAge is in milliseconds; endTime is kept so the expiry can also be reported to the
		// caller below.
		long endTime = System.currentTimeMillis() + maxAge;
		Date expiration = new Date(endTime);
		PolicyConditions conditions = new PolicyConditions();
		if (Checker.isNotEmpty(dir)) {
			// Limits allowed object keys to those starting with dir, so a full file path pins the
			// upload to that name.
			conditions.addConditionItem(MatchMode.StartWith, PolicyConditions.COND_KEY, dir);
		}
		if (contentLength > 0) {
			// Allows sizes from 0 to contentLength bytes; zero or a negative value leaves the size
			// unrestricted.
			conditions.addConditionItem(PolicyConditions.COND_CONTENT_LENGTH_RANGE, 0, contentLength);
		}
		String policy = ossClient.generatePostPolicy(expiration, conditions);
		// The policy is handed to the client Base64-encoded, while the signature is computed over
		// the raw policy text.
		String encodedPolicy = BinaryUtil.toBase64String(policy.getBytes(StandardCharsets.UTF_8));
		String signature = ossClient.calculatePostSignature(policy);

		HashMap<String, String> result = new HashMap<>();
		result.put("accessid", config.getAccessKeyId());
		result.put("policy", encodedPolicy);
		result.put("signature", signature);
		result.put("host", (config.isHttps() ? "https://" : "http://") + config.getBucketName() + "." + config
				.getEndpoint());
		// Expiry in whole seconds since the epoch, truncated from the millisecond value.
		result.put("expire", String.valueOf(endTime / 1000));
		// dir and url appear only when a prefix was given; url is where the uploaded object will
		// be served under the configured domain.
		if (dir != null) {
			result.put("dir", dir);
			result.put("url", mergeUrl(dir));
		}
		return result;
	}

	/**
	 * 删除文件
	 *
	 * @param fileName 文件完整路径
	 */
	public void delFile(String fileName) {
		// Null or empty names return early without calling the service.
		if (Checker.isEmpty(fileName)) {
			return;
		}
		ossClient.deleteObject(config.getBucketName(), fileName);
	}

	/**
	 * 删除文件
	 *
	 * @param fileNames 文件完整路径
	 */
	public void delFiles(List<String> fileNames) {
		if (Checker.isEmpty(fileNames)) {
			return;
		}
		// All keys are removed in a single batch request against the configured bucket.
		ossClient.deleteObjects(new DeleteObjectsRequest(config.getBucketName())
				.withKeys(fileNames));
	}

	/**
	 * Stores the stream under its MD5 plus the extension taken from fileName, so identical content
	 * with the same extension maps to the same key and overwrites it; dir is joined with one slash
	 * and must not be null.
	 */
	public FileData fileUpload(String dir, String fileName, InputStream inputStream) throws IOException {
		CusInputStream input = new CusInputStream(inputStream);
		String type = FileUtils.fetchFileTypeByName(fileName);
		String md5 = input.getMd5();
		String name = md5 + "." + type;
		String newFileName = String.format("%s%s%s", dir, dir.isEmpty() || dir.endsWith("/") ? "" : "/", name);
		ossClient.putObject(config.getBucketName(), newFileName, input.getInputStream());
		String url = String.format("%s%s%s", config.getDomain(), config.getDomain().endsWith("/") ? "" : "/", newFileName);
		return FileData.of(url, newFileName, type, md5, name, input.getSize());
	}

	/**
	 * Stores the stream at exactly fullPath; the returned name is the last path part, and the hash
	 * is only reported, not used in the key.
	 */
	public FileData fileUpload(String fullPath, InputStream inputStream) throws IOException {
		CusInputStream input = new CusInputStream(inputStream);
		String type = FileUtils.fetchFileTypeByName(fullPath);
		String md5 = input.getMd5();
		String name = FileUtils.fetchFileNameByPath(fullPath);
		ossClient.putObject(config.getBucketName(), fullPath, input.getInputStream());
		String url = String.format("%s%s%s", config.getDomain(), config.getDomain().endsWith("/") ? "" : "/", fullPath);
		return FileData.of(url, fullPath, type, md5, name, input.getSize());
	}

	public boolean existFile(String file) {
		// Looks only in the configured bucket, so file must be the full object key.
		return ossClient.doesObjectExist(config.getBucketName(), file);
	}

	/**
	 * Domain and path are joined with one slash: domain "d/" or "d" with "x/y.png" both give
	 * "d/x/y.png".
	 */
	public String mergeUrl(String fullPath) {
		return String.format("%s%s%s", config.getDomain(), config.getDomain().endsWith("/") ? "" : "/", fullPath);
	}
}
