/*
 * Builds view animations from stored settings and starts them on a view, optionally repeating
 * them. The setters save translate, rotate, scale and alpha values in small holder objects without
 * touching this set. start(View) turns the non-null holders into a new AnimationSet that copies
 * this object's duration, interpolator, fill flags, delay and listener, then posts it to the view
 * through a Handler. When looping is on, the posted runnable reposts itself, and
 * AnimationInvalidate removes it. AnimationTask holds a second way to build and start a set from
 * an Animation's values.
 */
package com.lordevik.shake.sjshake.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.lordevik.shake.sjshake.value.StaticValues;

public class Animation extends AnimationSet{

	/**
	 * Both are set by start; AnimationInvalidate uses them, so it must be called only after start.
	 */
	public Handler h;
	public Runnable r;
	private boolean isLoop = false;
	/**
	 * Repeat period in milliseconds, used only when setLooping has turned isLoop on.
	 */
	private long milli = 0;
	/**
	 * Used as both the start time and the start offset of the built set.
	 */
	private long delay = 0;
	private Translate trans;
	private Rotate rotate;
	private Scale scale;
	private Alpha alpha;
	private AnimationListener animationListener;
	
	
	/**
	 * In start, x and y are the starting offsets and px and py the end offsets, so
	 * setTranslate(10, 20) moves from (getDP(10), getDP(20)) back to (0, 0).
	 */
	private class Translate{
		int y = 0;
		int x = 0;
		int py = 0;
		int px = 0;
	}
	
	private class Rotate{
		
		float degrees = 0f;
		float pDegrees = 0f;
	}
	
	private class Scale{
		/**
		 * start scales from xScale and yScale to pxScale and pyScale, so setScale(0.5f, 0.5f)
		 * grows from half size to full size.
		 */
		float yScale = 1f;
		float xScale = 1f;
		float pyScale = 1f;
		float pxScale = 1f;
	}
	
	private class Alpha{
		float alpha = 1f;
		float pAlpha = 1f;
	}
	
	/**
	 * The set shares one interpolator across its children, which is linear unless changed.
	 */
	public Animation(){
		super(true);
		
		setInterpolator(new LinearInterpolator());
		setFillAfter(false);
	}
	
	public void setLooping(long milli){
		this.isLoop = true;
		this.milli = milli;
	}
	
	public void setDelayed(long milli){
		this.delay = milli;
	}	
	
	public enum Accelelator{
		EaseInOut,
		EaseOut,
		AnticipateInterpolator,            
		AnticipateOvershootInterpolator,
		BounceInterpolator,
		CycleInterpolator,
		EaseIn,
		LinearInterpolator,
		OvershootInterpolator
	}
	
	/**
	 * EaseOut maps to AccelerateInterpolator and EaseIn to DecelerateInterpolator; the values that
	 * have no branch leave the current interpolator unchanged.
	 */
	public void setInterpolator(Accelelator accel){
		
		if (accel == Accelelator.EaseOut){
			setInterpolator(new AccelerateInterpolator());
		}else if (accel == Accelelator.EaseInOut){
			setInterpolator(new AccelerateDecelerateInterpolator());
		}else if (accel == Accelelator.EaseIn){
			setInterpolator(new DecelerateInterpolator());
		}else if (accel == Accelelator.BounceInterpolator){
			setInterpolator(new BounceInterpolator());
		}
	}

	
	@Override
	public void setAnimationListener(AnimationListener listener){
		this.animationListener = listener;
	}
	
	/**
	 * Uses the values as raw pixels, while setTranslate converts them with getDP first.
	 */
	public void setTranslateByPx(int px, int py){
		trans = new Translate();
		trans.x = px;
		trans.y = py;
	}
	public void setTranslate(int x, int y){
		trans = new Translate();
		trans.x = StaticValues.sharedStaticValues().getDP(x);
		trans.y = StaticValues.sharedStaticValues().getDP(y);
	}
	
	public void setRotate(float to){
	
		rotate = new Rotate();
		rotate.degrees = to;
	}
	

	public void setScale(float x, float y){
		
		scale = new Scale();
		scale.xScale = x;
		scale.yScale = y;
	}
	
	
	/**
	 * Converts all four values with getDP: x and y become the start offsets and px and py the end
	 * offsets.
	 */
	public void setTranslate(int px, int x, int py, int y){
		trans = new Translate();
		trans.x = StaticValues.sharedStaticValues().getDP(x);
		trans.y = StaticValues.sharedStaticValues().getDP(y);
		
		trans.px = StaticValues.sharedStaticValues().getDP(px);
		trans.py = StaticValues.sharedStaticValues().getDP(py);
	}
	
