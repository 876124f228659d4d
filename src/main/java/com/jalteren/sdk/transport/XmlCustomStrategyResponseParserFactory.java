/*
 * Builds XML parsers the same way the parent factory does, then gives each one the single Strategy
 * passed to the constructor, so every parser it returns reads with those rules.
 */
package com.jalteren.sdk.transport;

import com.jalteren.sdk.model.IEntity;

import org.simpleframework.xml.strategy.Strategy;

public class XmlCustomStrategyResponseParserFactory<T extends IEntity> extends XmlResponseParserFactory<T> {

    private final Strategy strategy;

    public XmlCustomStrategyResponseParserFactory(final Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    public IResponseParser<T> getParser(Class<T> clazz) {
        // The cast holds because the parent factory creates an XmlResponseParser for each call.
        XmlResponseParser<T> parser = (XmlResponseParser<T>) super.getParser(clazz);
        parser.setStrategy(strategy);
        return parser;
    }
}
