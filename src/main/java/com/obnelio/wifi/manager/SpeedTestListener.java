/*
 * A generic callback, with TestSpeedResult as a type parameter, that gets interim results and the
 * final result.
 */
package com.obnelio.wifi.manager;

public interface SpeedTestListener<TestSpeedResult> {

    void onSpeedUpdate(TestSpeedResult r);

    void onSpeedTestDone(TestSpeedResult r);

}
