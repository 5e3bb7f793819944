/*
 * Draws a ring of filled dots in the app's primary color and spins the whole view as a loading
 * indicator. onMeasure sizes the ring from the view's smaller side. onDraw places the dots around
 * that ring with cos and sin at fixed angles. startAnim and stopAnim run or clear a rotation built
 * once in initPaint, so the dots are redrawn in the same spots and only the view turns.
 */
package com.zenreno.lib.loadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.core.content.ContextCompat;

import com.zenreno.tagndiary.R;

public class CircularLoadingView extends View {

    private Paint mPaintRound;

    RotateAnimation mProgerssRotateAnim;

    private float mWidth = 0; // 현재 View 크기 저장
    private float mAnimatedValue = 0;


    private Context context;

    private int mStartAngle = 0;

    private float mMaxRadius = 4;

    public CircularLoadingView(Context context) {

        this(context, null);
    }


    public CircularLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        initPaint();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        /*
         * 측정값 저장
         *  */
        if(getMeasuredWidth() > getMeasuredHeight()){

            mWidth = getMeasuredHeight();
        }else{

            mWidth = getMeasuredWidth();
        }

        // Each dot's radius is one twenty-second of the smaller side; a 220 x 300 view gives
        // mWidth 220 and dots of radius 10.
        mMaxRadius = mWidth / 22;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        /*
         * 원형 배치, sin / cos 함수를 이용해 위치 계산
         * */
        for(int i=0; i < 10 ;i++){

            // Dots sit on a circle of radius mWidth/2 - mMaxRadius, so their outer edges touch the
            // square's border, and the angle steps 45 degrees converted to radians. With mWidth
            // 220 that radius is 100, and i = 2 (90 degrees) gives cx about 0 and cy 100, drawn at
            // (110, 10).
            float cx = (float)(((mWidth / 2) - mMaxRadius) * Math.cos(mStartAngle + (45 * i * Math.PI / 180)));
            float cy = (float)(((mWidth / 2) - mMaxRadius) * Math.sin(mStartAngle + (45 * i * Math.PI / 180)));

            canvas.drawCircle(mWidth /2 - cx, mWidth /2 - cy,  mMaxRadius, mPaintRound);
        }
    }


    // 원형 페인트 및 회전 애니메이션 초기설정
    private void initPaint() {

        mPaintRound = new Paint();
        mPaintRound.setAntiAlias(true);
        mPaintRound.setStyle(Paint.Style.FILL);
        mPaintRound.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // A full 0 to 360 degree turn pivoting on half the view's width and height, repeated
        // forever at constant speed, with fill-after keeping the last transform.
        mProgerssRotateAnim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mProgerssRotateAnim.setRepeatCount(Animation.INFINITE);
        mProgerssRotateAnim.setInterpolator(new LinearInterpolator());
        mProgerssRotateAnim.setFillAfter(true);

    }


    public void startAnim(){

        // Clearing first makes a second call restart the spin from 0; one full turn takes 3500 ms.
        stopAnim();

        mProgerssRotateAnim.setDuration(3500);
        startAnimation(mProgerssRotateAnim);
    }


    public void stopAnim(){
        clearAnimation();
    }
}
