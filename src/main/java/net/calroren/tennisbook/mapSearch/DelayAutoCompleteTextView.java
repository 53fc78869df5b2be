/*
 * Debounces autocomplete filtering: each call to performFiltering shows the optional loading bar
 * and reschedules one handler message, so the parent's filtering runs only once input has paused
 * for the delay (750 ms by default). onFilterComplete hides the bar again before passing the count
 * up.
 */
package net.calroren.tennisbook.mapSearch;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class DelayAutoCompleteTextView extends AppCompatAutoCompleteTextView {

  private static final int MESSAGE_TEXT_CHANGED = 100;
  private static final int DEFAULT_AUTOCOMPLETE_DELAY = 750;

  private int mAutoCompleteDelay = DEFAULT_AUTOCOMPLETE_DELAY;
  private ProgressBar mLoadingIndicator;


  /**
   * Created with no looper argument, so it runs on the thread that built the view, where the
   * parent's filtering is expected to start.
   */
  private final Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Calls the parent's performFiltering directly, bypassing the override below, so the delayed
      // run does not reschedule itself forever.
      DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
    }
  };

  public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setLoadingIndicator(ProgressBar progressBar) {
    mLoadingIndicator = progressBar;
  }

  public void setAutoCompleteDelay(int autoCompleteDelay) {
    mAutoCompleteDelay = autoCompleteDelay;
  }

  @Override
  protected void performFiltering(CharSequence text, int keyCode) {
    if (mLoadingIndicator != null) {
      mLoadingIndicator.setVisibility(View.VISIBLE);
    }
    // restart the delay so filtering only runs once typing pauses
    mHandler.removeMessages(MESSAGE_TEXT_CHANGED);
    // The text travels in the message. Example: typing 'a' at 0 ms schedules a run at 750 ms, and
    // 'b' at 200 ms removes that message and schedules 950 ms, so only "ab" is filtered.
    mHandler.sendMessageDelayed(mHandler.obtainMessage(MESSAGE_TEXT_CHANGED, text), mAutoCompleteDelay);
  }

  @Override
  public void onFilterComplete(int count) {
    if (mLoadingIndicator != null) {
      mLoadingIndicator.setVisibility(View.GONE);
    }
    super.onFilterComplete(count);
  }


}
