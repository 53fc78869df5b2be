// Stand-in for Spotlight's SpotlightListener.
package com.wooplr.spotlight.utils;

public interface SpotlightListener {

    void onUserClicked(String spotlightViewId);
}
