// Stand-in for Spotlight's SpotlightSequence: shows the queued spotlights one after another, each when the last is dismissed.
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.view.View;

import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.SpotlightView;

import java.util.LinkedList;
import java.util.Queue;

public class SpotlightSequence {

    private final Activity activity;
    private final SpotlightConfig config;
    private final Queue<SpotlightView.Builder> queue = new LinkedList<>();

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        this.activity = activity;
        this.config = config;
    }

    /**
     * Each call returns a new sequence in this stub, unlike Spotlight, which keeps and returns one
     * shared instance until its tour ends.
     */
    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        return new SpotlightSequence(activity, config);
    }

    public SpotlightSequence addSpotlight(View target, String title, String subtitle, String usageId) {
        queue.add(new SpotlightView.Builder(activity)
                .setConfiguration(config)
                .target(target)
                .headingTvText(title)
                .subHeadingTvText(subtitle)
                .usageId(usageId));
        return this;
    }

    public void startSequence() {
        showNext();
    }

    private void showNext() {
        SpotlightView.Builder builder = queue.poll();
        if (builder == null) {
            return;
        }
        SpotlightView spotlightView = builder.show();
        if (spotlightView.getParent() == null) {
            showNext();
            return;
        }
        spotlightView.setListener(new SpotlightListener() {
            @Override
            public void onUserClicked(String spotlightViewId) {
                showNext();
            }
        });
    }
}
