package com.jalteren.sdk.model;

/**
 * Represents an entity.
 */
public interface IEntity {
    /**
     * Gets the JALTEREN response status id.
     *
     * @return
     *      The status id.
     */
    int getStatusId();
    
    /**
     * Gets the status text.
     *
     * @return
     *      The status text.
     */
    String getStatusText();
    
    /**
     * Called imediately after an instance created.
     */
    void postParse();
}
