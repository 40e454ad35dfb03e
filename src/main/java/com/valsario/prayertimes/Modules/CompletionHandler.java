/*
 * Single callback that receives a task's results as an untyped object array.
 */
package com.valsario.prayertimes.Modules;

public interface CompletionHandler {
    public abstract void taskComplete(Object[] objects);
}
