package com.DormeDex.model;

public interface MyXanEduInfoInterface {

    /**
     * errorCode is 0 on success; bookUpdated means local packs were saved.
     */
    void finishedMyXanEduInfo(int errorCode, String message, boolean bookUpdated);

}
