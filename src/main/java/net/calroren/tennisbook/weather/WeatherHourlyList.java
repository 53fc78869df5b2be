package net.calroren.tennisbook.weather;

/**
 * One hour of the forecast. timeStamp is in seconds, and unit is the forecast's "units" flag
 * that decides the temperature symbol.
 */
public class WeatherHourlyList {

    private long timeStamp;
    private String summary;
    private String icon;
    private double temperature;
    private double apparentTemperature;
    private String windSpeed;
    private String extra;
    private String unit;

    /**
     * Callers pass "" as extra.
     */
    public WeatherHourlyList(long timeStamp, String summary, String icon, double temperature, double apparentTemperature, String windSpeed, String extra, String unit) {
        this.timeStamp = timeStamp;
        this.summary = summary;
        this.icon = icon;
        this.temperature = temperature;
        this.apparentTemperature = apparentTemperature;
        this.windSpeed = windSpeed;
        this.extra = extra;
        this.unit = unit;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getIcon() {
        return icon;
    }

    public double getTemperature() {
        return temperature;
    }

    public String getUnit() {
        return unit;
    }
}
