// Stand-in for Spotlight's SpotlightView: an empty overlay added over the activity once per usage id; a click dismisses it.
package com.wooplr.spotlight;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wooplr.spotlight.prefs.PreferencesManager;
import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {

    private final String usageId;
    private SpotlightListener listener;

    private SpotlightView(Activity activity, String usageId) {
        super(activity);
        this.usageId = usageId;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSpotlightView(true);
            }
        });
    }

    public void setListener(SpotlightListener listener) {
        this.listener = listener;
    }

    public void removeSpotlightView(boolean needOnUserClickedCallback) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (needOnUserClickedCallback && listener != null) {
            listener.onUserClicked(usageId);
        }
    }

    public static class Builder {

        private final Activity activity;
        private String usageId;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder showTargetArc(boolean showTargetArc) {
            return this;
        }

        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        /**
         * Ignored here, and any click on this view dismisses it, whereas the library dismisses on
         * touch only when this is set to true.
         */
        public Builder dismissOnTouch(boolean dismissOnTouch) {
            return this;
        }

        public Builder setConfiguration(SpotlightConfig configuration) {
            return this;
        }

        public Builder target(View target) {
            return this;
        }

        public Builder headingTvText(String text) {
            return this;
        }

        public Builder subHeadingTvText(String text) {
            return this;
        }

        public Builder headingTvSize(int size) {
            return this;
        }

        public Builder subHeadingTvSize(int size) {
            return this;
        }

        public Builder usageId(String usageId) {
            this.usageId = usageId;
            return this;
        }

        // A usage id that was shown before builds the view but does not add it.
        public SpotlightView show() {
            SpotlightView spotlightView = new SpotlightView(activity, usageId);
            PreferencesManager preferencesManager = new PreferencesManager(activity);
            if (!preferencesManager.isDisplayed(usageId)) {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(spotlightView,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                preferencesManager.setDisplayed(usageId);
            }
            return spotlightView;
        }
    }
}
