package net.calroren.tennisbook.newMatch;

/**
 * One page of the day/night pager for the chosen court.
 */
class MatchDayNightList {

    private String dayOrNight;
    private String courtId;
    private String courtName;

    MatchDayNightList(String dayOrNight, String courtId, String courtName) {
        this.dayOrNight = dayOrNight;
        this.courtId = courtId;
        this.courtName = courtName;
    }

    public String getDayOrNight() {
        return dayOrNight;
    }

    public String getCourtId() {
        return courtId;
    }
}
