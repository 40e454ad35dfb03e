/*
 * A Runnable whose run does nothing, holding a public Object array given at construction.
 */
package prayertimes.newmoon.com.ch103_ver3_android_client.Modules;

public class ObjectsRunnable implements Runnable
{
    public Object[] objects;

    public ObjectsRunnable(Object[] objects)
    {
        this.objects = objects;
    }

    @Override
    public void run()
    {

    }
}
