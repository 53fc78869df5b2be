package net.calroren.tennisbook.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import net.calroren.tennisbook.Constants;

/**
 * Class for adding request to a request queue for fetching data from servers
 *
 */
public class MyRequests {

    private static final String TAG = MyRequests.class.getCanonicalName();

    /**
     * One instance per process. The context is static and the queue belongs to the instance.
     */
    private static MyRequests mInstance; //instance of this class
    private RequestQueue mRequestQueue; //request queue object
    private static Context mCtx; //application contex

    /**
     * Constructor
     *
     * @param context
     */
    private MyRequests(Context context) {
        if (Constants.DEBUG_MODE) Log.d(TAG, "MyRequests() returned: My Requests created");
        // Only the first caller's context is kept; contexts passed to later getInstance calls are
        // ignored.
        mCtx = context;
        mRequestQueue = getRequestQueue();
    }

    /**
     * Method for getting the instance of this class
     *
     * @param context
     * @return instance
     */
    public static synchronized MyRequests getInstance(Context context) {
        if (mInstance == null) {
            if (Constants.DEBUG_MODE)
                Log.d(TAG, "getInstance() returned: Instance is null, is being created");
            mInstance = new MyRequests(context);
        }
        return mInstance;
    }

    /**
     * Method for getting a request queue object
     *
     * @return request object
     */
    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            if (Constants.DEBUG_MODE)
                Log.d(TAG, "getRequestQueue() returned: Request Queue is null is being recreated");
            // Built on the application context of the stored context.
            mRequestQueue = Volley.newRequestQueue(mCtx.getApplicationContext());
        }
        return mRequestQueue;
    }

    /**
     * Method for adding a request to request queue
     *
     * @param req
     * @param tag
     * @param <T>
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        if (Constants.DEBUG_MODE) Log.d(TAG, "addToRequestQueue() returned: " + tag);
        // A null or empty tag falls back to TAG, so cancelRequest(TAG) cancels every request added
        // without a tag.
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Method for adding a request to request queue without caching it
     *
     * @param req
     * @param tag
     * @param <T>
     */
    public <T> void addToRequestQueueNoCache(Request<T> req, String tag) {
        if (Constants.DEBUG_MODE) Log.d(TAG, "addToRequestQueueNoCache() returned: " + tag);
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        // 50,000 ms first timeout and up to 5 retries. With multiplier 1.0, Volley doubles the
        // timeout each retry: 50 s, 100 s, 200 s.
        req.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1.0f));
        req.setShouldCache(false);
        getRequestQueue().add(req);
        // This clears the whole shared cache, not just entries for this request.
        getRequestQueue().getCache().clear();
    }

    /**
     * Method for canceling a request which is in request queue
     *
     * @param tag
     */
    public void cancelRequest(String tag) {
        if (getRequestQueue() != null) {
            getRequestQueue().cancelAll(tag);
            // Cancelling also clears the entire shared cache.
            getRequestQueue().getCache().clear();
        }
    }
}
