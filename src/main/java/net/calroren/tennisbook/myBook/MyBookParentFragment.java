/*
 * Shows four tiles that each open another screen with a shared-image transition, but only when the
 * network is available. Small help buttons spotlight a single tile through MyShowCase. All paths
 * share the onTutorial flag: while it is set, the next tile tap only dismisses the spotlight. When
 * the view is created and two preference strings are "true", a delayed runnable walks a guided
 * sequence through the tiles, driven by the ids handed back to the showcase listener, and then
 * stores "false" so the sequence does not start again. onDestroyView tears down the spotlight, the
 * listener and any pending start.
 */
package net.calroren.tennisbook.myBook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.General;
import net.calroren.tennisbook.R;
import net.calroren.tennisbook.helpers.Analytics;
import net.calroren.tennisbook.helpers.MyTransitions;
import net.calroren.tennisbook.myStatus.MyStatusFragment;
import net.calroren.tennisbook.progress.ProgressFragment;
import net.calroren.tennisbook.showCases.MyShowCase;

public class MyBookParentFragment extends Fragment {
    /**
     * Root of the inflated layout; setViews looks up every child view through it, so it must be
     * assigned before setViews runs.
     */
    private View view;
    /**
     * Passed as the source fragment to every MyTransitions call; setViews assigns it.
     */
    private Fragment fragmentOne;
    private RelativeLayout mybook, create, progress, myStatus;
    private ImageView imgmybook, imgGopro, imgProgress, imgMyStatus;
    private ImageView imgTutMyBook, imgTutProgress, imgTutLetsPlay, imgTutMyStatus, my_tennis_book_tutorial_btn;
    private static final String TAG = "myBookParentFragment";
    /**
     * True while a spotlight started here is expected to be on screen. Tile listeners read it to
     * decide between dismissing the spotlight and navigating.
     */
    private boolean onTutorial = false;
    /**
     * Handler and runnable are kept in fields so onDestroyView can cancel a start that is still
     * pending.
     */
    private Handler handlerTutorial;
    private Runnable runnableTutorial;
    /**
     * Read later by the delayed tutorial runnable, so it must be set before showTutorial is
     * called.
     */
    private SharedPreferences prefs;


    
    public static MyBookParentFragment newInstance() {
        return new MyBookParentFragment();
    }

