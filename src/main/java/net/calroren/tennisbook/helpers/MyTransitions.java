/*
 * Static helpers that put a new fragment into R.id.content_frame and record the change on the back
 * stack. On Lollipop and later, each method inflates a change_image_transform transition for
 * shared elements, plus fade, explode or no_transition, sets these on the outgoing and incoming
 * fragments, and then commits one transaction. Transitions must be set on both fragments before
 * commit, because the fragment manager reads them when the transaction runs. In each
 * addSharedElement call, a view from the current fragment is paired with the view in the incoming
 * fragment's layout that has the given transition name. Before Lollipop, most methods instead do a
 * plain replace with the static anim as the enter animation and no exit animation.
 */
package net.calroren.tennisbook.helpers;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.R;

/**
 * Static class for making transitions between an activity and a fragment or a fragment and
 * a fragment
 * With Android Lollipop and 5.0 SDK
 */
public final class MyTransitions {

    //Integer variable for backward compatibility
    public static int anim = R.anim.scale_in;

    /**
     * Method for opening a fragment from a fragment
     * with explode transition on android lollipop (5.0) or later, scale otherwise
     * @param context
     * @param fragmentManager
     * @param currentFragment
     * @param newFragment
     * @param TAG
     */
    public static void openFragmentWithExplodeOrScale(Context context, FragmentManager fragmentManager, Fragment currentFragment, Fragment newFragment, String TAG){
        // This branch adds the new fragment on top instead of replacing, so the current fragment's
        // view stays underneath; popping the TAG entry removes only the new fragment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transitionImage = TransitionInflater.from(context).inflateTransition(R.transition.change_image_transform);
            // Despite its name, this holds the explode transition, which becomes the incoming
            // fragment's enter transition.
            Transition transitionfade = TransitionInflater.from(context).inflateTransition(android.R.transition.explode);
            Transition transitionTricky = TransitionInflater.from(context).inflateTransition(android.R.transition.no_transition);

            // The current fragment gets no_transition for return, exit and enter, so it stays
            // still while the new fragment explodes in over it.
            currentFragment.setSharedElementReturnTransition(transitionTricky);
            currentFragment.setExitTransition(transitionTricky);
            currentFragment.setEnterTransition(transitionTricky);

            newFragment.setSharedElementEnterTransition(transitionImage);
            newFragment.setEnterTransition(transitionfade);
            newFragment.setExitTransition(transitionTricky);

            fragmentManager.beginTransaction()
                    .add(R.id.content_frame, newFragment, TAG)
                    .addToBackStack(TAG)
                    .commit();
        } else {
            // Custom animations apply to operations added after the call, so the replace uses the
            // second call's R.anim.scale_in, whatever anim holds; the back-stack entry has no
            // name.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(anim, 0)
                    .addToBackStack(null)
                    .setCustomAnimations(R.anim.scale_in, 0)
                    .replace(R.id.content_frame, newFragment, TAG)
                    .commit();
        }
    }

    /**
     * Method for opening a fragment from a fragment which has a layout as shared element
     * @param context
     * @param fragmentManager
     * @param currentFragment
     * @param newFragment
     * @param layout
     * @param sharedTransitionName
     * @param TAG
     */
    public static void openFragmentWithLayoutTransition(Context context, FragmentManager fragmentManager, Fragment currentFragment, Fragment newFragment, RelativeLayout layout, String sharedTransitionName, String TAG){
        // Replaces the current fragment and morphs the given RelativeLayout into the new fragment.
        // The same change_image_transform serves as the current fragment's return transition, so
        // the layout morphs back on pop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transitionImage = TransitionInflater.from(context).inflateTransition(R.transition.change_image_transform);
            Transition transitionfade = TransitionInflater.from(context).inflateTransition(android.R.transition.fade);
            Transition transitionTricky = TransitionInflater.from(context).inflateTransition(android.R.transition.no_transition);

            // Both fragments' non-shared content uses no_transition, so only the shared layout
            // animates.
            currentFragment.setSharedElementReturnTransition(transitionImage);
            currentFragment.setExitTransition(transitionTricky);

            newFragment.setSharedElementEnterTransition(transitionImage);
            newFragment.setEnterTransition(transitionTricky);

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, newFragment, TAG)
                    .addToBackStack(TAG)
                    .addSharedElement(layout, sharedTransitionName)
                    .commit();
        } else {
            // Before Lollipop there is no shared element: the fragment is swapped with anim as its
            // enter animation, and the back-stack entry has no name.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(anim, 0)
                    .addToBackStack(null)
                    .replace(R.id.content_frame, newFragment, TAG)
                    .commit();
        }
    }

    /**
     * Method for opening a fragment from a fragment with shared element an image
     * @param fragmentManager
     * @param currentFragment
     * @param newFragment
     * @param imageViewSaved
     * @param transitionName
     * @param TAG
     */
    public static void openFragmentWithImageTransition(FragmentManager fragmentManager, Fragment currentFragment, Fragment newFragment, ImageView imageViewSaved, String transitionName, String TAG) {
        // Uses the application context from App to inflate transitions, so no context parameter is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // If inflating the transitions or building the shared-element transaction throws, the
            // catch falls back to a plain replace with the same TAG back-stack entry.
            try {
                Transition transitionImage = TransitionInflater.from(App.getAppContext()).inflateTransition(R.transition.change_image_transform);
                Transition transitionfade = TransitionInflater.from(App.getAppContext()).inflateTransition(android.R.transition.explode);
                Transition transitionTricky = TransitionInflater.from(App.getAppContext()).inflateTransition(android.R.transition.no_transition);

                currentFragment.setSharedElementReturnTransition(transitionImage);
                currentFragment.setExitTransition(transitionTricky);

                newFragment.setSharedElementEnterTransition(transitionImage);

                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, newFragment, TAG)
                        .addToBackStack(TAG)
                        .addSharedElement(imageViewSaved, transitionName)
                        .commit();
            } catch (Exception e) {
                fragmentManager
                        .beginTransaction()
                        .addToBackStack(TAG)
                        .replace(R.id.content_frame, newFragment, TAG)
                        .commit();
            }

        } else {
            // Unlike the other methods, this pre-Lollipop path sets no custom animation and names
            // the back-stack entry TAG.
            fragmentManager
                    .beginTransaction()
                    .addToBackStack(TAG)
                    .replace(R.id.content_frame, newFragment, TAG)
                    .commit();
        }

    }

    /**
     * Method for opening a fragment from a fragment for transition a layout and a text view
     * @param context
     * @param fragmentManager
     * @param currentFragment
     * @param newFragment
     * @param layout
     * @param textView
     * @param layoutTransitionName
     * @param textViewTransitionName
     * @param TAG
     * @param backLabel
     */
    public static void openFragmentWithLayoutAndTextViewTransition(Context context, FragmentManager fragmentManager, Fragment currentFragment, Fragment newFragment, RelativeLayout layout, TextView textView, String layoutTransitionName, String textViewTransitionName, String TAG, String backLabel){
        // Two shared elements, a layout and a text view, morph together while the current fragment
        // fades out and the new one fades in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transitionImage = TransitionInflater.from(context).inflateTransition(R.transition.change_image_transform);
            Transition transitionfade = TransitionInflater.from(context).inflateTransition(android.R.transition.fade);
            Transition transitionTricky = TransitionInflater.from(context).inflateTransition(android.R.transition.no_transition);

            currentFragment.setSharedElementReturnTransition(transitionImage);
            currentFragment.setExitTransition(transitionfade);

            newFragment.setSharedElementEnterTransition(transitionImage);
            newFragment.setEnterTransition(transitionfade);

            // The back-stack entry is named backLabel, not TAG, so popBackStack with backLabel
            // targets this transaction.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, newFragment, TAG)
                    .addToBackStack(backLabel)
                    .addSharedElement(layout, layoutTransitionName)
                    .addSharedElement(textView, textViewTransitionName)
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(anim, 0)
                    .addToBackStack(null)
                    .replace(R.id.content_frame, newFragment, TAG)
                    .commit();
        }
    }

    /**
     * Method for opening a fragment from a fragment for transition an image and a text view
     * @param context
     * @param fragmentManager
     * @param currentFragment
     * @param newFragment
     * @param imageView
     * @param textView
     * @param imageViewTransitionName
     * @param textViewTransitionName
     * @param TAG
     * @param backLabel
     */
    public static void openFragmentWithImageAndTextViewTransition(Context context, FragmentManager fragmentManager, Fragment currentFragment, Fragment newFragment, ImageView imageView, TextView textView, String imageViewTransitionName, String textViewTransitionName, String TAG, String backLabel){
        // Same pairing of two shared elements as the layout variant, but the non-shared content
        // uses no_transition on both sides, so only the image and text move.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transitionImage = TransitionInflater.from(context).inflateTransition(R.transition.change_image_transform);
            Transition transitionfade = TransitionInflater.from(context).inflateTransition(android.R.transition.fade);
            Transition transitionTricky = TransitionInflater.from(context).inflateTransition(android.R.transition.no_transition);

            currentFragment.setSharedElementReturnTransition(transitionImage);
            currentFragment.setExitTransition(transitionTricky);

            newFragment.setSharedElementEnterTransition(transitionImage);
            newFragment.setEnterTransition(transitionTricky);

            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, newFragment, TAG)
                    .addToBackStack(backLabel)
                    .addSharedElement(imageView, imageViewTransitionName)
                    .addSharedElement(textView, textViewTransitionName)
                    .commit();
        } else {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(anim, 0)
                    .addToBackStack(null)
                    .replace(R.id.content_frame, newFragment, TAG)
                    .commit();
        }
    }

    /**
     * Shared-element transition for a LinearLayout, with fade as both the exit and enter
     * transition.
     */
    public static void openFragmentWithLinearLayoutTransition(Context context, FragmentManager fragmentManager, Fragment currentFragment, Fragment newFragment, LinearLayout layout, String sharedTransitionName, String TAG) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Transition transitionImage = TransitionInflater.from(context).inflateTransition(R.transition.change_image_transform);
            Transition transitionfade = TransitionInflater.from(context).inflateTransition(android.R.transition.fade);

            currentFragment.setSharedElementReturnTransition(transitionImage);
            currentFragment.setExitTransition(transitionfade);

            newFragment.setSharedElementEnterTransition(transitionImage);
            newFragment.setEnterTransition(transitionfade);

            // Every call labels its back-stack entry "transaction", so all such entries share that
            // name and popping by it cannot tell them apart.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, newFragment, TAG)
                    .addToBackStack("transaction")
                    .addSharedElement(layout, sharedTransitionName)
                    .commit();
        } else {
            // Pre-Lollipop: plain replace with anim as the enter animation and an unnamed
            // back-stack entry.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(anim, 0)
                    .addToBackStack(null)
                    .replace(R.id.content_frame, newFragment, TAG)
                    .commit();
        }
    }
}
