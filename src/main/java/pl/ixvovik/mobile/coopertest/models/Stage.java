package pl.ixvovik.mobile.coopertest.models;

/**
 * A period within interval or continuous training
 */
public class Stage {
    /**
     * Permissible deviation equal to 5%
     */
    public static final float permissibleDeviation = 0.05f;
    /**
     * Ratio describes the power of the stage taking max pace (from cooper test) to be equal to 1
     */
    private float ratio;
    /**
     * Length of the stage in seconds
     */
    private int seconds;
    /**
     * Target length of the stage in meters
     */
    private float meters;

    /**
     * Translate time in millis to human-readable string
     * @param millis time in millis
     * @return human-readable string
     */
    public static String timeToString(double millis)
    {
        // Millis are truncated to whole seconds and minutes are not capped, e.g. 90500 gives
        // "1:30" and 3725000 gives "62:05".
        int seconds = (int) (millis / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;

        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Returns recommended pace based on the distance covered in the test
     * @param distance distance in km covered in the test
     * @return recommended pace in millis per km
     */
    public float getRecommendedPace(float distance)
    {
        // TEST_DURATION / distance is the test pace in ms per km, and a ratio below 1 slows it.
        // Example: 2.4 km with ratio 0.75 gives 720000 / 1.8 = 400000 ms, i.e. 6'40/km. A zero
        // distance or ratio gives Infinity instead of throwing.
        return Test.TEST_DURATION / (ratio * distance);
    }

    /**
     * Returns min recommended pace
     * @param distance distance in km covered in the test
     * @return min recommended pace in millis per km
     */
    public float getRecommendedPaceMin(float distance)
    {
        // The minimum is the base pace itself; only the maximum adds the deviation.
        return getRecommendedPace(distance) ;
    }

    /**
     * Returns max (permissible) recommended pace
     * @param distance distance in km covered in the test
     * @return max recommended pace in millis per km
     */
    public float getRecommendedPaceMax(float distance)
    {
        // More millis per km is slower, so the maximum is 5% slower, e.g. 400000 becomes 420000
        // (7'00/km).
        return getRecommendedPace(distance) * (1  + permissibleDeviation);
    }

    /**
     * Returns length of the stage in seconds
     * @return length of the stage in seconds
     */
    public int getSeconds() {
        return seconds;
    }

    /**
     * Returns length of the stage in miliseconds
     * @return length of the stage in miliseconds
     */
    public long getMillis() {
        // The product is computed in int and widened to long afterwards, so it holds only up to
        // 2147483 seconds.
        return seconds * 1000;
    }

    /**
     * Returns length of the stage in m
     * @return length of the stage in m
     */
    public float getMeters() {
        return meters;
    }

    /**
     * Returns length of the stage in km
     * @return length of the stage in km
     */
    public float getKiloMeters() {
        return meters / 1000f;
    }

    /**
     * Returns ratio of the stage
     * @return power of the stage
     */
    public float getRatio() {
        return ratio;
    }

    /**
     * Stage constructor
     * @param ratio ratio of the stage
     * @param seconds length of the stage in seconds
     * @param meters length of the stage in meters
     */
    public Stage(float ratio, int seconds, float meters) {
        this.ratio = ratio;
        this.seconds = seconds;
        this.meters = meters;
    }

    /**
     * Returns a human-readable duration of the stage
     * @return human-readable duration of the stage
     */
    public String getDurationString()
    {
       // For example, 90 seconds gives "1:30min" and 7200 gives "120:00min".
       int minutes = this.seconds / 60;
        int seconds  = this.seconds % 60;
        return String.format("%d:%02dmin", minutes, seconds);
    }

    /**
     * Returns a human-readable pace of the stage in min'/km
     * @param distance distance in km covered in the test
     * @return human-readable pace of the stage in min'/km
     */
    public String getRecommendedPaceString(float distance)
    {
        // The pace is truncated to whole seconds, e.g. 400000 ms gives "6'40/km".
        int seconds = (int) (getRecommendedPace(distance) / 1000);
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return  String.format("%d'%02d/km", minutes, seconds);
    }

    /**
     * Stages are equal when seconds, meters and ratio all match exactly. getStagesLabels relies on
     * this to count repeated stages.
     */
    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object == this)
        {
            sameSame = true;
        }
        else if (object != null && object instanceof Stage)
        {

            Stage first = this;
            Stage second = (Stage) object;
            if(second.getSeconds() == first.getSeconds() && second.getMeters() ==  first.getMeters() && second.getRatio() == first.getRatio()) {
                sameSame = true;
            }

        }

        return sameSame;
    }
}
