// Stand-in API server: settings, membership and donation, info screens, news, weather (J23 to J26).
package apiserver;

class SettingsApi {

    static void register(ApiServer server) {
    }
}
