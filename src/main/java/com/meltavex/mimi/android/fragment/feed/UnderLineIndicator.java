/*
 * Draws a bar under the active page of a bound ViewPager, sliding smoothly as pages scroll, and
 * lets the user tap or drag on the bar to change pages. setViewPager makes it the pager's
 * page-change listener. Each scroll event updates currentPosition and positionOffset, which onDraw
 * turns into the bar's rectangle, and every event is then forwarded to one optional outside
 * listener. When fading is on, fadeRunnable lowers the bar's alpha in steps while the pager rests
 * and restores it once scrolling resumes. The saved state keeps the position across view
 * recreation.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.meltavex.mimi.android.R;

public class UnderLineIndicator extends View implements PageIndicator {

    final Paint paint;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int currentPosition;
    private float positionOffset;
    private int mScrollState;
    private int mTouchSlop;
    private float mLastMotionX;
    private int mActivePointerId;
    private boolean isDragging;
    /**
     * Enables the fade; when false, fadeRunnable does nothing and the bar stays fully opaque.
     */
    boolean fading;
    private int fadeDelay;
    private int fadeDuration;
    int fadeStep;


    public UnderLineIndicator(Context context) {
        this(context, null);
    }


    public UnderLineIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public UnderLineIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Flag 1 is Paint.ANTI_ALIAS_FLAG.
        this.paint = new Paint(1);
        this.mLastMotionX = -1.0F;
        this.mActivePointerId = -1;
        if(!this.isInEditMode()) {
            Resources res = this.getResources();
            if(this.fading) {
                this.fading = false;
                this.removeCallbacks(this.fadeRunnable);
                this.paint.setAlpha(255);
                this.invalidate();
            }

            this.paint.setColor(res.getColor(R.color.underline_indicator_selected_bg));
            this.invalidate();
            this.fadeDelay = 300;
            this.fadeDuration = 400;
            // Integer division: 400 / 30 = 13 frames, so each 30 ms step removes 255 / 13 = 19
            // alpha.
            this.fadeStep = 255 / (this.fadeDuration / 30);
            ViewConfiguration configuration = ViewConfiguration.get(context);
            // Paging touch slop: the finger travel onTouchEvent needs before a move counts as a
            // drag.
            this.mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        }

    }

    /**
     * Binding the same pager again does nothing. The old pager's listener is cleared, and the new
     * pager must already have an adapter, since onDraw and onTouchEvent read its count without a
     * null check.
     */
    public final void setViewPager(ViewPager view) {
        if(this.viewPager != view) {
            if(this.viewPager != null) {
                this.viewPager.setOnPageChangeListener((ViewPager.OnPageChangeListener)null);
            }

            if(view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            } else {
                this.viewPager = view;
                this.viewPager.setOnPageChangeListener(this);
                this.invalidate();
                // Posted so the first fade step runs on a later pass of the message queue, after
                // the bind returns.
                Runnable run = new Runnable() {
                    public void run() {
                        if(UnderLineIndicator.this.fading) {
                            UnderLineIndicator.this.post(UnderLineIndicator.this.fadeRunnable);
                        }

                    }
                };
                this.post(run);
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws nothing until a pager is bound, or while its adapter is empty.
        if(this.viewPager != null) {
            int count = this.viewPager.getAdapter().getCount();
            if(count != 0) {
                // A stale position past the last page is clamped; setCurrentItem invalidates, so
                // the bar is drawn on the next pass.
                if(this.currentPosition >= count) {
                    this.setCurrentItem(count - 1);
                } else {
                    int paddingLeft = this.getPaddingLeft();
                    int paddingRight = this.getPaddingRight();
                    int height = this.getHeight();
                    int width = this.getWidth();
                    int measuredWidth = width - paddingLeft - paddingRight;
                    float v = (float)measuredWidth;
                    // Each page gets an equal slice. With 400 px of content and 4 pages each slice
                    // is 100 px, and position 1 with offset 0.5 places the bar from 150 to 250,
                    // plus left padding.
                    float pageWidth = v / (count * 1.0F);
                    float left = (float)paddingLeft + pageWidth * ((float)this.currentPosition + this.positionOffset);
                    float right = left + pageWidth;
                    float top = (float)this.getPaddingTop();
                    float bottom = (float)(height - this.getPaddingBottom());
                    canvas.drawRect(left, top, right, bottom, this.paint);
                }
            }
        }
    }

    public void onPageScrollStateChanged(int scrollState) {
        this.mScrollState = scrollState;
        if(this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrollStateChanged(scrollState);
        }

    }

    /**
     * A positive pixel offset means the pager is moving, so any pending fade is cancelled and the
     * bar made opaque. At rest, unless the user is still dragging (state 1), a fade is scheduled
     * after fadeDelay.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.currentPosition = position;
        this.positionOffset = positionOffset;
        if(this.fading) {
            if(positionOffsetPixels > 0) {
                this.removeCallbacks(this.fadeRunnable);
                this.paint.setAlpha(255);
            } else if(this.mScrollState != 1) {
                this.postDelayed(this.fadeRunnable, (long)this.fadeDelay);
            }
        }

        this.invalidate();
        if(this.pageChangeListener != null) {
            this.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

    }

    /**
     * Updates directly only while idle (state 0), since during a drag or settle onPageScrolled
     * already tracks the position. The runnable call starts one fade step if fading is on.
     */
    public void onPageSelected(int position) {
        if(this.mScrollState == 0) {
            this.currentPosition = position;
            this.positionOffset = 0.0F;
            this.invalidate();
            this.fadeRunnable.run();
        }

        if(this.pageChangeListener != null) {
            this.pageChangeListener.onPageSelected(position);
        }

    }

    /**
     * The cast expects the state object built by onSaveInstanceState.
     */
    public void onRestoreInstanceState(Parcelable state) {
        UnderLineIndicator$SavedState savedState = (UnderLineIndicator$SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentPosition = savedState.position;
        this.requestLayout();
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        UnderLineIndicator$SavedState savedState = new UnderLineIndicator$SavedState(superState);
        savedState.position = this.currentPosition;
        return savedState;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean handled;
        if(super.onTouchEvent(event)) {
            handled = true;
        } else if(this.viewPager != null && this.viewPager.getAdapter().getCount() != 0) {
            // Masks off the pointer index so multi-touch actions compare as their base codes: 0
            // down, 1 up, 2 move, 3 cancel, 5 and 6 secondary pointer down and up.
            int action = event.getAction() & 255;
            int pointerIndex;
            float x;
            switch(action) {
                case 0:
                    this.mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                    this.mLastMotionX = event.getX();
                    break;
                case 1:
                case 3:
                    // A tap without a drag flips one page when it lands outside a middle band one
                    // third of the width wide. With width 600, a tap left of 200 goes back and one
                    // right of 400 goes forward. A cancel meets the same test but never changes
                    // the page.
                    if(!this.isDragging) {
                        int count = this.viewPager.getAdapter().getCount();
                        int width = this.getWidth();
                        x = (float)width / 2.0F;
                        float sixthWidth = (float)width / 6.0F;
                        if(this.currentPosition > 0 && event.getX() < x - sixthWidth) {
                            if(action != 3) {
                                this.viewPager.setCurrentItem(this.currentPosition - 1);
                            }
                            break;
                        }

                        if(this.currentPosition < count - 1 && event.getX() > x + sixthWidth) {
                            if(action != 3) {
                                this.viewPager.setCurrentItem(this.currentPosition + 1);
                            }
                            break;
                        }
                    }

                    this.isDragging = false;
                    this.mActivePointerId = -1;
                    if(this.viewPager.isFakeDragging()) {
                        this.viewPager.endFakeDrag();
                    }
                    break;
                case 2:
                    pointerIndex = MotionEventCompat.findPointerIndex(event, this.mActivePointerId);
                    x = MotionEventCompat.getX(event, pointerIndex);
                    float deltaX = x - this.mLastMotionX;
                    // Movement is ignored until it passes the touch slop, which keeps taps from
                    // turning into drags.
                    if(!this.isDragging && Math.abs(deltaX) > (float)this.mTouchSlop) {
                        this.isDragging = true;
                    }

                    if(this.isDragging) {
                        this.mLastMotionX = x;
                        // Starts a fake drag on the first qualifying move and feeds each later
                        // delta into it, so the pager scrolls with the finger.
                        if(this.viewPager.isFakeDragging() || this.viewPager.beginFakeDrag()) {
                            this.viewPager.fakeDragBy(deltaX);
                        }
                    }
                    break;
                case 5:
                    pointerIndex = MotionEventCompat.getActionIndex(event);
                    this.mLastMotionX = MotionEventCompat.getX(event, pointerIndex);
                    this.mActivePointerId = MotionEventCompat.getPointerId(event, pointerIndex);
                    break;
                case 6:
                    pointerIndex = MotionEventCompat.getActionIndex(event);
                    if(MotionEventCompat.getPointerId(event, pointerIndex) == this.mActivePointerId) {
                        // When the tracked finger lifts, tracking moves to pointer 1, or to
                        // pointer 0 if pointer 0 was the one lifted.
                        byte newPointerIndex = 0;
                        if(pointerIndex == 0) {
                            newPointerIndex = 1;
                        }

                        this.mActivePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                    }

                    float lastX = MotionEventCompat.getX(event, MotionEventCompat.findPointerIndex(event, this.mActivePointerId));
                    this.mLastMotionX = lastX;
            }

            // Every event is consumed while the pager has pages, so later move and up events keep
            // arriving here.
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * Jumps without animation and updates the bar at once; throws if no pager is bound yet.
     */
    public final void setCurrentItem(int item) {
        if(this.viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            this.viewPager.setCurrentItem(item, false);
            this.currentPosition = item;
            this.invalidate();
        }
    }

    public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Each run lowers alpha by fadeStep and reposts itself every 30 ms until alpha reaches zero.
     * Starting at 255 with a step of 19, alpha reaches 8 after 13 runs and 0 on the 14th.
     */
    final Runnable fadeRunnable = new Runnable() {
        public void run() {
            if(UnderLineIndicator.this.fading) {
                int alpha = Math.max(UnderLineIndicator.this.paint.getAlpha() - UnderLineIndicator.this.fadeStep, 0);
                UnderLineIndicator.this.paint.setAlpha(alpha);
                UnderLineIndicator.this.invalidate();
                if(alpha > 0) {
                    UnderLineIndicator.this.postDelayed(this, 30L);
                }
            }

        }
    };

}
