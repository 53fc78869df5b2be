/*
 * Holds one slider card's player type string, which the adapter and fragment compare against
 * "Single".
 */
package net.calroren.tennisbook.newMatch;

/*
Match players item for ViewPager
 */
class MatchPlayersList {

    private String playersType;

    MatchPlayersList(String playersType) {
        this.playersType = playersType;
    }

    String getPlayersType() {
        return playersType;
    }
}
