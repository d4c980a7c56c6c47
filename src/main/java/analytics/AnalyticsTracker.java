/*
 * Builds page names from string resources for launches, comments, posts and log ins, and writes
 * each name as a debug log line; nothing is sent anywhere. Every public method ends in
 * trackAndroidPageview, and the Context is used only to read the strings.
 */
package analytics;

import android.content.Context;
import android.util.Log;

import com.telterel.wordpress.n2011CONFERENCE58037.R;

public class AnalyticsTracker {
    /**
     * Writes a debug log line under the ANALYTICS tag and nothing else.
     */
    private static void trackAndroidPageview(Context ctx, String page) {
        Log.d("ANALYTICS", "page:" + page);
    }

    /**
     * For example, trackAppLaunchFromBackground(ctx, false) logs the home string followed by the
     * background string; with true, the push string sits between them.
     */
    private static void trackAppLaunch(Context ctx, String state,
            Boolean isFromPush) {
        String push = "";
        // isFromPush is unboxed here, so passing null throws NullPointerException.
        if (isFromPush) {

            push = ctx.getString(R.string.ganly_push);
        }
        // The page name is the home string, then the push marker if any, then the state, joined
        // with no separator.
        trackAndroidPageview(ctx, ctx.getString(R.string.ganly_home) + push
                + state);
    }

    public static void trackAppLaunchFromStart(Context ctx, Boolean isFromPush) {

        trackAppLaunch(ctx, ctx.getString(R.string.ganly_new), isFromPush);
    }

    public static void trackAppLaunchFromBackground(Context ctx,
            Boolean isFromPush) {

        trackAppLaunch(ctx, ctx.getString(R.string.ganly_background), isFromPush);
    }

    public static void trackCreateBlogComment(Context ctx) {

        trackAndroidPageview(ctx, ctx.getString(R.string.ganly_newcomment));
    }
    
    public static void trackCreateFBComment(Context ctx) {

        trackAndroidPageview(ctx, ctx.getString(R.string.ganly_newcomment_facebook));
    }

    public static void trackCreatePost(Context ctx) {

        trackAndroidPageview(ctx, ctx.getString(R.string.ganly_newpost));
    }

    public static void trackLogin(Context ctx) {

        trackAndroidPageview(ctx, ctx.getString(R.string.ganly_login));
    }
}
