/*
 * Binds a wall post's YouTube video to a list row. It loads the thumbnail, gives the row's video
 * container a view id derived from the adapter position, and on tap either plays the video inline
 * in a YouTubePlayerSupportFragment or hands off to the YouTube app or a browser. The fragment and
 * player are static fields shared by every binder, so only one inline player exists at a time.
 * Starting a video in one row tears down the player in any other row, and unBind releases it when
 * the row holding it is recycled. Exceptions at every level are caught and logged only in debug
 * mode.
 */
package net.calroren.tennisbook.helpers.youtubeClasses;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeIntents;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.squareup.picasso.Picasso;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;
import net.calroren.tennisbook.wallPost.WallPost;
import net.calroren.tennisbook.wallPost.WallPostAdapter;

public class VideoBinder {
  private WallPost wallPost;


  private static final String YOUTUBE_BASE_URL = "https://www.youtube.com/watch?v=";
  private static final String TAG = VideoBinder.class.getSimpleName();

  /**
   * Added to the adapter position to form the container's view id; for example, position 3 gives
   * 12331296.
   */
  private static final int HACK_ID_PREFIX = 12331293;

  /**
   * Static, so every row and every binder share this fragment and the player below.
   */
  private static YouTubePlayerSupportFragment youTubePlayerFragment;
  public static YouTubePlayer youTubePlayer;
  /**
   * Mirrors the latest fullscreen state reported by the current player's callback.
   */
  public static boolean isFullScreen = false;

  public VideoBinder(WallPost wallPost) {
    this.wallPost = wallPost;
  }

  /**
   * The thumbnail URL is built from the post's video id at mqdefault size. If Picasso throws,
   * bindVideo is skipped, so the row also gets no container id and no click handler.
   */
  public void bind(final WallPostAdapter.WallPostViewHolder viewHolder, final IFragmentManager fragmentManager, final String apiKey) {
    try {
      Picasso.with(App.getAppContext()).load("https://i.ytimg.com/vi/" + wallPost.getVideo() + "/mqdefault.jpg").into(viewHolder.videoThumb);

      bindVideo(viewHolder, fragmentManager, apiKey);
    } catch (Exception e) {
      if(Constants.DEBUG_MODE) {
        Log.e(TAG, "bind: ", e);
      }
    }
  }

  private void bindVideo(final WallPostAdapter.WallPostViewHolder viewHolder, final IFragmentManager fragmentManager, final String apiKey) {
    try {
      // The container is found by tag and then given the id that the fragment transaction in
      // handleClick targets. Both sides read getAdapterPosition, so they agree only while the
      // row's position is unchanged. A position of -1 (RecyclerView.NO_POSITION) gives 12331292.
      View videoContainer = viewHolder.itemView.findViewWithTag("video_container");
      if (videoContainer != null) {
        videoContainer.setId(viewHolder.getAdapterPosition() + HACK_ID_PREFIX);
      }
      handleClick(viewHolder, fragmentManager, apiKey);
    } catch (Exception e) {
      if(Constants.DEBUG_MODE) {
        Log.e(TAG, "bindVideo: ", e);
      }
    }
  }

