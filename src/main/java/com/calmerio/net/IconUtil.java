/*
 * Sends files and images to a server as one multipart/form-data POST and returns the reply body.
 * toUploadFile and uploadFile only choose field names and hand off to upload, which writes the
 * text fields first, then one part per file, then the closing boundary, and reads the reply only
 * on HTTP 200. Bitmaps and drawable resources become PNG bytes first; files and content Uris are
 * read whole into memory. An IOException or any other status gives null.
 */
package com.calmerio.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.calmerio.R;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传（multipart/form-data POST）和图片字节转换
 */
public class IconUtil {

	/**
	 * Used for both connecting and reading, in milliseconds.
	 */
	private static final int TIME_OUT = 10 * 1000;
	private static final String CHARSET = "utf-8";
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";

	/**
	 * 单个文件的表单字段名；多个文件时依次为 file1、file2……
	 */
	private static final String FILE_FIELD = "file";

	private static IconUtil instance;

	private IconUtil() {
	}

	public static IconUtil getInstance() {
		if (instance == null) {
			instance = new IconUtil();
		}
		return instance;
	}

	/**
	 * 上传一个文件
	 * 
	 * @param url 接口地址
	 * @param textParams 文本字段
	 * @param file File 或 Bitmap
	 * @return 服务器返回的内容，失败为 null
	 */
	public String toUploadFile(String url, Map<String, String> textParams,
			Object file) {
		// Single-file form: the part is named file and no Context is passed, so a File or a Bitmap
		// is turned into bytes without one.
		return upload(url, textParams, new String[] { FILE_FIELD },
				new Object[] { file }, null);
	}

	/**
	 * 上传多张图片
	 * 
	 * @param images 图片：Bitmap、File、资源ID 或 Uri
	 * @param url 接口地址
	 * @param textParams 文本字段
	 * @return 服务器返回的内容，失败为 null
	 */
	public String uploadFile(Object[] images, String url,
			Map<String, String> textParams, Context context) {
		// Field names follow position: three images get file1, file2 and file3, in the order of
		// the array.
		String[] names = new String[images.length];
		for (int i = 0; i < images.length; i++) {
			names[i] = FILE_FIELD + (i + 1);
		}
		return upload(url, textParams, names, images, context);
	}

	private String upload(String url, Map<String, String> textParams,
			String[] names, Object[] files, Context context) {
		String result = null;
		// A random UUID as the boundary, so it is unlikely to appear inside file bytes.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			// Opening the output stream sends the request, so every header must be set before this
			// line.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			if (textParams != null) {
				for (Map.Entry<String, String> entry : textParams.entrySet()) {
					StringBuilder sb = new StringBuilder();
					// Each text field is written as boundary line, Content-Disposition, a blank
					// line, then the value.
					sb.append(PREFIX).append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"")
							.append(entry.getKey()).append("\"").append(LINE_END);
					sb.append(LINE_END);
					sb.append(entry.getValue()).append(LINE_END);
					dos.write(sb.toString().getBytes(CHARSET));
				}
			}
			for (int i = 0; i < files.length; i++) {
				Object file = files[i];
				byte[] data;
				String fileName;
				String type;
				// The object's type decides how its bytes are produced and how the part is named;
				// Bitmaps and resource ids become PNG.
				if (file instanceof Bitmap) {
					data = getBitmapByte(context, (Bitmap) file);
					fileName = names[i] + ".png";
					type = "image/png";
				} else if (file instanceof Integer) {
					data = getBitmapByteInRes(context, (Integer) file);
					fileName = names[i] + ".png";
					type = "image/png";
				} else if (file instanceof File) {
					data = readStream(new FileInputStream((File) file));
					// A File keeps its own name on the server side.
					fileName = ((File) file).getName();
					type = "application/octet-stream";
				} else if (file instanceof Uri) {
					data = readStream(context.getContentResolver()
							.openInputStream((Uri) file));
					// Uri parts always get a .jpg name, whatever the content.
					fileName = names[i] + ".jpg";
					type = "application/octet-stream";
				} else {
					// Any other object is skipped and no part is written, so its field name is
					// simply absent from the form.
					continue;
				}
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX).append(boundary).append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\"")
						.append(names[i]).append("\"; filename=\"")
						.append(fileName).append("\"").append(LINE_END);
				sb.append("Content-Type: ").append(type).append(LINE_END);
				sb.append(LINE_END);
				dos.write(sb.toString().getBytes(CHARSET));
				// Raw bytes go between the part header and a closing line break.
				dos.write(data);
				dos.write(LINE_END.getBytes(CHARSET));
			}
			// The final boundary carries the extra -- after it, which ends the body.
			dos.write((PREFIX + boundary + PREFIX + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			// Any other status leaves result null, the same as an exception.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result = new String(readStream(conn.getInputStream()), CHARSET);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnect runs on success and failure alike.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	private static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// Reads in 4 KB chunks until end of stream, so the whole content ends up in memory.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		// Closes the stream it was given once the end is reached.
		in.close();
		return out.toByteArray();
	}

	/**
	 * Bitmap 转为 PNG 字节; none (an empty face address loads none) gives the default head
	 */
	public static byte[] getBitmapByte(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_head_default);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * 资源图片转为 PNG 字节
	 */
	public static byte[] getBitmapByteInRes(Context context, int resId) {
		// decodeResource gives null for a resource it cannot decode, which then becomes the
		// default head picture.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resId);
		return getBitmapByte(context, bitmap);
	}
}
