package com.DormeDex.reader.interfaces;

//the actionPerformed will be called by a subject to tell the listener
//it needs to take some action
public interface ListenerInterface
{
    /**
     * The argument is a plain Object; implementers must check and cast it.
     */
    public void actionPerformed(Object obj);
}
