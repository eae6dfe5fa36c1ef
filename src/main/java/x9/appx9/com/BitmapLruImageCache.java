/*
 * Volley's ImageLoader reads and fills this LRU by image URL; since sizeOf counts bytes, a 4194304
 * limit holds just one 1024x1024 ARGB_8888 bitmap (4 bytes per pixel).
 */
package x9.appx9.com;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * Memory cache of the images that Volley loads, sized in bytes
 *
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageCache {

	public BitmapLruImageCache(int maxBytes) {
		super(maxBytes);
	}
	
	@Override
	protected int sizeOf(String url, Bitmap bitmap) {
		return bitmap.getByteCount();
	}
	
	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}
	
	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
