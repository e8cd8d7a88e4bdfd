package pl.ixvovik.mobile.coopertest.models;

/**
 * Level of runner
 */
public enum Level {
    BEGINNER, INTERMEDIATE, ADVANCED;

    /**
     * Parse integer to Level
     * @param num integer to parse
     * @return a level
     */
    public static Level intToLevel(int num)
    {
        // The number is the ordinal: 0 BEGINNER, 1 INTERMEDIATE, 2 ADVANCED. Any other value
        // throws ArrayIndexOutOfBoundsException.
        return Level.values()[num];
    }
}
