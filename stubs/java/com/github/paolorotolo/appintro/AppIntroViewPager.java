/*
 * Stand-in for com.github.paolorotolo.appintro.AppIntroViewPager of the AppIntro library (not
 * served in an androidx form): the pager AppIntro2.getPager() returns. Only the members this app
 * calls.
 */
package com.github.paolorotolo.appintro;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager of the intro slides. A drag towards the next slide is dropped when the shown slide's
 * ISlidePolicy is not respected (asked once per gesture, at its first forward move).
 */
@SuppressLint("ViewConstructor")
public class AppIntroViewPager extends ViewPager {

    private final AppIntro2 intro;
    private float downX;
    private boolean forwardChecked;
    private boolean forwardBlocked;

    AppIntroViewPager(AppIntro2 intro) {
        super(intro);
        this.intro = intro;
    }

    public void goToNextSlide() {
        setCurrentItem(getCurrentItem() + 1, true);
    }

    public void goToPreviousSlide() {
        setCurrentItem(getCurrentItem() - 1, true);
    }

    /**
     * True for a move that would drag towards the next slide while the shown slide holds it back.
     */
    private boolean dropForwardMove(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                forwardChecked = false;
                forwardBlocked = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                // Left-to-right layout: the finger moving left pulls in the next slide.
                if (event.getX() >= downX) {
                    return false;
                }
                if (!forwardChecked) {
                    forwardChecked = true;
                    forwardBlocked = !intro.nextSlideAllowed();
                }
                return forwardBlocked;
            default:
                return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return !dropForwardMove(event) && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return dropForwardMove(event) || super.onTouchEvent(event);
    }
}
