/*
 * Stand-in for com.github.paolorotolo.appintro.ISlidePolicy of the AppIntro library (not served
 * in an androidx form). Only the members this app implements.
 */
package com.github.paolorotolo.appintro;

/**
 * A slide implementing this cannot be left forward (swipe or Next button) while
 * {@link #isPolicyRespected()} is false; AppIntro2 then calls
 * {@link #onUserIllegallyRequestedNextPage()} instead. AppIntroViewPager.goToNextSlide() is not
 * held back: slides call it themselves once their answer is saved.
 */
public interface ISlidePolicy {

    boolean isPolicyRespected();

    void onUserIllegallyRequestedNextPage();
}
