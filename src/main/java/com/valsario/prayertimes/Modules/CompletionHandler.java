package com.valsario.prayertimes.Modules;

/**
 * Generic callback receiving the results of a task as an object array.
 */
public abstract class CompletionHandler {
    public abstract void taskComplete(Object[] objects);
}
