// Stand-in for Leonardo Cardoso's link preview LinkPreviewCallback.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {

    void onPre();

    void onPos(SourceContent sourceContent, boolean isNull);
}
