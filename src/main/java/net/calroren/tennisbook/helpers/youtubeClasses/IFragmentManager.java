/*
 * Lets video code reach a support fragment and its fragment manager without knowing the host
 * class.
 */
package net.calroren.tennisbook.helpers.youtubeClasses;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public interface IFragmentManager {
   Fragment getSupportFragment();
   FragmentManager getSupportFragmentManager();
}
