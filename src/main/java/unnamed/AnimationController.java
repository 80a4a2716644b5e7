/*
 * Cycles an ImageView through image resource ids, showing each one for its own delay in
 * milliseconds. Frames are collected with addFrame. startAnimation then runs an AsyncTask whose
 * background loop sleeps once per frame and publishes each id to the UI thread, where
 * onProgressUpdate sets it on the view.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.util.Vector;

public final class AnimationController {
	protected Vector<Frame> frames;
	ImageView iv;
	
	/**
	 * At most one task runs per controller: startAnimation cancels the previous one before
	 * creating the next, and stopAnimation drops it.
	 */
	private AnimationTask animationTask = null;
	
	public AnimationController(ImageView target) {
		iv = target;
		frames = new Vector<Frame>();
	}
	
	public void clearFrames() {
		frames.clear();
	}

	public void addFrame(int id, int delay) {
		frames.add(new Frame(id, delay));
	}

	@SuppressLint("NewApi")
	public void startAnimation() {
		if (animationTask != null) stopAnimation();
		animationTask = new AnimationTask();
		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool keeps
		// a running animation from blocking other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) animationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else animationTask.execute();
	}

	public void stopAnimation() {
		if (animationTask == null) return;
		animationTask.cancel(false);
		animationTask = null;
	}

	final class Frame {
		public int id;
		public int delay;
		
		public Frame(int what, int time) {
			id = what;
			delay = time;
		}
	}
	
	final class AnimationTask extends AsyncTask<Void, Integer, Void> {
		int i = 0;
		
		private Void animate() {
			i = 0;
			while (!isCancelled()) {
				try {
					Frame f = null;
					synchronized (frames) {
						// Wraps to the first frame after the last one, and also when frames were
						// removed during the animation; an empty list publishes nothing.
						if (i >= frames.size()) i = 0;
						if (!frames.isEmpty()) f = frames.get(i);
					}
					if (f != null) {
						publishProgress(f.id);
						Thread.sleep(f.delay);
					}
					i++;
				}
				catch (InterruptedException e) {
					break;
				}
			}
			return null;
		}

		@Override
		protected Void doInBackground(Void...params) {
			return animate();
		}

		@Override
	    protected void onProgressUpdate(Integer... frame) {
			iv.setImageResource(frame[0]);
	    }
	};
}
