// Stand-in for Leonardo Cardoso's link preview TextCrawler: fetches the page with jsoup on a background thread and answers on the main looper.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.net.URL;

public class TextCrawler {

    private static final String TAG = "TextCrawler";
    private static final int TIMEOUT_MILLIS = 10000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Thread worker;

    /**
     * Only this two-argument form exists here; the library also takes an image count, while this
     * stub gathers every image it finds.
     */
    public void makePreview(final LinkPreviewCallback callback, final String url) {
        cancel();
        callback.onPre();
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent sourceContent = new SourceContent();
                boolean found;
                try {
                    crawl(url, sourceContent);
                    found = true;
                } catch (Exception e) {
                    Log.w(TAG, "makePreview: " + url, e);
                    found = false;
                }
                final boolean isNull = !found;
                final Thread self = Thread.currentThread();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (worker == self) {
                            worker = null;
                            callback.onPos(sourceContent, isNull);
                        }
                    }
                });
            }
        });
        worker = thread;
        thread.start();
    }

    // Drops the answer of a preview still in flight.
    public void cancel() {
        Thread thread = worker;
        worker = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    private static void crawl(String url, SourceContent sourceContent) throws Exception {
        Connection.Response response = Jsoup.connect(url)
                .userAgent("Mozilla/5.0 (Linux; Android) TextCrawler")
                .timeout(TIMEOUT_MILLIS)
                .followRedirects(true)
                .execute();
        Document document = response.parse();
        URL finalUrl = response.url();

        sourceContent.setFinalUrl(finalUrl.toString());
        sourceContent.setCannonicalUrl(finalUrl.getHost());

        String title = metaContent(document, "og:title");
        sourceContent.setTitle(title.isEmpty() ? document.title() : title);

        String description = metaContent(document, "og:description");
        sourceContent.setDescription(description.isEmpty() ? metaContent(document, "description") : description);

        for (Element meta : document.select("meta[property=og:image], meta[name=og:image]")) {
            String image = meta.absUrl("content");
            if (!image.isEmpty() && !sourceContent.getImages().contains(image))
                sourceContent.getImages().add(image);
        }
        for (Element img : document.select("img[src]")) {
            String image = img.absUrl("src");
            if (!image.isEmpty() && !sourceContent.getImages().contains(image))
                sourceContent.getImages().add(image);
        }
    }

    private static String metaContent(Document document, String name) {
        Element meta = document.selectFirst("meta[property=" + name + "], meta[name=" + name + "]");
        return meta == null ? "" : meta.attr("content").trim();
    }
}
