package com.DormeDex.reader.interfaces;

import java.util.ArrayList;

/**
 * mObservers is a single list shared by every implementing class and instance.
 */
public interface SubjectInterface
{
    //fields declared in an interface are always static and final
    public final ArrayList<Object> mObservers = new ArrayList<Object>();

    public void addListener(ListenerInterface obj);
    
    public void removeListener(ListenerInterface obj);
    
    public void removeAllListeners();
    
    public void notifyObservers();
}
