/*
 * A Runnable that holds an object array in a public field; its run method has an empty body.
 */
package com.valsario.prayertimes.Modules;

public class ObjectsRunnable implements Runnable {
    public Object[] objects;
    public ObjectsRunnable(Object[] o) {
        this.objects = o;
    }
    public void run() {

    }
}