	public void setRotate(float from, float to){
		
		rotate = new Rotate();
		rotate.degrees = to;
		
		// The one-argument call makes a new Rotate, so the start angle is set after it.
		setRotate(to);
		rotate.pDegrees = from;
	}
	

	public void setScale(float px, float x, float py, float y){
		
		scale = new Scale();
		scale.xScale = x;
		scale.yScale = y;
		
		scale.pxScale = px;
		scale.pyScale = py;
	}
	
	public void setAlpha(float pAlpha, float alpha){
		
		this.alpha = new Alpha();
		this.alpha.pAlpha = pAlpha;
		this.alpha.alpha = alpha;
	}
	
	/*
	 * Animation 을 생성하고 프로토타입 과 입력받은 뷰를 기반으로 Animation 시작한다.
	 * @return 입력받은 프로토타입 
	 * @param 애니메이션을 실행할 뷰 
	 */
	public Animation start(View v){


		// A new set on each call, so calling start again does not add more children to an earlier
		// set.
		final AnimationSet ani = new AnimationSet(true);

		if(rotate != null){
			// Rotates about the view's center, from pDegrees, which is 0 unless the two-argument
			// setRotate was used, to degrees.
			RotateAnimation r = new RotateAnimation(rotate.pDegrees, rotate.degrees, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			r.setDuration(getDuration());
			r.setInterpolator(getInterpolator());
			ani.addAnimation(r);
		}

		if(trans != null){
			// TranslateAnimation takes its from and to values per axis, so x goes to px and y goes
			// to py.
			TranslateAnimation t = new TranslateAnimation(trans.x, trans.px, trans.y, trans.py);
			t.setDuration(getDuration());
			t.setInterpolator(getInterpolator());
			ani.addAnimation(t);
		}

		if(scale != null){
			ScaleAnimation s = new ScaleAnimation(scale.xScale, scale.pxScale, scale.yScale, scale.pyScale,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			s.setDuration(getDuration());
			s.setInterpolator(getInterpolator());
			ani.addAnimation(s);
		}

		if(alpha != null){
			// Fades from pAlpha to alpha; with no setAlpha call there is no alpha child at all.
			AlphaAnimation a = new AlphaAnimation(alpha.pAlpha, alpha.alpha);
			a.setDuration(getDuration());
			a.setInterpolator(getInterpolator());
			ani.addAnimation(a);
		}

		ani.setStartTime(delay);
		ani.setAnimationListener(animationListener);
		ani.setFillBefore(getFillBefore());
		ani.setFillAfter(getFillAfter());
		ani.setStartOffset(delay);

		h = new Handler();
		// Each run restarts the same set; with looping on it reposts after milli ms, so a milli
		// shorter than the duration restarts the animation before it ends.
		r = new Runnable() {

			public void run() {
				v.startAnimation(ani);
				if(isLoop){
					h.postDelayed(this, milli);
				}
			}
		};
		// The first run is posted at once; any delay comes from the start offset set above.
		h.post(r);

		return this;
	}
	
	public void AnimationInvalidate(){
		h.removeCallbacks(r);
	}
	
	
	/**
	 * Holds the set it is given and, through its handler, adds children to it that run from 0 or 1
	 * to that set's stored targets before starting it on v.
	 */
	private class AnimationTask extends AsyncTask<AnimationSet, Void, Void>{
		
		private View v;
		private Animation set;
		private boolean isStart = true;
		
		public AnimationTask(View v){
			super();
			this.v = v;
	    }
		
		private Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				if(rotate != null){
					RotateAnimation r = new RotateAnimation(0, set.rotate.degrees, Animation.RELATIVE_TO_SELF,
							0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					r.setDuration(set.getDuration());
					r.setInterpolator(set.getInterpolator());
					set.addAnimation(r);
				}
				
				if(trans != null){
					TranslateAnimation t = new TranslateAnimation(0, set.trans.x, 0, set.trans.y);
					t.setDuration(set.getDuration());
					t.setInterpolator(set.getInterpolator());
					set.addAnimation(t);
				}
				
				if(scale != null){
					ScaleAnimation s = new ScaleAnimation(1, set.scale.xScale, 1, set.scale.yScale,
							Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					s.setDuration(set.getDuration());
					s.setInterpolator(set.getInterpolator());
					set.addAnimation(s);
				}
				
				v.startAnimation(set);
			}
			
		};
		
		
		protected Void doInBackground(AnimationSet... params) {
			
			// isStart limits this to the first execution, so the message is sent only once.
			if(isStart){
				set = (Animation)params[0];
				handler.sendMessage(handler.obtainMessage());
				isStart = false;
			}
			
			return null;
		}


		//끝나면 Main Thread 권한으로 실행되는 함수 
		protected void onPostExecute(Void result) {
			
		}
	}
}
