/*
 * A callback with one method, called when more items should load.
 */
package net.calroren.tennisbook.wallPost;

public interface OnLoadMoreListener {
    void onLoadMore() ;
}