  private void handleClick(final WallPostAdapter.WallPostViewHolder viewHolder, final IFragmentManager fragmentManager, final String apiKey) {
    try {
      // Each bind replaces the listener, so a tap always plays the video of the post bound most
      // recently.
      viewHolder.youtubeVideoLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
            // A post with a null or empty video id ignores taps.
            if (!TextUtils.isEmpty(wallPost.getVideo())) {
              // Inline playback needs both the installed YouTube app and a SUCCESS result from the
              // API service; otherwise the else branch sends the video to an external player.
              if (YouTubeIntents.isYouTubeInstalled(v.getContext())
                && YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(v.getContext()) == YouTubeInitializationResult.SUCCESS) {

                // A container that already holds the player view ignores further taps.
                if (viewHolder.video_container.getChildCount() == 0) {

                  // Reused Fragment
                  if (youTubePlayerFragment == null) {
                    youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
                  }

                  // If the shared fragment is attached, possibly in another row, the old player is
                  // released first. The removal is then flushed with executePendingTransactions so
                  // that a fresh, unattached fragment can be added below. A fragment that exists
                  // but is not added is reused as it is.
                  if (youTubePlayerFragment != null && youTubePlayerFragment.isAdded()) {
                    if (youTubePlayer != null) {
                      // If pause or release throws, release is tried once more alone, and the
                      // reference is cleared either way.
                      try {
                        youTubePlayer.pause();
                        youTubePlayer.release();
                      } catch (Exception ex) {
                        try {
                          if (youTubePlayer != null) {
                            youTubePlayer.release();
                          }
                        } catch (Exception iex) {
                          // Swallow Exception
                        }
                      }

                      youTubePlayer = null;
                    }

                    fragmentManager.getSupportFragmentManager().beginTransaction().remove(youTubePlayerFragment).commit();
                    fragmentManager.getSupportFragmentManager().executePendingTransactions();

                    youTubePlayerFragment = null;
                  }

                  if (youTubePlayerFragment == null) {
                    youTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();
                  }

                  // The fragment goes into the container whose id bindVideo set for this position.
                  // The commit is asynchronous, so initialize below may run before the fragment is
                  // attached.
                  fragmentManager.getSupportFragmentManager().beginTransaction()
                    .add(viewHolder.getAdapterPosition() + HACK_ID_PREFIX, youTubePlayerFragment)
                    .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                    .commit();

                  // The callbacks arrive later, and each one still uses the wallPost captured from
                  // this binder.
                  youTubePlayerFragment.initialize(apiKey,
                    new YouTubePlayer.OnInitializedListener() {
                      @Override
                      public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
                        try {
                          // The parameter shadows the static field, hence the qualified name. The
                          // new player is stored so that later taps and unBind can release it, and
                          // loadVideo starts the video.
                          VideoBinder.youTubePlayer = youTubePlayer;
                          VideoBinder.youTubePlayer.loadVideo(wallPost.getVideo());
                          VideoBinder.youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                            @Override
                            public void onFullscreen(boolean fullscreen) {
                              isFullScreen = fullscreen;
                            }
                          });
                        } catch (Exception e) {
                          if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onInitializationSuccess: ", e);
                          }
                        }
                      }

                      @Override
                      public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                        try {
                          if(Constants.DEBUG_MODE) {
                            Log.e(VideoBinder.class.getSimpleName(), errorReason.name());
                          }

                          // On initialization failure, the video opens in the YouTube app when an
                          // app can resolve the play intent, otherwise as a watch URL through
                          // ACTION_VIEW, both launched from the host fragment.
                          if (YouTubeIntents.canResolvePlayVideoIntent(fragmentManager.getSupportFragment().getContext())) {
                            fragmentManager.getSupportFragment().startActivity(YouTubeIntents.createPlayVideoIntent(fragmentManager.getSupportFragment().getContext(), wallPost.getVideo()));
                          } else {
                            Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_BASE_URL + wallPost.getVideo()));
                            fragmentManager.getSupportFragment().startActivity(videoIntent);
                          }
                        } catch (Exception e) {
                          if(Constants.DEBUG_MODE) {
                            Log.e(TAG, "onInitializationFailure: ", e);
                          }
                        }
                      }
                    });
                }

              } else {
                // Uses the same fallback as on initialization failure, but with the tapped view's
                // context.
                if (YouTubeIntents.canResolvePlayVideoIntent(v.getContext())) {
                  fragmentManager.getSupportFragment().startActivity(YouTubeIntents.createPlayVideoIntent(v.getContext(), wallPost.getVideo()));
                } else {
                  Intent videoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_BASE_URL + wallPost.getVideo()));
                  fragmentManager.getSupportFragment().startActivity(videoIntent);
                }
              }
            }
          } catch (Exception e) {
            if(Constants.DEBUG_MODE) {
              Log.e(TAG, "onClick: ", e);
            }
          }
        }
      });
    } catch (Exception e) {
      if(Constants.DEBUG_MODE) {
        Log.e(TAG, "handleClick: ", e);
      }
    }

  }

  /**
   * Acts only if this row's container holds a child. It then releases the shared player and
   * removes the shared fragment synchronously, using the same steps as a tap in another row, so
   * the recycled row no longer hosts it.
   */
  public void unBind(final WallPostAdapter.WallPostViewHolder viewHolder, final IFragmentManager fragmentManager) {
    try {
      if (viewHolder.video_container.getChildCount() > 0) {
        if (youTubePlayerFragment != null && youTubePlayerFragment.isAdded()) {
          if (youTubePlayer != null) {
            try {
              youTubePlayer.pause();
              youTubePlayer.release();
            } catch (Exception ex) {
              try {
                if (youTubePlayer != null) {
                  youTubePlayer.release();
                }
              } catch (Exception iex) {
                // Swallow Exception
              }
            }
            youTubePlayer = null;
          }

          fragmentManager.getSupportFragmentManager().beginTransaction().remove(youTubePlayerFragment).commit();
          fragmentManager.getSupportFragmentManager().executePendingTransactions();

          youTubePlayerFragment = null;
        }
      }
    } catch (Exception e) {
      if(Constants.DEBUG_MODE) {
        Log.e(TAG, "unBind: ", e);
      }
    }
  }
}
