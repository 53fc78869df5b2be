/*
 * Holds one player's standings row as the raw strings from the scores JSON: name, completed games,
 * matches won and lost, and games won and lost. It has no setters and is read by
 * LeagueScoresAdapter.
 */
package net.calroren.tennisbook.myBook;

class LeagueScoresList {
    String name;
    private String com_games;
    private String matches_won;
    private String matches_lost;
    private String games_won;
    private String games_lost;

    /**
     * getScores passes w as matches_won and l as matches_lost in this parameter order.
     */
    LeagueScoresList(String name, String com_games, String matches_won, String matches_lost, String games_won, String games_lost) {

        this.name = name;
        this.com_games = com_games;
        this.matches_won = matches_won;
        this.matches_lost = matches_lost;

        this.games_won = games_won;
        this.games_lost = games_lost;

    }

    public String getName() {
        return name;
    }

    String getCom_games() {
        return com_games;
    }

    String getMatches_won() {
        return matches_won;
    }

    String getMatches_lost() {
        return matches_lost;
    }

    String getGames_won() {
        return games_won;
    }

    String getGames_lost() {
        return games_lost;
    }
}
