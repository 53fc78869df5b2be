/*
 * Holds one row of match data as plain values: a package-private constructor takes all 28 fields
 * in a fixed order, and each field has a getter that returns it unchanged. Only seven fields have
 * setters (confirmed, match_type, status, score1, score2, img and details), so the other 21 keep
 * their constructed values. Thirteen getters are package-private, so code outside this package can
 * read only the fifteen public getters.
 */
package net.calroren.tennisbook.allMatches;

public class AllMatchesSingleList {

    /**
     * Boxed Integer, so it can be null, and unboxing a null value into an int throws a
     * NullPointerException.
     */
    private Integer matchId;
    private String matchDate;
    private String courtId;
    /**
     * Boxed Integer like matchId and can_edit. It can be changed after construction through
     * setConfirmed.
     */
    private Integer confirmed;
    private String timeofDay;
    private String decline_id;
    private String declineReason;
    private String match_type;
    private String match_title;
    private Integer can_edit;
    private String status;
    private String score1;
    private String score2;
    private String vs_id;
    private String vs;
    private String vs_small;
    private String vs_full;
    private String vs_nationId;
    private String img;
    private String profileId;
    private String profileName;
    private String profileImg;
    private String profileNation;
    private String details;
    private String declined;
    /**
     * Differs from walkOverId below only in the letter case of "Over". Check which one you mean
     * before using either getter.
     */
    private String walkoverStatus;
    private String walkOverId;
    private String matchCreatorId;

    /**
     * Package-private, so only classes in this package can build rows. Most of the 28 parameters
     * are Strings, and three are Integers (matchId, confirmed, can_edit). If two String arguments
     * are swapped, the code still compiles and the values land in the wrong fields, so callers
     * must keep this exact order.
     */
    AllMatchesSingleList(Integer matchId, String matchDate, String courtId, Integer confirmed, String timeofDay,
                         String decline_id, String declineReason, String match_type,
                         String match_title, Integer can_edit, String status, String score1,
                         String score2, String vs_id, String vs, String vs_small, String vs_full,
                         String vs_nationId, String img, String profileId, String profileName,
                         String profileImg, String profileNation, String details, String declined
            , String walkoverStatus, String walkOverId, String matchCreatorId) {

        this.matchId = matchId;
        this.matchDate = matchDate;
        this.courtId = courtId;
        this.confirmed = confirmed;
        this.timeofDay = timeofDay;
        this.decline_id = decline_id;
        this.declineReason = declineReason;
        this.match_type = match_type;
        this.match_title = match_title;
        this.can_edit = can_edit;
        this.status = status;
        this.score1 = score1;
        this.score2 = score2;
        this.vs_id = vs_id;
        this.vs = vs;
        this.vs_small = vs_small;
        this.vs_full = vs_full;
        this.vs_nationId = vs_nationId;
        this.img = img;
        this.profileId = profileId;
        this.profileName = profileName;
        this.profileImg = profileImg;
        this.profileNation = profileNation;
        this.details = details;
        this.declined = declined;
        this.walkoverStatus = walkoverStatus;
        this.walkOverId = walkOverId;
        this.matchCreatorId = matchCreatorId;
    }

    /**
     * Package-private like most of the Integer and id getters. Callers in other packages cannot
     * read the match id.
     */
    Integer getMatchId() {
        return matchId;
    }

    String getMatchDate() {
        return matchDate;
    }

    String getCourtId() {
        return courtId;
    }

    public Integer getConfirmed() {
        return confirmed;
    }

    /**
     * Replaces the value given to the constructor. Code that later calls getConfirmed sees the new
     * value.
     */
    public void setConfirmed(Integer confirmed) {
        this.confirmed = confirmed;
    }

    String getTimeofDay() {
        return timeofDay;
    }

    String getDecline_id() {
        return decline_id;
    }

    String getDeclineReason() {
        return declineReason;
    }

    public String getMatch_type() {
        return match_type;
    }

    /**
     * Like the other six setters, it only assigns the field and does no checks, so null is
     * accepted.
     */
    public void setMatch_type(String match_type) {
        this.match_type = match_type;
    }

    public String getMatch_title() {
        return match_title;
    }

    Integer getCan_edit() {
        return can_edit;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getScore1() {
        return score1;
    }

    public void setScore1(String score1) {
        this.score1 = score1;
    }

    public String getScore2() {
        return score2;
    }

    public void setScore2(String score2) {
        this.score2 = score2;
    }

    String getVs_id() {
        return vs_id;
    }

    public String getVs() {
        return vs;
    }

    public String getVs_small() {
        return vs_small;
    }

    public String getVs_full() {
        return vs_full;
    }

    String getVs_nationId() {
        return vs_nationId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getProfileId() {
        return profileId;
    }

    String getProfileName() {
        return profileName;
    }

    String getProfileImg() {
        return profileImg;
    }

    public String getProfileNation() {
        return profileNation;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDeclined() {
        return declined;
    }

    String getWalkoverStatus() {
        return walkoverStatus;
    }

    /**
     * Public, while getWalkoverStatus below is package-private.
     */
    public String getWalkOverId() {
        return walkOverId;
    }

    String getMatchCreatorId() {
        return matchCreatorId;
    }
}
