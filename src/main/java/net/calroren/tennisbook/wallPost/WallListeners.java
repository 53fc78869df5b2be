/*
 * Groups the callbacks through which wall post work reports its results: loading, deletion, likes,
 * comments, reposts, posting and polls. Interfaces nested in an interface are implicitly public
 * and static, so each one can be implemented on its own. Many callbacks carry the list position
 * together with the post token, so the receiver can update that row in place.
 */
package net.calroren.tennisbook.wallPost;

import java.util.ArrayList;

import net.calroren.tennisbook.tags.UserTags;
import net.calroren.tennisbook.wallPost.wallComments.WallComment;

public interface WallListeners {

    interface WallDataListeners {
        void wallDataLoaded(ArrayList<WallPost> list) ;
        void wallPostDeleted(int position , String wallPostToken) ;
        void wallPostTagsLoaded(ArrayList<UserTags> userTags) ;
        void wallPostDetailsLoaded(WallPost wallPost) ;
        void wallPostDetailsError();
    }

    interface  WallLikeListeners {
        /**
         * Liking and unliking share one shape, each giving the new total, the int like flag and
         * the like id.
         */
        void wallPostLiked(int position , String wallPostToken , long total_likes , int i_like , long likeId) ;
        void wallPostUnLiked(int position , String wallPostToken , long total_likes , int i_like , long likeId) ;
    }

    interface WallCommentsListeners  {
        /**
         * The comment id and the toPostComment flag arrive together with the loaded comments.
         */
        void wallCommentsLoaded(ArrayList<WallComment> comments , long commentId , boolean toPostComment) ;
        void commentDeleted(int position , String wallPostToken , long commentId) ;
        void noCommentsAvailable() ;
        void commentEdited(int position , String wallPostToken , long commentId) ;
        void commentPosted(int position , String wallPostToken) ;
    }

    interface  WallRepostListeners  {
        /**
         * Mirrors the like callbacks with the repost count, the int reposted flag and the repost
         * id.
         */
        void wallPostReposted(int position , String wallPostToken , long reposts , int rePosted , long repostId) ;
        void wallPostUnReposted(int position , String wallPostToken , long reposts , int rePosted , long repostId) ;
    }

    interface  WallPostListeners {
        void wallPostPosted(String wallPostToken) ;
        void wallPostError() ;
    }

    interface  PostPollListener {
        void postPollPosted(String pollToken) ;
        /**
         * A vote delivers both the poll's previous token and a new one.
         */
        void postPollVoted(String pollToken , String newPollToken) ;
        void postPollError() ;
    }
}
