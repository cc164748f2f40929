/*
 * Mutable holder for one weather entry. ScreenDataManager.parseWeatherData fills eight of them:
 * the forecast entries set status, status type, wind, high and low, while the current-weather
 * entry at index 7 also sets city, country, temperature and humidity. normalizeItem then cleans
 * blank strings and extreme temperatures in that current entry.
 */
package com.melviria.launcherstyleoppof5theme.workspace.xscreen.weather;

public class ThemeItem {
    private String city;
    private String country;
    /**
     * Set from realTemp only for the current-weather entry; a value below -9999 is replaced by
     * Double.MAX_VALUE.
     */
    private double temperature;
    private String status;
    private int statusType;
    /**
     * Taken from windForceInt for forecasts and from windStrengthInt for current weather, narrowed
     * from double to float.
     */
    private float windSpeed;
    private int windDirType;
    /**
     * Set only for current weather; forecast entries keep 0.
     */
    private int humidity;
    private int high;
    private int low;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getStatusType() {
        return statusType;
    }

    public void setStatusType(int statusType) {
        this.statusType = statusType;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public int getWindDirType() {
        return windDirType;
    }

    public void setWindDirType(int windDirType) {
        this.windDirType = windDirType;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }
}
