// A small working replacement of the afinal library's AjaxParams, written for this project.
package net.tsz.afinal.http;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	public AjaxParams() {
	}

	/** Map semantics: a repeated key overwrites, a null value is skipped. */
	public void put(String key, String value) {
		if (key != null && value != null) {
			files.remove(key);
			params.put(key, value);
		}
	}

	/** A file part; when any is present, FinalHttp sends multipart/form-data. */
	public void put(String key, File file) {
		if (key != null && file != null) {
			params.remove(key);
			files.put(key, file);
		}
	}

	public boolean hasFiles() {
		return !files.isEmpty();
	}

	/** The multipart/form-data body (text parts, then files) for the given boundary. */
	public byte[] getMultipartBody(String boundary) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : params.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
					+ e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> e : files.entrySet()) {
			File f = e.getValue();
			byte[] data = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + f.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			out.write(data);
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/** The form-urlencoded (UTF-8) body. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}
}
