/*
 * Creates a new JsonResponseParser for the given result class. JalterenRequest.Builder picks this
 * factory by default for non-XML requests.
 */
package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

public class JsonResponseParserFactory<T extends IEntity> extends ResponseParserFactory<T> {

    @Override
    public IResponseParser<T> getParser(Class<T> resultClass) {
        return new JsonResponseParser<T>(resultClass);
    }

}
