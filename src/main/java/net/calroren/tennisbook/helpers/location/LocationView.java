/*
 * Callbacks LocationService uses to report fixes, failures and permission needs.
 */
package net.calroren.tennisbook.helpers.location;

public interface LocationView {

    void locationFound(Double latitude, Double longitude);

    void locationFailed();

    void requestPermissions();

}
