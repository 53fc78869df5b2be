// Stand-in API server: invitations to play, court bookings, clubs (J17, J18).
package apiserver;

class ClubApi {

    static void register(ApiServer server) {
    }
}
