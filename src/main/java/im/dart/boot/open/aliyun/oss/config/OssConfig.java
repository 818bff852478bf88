/*
 * Spring configuration holding OSS connection settings bound from im.dart.open.aliyun.oss.*
 * properties, each defaulting to empty text and https to false. isEmpty decides whether the five
 * settings needed for a connection are all present. create refuses an incomplete config, then
 * builds an OSSClient from the endpoint and key pair with default client settings. fileDir and
 * https are optional and are read by the API class when forming paths and hosts.
 */
package im.dart.boot.open.aliyun.oss.config;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.auth.CredentialsProvider;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;

import im.dart.boot.common.constant.DartCode;
import im.dart.boot.common.data.EmptyData;
import im.dart.boot.common.util.Checker;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * 阿里云OSS文件存储
 */
@Configuration
public class OssConfig implements EmptyData {

	/**
	 * 文件对外访问的网络域名
	 */
	@Value("${im.dart.open.aliyun.oss.domain:}")
	private String domain;

	/**
	 * OSS域名
	 */
	@Value("${im.dart.open.aliyun.oss.endpoint:}")
	private String endpoint;

	/**
	 * bucketName
	 */
	@Value("${im.dart.open.aliyun.oss.bucket-name:}")
	private String bucketName;

	/**
	 * OSS accessKeyId
	 */
	@Value("${im.dart.open.aliyun.oss.access-key-id:}")
	private String accessKeyId;

	/**
	 * OSS 密钥
	 */
	@Value("${im.dart.open.aliyun.oss.access-key-secret:}")
	private String accessKeySecret;

	/**
	 * 文件上传的根目录
	 */
	@Value("${im.dart.open.aliyun.oss.file-dir:}")
	private String fileDir;

	/**
	 * 是否启用https
	 */
	@Value("${im.dart.open.aliyun.oss.https:false}")
	private boolean https;

	/**
	 * Only the five connection settings count here; fileDir and https may stay empty or at their
	 * default without making the config empty.
	 */
	@Override
	public boolean isEmpty() {
		return Checker.hasEmpty(accessKeyId, accessKeySecret, bucketName, endpoint, domain);
	}

	/**
	 * Fails before any network use when a required setting is empty; each call builds a new
	 * client, and that client keeps the endpoint and keys it was given even if setters change them
	 * later.
	 */
	public OSSClient create() {
		if (Checker.isEmpty(this)) {
			throw DartCode.CHECK_ERROR.exception("Config can not be empty.");
		}
		CredentialsProvider credentialsProvider = new DefaultCredentialProvider(getAccessKeyId(), getAccessKeySecret());
		ClientConfiguration configuration = new ClientConfiguration();
		return new OSSClient(endpoint, credentialsProvider, configuration);
	}

	public String getDomain() {
		return domain;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getBucketName() {
		return bucketName;
	}

	public String getAccessKeyId() {
		return accessKeyId;
	}

	public String getAccessKeySecret() {
		return accessKeySecret;
	}

	public String getFileDir() {
		return fileDir;
	}

	public boolean isHttps() {
		return https;
	}

	/**
	 * Setters let the settings be filled in code instead of from properties; domain, bucket and
	 * fileDir changes are seen by OssAPI on its next call.
	 */
	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public void setAccessKeyId(String accessKeyId) {
		this.accessKeyId = accessKeyId;
	}

	public void setAccessKeySecret(String accessKeySecret) {
		this.accessKeySecret = accessKeySecret;
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public void setHttps(boolean https) {
		this.https = https;
	}
}
