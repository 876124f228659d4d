package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

/**
 * Factory to create XML response parsers
 *
 * @param <T> Base entity
 */
public class XmlResponseParserFactory<T extends IEntity> extends ResponseParserFactory<T> {

    @Override
    public IResponseParser<T> getParser(Class<T> clazz) {
        // Every call returns a new parser instance.
        return new XmlResponseParser<>(clazz);
    }
}
