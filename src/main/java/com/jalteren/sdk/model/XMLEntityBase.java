/*
 * Base for XML-parsed replies, holding the statusId and statusText attributes and an empty
 * postParse hook that subclasses may override.
 */
package com.jalteren.sdk.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A base class for deserialized objects from XML.
 *
 */
@Root(strict = false)
public class XMLEntityBase implements IEntity {


    /**
     * The initial values remain only until the parser sets these attributes.
     */
    @Attribute
    private int statusId = Integer.MIN_VALUE;

    @Attribute
    private String statusText = "Default Status";

    public XMLEntityBase() {

    }

    @Override
    public int getStatusId() {
        return statusId;
    }

    @Override
    public String getStatusText() {
        return statusText;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void postParse() {
    }

}
