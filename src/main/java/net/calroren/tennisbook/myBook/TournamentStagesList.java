/*
 * Holds one tournament stage: its round id, caption, games text and a selected flag.
 * TournamentStagesAdapter shows the caption and styles the item from the flag.
 */
package net.calroren.tennisbook.myBook;

class TournamentStagesList {
    private String round_id;
    
    private String caption;
    
    String games;

    /**
     * Boxed, so it can be null; the adapter's bind then fails and reports a crash.
     */
    Boolean selected;

    TournamentStagesList(String round_id, String caption, String games, Boolean selected) {
        this.round_id = round_id;
        this.caption = caption;
        this.games = games;
        this.selected=selected;
    }
    
    String getRound_id() {
        return round_id;
    }
    
    String getCaption() {
        return caption;
    }
    
    public String getGames() {
        return games;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }
}
