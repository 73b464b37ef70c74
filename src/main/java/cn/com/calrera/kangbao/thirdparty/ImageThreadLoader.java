/*
 * Loads images by URL through one file per URL in the app cache directory. A cached file is
 * decoded and returned at once; otherwise a background thread downloads it and the listener gets
 * the decoded result on the main thread. The single shared instance is created lazily under a lock
 * and keeps only the application context.
 */
package cn.com.calrera.kangbao.thirdparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载，下载过的图片保存在应用的缓存目录中
 */
public class ImageThreadLoader {
	
	public interface ImageLoadedListener {
		void imageLoaded(Drawable imageBitmap);
	}
	
	private static ImageThreadLoader instance;
	
	private final Context context;
	private final File cacheDir;
	/**
	 * One worker thread, so downloads run one after another in the order they were requested.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	private ImageThreadLoader(Context context) {
		this.context = context.getApplicationContext();
		this.cacheDir = this.context.getCacheDir();
	}
	
	public static synchronized ImageThreadLoader getOnDiskInstance(Context context) {
		if (instance == null) {
			instance = new ImageThreadLoader(context);
		}
		return instance;
	}
	
	/**
	 * 有缓存时直接返回图片；否则返回null，在后台下载后于主线程回调listener，下载失败时不回调
	 */
	public Drawable loadImage(final String url, final ImageLoadedListener listener) {
		if (url == null) {
			return null;
		}
		// The cache name is "img" plus the hex form of the URL's hash code; a hash of 255 gives
		// imgff.
		final File file = new File(cacheDir, "img" + Integer.toHexString(url.hashCode()));
		Drawable cached = decode(file);
		if (cached != null) {
			return cached;
		}
		executor.execute(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return;
					}
					// Writing to a .tmp file and renaming it afterwards keeps a later loadImage
					// call from decoding a half-written download as the cached image.
					File tmp = new File(cacheDir, file.getName() + ".tmp");
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(tmp);
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					tmp.renameTo(file);
					final Drawable image = decode(file);
					if (image != null) {
						handler.post(new Runnable() {
							public void run() {
								listener.imageLoaded(image);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return null;
	}
	
	private Drawable decode(File file) {
		Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
