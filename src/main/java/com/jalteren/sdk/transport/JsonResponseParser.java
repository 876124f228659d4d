/*
 * Uses Gson to turn a response body string into the result class passed to the RequestParserBase
 * constructor. JsonResponseParserFactory creates one of these for each JSON request.
 */
package com.jalteren.sdk.transport;

import com.android.volley.ParseError;
import com.google.gson.Gson;
import com.jalteren.sdk.model.IEntity;

public final class JsonResponseParser<T extends IEntity> extends RequestParserBase<T> {
    private final Gson gson;

    public JsonResponseParser(Class<T> clazz) {
        super(clazz);
        this.gson = new Gson();
    }

    @Override
    protected T parseString(String body) throws ParseError {
        return (T) gson.fromJson(body, clazz);
    }
}