    public MyBookParentFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_my_book_parent, container, false);
        // Order matters: prefs is used by showTutorial, and setListeners dereferences the fields
        // filled by setViews. Any exception here is logged in debug mode and reported, and the
        // possibly half-wired view is still returned.
        try {
            prefs=getActivity().getSharedPreferences("my_preferences", Context.MODE_PRIVATE);
            setViews();
            setListeners();
            showTutorial();

            // Analytics
            Analytics.sendScreen("MY BOOK");
        } catch (Exception e) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "onCreateView: ", e);
            Analytics.sendCrashReport(e);
        }
        return view;
    }

    private void setListeners() {
        mybook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // During a tutorial the first tap only clears the spotlight and the flag; a
                    // second tap is needed to navigate.
                    if (onTutorial) { // if on tutorial remove showCase and set boolean false
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                    } else { // else open mtennisbook
                        // Removed on the navigating path too, so no overlay is left over the next
                        // screen.
                        MyShowCase.removeSpotLightView();
                        // Without network nothing opens and General.openNetworkError is shown
                        // instead, with code 1.
                        if (General.isNetworkAvailable()) {
                            MyTennisBookFragment fragmentTwo = MyTennisBookFragment.newInstance();
                            // The tapped tile's image and the transition name string are handed to
                            // MyTransitions together with a tag for the new fragment.
                            MyTransitions.openFragmentWithImageTransition(getActivity().getSupportFragmentManager(), fragmentOne, fragmentTwo, imgmybook, "mytennisbooktransI", "MyTennisBookFragment");

                        } else
                            General.openNetworkError(getActivity(), 1);
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }

            }
        });

        // Same dismiss-or-navigate pattern as the my book tile, opening LetsPlayFragment with
        // argument 0.
        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (onTutorial) { // if on tutorial remove showCase and set boolean false
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                    } else { // else open letsPlayFragment
                        MyShowCase.removeSpotLightView();
                        if (General.isNetworkAvailable()) {
                            LetsPlayFragment fragmentTwo = LetsPlayFragment.newInstance(0);
                            MyTransitions.openFragmentWithImageTransition(getActivity().getSupportFragmentManager(), fragmentOne, fragmentTwo, imgGopro, "goprotransI", "LetsPlayFragment");

                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
        // Same dismiss-or-navigate pattern, opening ProgressFragment.
        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (onTutorial) { // if on tutorial remove showCase and set boolean false
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                    } else { // else open Progress Fragment
                        MyShowCase.removeSpotLightView();
                        if (General.isNetworkAvailable()) {
                            ProgressFragment fragmentTwo = ProgressFragment.newInstance();
                            MyTransitions.openFragmentWithImageTransition(getActivity().getSupportFragmentManager(), fragmentOne, fragmentTwo, imgProgress, "progresstransI", "ProgressFragment");
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });
        // Same dismiss-or-navigate pattern, opening MyStatusFragment with the string "myBook".
        myStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (onTutorial) { // if on tutorial remove showCase and set boolean false
                        MyShowCase.removeSpotLightView();
                        onTutorial = false;
                    } else { // else open MyStatus Fragment
                        MyShowCase.removeSpotLightView();
                        if (General.isNetworkAvailable()) {
                            MyStatusFragment fragmentTwo = MyStatusFragment.newInstance("myBook");
                            MyTransitions.openFragmentWithImageTransition(getActivity().getSupportFragmentManager(), fragmentOne, fragmentTwo, imgMyStatus, "mystatustrans", "MyStatusFragment");
                        } else {
                            General.openNetworkError(getActivity(), 1);
                        }
                    }
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });

        /*************** Set Tutorial ShowCases ****************/
        imgTutMyBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The flag is set before the spotlight so that a tile tap made while it shows
                    // only dismisses it. The listener is cleared first so a listener left by the
                    // guided sequence cannot react and chain to another tile.
                    onTutorial = true;
                    new MyShowCase().setOnShowCaseClickListener(null);
                    // Unlike the guided sequence, which passes true, the help buttons pass false
                    // as the first argument.
                    MyShowCase.resetAndShowCase(false, true, 20,
                            14, getActivity(), mybook, getString(R.string.show_case_my_tennis_book_title),
                            getString(R.string.show_case_my_tennis_book_descr), getString(R.string.show_case_my_tennis_book_id));
                    // Any click on this single spotlight ends tutorial mode, whatever id comes
                    // back.
                    new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                        @Override
                        public void onItemClick(String id) {
                            onTutorial = false;
                        }
                    });
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });

        // Same single-spotlight pattern as imgTutMyBook, targeting the progress tile.
        imgTutProgress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onTutorial = true;
                    new MyShowCase().setOnShowCaseClickListener(null);
                    MyShowCase.resetAndShowCase(false, true, 20,
                            14, getActivity(), progress, getString(R.string.show_case_my_progress_title), getString(R.string.show_case_my_progress_descr), getString(R.string.show_case_my_progress_id));
                    new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                        @Override
                        public void onItemClick(String id) {
                            onTutorial = false;
                        }
                    });
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);

                }
            }
        });

        // Same single-spotlight pattern, targeting the lets play tile.
        imgTutLetsPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onTutorial = true;
                    new MyShowCase().setOnShowCaseClickListener(null);
                    MyShowCase.resetAndShowCase(false, true, 20,
                            14, getActivity(), create, getString(R.string.show_case_lets_play_title), getString(R.string.show_case_lets_play_descr), getString(R.string.show_case_lets_play_id));
                    new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                        @Override
                        public void onItemClick(String id) {
                            onTutorial = false;
                        }
                    });
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });

        // Same single-spotlight pattern, targeting the my status tile.
        imgTutMyStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    onTutorial = true;
                    new MyShowCase().setOnShowCaseClickListener(null);
                    MyShowCase.resetAndShowCase(false, true, 20,
                            14, getActivity(), myStatus, getString(R.string.show_case_my_status_title), getString(R.string.show_case_my_status_descr), getString(R.string.show_case_my_status_id));
                    new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                        @Override
                        public void onItemClick(String id) {
                            onTutorial = false;
                        }
                    });
                } catch (Exception e) {
                    if (Constants.DEBUG_MODE)
                        Log.e(TAG, "onClick: ", e);
                    Analytics.sendCrashReport(e);
                }
            }
        });

        // Shows the same my status spotlight as imgTutMyStatus. This button is made visible in
        // setViews only when Constants.CHAT_TUTORIAL is set.
        my_tennis_book_tutorial_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onTutorial = true;
                new MyShowCase().setOnShowCaseClickListener(null);
                MyShowCase.resetAndShowCase(false, true, 20,
                        14, getActivity(), myStatus, getString(R.string.show_case_my_status_title), getString(R.string.show_case_my_status_descr), getString(R.string.show_case_my_status_id));
                new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() {
                    @Override
                    public void onItemClick(String id) {
                        onTutorial = false;
                    }
                });
            }
        });

    }

    private void setViews() {
        try {
            // A fresh instance, not this fragment, is what the transitions receive as the source
            // fragment.
            fragmentOne = MyBookParentFragment.newInstance();
            mybook = (RelativeLayout) view.findViewById(R.id.my_book_layout);
            create = (RelativeLayout) view.findViewById(R.id.layout_lets_play);
            progress = (RelativeLayout) view.findViewById(R.id.progress_layout);
            myStatus = (RelativeLayout) view.findViewById(R.id.layout_my_status);
            TextView txtmybook = (TextView) view.findViewById(R.id.txt_my_book);
            TextView txtCreate = (TextView) view.findViewById(R.id.txt_lets_play);
            TextView txtProg = (TextView) view.findViewById(R.id.txt_progress);
            TextView txtMyStatus = (TextView) view.findViewById(R.id.txt_my_status);
            imgmybook = (ImageView) view.findViewById(R.id.imgMyBook);
            imgGopro = (ImageView) view.findViewById(R.id.imglets_play);
            imgProgress = (ImageView) view.findViewById(R.id.imgProgress);
            imgMyStatus = (ImageView) view.findViewById(R.id.img_my_status);
            // All four tile labels share the medium typeface from General.
            txtmybook.setTypeface(General.getMediumTypeface());
            txtCreate.setTypeface(General.getMediumTypeface());
            txtProg.setTypeface(General.getMediumTypeface());
            txtMyStatus.setTypeface(General.getMediumTypeface());

            imgTutMyBook = (ImageView) view.findViewById(R.id.my_book_tutorial_btn);
            imgTutProgress = (ImageView) view.findViewById(R.id.progress_tutorial_btn);
            imgTutLetsPlay = (ImageView) view.findViewById(R.id.lets_play_tutorial_btn);
            imgTutMyStatus = (ImageView) view.findViewById(R.id.my_status_tutorial_btn);
            my_tennis_book_tutorial_btn = (ImageView) view.findViewById(R.id.my_tennis_book_tutorial_btn);

            // When tutorials are disabled, the four per-tile help buttons are hidden. The chat
            // tutorial button is controlled separately below.
            if (!Constants.HAS_TUTORIALS) {
                imgTutMyBook.setVisibility(View.GONE);
                imgTutProgress.setVisibility(View.GONE);
                imgTutLetsPlay.setVisibility(View.GONE);
                imgTutMyStatus.setVisibility(View.GONE);
            }

            // Only forced visible here; otherwise it keeps whatever visibility the layout gives
            // it.
            if (Constants.CHAT_TUTORIAL)
                my_tennis_book_tutorial_btn.setVisibility(View.VISIBLE);

        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "setViews: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    private void showTutorial() {
        try {
            // Created while onCreateView runs, so the runnable is posted to the main thread's
            // looper and may touch views.
            handlerTutorial = new Handler();
            // Nothing is scheduled unless the fragment is attached to an activity.
            if(!isDetached() && isAdded()) {
                runnableTutorial = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs only if all four tiles were found and both preferences hold
                            // exactly "true". A missing key reads as the empty string, so the
                            // sequence does not start.
                            if (mybook != null && progress != null && create != null && myStatus != null && prefs.getString("tennis_book:settings_active_tutorial", "").equals("true") && prefs.getString("tennis_book.tutorials_my_book", "").equals("true")) {
                                // The visibility check guards only the first spotlight; the
                                // listener and the preference write below still happen when the
                                // fragment is hidden.
                                if(isVisible()) {
                                    onTutorial = true;
                                    MyShowCase.resetAndShowCase(true, true, 20,
                                            14, getActivity(), mybook, getString(R.string.show_case_my_tennis_book_title),
                                            getString(R.string.show_case_my_tennis_book_descr), getString(R.string.show_case_my_tennis_book_id));
                                }
                                    // Each click id moves the spotlight to the next tile:
                                    // "myTennisBook" goes to progress, "myProgress" to my status,
                                    // "myStatus" to lets play, and "letsPlay" ends it. For
                                    // example, tapping the first spotlight delivers
                                    // "myTennisBook", which removes it and shows the progress one.
                                    // For the chain to advance, the ids given to resetAndShowCase
                                    // must arrive here as these literals.
                                    new MyShowCase().setOnShowCaseClickListener(new MyShowCase.onShowCaseListener() { // get item
                                        @Override
                                        public void onItemClick(String id) {
                                            try {
                                                // Clicks that arrive while the fragment is not
                                                // visible are ignored, so the chain does not advance
                                                // behind another screen.
                                                if(isVisible()) {
                                                    switch (id) {
                                                        case "myTennisBook": // on progress
                                                            onTutorial = true;
                                                            // The current spotlight is removed before the next
                                                            // one is shown.
                                                            MyShowCase.removeSpotLightView();
                                                            MyShowCase.resetAndShowCase(true, true, 20,
                                                                    14, getActivity(), progress, getString(R.string.show_case_my_progress_title), getString(R.string.show_case_my_progress_descr), getString(R.string.show_case_my_progress_id));

                                                            break;

                                                        case "myProgress": // on myStatus
                                                            onTutorial = true;
                                                            MyShowCase.removeSpotLightView();
                                                            MyShowCase.resetAndShowCase(true, true, 20,
                                                                    14, getActivity(), myStatus, getString(R.string.show_case_my_status_title),
                                                                    getString(R.string.show_case_my_status_descr), getString(R.string.show_case_my_status_id));
                                                            break;

                                                        case "myStatus": // on letsPlay
                                                            onTutorial = true;
                                                            MyShowCase.removeSpotLightView();

                                                            MyShowCase.resetAndShowCase(true, true, 20,
                                                                    14, getActivity(), create, getString(R.string.show_case_lets_play_title), getString(R.string.show_case_lets_play_descr), getString(R.string.show_case_lets_play_id));

                                                            break;

                                                        // The last step shows nothing more and only leaves
                                                        // tutorial mode; unknown ids change nothing.
                                                        case "letsPlay":// on null
                                                            onTutorial = false;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            } catch (Exception e) {
                                                if (Constants.DEBUG_MODE)
                                                    Log.e(TAG, "onItemClick: ", e);
                                                Analytics.sendCrashReport(e);
                                            }
                                        }
                                    });
                                    // Marks the guided sequence as seen right after it starts, so
                                    // later views of this screen skip it until something sets the
                                    // key back to "true". apply writes asynchronously.
                                    prefs.edit().putString("tennis_book.tutorials_my_book", "false").apply();
                            }
                        } catch (Exception e) {
                            if (Constants.DEBUG_MODE)
                                Log.e(TAG, "run: ", e);
                            Analytics.sendCrashReport(e);
                        }
                    }
                };
                // The 500 ms delay gives the layout time to be drawn before the tiles are measured
                // for spotlights.
                handlerTutorial.postDelayed(runnableTutorial, 500);
            }
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "showTutorial: ", e);
            Analytics.sendCrashReport(e);
        }
    }

    @Override
    public void onDestroyView() {
        // Removes the overlay and listener so that no showcase callback reaches views that are
        // being destroyed. It also cancels the delayed start if it has not run yet.
        super.onDestroyView();
        try {
            MyShowCase.removeSpotLightView();
            new MyShowCase().setOnShowCaseClickListener(null);
            handlerTutorial.removeCallbacks(runnableTutorial);
            // Nulled so the runnable and, through it, this fragment's views are not kept reachable
            // after the view is gone.
            handlerTutorial = null;
            runnableTutorial = null;
        } catch (Exception e) {
            if (Constants.DEBUG_MODE)
                Log.e(TAG, "onDestroyView: ", e);
            Analytics.sendCrashReport(e);
        }
    }
}
