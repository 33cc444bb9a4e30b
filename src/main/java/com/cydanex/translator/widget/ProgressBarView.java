/*
 * Draws a horizontal progress bar and animates it in two timed stages. startFirstHalf resets
 * progress to 0, and a daemon Timer adds 1 every 30 ms until progress is held at DIVISION.
 * startSecondHalf replaces that timer with one that adds 2 per tick until MAX_PROGRESS. Ticks run
 * off the UI thread, so they redraw through postInvalidate, and onDraw hides the view once
 * progress is at the maximum. stopTimer is called by both starts, by the tick and on detach, so
 * each start cancels the previous timer before scheduling a new one.
 */
package com.cydanex.translator.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cydanex.translator.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressBarView extends View{

	private int progressColor = Color.RED;
	private int bgColor = Color.TRANSPARENT;
	private Paint progressPaint;
	private Paint bgPaint;
	private int progress = 0;
	
	/**
     * The number of milliseconds, display the first half.
     */
    public static final long FIRST_HALF_PLAY_TIME = 3000;
    /**
     * The number of milliseconds, display the second half.
     */
    public static final long SECOND_HALF_PLAY_TIME = 1000;
    
    public static final int MAX_PROGRESS = 100;
    public static final int DIVISION = 80;
    
	private Timer mTimer;
	
	/**
	 * Progress added per tick: 1 in the first half (stops at DIVISION),
	 * 2 in the second half (stops at MAX_PROGRESS).
	 */
	private int step = 1;
	
	private Rect progressRect;
	private Rect bgRect;

	public ProgressBarView(Context context) {
		this(context, null);
	}
	
	public ProgressBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ProgressBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	private void init() {
		progressColor = getResources().getColor(R.color.red1);
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		progressPaint.setColor(progressColor);
		bgPaint.setColor(bgColor);
		
		progressRect = new Rect();
		bgRect = new Rect();
	}
	
	public void setProgressColor(int color){
		if(progressColor != color){
			progressColor = color;
			progressPaint.setColor(color);
			postInvalidate();
		}
	}

	public void setBGColor(int color) {
		if(bgColor != color){
			bgColor = color;
			bgPaint.setColor(color);
			postInvalidate();
		}
	}
	
	public void setProgress(int progress){
		if(progress < 0){
			this.progress = 0;
		}else if(progress > MAX_PROGRESS){
			this.progress = MAX_PROGRESS;
		}else{
			this.progress = progress;
		}
		postInvalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(getVisibility() == View.VISIBLE){
			// step 1
			// Draw the background
			int padingLeft = getPaddingLeft();
			int padingTop = getPaddingTop();
			int padingRight = getPaddingRight();
			int padingBottom = getPaddingBottom();
			bgRect.left = padingLeft;
			bgRect.top = padingTop;
			bgRect.right = getWidth() - padingRight;
			bgRect.bottom = getHeight() - padingBottom;
			canvas.drawRect(bgRect, bgPaint);
			
			// step 2
			// Draw the progress
			progressRect.left = padingLeft;
			progressRect.top = padingTop;
			// The right edge scales the width minus only the right padding, using integer math.
			// For example, with a width of 220, padding of 20 on each side and progress 50,
			// (220-20)*50/100 gives 100, so the fill spans 20 to 100.
			progressRect.right = (getWidth() - padingRight) * progress/MAX_PROGRESS;
			progressRect.bottom = getHeight() - padingBottom;
			canvas.drawRect(progressRect, progressPaint);
			
			// The full bar is drawn for one frame and then the view is hidden; either start method
			// makes it visible again.
			if(progress == MAX_PROGRESS && getVisibility() == View.VISIBLE){
				setVisibility(View.GONE);
			}
		}
		
	}

	public void startFirstHalf(){
		if(getVisibility() != View.VISIBLE){
			setVisibility(View.VISIBLE);
		}
		this.progress = 0;
		stopTimer();
		step = 1;
		mTimer = new Timer(true);
		task = new Task();
		// update the progress bar once every 30 milliseconds
		mTimer.schedule(task, 30, 30);
	}
	
	/**
	 * Start loading the second half; if the progress has already
	 * reached the end, do nothing.
	 */
	public void startSecondHalf(){
		// When progress is already at 100 this does nothing, so a finished bar is not shown again.
		if(!isLoadFinish()){
			if(getVisibility() != View.VISIBLE){
				setVisibility(View.VISIBLE);
			}
			stopTimer();
			// A new Timer is created because a cancelled java.util.Timer cannot schedule further
			// tasks.
			mTimer = new Timer(true);
			task = new Task();
			step = 2;
			// update the progress bar once every 30 milliseconds
			mTimer.schedule(task, 30, 30);
		}
	}
	
	/**
	 * To determine if loading is completed
	 */
	public boolean isLoadFinish(){
		return progress >= ProgressBarView.MAX_PROGRESS;
	}
	
	Task task;
	
	private void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(task != null){
			task.cancel();
			task = null;
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the ticks so the timer thread no longer posts redraws for a view that has left the
		// window.
		stopTimer();
	}
	
	private class Task extends TimerTask{

		@Override
		public void run() {
			((Activity) getContext()).isRestricted();
			
			progress += step;
			if(step == 1){
				// The first stage clamps progress at DIVISION and stops its own timer, so the bar
				// waits at 80 of 100 until startSecondHalf is called.
				if(progress >= DIVISION){
					progress = DIVISION;
					stopTimer();
				}
			}else{
				// Starting from 80, ten ticks reach exactly 100, which is not above the maximum,
				// so the timer only stops on the eleventh tick, when 102 is clamped back to 100.
				if(progress > MAX_PROGRESS){
					progress = MAX_PROGRESS;
					stopTimer();
				}else if(progress < 0){
					progress = 0;
				}
			}
			
			postInvalidate();
		}
		
	}
}
