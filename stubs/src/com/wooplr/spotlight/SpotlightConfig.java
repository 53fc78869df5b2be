// Stand-in for Spotlight's SpotlightConfig: takes the styling values; the stand-in view draws none of them.
package com.wooplr.spotlight;

public class SpotlightConfig {

    public void setIntroAnimationDuration(long duration) {
    }

    public void setRevealAnimationEnabled(boolean enabled) {
    }

    public void setPerformClick(boolean performClick) {
    }

    public void setFadingTextDuration(long duration) {
    }

    public void setHeadingTvColor(int color) {
    }

    public void setHeadingTvSize(int size) {
    }

    public void setSubHeadingTvColor(int color) {
    }

    public void setSubHeadingTvSize(int size) {
    }

    public void setMaskColor(int color) {
    }

    public void setLineAnimationDuration(long duration) {
    }

    public void setLineAndArcColor(int color) {
    }
}
