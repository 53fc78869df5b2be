// Stand-in API server: ladders, leagues, tournaments, progress, opponents, status (J19, J20).
package apiserver;

class BookApi {

    static void register(ApiServer server) {
    }
}
