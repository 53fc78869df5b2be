// Stand-in API server: inbox messages, replies, alerts (J21, J22, J27).
package apiserver;

class InboxApi {

    static void register(ApiServer server) {
    }
}
