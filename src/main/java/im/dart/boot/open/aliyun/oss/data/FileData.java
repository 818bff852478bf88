/*
 * Fields are set only by the of factory, and getters read them. A bare new FileData() leaves the
 * strings null and the size 0.
 */
package im.dart.boot.open.aliyun.oss.data;

/**
 * 上传后的文件信息
 */
public class FileData {

	/**
	 * As OssAPITest expects, path is the object key, url is the domain joined with that key, and
	 * size counts the uploaded bytes.
	 */
	private String url;
	private String path;
	private String type;
	private String md5;
	private String name;
	private long size;

	public static FileData of(String url, String path, String type, String md5, String name, long size) {
		FileData data = new FileData();
		data.url = url;
		data.path = path;
		data.type = type;
		data.md5 = md5;
		data.name = name;
		data.size = size;
		return data;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getType() {
		return type;
	}

	public String getMd5() {
		return md5;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}
}
