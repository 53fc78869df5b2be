/*
 * Holds one surface choice: the package-private constructor sets id, name and icon once, and the
 * three getters only read them back, with no setter.
 */
package net.calroren.tennisbook.register;

/**
 * One court surface. The "any" row has no icon.
 */
class SurfacesList {

    private String id;
    private String name;
    private String icon;

    SurfacesList(String id, String name, String icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }
}
