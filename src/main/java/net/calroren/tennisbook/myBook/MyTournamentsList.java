/*
 * Holds one tournament as plain strings, filled from the server's JSON by MyTournamentFragment and
 * read by the adapter and by the details request. Every value, including the status color and the
 * show-message flag, stays a raw string; nothing is parsed or checked here.
 */
package net.calroren.tennisbook.myBook;

class MyTournamentsList {

    /**
     * id, name and status are visible within the package as well as through their getters.
     */
    String id, name, status;
    private String rounds, labelStatus, labelStatusColor, date, matches, showMessage, message, ownerName, ownerID;

    /**
     * All twelve parameters are Strings, so passing two of them in swapped order still compiles.
     * The caller passes status before labelStatus and labelStatusColor, and date before matches.
     */
    MyTournamentsList(String id, String name, String rounds, String status, String labelStatus, String labelStatusColor,
                      String date, String matches, String showMessage, String message, String ownerName, String ownerID) {
        this.id = id;
        this.name = name;
        this.rounds = rounds;
        this.status = status;
        this.labelStatus = labelStatus;
        this.labelStatusColor = labelStatusColor;
        this.date = date;
        // MyTournamentFragment passes an empty string here.
        this.matches = matches;
        this.showMessage = showMessage;
        this.message = message;
        this.ownerName = ownerName;
        this.ownerID = ownerID;
    }

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    String getRounds() {
        return rounds;
    }

    public void setRounds(String rounds) {
        this.rounds = rounds;
    }

    public String getStatus() { return status; }

    public void setStatus(String status) { this.status = status; }

    String getLabelStatus() {
        return labelStatus;
    }

    public void setLabelStatus(String labelStatus) {
        this.labelStatus = labelStatus;
    }

    String getLabelStatusColor() {
        return labelStatusColor;
    }

    public void setLabelStatusColor(String labelStatusColor) {
        this.labelStatusColor = labelStatusColor;
    }

    public String getDate() { return date; }

    public void setDate(String date) { this.date = date; }

    public String getMatches() { return matches; }

    public void setMatches(String matches) { this.matches = matches; }

    String getShowMessage() {
        return showMessage;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    public String getMessage() { return message; }

    public void setMessage(String message) { this.message = message; }

    String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    String getOwnerID() {
        return ownerID;
    }

    public void setOwnerID(String ownerID) {
        this.ownerID = ownerID;
    }
}
