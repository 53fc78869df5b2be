// Stand-in API server: landing banners, home feed, posts, comments and polls (J5, J6, J7, J8).
package apiserver;

class WallApi {

    static void register(ApiServer server) {
    }
}
