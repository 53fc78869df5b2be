/*
 * Stores an id, name and type from its constructor, and exposes only the name through a getter.
 */
package net.calroren.tennisbook.myBook;

/**
 * One spinner item.
 */
class LetsPlaySpinnerList {

    private String id;
    private String name;
    private String type;

    LetsPlaySpinnerList(String id, String name, String type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }
}
