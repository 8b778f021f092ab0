/*
 * Static helpers that animate page changes in a reader. They snapshot views to bitmaps, build view
 * and property animations from resources, and drive a page-curl effect by feeding synthetic touch
 * events to a CurlView. Builders load an XML animation, target a view and attach an adapter that
 * forwards only the end event to IAnimationListener. The animate* methods pair an outgoing and an
 * incoming animation on two views. The curl methods share the static CurrentCurlBitmap and
 * StartTime, so two curls running at once would overwrite each other's snapshot and timing.
 */
package com.zallerex.littlereader.help_classes;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.zallerex.littlereader.curl.CurlPage;
import com.zallerex.littlereader.curl.CurlRenderer;
import com.zallerex.littlereader.curl.CurlView;
import com.zallerex.littlereader.presentation_module.playback_lr.FrameViewBase;
import com.zallerex.littlereader.utils.My;
import com.zallerex.littlereaderandroid.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class AnimationHelper {
	// Help classes ////////////////////////////////////////////////////////////

	public interface IAnimationListener {
		/**
		 * Sole callback; start, repeat and cancel events are not forwarded through this interface.
		 */
		public void onAnimationEnd();
	}
	
	/**
	 * Wraps an IAnimationListener for view Animations; a null listener gives an adapter whose
	 * callbacks do nothing.
	 */
	private static Animation.AnimationListener prepareAnimationListener(final IAnimationListener listener){
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) { }
			@Override
			public void onAnimationRepeat(Animation animation) { }
			@Override
			public void onAnimationEnd(Animation animation) {
				if(listener != null) listener.onAnimationEnd();
			}
		};
	}
	/**
	 * Wraps an IAnimationListener for Animators; Animator.cancel() also calls onAnimationEnd, so a
	 * cancelled animator still notifies the listener.
	 */
	private static Animator.AnimatorListener prepareAnimatorListener(final IAnimationListener listener){
		return new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) { }
			@Override
			public void onAnimationRepeat(Animator animation) { }
			@Override
			public void onAnimationEnd(Animator animation) {
				if(listener != null) listener.onAnimationEnd();
			}
			@Override
			public void onAnimationCancel(Animator animation) { }
		};
	}
	
	// Methods /////////////////////////////////////////////////////////////////
	
	public static Bitmap getBitmapFromView(View view, int width, int height) {
		// A zero width or height falls back to the display size in pixels, so passing the size of
		// a layout that has not been measured yet still yields a full-screen bitmap.
		if(width == 0){
			width = My.Device.getDisplayWidthPx();
		}
		if(height == 0){
			height = My.Device.getDisplayHeightPx();
		}
		// The cache must be enabled before building; EXACTLY specs and an explicit layout force
		// the view to the requested size even if it has never been laid out.
		view.setDrawingCacheEnabled(true);
		int wspec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		int hspec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		view.measure(wspec, hspec);
		view.layout(0, 0, width, height);
		view.buildDrawingCache(true);
		// The cache is copied into a new Bitmap because disabling the cache on the next line
		// destroys the cached bitmap.
		Bitmap b = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return b;
	}
	
	/**
	 * Slides the view by offset on X and back again: 70% of duration going out and 30% coming
	 * back; for 1000 ms that is 700 ms out, then 300 ms back starting at 700 ms.
	 */
	public static void animateOffsetForwardBackward_X(View view, float offset, int duration, IAnimationListener listener) {
		AnimationSet set = new AnimationSet(true);

		TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0,
			Animation.ABSOLUTE, offset,
			Animation.ABSOLUTE, 0,
			Animation.ABSOLUTE, 0
		);
		TranslateAnimation animation2 = new TranslateAnimation(Animation.ABSOLUTE, offset,
			Animation.ABSOLUTE, 0,
			Animation.ABSOLUTE, 0,
			Animation.ABSOLUTE, 0
		);


		animation.setDuration((long) (0.7 * (double) duration));
		animation2.setDuration((long) (0.3 * (double) duration));
		// Delaying the second leg by the first leg's duration makes the two run one after the
		// other rather than overlapping.
		animation2.setStartOffset(animation.getDuration());

		set.addAnimation(animation);
		set.addAnimation(animation2);
		set.setAnimationListener(prepareAnimationListener(listener));

		view.startAnimation(set);
	}
	
	/**
	 * Returns an unstarted set that moves from (x1,y1) to (x2,y2) in absolute pixels; the caller
	 * attaches it to a view.
	 */
	public static AnimationSet getSwipeAnimationWithCoords(int x1, int y1, int x2, int y2, int duration, IAnimationListener listener){		
		final AnimationSet animationSet = new AnimationSet(true);		
		final TranslateAnimation fadeOut = new TranslateAnimation(Animation.ABSOLUTE, x1, Animation.ABSOLUTE, x2, Animation.ABSOLUTE, y1, Animation.ABSOLUTE, y2);
		fadeOut.setDuration(duration);
		
		// Alpha from 1 to 1 leaves opacity unchanged for the whole duration.
		AlphaAnimation animation = new AlphaAnimation(1, 1);
		animation.setDuration(duration);
		animationSet.addAnimation(animation);
		animationSet.addAnimation(fadeOut);

		animationSet.setAnimationListener(prepareAnimationListener(listener));
		// An identity interpolator gives constant speed; since the set shares its interpolator, it
		// applies to both children.
		animationSet.setInterpolator(new Interpolator() {
			@Override
			public float getInterpolation(float input) {
				return input;
			}
		});
		
		return animationSet;
	}
	
	
	public static AnimatorSet getBlickAnimation(){
		// Returned without a target, so the caller must call setTarget before starting it.
		return (AnimatorSet) AnimatorInflater.loadAnimator(ContextHelper.getApplicationContext(), R.animator.blick);
	}
	
	// Animation flips /////////////////////////////////////////////////////////////////////////
	
	
	public static AnimatorSet getAnimateFlipFromLeft90(View view, IAnimationListener listener) {
		// Each flip and fade builder loads its animator, targets the view and attaches the
		// adapter, but does not start it, so callers can set duration and delay first.
		AnimatorSet result = (AnimatorSet) AnimatorInflater.loadAnimator(ContextHelper.getApplicationContext(), R.animator.flipfromleft);
		result.setTarget(view);
		result.addListener(prepareAnimatorListener(listener));
		return result;
	}
	public static AnimatorSet getAnimateFlipToLeft90(View view, IAnimationListener listener) {
		AnimatorSet result = (AnimatorSet) AnimatorInflater.loadAnimator(ContextHelper.getApplicationContext(), R.animator.fliptoleft);
		result.setTarget(view);
		result.addListener(prepareAnimatorListener(listener));
		return result;
	}
	public static AnimatorSet getAnimateFlipFromRight90(View view, IAnimationListener listener) {
		AnimatorSet result = (AnimatorSet) AnimatorInflater.loadAnimator(ContextHelper.getApplicationContext(), R.animator.flipfromright);
		result.setTarget(view);
		result.addListener(prepareAnimatorListener(listener));
		return result;
	}
	public static AnimatorSet getAnimateFlipToRight90(View view, IAnimationListener listener) {
		AnimatorSet result = (AnimatorSet) AnimatorInflater.loadAnimator(ContextHelper.getApplicationContext(), R.animator.fliptoright);
		result.setTarget(view);
		result.addListener(prepareAnimatorListener(listener));
		return result;
	}
	
	// Animation fades /////////////////////////////////////////////////////////////////////////
	
	public static AnimatorSet getAnimateFadeOut(View view, IAnimationListener listener) {
		AnimatorSet result = (AnimatorSet) AnimatorInflater.loadAnimator(ContextHelper.getApplicationContext(), R.animator.fadeout);
		result.setTarget(view);
		result.addListener(prepareAnimatorListener(listener));
		return result;
	}
	public static AnimatorSet getAnimateFadeIn(View view, IAnimationListener listener) {
		AnimatorSet result = (AnimatorSet) AnimatorInflater.loadAnimator(ContextHelper.getApplicationContext(), R.animator.fadein);
		result.setTarget(view);
		result.addListener(prepareAnimatorListener(listener));
		return result;
	}
	
	// Animation slides /////////////////////////////////////////////////////////////////////////
	
	public static Animation getAnimateSwipeLeftIn(View view, IAnimationListener listener) {
		// Each slide builder attaches the loaded Animation to the view with setAnimation, so it
		// plays on that view once started.
		Animation result = AnimationUtils.loadAnimation(ContextHelper.getApplicationContext(), R.anim.slidefromleft);
		result.setAnimationListener(prepareAnimationListener(listener));
		view.setAnimation(result);
		return result;
	}
	
	public static Animation getAnimateSwipeLeftOut(View view, IAnimationListener listener) {
		Animation result = AnimationUtils.loadAnimation(ContextHelper.getApplicationContext(), R.anim.slidetoleft);
		result.setAnimationListener(prepareAnimationListener(listener));
		view.setAnimation(result);
		return result;
	}
	
	public static Animation getAnimateSwipeRightOut(View view, IAnimationListener listener) {
		Animation result = AnimationUtils.loadAnimation(ContextHelper.getApplicationContext(), R.anim.slidetoright);
		result.setAnimationListener(prepareAnimationListener(listener));
		view.setAnimation(result);
		return result;
	}
	
	public static Animation getAnimateSwipeRightIn(View view, IAnimationListener listener) {
		Animation result = AnimationUtils.loadAnimation(ContextHelper.getApplicationContext(), R.anim.slidefromright);
		result.setAnimationListener(prepareAnimationListener(listener));
		view.setAnimation(result);
		return result;
	}
	
	// Fake animation ///////////////////////////////////////////////////////////////////////////
	public static AnimatorSet getAnimateFake(View view, IAnimationListener listener) {
		// Used as a pure delay: it is targeted at a view only so its end callback fires after the
		// duration the caller sets.
		AnimatorSet result = (AnimatorSet) AnimatorInflater.loadAnimator(ContextHelper.getApplicationContext(), R.animator.fake);
		result.setTarget(view);
		result.addListener(prepareAnimatorListener(listener));
		return result;
	}
	
	// Methods /////////////////////////////////////////////////////////////////////////
	
	public static void animateNone(FrameViewBase newView, IAnimationListener listener, int duration) {
		// No visible transition; the listener fires once the fake animation's duration has passed.
		AnimatorSet animator2 = getAnimateFake(newView, listener);
		animator2.setDuration(duration);
		animator2.start();
	}
		
	public static void animateFlipRight(View oldView, View newView, IAnimationListener listener, int duration) {
		// The new view is hidden first so it stays invisible while the old view flips away.
		newView.setAlpha(0);
		
		AnimatorSet animator = getAnimateFlipFromLeft90(newView, listener);
		animator.setDuration(duration);
		// The start delay equals the duration, so the halves run in sequence: with 300 ms the old
		// view flips out over 0–300 ms, the new one flips in over 300–600 ms, and the listener
		// fires near 600 ms.
		animator.setStartDelay(duration);
		
		AnimatorSet animator2 = getAnimateFlipToRight90(oldView, null);
		animator2.setDuration(duration);
		
		animator2.start();
		animator.start();
	}

	public static void animateFlipLeft(View oldView, View newView, IAnimationListener listener, int duration) {
		newView.setAlpha(0);
		
		// Mirror of animateFlipRight: the new view flips in from the right after the old view
		// flips out to the left.
		AnimatorSet animator = getAnimateFlipFromRight90(newView, listener);
		animator.setDuration(duration);
		animator.setStartDelay(duration);
		
		AnimatorSet animator2 = getAnimateFlipToLeft90(oldView, null);
		animator2.setDuration(duration);
		
		animator2.start();
		animator.start();
	}

	public static void animateFade(View oldView, View newView, IAnimationListener listener, int duration) {
		// Same sequencing as the flips: the old view fades out, then the new one fades in after a
		// delay of one duration.
		newView.setAlpha(0);
		AnimatorSet animator = getAnimateFadeIn(newView, listener);
		animator.setDuration(duration);
		animator.setStartDelay(duration);
		
		AnimatorSet animator2 = getAnimateFadeOut(oldView, null);
		animator2.setDuration(duration);
		
		animator2.start();
		animator.start();
	}
	
	
	/**
	 * Fades all old views out and all new views in at the same time, with no delay; the listener
	 * is attached to every fade-in, so it fires once per new view and never if newView is empty.
	 */
	public static <T extends View, V extends View> void animateCrossFade(List<T> oldView, List<V> newView, IAnimationListener listener, int duration){
		for (V nv : newView){
			nv.setAlpha(0);
		}
		
		List<AnimatorSet> animator = new ArrayList<>();
		for (V val : newView){
			AnimatorSet a = getAnimateFadeIn(val, listener);
			a.setDuration(duration);
			animator.add(a);
		}
		
		List<AnimatorSet> animator2 = new ArrayList<>();
		for (T val : oldView){
			AnimatorSet a = getAnimateFadeOut(val, null);
			a.setDuration(duration);
			animator2.add(a);
		}
		
		for (AnimatorSet val : animator2){
			val.start();
		}
		for (AnimatorSet val : animator){
			val.start();
		}		
	}
	
	/**
	 * Single-view cross-fade: both fades start together, and only the fade-in reports the end.
	 */
	public static void animateCrossFade(View oldView, View newView, IAnimationListener listener, int duration){
		newView.setAlpha(0);
		
		AnimatorSet 
				animator = getAnimateFadeIn(newView, listener),
				animator2 = getAnimateFadeOut(oldView, null);
		
		animator.setDuration(duration);
		animator2.setDuration(duration);
		
		animator2.start();
		animator.start();
	}


	/**
	 * The old view slides out to the left while the new one slides in from the right; only the
	 * incoming animation carries the listener.
	 */
	public static void animateSwipeLeft(View oldView, View newView, IAnimationListener listener, int duration) {
		Animation 
				animator2 = getAnimateSwipeLeftOut(oldView, null),
				animator = getAnimateSwipeRightIn(newView, listener);
		
		animator2.setDuration(duration);
		animator.setDuration(duration);
		
		animator.start();
		animator2.start();
	}

	/**
	 * Mirror of animateSwipeLeft: the old view exits right while the new one enters from the left.
	 */
	public static void animateSwipeRight(View oldView, View newView, IAnimationListener listener, int duration) {
		Animation 
				animator2 = getAnimateSwipeRightOut(oldView, null),
				animator = getAnimateSwipeLeftIn(newView, listener);

		animator2.setDuration(duration);
		animator.setDuration(duration);
		
		animator.start();
		animator2.start();
	}
	
	/**
	 * Adds each fly to rootPanel and animates it from near center to a random point while it fades
	 * and spins; flies are removed and the listener notified only when the last set ends, and an
	 * empty list never notifies.
	 */
	public static void animateFireWorks(final ArrayList<View> flies,  final ViewGroup rootPanel, Point center, int duration, final IAnimationListener listener){
			
		List<AnimatorSet> animators = new ArrayList<>();
		final Integer[] quarters = {0, 1, 2, 3};
		RandomHelper randomHelper = new RandomHelper();
		Random r = new Random();
		
		for(final View fly : flies) {
			
			int targetTranslationX;
			int targetTranslationY;
			
			// Top-left position that centers the fly on the center point.
			int x = center.x - fly.getWidth() / 2;
			int y = center.y - fly.getHeight()/ 2;
			
			
			// Clamping to 3 keeps the later r.nextInt(x) and r.nextInt(y) bounds positive, since
			// nextInt throws for a bound of zero or less.
			x = x <= 0 ? 3 : x;
			y = y <= 0 ? 3 : y;
			
			// Remaining distance to the right and bottom edges, clamped the same way. Example:
			// panel width 1000, center.x 400, fly width 100 gives x=350, targetX=650, so quarters
			// 0 and 1 pick translationX in 350..999.
			int targetX = rootPanel.getWidth() - x;
			int targetY = rootPanel.getHeight() - y;
			
			targetX = targetX <= 0 ? 3 : targetX;
			targetY = targetY <= 0 ? 3 : targetY;
					
			
			// Each fly goes to a random point in one of the four quarters around the center
			switch (randomHelper.getItem(quarters)){
				case (0): targetTranslationX = x + r.nextInt(targetX); targetTranslationY = r.nextInt(y); break;
				case (1): targetTranslationX = x + r.nextInt(targetX); targetTranslationY = y + r.nextInt(targetY); break;
				case (2): targetTranslationX = r.nextInt(x); targetTranslationY = y + r.nextInt(targetY); break;
				case (3): targetTranslationX = r.nextInt(x); targetTranslationY = r.nextInt(y); break;
				default:
					targetTranslationX = 0;
					targetTranslationY = 0;
			}
			
			ObjectAnimator fadeOut = ObjectAnimator.ofFloat(fly, "alpha", 1f, 0f);
			// Rotation starts at a random angle below 360 and ends at 360, so each fly spins by a
			// different amount.
			ObjectAnimator rotate = ObjectAnimator.ofFloat(fly, "rotation", r.nextInt(360), 360);
			ObjectAnimator moveX = ObjectAnimator.ofFloat(fly, "translationX",  x, targetTranslationX);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(fly, "translationY",  y, targetTranslationY);
			
			AnimatorSet set = new AnimatorSet();
			set.play(fadeOut).with(moveX).with(moveY).with(rotate);
			set.setDuration(duration);
			animators.add(set);
			
			// The fly is added only after its size was read above, so its measured size is
			// whatever it had before joining the panel.
			rootPanel.addView(fly);
		}
		
		// i is advanced inside the condition, so only the final set gets the cleanup listener; all
		// sets share one duration, so they end at about the same time.
		for(int i = 0; i < animators.size();){
			AnimatorSet animation = animators.get(i);
			// Only the last animation removes the flies and reports the end
			if(++i == animators.size()) animation.addListener(new Animator.AnimatorListener(){
				@Override
				public void onAnimationStart(Animator animator) {	}

				@Override
				public void onAnimationEnd(Animator animator) {
					// Removal is posted so views are not detached from inside the animator's own
					// end callback.
					rootPanel.post(new Runnable() {
						@Override
						public void run() {
							for(View fly : flies) {
								rootPanel.removeView(fly);
							}
							if(listener != null) listener.onAnimationEnd();
						}
					});
				}
				
				@Override
				public void onAnimationCancel(Animator animator) { }
				@Override
				public void onAnimationRepeat(Animator animator) { }
				
	        });
			
			animation.start();
		}
	}
	
	/**
	 * Snapshot of the last new page, kept when remember is true and reused as the next old page
	 * instead of re-capturing oldView.
	 */
	private static Bitmap CurrentCurlBitmap;
	public static void resetCurrentCurlBitmap(){
		CurrentCurlBitmap = null;
	}
	public static void animateCurlNext(boolean remember, final RelativeLayout rootLayout, final View oldView, final View newView, final IAnimationListener listener, final int duration){
		
		// A duration of 1 drops the cached snapshot; the same value also selects the shortest curl
		// and fake timings further on.
		if(duration == 1) CurrentCurlBitmap = null;
		
		// A copy of the cached bitmap is used, so the cache itself is never handed to the curl
		// page.
		final Bitmap oldFront = CurrentCurlBitmap != null && remember ? CurrentCurlBitmap.copy(CurrentCurlBitmap.getConfig(), false) :  getBitmapFromView(oldView, rootLayout.getWidth(), rootLayout.getHeight());
		final Bitmap newFront = getBitmapFromView(newView, rootLayout.getWidth(), rootLayout.getHeight());
		
		// The new page is cached so the next remembered curl can start from it without capturing
		// its view again.
		if(remember) CurrentCurlBitmap = newFront.copy(newFront.getConfig(), false);

		
		final CurlView curlView = new CurlView(ContextHelper.getApplicationContext());
		curlView.setPageProvider(new CurlView.PageProvider() {
			@Override
			public void updatePage(CurlPage page, int width, int height, int index) {
				switch (index) {
					// First page shows the old view, with a translucent white color on side 2.
					case 0: {
						page.setTexture(oldFront, 3);
						page.setColor(Color.argb(0x64, 0xFF, 0xFF, 0xFF), 2);
						break;
					}
					// Second page shows the new view.
					case 1: {
						page.setTexture(newFront, 1);
					}
				}
			}
			
			@Override
			public int getPageCount() {
				return 2;
			}
		});
		
		// -1 is MATCH_PARENT; adding at index 0 puts the curl view beneath the existing children
		// until they are removed.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(-1, -1);
		layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rootLayout.addView(curlView, 0, layout);
		// The new view leaves the layout during the curl and is re-added on top once the curl
		// ends.
		rootLayout.removeView(newView);
		
		// Starting at index 0 (the old page) and curling forward reveals the new page underneath.
		curlView.setCurrentIndex(0);
		curlView.setViewMode(1);
		curlView.setMargins(0, 0, 0, 0);
		curlView.setBackgroundColor(Color.WHITE);	
		curlView.setHideOnTouch(true);
		
		// Waiting for the first rendered frame means the old view is removed only once the curl
		// view is already drawing its snapshot.
		curlView.setRendererListener(new CurlRenderer.IRenderListener() {
			
			@Override
			public void onRenderedFirst() {
				curlView.post(new Runnable() {
					@Override
					public void run() {
						rootLayout.removeView(oldView);
						
						// StartTime must be set immediately before curlAnimationStart, because
						// every frame measures its progress from it.
						StartTime = Calendar.getInstance();
						
						curlAnimationStart(curlView, rootLayout.getWidth(), rootLayout.getHeight(), duration, 0, DIRECTIONFORWARD, new IAnimationListener() {
							@Override
							public void onAnimationEnd() {
								
								rootLayout.post(new Runnable() {
									@Override
									public void run() {
										rootLayout.addView(newView);
										
										// After the new view returns, a 200 ms fake delay (1 ms
										// when duration is 1) runs before the curl view beneath it
										// is removed and the listener notified.
										AnimatorSet fakeAnimation = AnimationHelper.getAnimateFake(newView, new AnimationHelper.IAnimationListener() {
											
											@Override
											public void onAnimationEnd() {
												
												rootLayout.removeView(curlView);
												
												if(listener != null) {
													listener.onAnimationEnd();
												}
											}
										});
										fakeAnimation.setDuration(duration == 1 ? 1 : 200);
										fakeAnimation.start();
									}
								});
							}
						}, false);
					}
				});
			}
		});
	}
	
	/**
	 * Same flow as animateCurlNext with the pages swapped: the new page is on top and is curled
	 * backward onto the old one.
	 */
	public static void animateCurlPrev(boolean remember, final RelativeLayout rootLayout, final View oldView, final View newView, final IAnimationListener listener, final int duration){
		
		if(duration == 1) CurrentCurlBitmap = null;
		
		final Bitmap oldFront = CurrentCurlBitmap != null && remember ? CurrentCurlBitmap.copy(CurrentCurlBitmap.getConfig(), false) :  getBitmapFromView(oldView, rootLayout.getWidth(), rootLayout.getHeight());
		final Bitmap newFront = getBitmapFromView(newView, rootLayout.getWidth(), rootLayout.getHeight());
		
		if(remember) CurrentCurlBitmap = newFront.copy(newFront.getConfig(), false);

		
		final CurlView curlView = new CurlView(ContextHelper.getApplicationContext());
		curlView.setPageProvider(new CurlView.PageProvider() {
			@Override
			public void updatePage(CurlPage page, int width, int height, int index) {
				switch (index) {
					// First page shows the new view, with a translucent white color on side 2.
					case 0: {
						page.setTexture(newFront, 3);
						page.setColor(Color.argb(0x64, 0xFF, 0xFF, 0xFF), 2);
						break;
					}
					// Second page shows the old view.
					case 1: {
						page.setTexture(oldFront, 1);
					}
				}
			}
			
			@Override
			public int getPageCount() {
				return 2;
			}
		});
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(-1, -1);
		layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		layout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		rootLayout.addView(curlView, 0, layout);
		rootLayout.removeView(newView);
		
		// Starting at index 1 and curling backward brings page 0, the new view, into place.
		curlView.setCurrentIndex(1);
		curlView.setViewMode(1);
		curlView.setMargins(0, 0, 0, 0);
		curlView.setBackgroundColor(Color.WHITE);	
		curlView.setHideOnTouch(true);
		
		curlView.setRendererListener(new CurlRenderer.IRenderListener() {
			
			@Override
			public void onRenderedFirst() {
				curlView.post(new Runnable() {
					@Override
					public void run() {
						rootLayout.removeView(oldView);
						
						StartTime = Calendar.getInstance();
						
						curlAnimationStart(curlView, rootLayout.getWidth(), rootLayout.getHeight(), duration, 0, DIRECTIONBACKWARD, new IAnimationListener() {
							@Override
							public void onAnimationEnd() {
								
								rootLayout.post(new Runnable() {
									@Override
									public void run() {
										rootLayout.addView(newView);
										
										AnimatorSet fakeAnimation = AnimationHelper.getAnimateFake(newView, new AnimationHelper.IAnimationListener() {
											
											@Override
											public void onAnimationEnd() {
												
												rootLayout.removeView(curlView);
												
												if(listener != null) {
													listener.onAnimationEnd();
												}
											}
										});
										
										fakeAnimation.setDuration(duration == 1 ? 1 : 200);
										fakeAnimation.start();
									}
								});
							}
						}, false);
					}
				});
			}
		});
	}
	
	/**
	 * Time the current curl started; shared by every frame of curlAnimationStart.
	 */
	private static Calendar StartTime;
	
	private final static int DIRECTIONFORWARD = 1;
	private final static int DIRECTIONBACKWARD = 0;
	
	/**
	 * Drives one curl frame per call: a Timer task posts to the view's thread, sends a synthetic
	 * touch, then calls this again with the next frameIndex until the end frame or a failure.
	 */
	private static void curlAnimationStart(final CurlView curlView, final int width, final int height, final int duration, final int frameIndex, final int direction, final IAnimationListener listener, boolean cancel){

		// cancel is true when the previous frame's touch threw; the curl then stops and reports
		// its end at once, without disposing the view.
		if(listener != null && cancel) {
			listener.onAnimationEnd();
			return;
		}
		
		if(duration == 1) curlView.setAnimationTime(duration);
		
		// A new Timer is created for every frame.
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				curlView.post(new Runnable() {
					@Override
					public void run() {
						
						// The first frame presses down; later frames move the simulated finger.
						final int action = frameIndex == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
						// progress is the fraction of duration elapsed since StartTime; for 1000
						// ms, 500 ms elapsed gives 0.5.
						float progress = (float) (Calendar.getInstance().getTimeInMillis() - StartTime.getTimeInMillis()) / duration;
						
						boolean end = false;
						
						int x = 0, y = 0;
						
						try {
							// Forward, x moves from the right edge leftward; backward, it moves
							// from the left edge rightward. Width 1000 at progress 0.5 gives x=500
							// either way. y drops by at most an eighth of height.
							x = direction == DIRECTIONFORWARD ? (int)(width - width * progress) : (int) (width * progress);
							y = (int) (height - (height / 8) * progress);
							// The finger is lifted once progress passes 0.8, so the final frame
							// sends ACTION_UP instead of a move.
							end = progress > 0.8f;
						} catch (Exception e) {
							// Any failure while computing the position ends the curl on this
							// frame.
							end = true;
						}
						 
						boolean cancel = false;
						
						try {
							curlView.onTouchForce(MotionEvent.obtain(0,0, end ? MotionEvent.ACTION_UP : action, x, y, 0));
						} catch (Exception e) {
							cancel = true;
						}
						
						
						// Frames continue until the end frame; the end frame disposes the curl
						// view and then notifies.
						if(!end) curlAnimationStart(curlView, width, height, duration, frameIndex + 1, direction, listener, cancel);
						else {
							curlView.dispose();
							
							if(listener != null){
								listener.onAnimationEnd();
							}
						}

					}
				});
			}
		};
		
		// The delay works out to about 25 ms per frame: duration 1000 gives t=40 and a 25 ms
		// delay; under 25 ms, t is 0 and the delay is the whole duration.
		int t = duration / 25;
		timer.schedule(task, duration / (t != 0 ? t : 1));
	}
}
