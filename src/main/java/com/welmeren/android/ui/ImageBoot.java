/*
 * An ImageView that shows a picture fetched from a URL, with a fallback resource image and an
 * entry animation. load() shows the default image when no URL is set. Otherwise it reuses the
 * picture of another instance registered under the same URL in the static memoryMap, or subscribes
 * to that instance while it is still loading. Failing both, it registers itself and starts an
 * AsyncImageLoader. The loader downloads on a background thread, and onPostExecute then drops the
 * cache entry on failure, records the outcome and hands the drawable to setDrawable, which
 * displays it, animates it and notifies listeners.
 */
package com.welmeren.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welmeren.android.event.OnImageLoadedListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageBoot extends ImageView implements OnImageLoadedListener {
	/**
	 * This is a constant true, so load() always consults and fills memoryMap.
	 */
	private final static boolean CACHE_ENABLED = true;
	private final static int DEFAULT_IMAGE_ID = android.R.drawable.ic_menu_camera;
	private final static int DEFAULT_ANIMATION_ID = android.R.anim.fade_in;
	private Context mContext;
	/**
	 * Every constructor runs initialize, which sets this to the instance itself.
	 */
	private ImageBoot mImage;
	private String mImageUrl;
	private boolean mImageLoaded = false;
	private int mDefImageId = DEFAULT_IMAGE_ID;
	private int mImageAnimationId = DEFAULT_ANIMATION_ID;

    /**
     * Static and keyed by URL, so all instances share it. Values are soft references, so the GC
     * may clear them; get() then returns null and load() starts a fresh download.
     */
    public static HashMap<String, SoftReference<ImageBoot>> memoryMap = new HashMap<String, SoftReference<ImageBoot>> ();

	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice on every
	 * setDrawable call.
	 */
	private List<OnImageLoadedListener> mOnImageLoadedListener = new ArrayList<OnImageLoadedListener>();
	private Drawable mDrawable = null;

	public ImageBoot(Context context) {
		super(context);

		initialize(context, null, null);
	}

	public ImageBoot(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context, null, null);
	}

	public ImageBoot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initialize(context, null, null);
	}

	/**
	 * A null defImageId or imageAnimationId keeps the camera icon or fade-in default.
	 */
	public ImageBoot(Context context, String imageUrl, Integer defImageId,
			Integer imageAnimationId) {
		super(context);

		mImageUrl = imageUrl;

		initialize(context, defImageId, imageAnimationId);
	}

	public ImageBoot(Context context, String imageUrl, Integer defImageId) {
		this(context, imageUrl, defImageId, null);
	}

	public ImageBoot(Context context, String imageUrl) {
		this(context, imageUrl, null, null);
	}

	private void initialize(Context context, Integer defImageId,
			Integer imageAnimationId) {
		mImage = this;
		mContext = context;

		if (defImageId != null)
			mDefImageId = defImageId;

		if (imageAnimationId != null)
			mImageAnimationId = imageAnimationId;
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
    public void load() {
		// If not url is given to load for we set default image
		if (mImageUrl == null) {
            // Set our deafult drawble
			setDefDrawable(mDefImageId);
		} else {
            // Are we cachin the image ?
			if (CACHE_ENABLED) {
                // Do not load the same image more then one time   
                if (memoryMap.containsKey(mImageUrl)) {
                    // If the referent has been cleared, ib is null and control falls through to
                    // re-register and download.
                    ImageBoot ib = memoryMap.get(mImageUrl).get();
                    if (ib != null) {
                        // The flag is set before setDrawable so that this view's listeners are
                        // told the image loaded.
                        if (ib.isImageLoaded()) {
                            Drawable drw = ib.getDrawable();
                            mImageLoaded = true;
                            setDrawable(drw);
                        } else {
                            // No second download starts; this view's onImageLoaded later receives
                            // the other view's drawable and flag.
                            ib.setOnImageLoadedListener(this);
                        }                        
                        return;
                    }
                } 
                
                // Registration happens before the download, so views asking for the same URL
                // meanwhile wait on this one.
                addCacheDrawable();
                
            }
            AsyncImageLoader ail = new AsyncImageLoader();
            // From HONEYCOMB_MR2 on, the shared thread pool lets several downloads run in parallel
            // instead of one after another.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
                ail.execute(mImageUrl);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                ail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mImageUrl);
            }
        }
	}

    private void addCacheDrawable() {
        memoryMap.put(mImageUrl, new SoftReference<ImageBoot>(mImage));
    }
    
    /**
     * Called on a failed download, so the next load() for this URL downloads again instead of
     * copying the fallback image.
     */
    private void removeCacheDrawable() {
        memoryMap.remove(mImageUrl);
    }
    
	/**
	 * Every displayed image passes through here, including the default, so listeners also fire for
	 * the fallback, with mImageLoaded still false.
	 */
	private void setDrawable(Drawable drawable) {
		mDrawable = drawable;
		mImage.setImageDrawable(drawable);

		Animate.start(mContext, mImage, mImageAnimationId);

		OnImageLoaded(mDrawable);
	}

	private Drawable getDrawableFromResource(int resId) {
		return mContext.getResources().getDrawable(resId);
	}

	public Drawable getImageDrawable() {
		return mDrawable;
	}

	public int getDefDrawableResource() {
		return mDefImageId;
	}

	/**
	 * The default is shown only when nothing is displayed yet; otherwise only the id is stored for
	 * later fallbacks.
	 */
	public void setDefDrawable(int resId) {
		mDefImageId = resId;

		// If we have no image to display we set the default one
		if (mImage.getDrawable() == null)
			setDrawable(getDrawableFromResource(resId));
	}

	public void setLayoutAutoExpand() {
		mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void setLayoutParams(int width, int height) {
		mImage.setLayoutParams(new ViewGroup.LayoutParams(width, height));
	}

	/**
	 * Unlike setDefDrawable, this only stores the id and never changes what is shown.
	 */
	public void setDefaultImage(int defImageId) {
		mDefImageId = defImageId;
	}

	/**
	 * No download starts here; load() must be called afterwards.
	 */
	public void setImageURL(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setImageURL(String imageUrl, int defImageId) {
		setDefaultImage(defImageId);
		setImageURL(imageUrl);
	}

	public void setImageAnimation(int imageAnimationId) {
		mImageAnimationId = imageAnimationId;
	}

	public void setOnImageLoadedListener(OnImageLoadedListener listener) {
		mOnImageLoadedListener.add(listener);
	}

	public boolean isImageLoaded() {
		return mImageLoaded;
	}

	private void OnImageLoaded(Drawable drawable) {
		for (OnImageLoadedListener ill : mOnImageLoadedListener)
			ill.onImageLoaded(mImageUrl, drawable, mImageLoaded);
	}

	@Override
	public void onImageLoaded(String imageUrl, Drawable drawable,
			Boolean imageLoaded) {
		// The flag is copied first so that this view's own listeners see the same outcome, which
		// lets notifications chain across views sharing a URL.
		mImageLoaded = imageLoaded;
		setDrawable(drawable);
	}

	/**
	 * The content of the URL is cast to a stream and decoded. An OutOfMemoryError becomes an
	 * IOException so the caller's fallback path handles it, and the stream is closed in every
	 * case.
	 */
	private static Drawable getDrawableFromUrl(String url)
			throws IOException, MalformedURLException {
        Log.d("ImageBoot:getDrawableFromUrl", "baseUrl:" + url);
        InputStream in = null;
        try
        {
            in = (InputStream) new URL(url).getContent();
            return Drawable.createFromStream(in, "name");
        }
        catch (OutOfMemoryError e)
        {
            throw new IOException();
        }
        finally
        {
            if (in != null) in.close();
        }
	}

	private class AsyncImageLoader extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(String... imageUrl) {
			// On any exception, including a failed cast or decode, the default resource is used
			// and false is returned.
			boolean b = false;
			try {
				mDrawable = getDrawableFromUrl(imageUrl[0]);
				b = true;
			} catch (Exception e) {
				e.printStackTrace();
				mDrawable = getDrawableFromResource(mDefImageId);
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			// Runs on the UI thread, like every other use of memoryMap. The flag is set first so
			// that listeners notified by setDrawable see the outcome.
			if (!loaded) removeCacheDrawable();
			mImageLoaded = loaded;

			setDrawable(mDrawable);
		}
	}
}
