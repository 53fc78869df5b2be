/*
 * Holds one tournament table row as strings: two row ids, two game ids, four players' ids and
 * names, four scores, and each game's confirmation value and couple id. Every field is assigned
 * only in the constructor and has a getter but no setter, so a row does not change after it is
 * built. The adapter reads the names, scores, game ids and couple ids; the other fields are only
 * stored and returned.
 */
package net.calroren.tennisbook.myBook;

class TournamentTableList {

    private String id_1;
    private String id_2;
    private String game1_id;
    private String game2_id;
    private String user1_id;
    private String user1_name;
    private String user2_id;
    private String user2_name;
    private String user3_id;
    private String user3_name;
    private String user4_id;
    private String user4_name;
    private String score_1;
    private String score_2;
    private String score_3;
    private String score_4;
    private String g1_confirmed;
    private String g1_couple_id;
    private String g2_confirmed;
    private String g2_couple_id;

    /**
     * Each of the twenty String arguments is stored unchanged, including null, in the order given,
     * and since all share one type a swapped pair still compiles.
     */
    TournamentTableList(String id1, String id2, String game1_id1, String game2_id1, String user1_id1, String user1_name_1, String user2_id1, String user2_name_1,
                        String user3_id1, String user3_name_1, String user4_id1, String user4_name_1, String score_1_1, String score_2_1, String score_3_1, String score_4_1, String g1_confirmed_1,
                        String g1_couple_id_1, String g2_confirmed_1, String g2_couple_id_1) {
        this.id_1 = id1;
        this.id_2 = id2;
        this.game1_id = game1_id1;
        this.game2_id = game2_id1;
        this.user1_id = user1_id1;
        this.user1_name = user1_name_1;
        this.user2_id = user2_id1;
        this.user2_name = user2_name_1;
        this.user3_id = user3_id1;
        this.user3_name = user3_name_1;
        this.user4_id = user4_id1;
        this.user4_name = user4_name_1;
        this.score_1 = score_1_1;
        this.score_2 = score_2_1;
        this.score_3 = score_3_1;
        this.score_4 = score_4_1;
        this.g1_confirmed = g1_confirmed_1;
        this.g1_couple_id = g1_couple_id_1;
        this.g2_confirmed = g2_confirmed_1;
        this.g2_couple_id = g2_couple_id_1;


    }

    String getId_1() {
        return id_1;
    }

    String getId_2() {
        return id_2;
    }

    /**
     * The adapter compares the game ids with a selected id when its arrow type is "right", and a
     * null here makes that comparison throw.
     */
    String getGame1_id() {
        return game1_id;
    }

    String getGame2_id() {
        return game2_id;
    }

    public String getUser1_id() {
        return user1_id;
    }

    String getUser1_name() {
        return user1_name;
    }

    public String getUser2_id() {
        return user2_id;
    }

    String getUser2_name() {
        return user2_name;
    }

    public String getUser3_id() {
        return user3_id;
    }

    String getUser3_name() {
        return user3_name;
    }

    public String getUser4_id() {
        return user4_id;
    }

    String getUser4_name() {
        return user4_name;
    }

    String getScore_1() {
        return score_1;
    }

    String getScore_2() {
        return score_2;
    }

    String getScore_3() {
        return score_3;
    }

    String getScore_4() {
        return score_4;
    }

    String getG1_confirmed() {
        return g1_confirmed;
    }

    /**
     * The couple ids take the place of the game ids in that comparison when the adapter's arrow
     * type is "left".
     */
    String getG1_couple_id() {
        return g1_couple_id;
    }

    String getG2_confirmed() {
        return g2_confirmed;
    }

    String getG2_couple_id() {
        return g2_couple_id;
    }
}
