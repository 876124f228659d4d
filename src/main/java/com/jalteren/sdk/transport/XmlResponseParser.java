/*
 * Turns a response string into the entity class with a Simple XML Persister; any failure becomes a
 * ParseError, which the base parse method rethrows unchanged.
 */
package com.jalteren.sdk.transport;

import com.android.volley.ParseError;
import com.jalteren.sdk.model.IEntity;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.strategy.Strategy;

/**
 * XML response parser
 *
 * @param <T> Base entity
 */
public class XmlResponseParser<T extends IEntity> extends RequestParserBase<T> {

    /**
     * When this is null, the default Persister is used. It is read again on every parse, so
     * setting it later affects later parses.
     */
    private Strategy strategy;

    public XmlResponseParser(Class<T> clazz) {
        super(clazz);
    }

    /**
     * Adds custom parsing rules
     *
     * @param strategy custom {@link org.simpleframework.xml.strategy.Strategy} instance
     */
    public void setStrategy(final Strategy strategy) {
        this.strategy = strategy;
    }

    @Override
    protected T parseString(String response) throws ParseError {

        final Serializer serializer;

        // A new Persister is built on each call, so no serializer state carries over from one
        // response to the next.
        if (strategy == null) {
            serializer = new Persister();
        } else {
            serializer = new Persister(strategy);
        }

        try {

            return serializer.read(clazz, response);

        } catch (Exception e) {
            // Any reading error, such as malformed XML or a missing required element, is wrapped
            // here.
            throw new ParseError(e);
        }
    }
}
