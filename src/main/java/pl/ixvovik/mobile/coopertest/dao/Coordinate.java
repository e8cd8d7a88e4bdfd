/*
 * Holds one position of an approach: latitude and longitude in degrees, the moment it was taken,
 * and approachId, the id of the Approach it belongs to. CoordinateDao stores approachId in
 * APPROACH_ID and uses it to list an approach's coordinates. Latitude and longitude are primitives
 * and so can't be null, matching their NOT NULL columns, while id, date and approachId may be
 * null.
 */
package pl.ixvovik.mobile.coopertest.dao;

import java.util.Date;

/**
 * greenDAO entity: one GPS fix of an approach, in degrees, with the time of the fix.
 */
public class Coordinate {

    private Long id;
    private double latitude;
    private double longitude;
    private Date date;
    private Long approachId;

    public Coordinate() {
    }

    public Coordinate(Long id, double latitude, double longitude, Date date, Long approachId) {
        this.id = id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.date = date;
        this.approachId = approachId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getApproachId() {
        return approachId;
    }

    public void setApproachId(Long approachId) {
        this.approachId = approachId;
    }
}
