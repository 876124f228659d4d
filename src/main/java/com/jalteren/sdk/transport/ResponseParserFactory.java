package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

/**
 * Factory to create response parsers
 *
 * @param <T> Base entity
 */
public abstract class ResponseParserFactory<T extends IEntity> {

    /**
     * Returns parser for specified entity class
     *
     * @param clazz Entity class
     * @return parser object
     */
    public abstract IResponseParser<T> getParser(Class<T> clazz);
}
