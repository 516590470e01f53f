/*
 * Callback for resolving one audio item's URL: a resolved result is passed with the item to
 * Audio409650.access$3100, and for error types -3 and -1 the URL is kept in the activity's
 * lastErrorHtml, while other error types are ignored.
 */
package com.mivorio.dev468896.app500418;

final class Audio409650$16 implements UrlResolver.Callback {
    final Audio409650 activity;
    final AudioItem item;

    Audio409650$16(Audio409650 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResolved(ResolveResult result) {
        Audio409650.access$3100(activity, item, result);
    }

    @Override
    public final void onError(String url, int errorType) {
        if (errorType == -3 ||
                errorType == -1) {
            activity.lastErrorHtml = url;
        }
    }
}
