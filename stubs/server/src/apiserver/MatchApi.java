// Stand-in API server: recording matches, all matches, confirming or declining (J14, J15, J16).
package apiserver;

class MatchApi {

    static void register(ApiServer server) {
    }
}
