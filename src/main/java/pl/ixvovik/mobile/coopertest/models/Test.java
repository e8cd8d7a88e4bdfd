/*
 * Models the twelve-minute test: 720000 ms feeds Stage pace formulas, and getStages returns one
 * full-effort 720-second stage.
 */
package pl.ixvovik.mobile.coopertest.models;

import java.util.LinkedList;

public class Test {
    public static final int TEST_DURATION = 720000;

    public Test() {
    }

    public LinkedList<Stage> getStages() {
        LinkedList<Stage> stages = new LinkedList<>();
        stages.add(new Stage(1, 720, 0));
        return stages;
    }
}
