/*
 * Names three step categories, STEP, RUN and WALK, as enum constants.
 */
package com.oplus.healthservice.data;

public enum StepType {
    STEP,
    RUN,
    WALK
}
