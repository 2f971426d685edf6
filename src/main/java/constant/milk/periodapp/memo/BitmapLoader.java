/*
 * Loads photos into ImageViews on background threads and keeps each view tied to the one task that
 * may fill it. load marks a view by installing an AsyncDrawable that weakly holds its
 * BitmapLoadTask. shouldLoad and onPostExecute read that drawable back through getBitmapTask to
 * cancel an outdated load or drop a late result. A progress bar and a fallback image view are
 * switched alongside the photo as the task starts, succeeds or fails. Views that had a task
 * started are remembered weakly, so cancelAll can stop their tasks and recycle them together.
 */
package constant.milk.periodapp.memo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import constant.milk.periodapp.pref.UiHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class BitmapLoader
{
	/**
	 * Weak references to each view that load started a task for; cancelAll walks this list and
	 * then empties it, and entries whose view was collected yield null.
	 */
	private ArrayList<WeakReference<ImageView>> images;
	
	public BitmapLoader()
	{
		images = new ArrayList<WeakReference<ImageView>>();
	}
	
	/**
	 * Placeholder set on the view while its task runs; because the task is held only weakly, the
	 * drawable does not keep a finished or cancelled task reachable.
	 */
	public class AsyncDrawable extends BitmapDrawable 
	{
	    private final WeakReference<BitmapLoadTask> taskReference;

	    public AsyncDrawable(Resources res, Bitmap bitmap, BitmapLoadTask task) 
	    {
	        super(res, bitmap);
	        taskReference = new WeakReference<BitmapLoadTask>(task);
	    }

	    public BitmapLoadTask getTask() 
	    {
	        return taskReference.get();
	    }
	}
	
	/**
	 * Decodes one photo off the UI thread, then shows the photo, the fallback image or nothing,
	 * depending on the result and the view's tag.
	 */
	public class BitmapLoadTask extends AsyncTask<String, Boolean, Bitmap>
	{
		private Context context;

		private String path = "";
		private boolean resize;
		private int sampleSize;
		
		private final WeakReference<ImageView> imageReference;
		private final WeakReference<ProgressBar> progressReference;
		private final WeakReference<ImageView> noImageReference;
		
		/**
		 * Runs on the calling thread and sets the loading state before execute: spinner shown,
		 * both image views hidden. iv, pb and noiv are dereferenced here, so they must be
		 * non-null.
		 */
		public BitmapLoadTask(Context c, ImageView iv, ProgressBar pb, ImageView noiv, boolean resize, int sampleSize)
		{
			path = "";
			
			this.context = c;
			this.resize = resize;
			this.sampleSize = sampleSize;
			
			imageReference = new WeakReference<ImageView>(iv);
			progressReference = new WeakReference<ProgressBar>(pb);
			noImageReference = new WeakReference<ImageView>(noiv);
			
			// 세팅
			ProgressBar progressBar = progressReference.get();
			progressBar.setVisibility(View.VISIBLE);
			
			ImageView ivImage = imageReference.get();
			ivImage.setVisibility(View.GONE);
			
			ImageView noivImage = noImageReference.get();
			noivImage.setVisibility(View.GONE);
		}

        @Override
        protected Bitmap doInBackground(String... params) 
        {
            // path is empty until the task actually starts, so shouldLoad treats a queued
            // task as loading a different photo.
            path = params[0];
            
            // A null result here leads onPostExecute to the fallback branch.
            return BitmapLoader2.decodeBitmap(context, path, resize, sampleSize);
        }
        
        @Override
		protected void onPostExecute(Bitmap bitmap) 
		{
            // A cancelled task is handled like a failed decode, so its bitmap is never shown.
            if (isCancelled()) bitmap = null;
            
            ProgressBar progressBar = progressReference.get();
            ImageView image = imageReference.get();
            ImageView noImage = noImageReference.get();
            
            // Tag 0 marks a slot the adapter left empty, so a task from a recycled row that
            // finishes late hides all three views instead of showing its photo.
            if (image != null && image.getTag() != null && (Integer)image.getTag() == 0)
 	        {
 	        	   if (progressBar  != null) progressBar.setVisibility(View.GONE);
 	        	   if (noImage != null) noImage.setVisibility(View.GONE);
 	        	   if (image != null) image.setVisibility(View.GONE);
 	        }
 	        else if (imageReference != null && bitmap != null) // success
 			{
            	// 프로그래스바, erroriv 제거
            	if (progressBar != null) progressBar.setVisibility(View.GONE);
            	if (noImage != null) noImage.setVisibility(View.GONE);
            	
            	// 비트맵 설정 (매칭되는 지 검사 후)
            	final BitmapLoadTask task = getBitmapTask(image);
            	// Only the task still installed on the view may set the bitmap; if the view was
            	// rebound to another photo, it now holds a different task and this result is
            	// dropped.
            	if (this == task && image != null) 
            	{
            		image.setImageBitmap(bitmap);
            		image.setVisibility(View.VISIBLE);
            	}
 			}
 			else
 			{
 				// Decode failed or was cancelled: the fallback image replaces both the spinner and
 				// the photo.
 				if (progressBar != null) progressBar.setVisibility(View.GONE);
				if (image != null) image.setVisibility(View.GONE);
				if (noImage != null) noImage.setVisibility(View.VISIBLE);
 			}
		}
	}
	
	/**
	 * Returns false only when the view's current task is already loading this same photo.
	 * Otherwise it cancels any other task on the view and recycles its image, so the caller starts
	 * a fresh one. Example: a reused view loading a.jpg that is asked for b.jpg cancels the a.jpg
	 * task and returns true.
	 */
	private boolean shouldLoad(String photo, ImageView iv)
	{
		boolean result = true;
		
		final BitmapLoadTask task = getBitmapTask(iv);
		if (task != null)
		{
			String loadingPath = task.path;
			
			if (loadingPath.equals("") || !loadingPath.equals(photo))
			{
				task.cancel(true);
				UiHelper.recycleImage(iv);
			}
			else
			{
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Recovers the task from the view's drawable; returns null for a null view, or for any
	 * drawable that is not an AsyncDrawable, such as a bitmap set by onPostExecute.
	 */
	private BitmapLoadTask getBitmapTask(ImageView iv)
	{
	    if (iv != null) 
	    {
	        Drawable drawable = iv.getDrawable();
	        if (drawable instanceof AsyncDrawable) 
	        {
	            AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
	            return asyncDrawable.getTask();
	        }
	    }
	    return null;
	}
	
	/**
	 * Called by MemoInfoFragment before rows are rebuilt and when its view is destroyed, so no
	 * pending result reaches a view that is being rebound or dropped.
	 */
	public void cancelAll()
	{
		for (int i = 0; i < images.size(); i++)
		{
			ImageView image = images.get(i).get();
			
			final BitmapLoadTask task = getBitmapTask(image);
			if (task != null)
			{
				task.cancel(true);
			}
			
			// A view already collected has nothing left to recycle.
			if (image != null) {
				UiHelper.recycleImage(image);
			}
		}
		
		images.clear();
	}
	
	/**
	 * The AsyncDrawable goes on the view before execute, so a later load on the same view finds
	 * this task in shouldLoad. Its bitmap is null, so the view shows nothing until the result
	 * arrives.
	 */
	public void load(Context context, String photo, ImageView iv, ProgressBar pb, ImageView noiv, boolean resize, int sampleSize)
	{
		if (shouldLoad(photo, iv))
		{
	        final BitmapLoadTask task = new BitmapLoadTask(context, iv, pb, noiv, resize, sampleSize);
	        final AsyncDrawable ad = new AsyncDrawable(context.getResources(), null, task);
	        
	        iv.setImageDrawable(ad);
	        
	        WeakReference<ImageView> ref = new WeakReference<ImageView>(iv);
			images.add(ref);
			
	        task.execute(photo);
		}
	}
}
