// Stand-in API server: profiles, media, videos, profile updates, following, search (J9 to J13).
package apiserver;

class ProfileApi {

    static void register(ApiServer server) {
    }
}
