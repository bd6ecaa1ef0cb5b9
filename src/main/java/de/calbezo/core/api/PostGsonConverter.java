/*
 * A Retrofit Gson converter that special-cases some response types. Void gives null and String
 * gives the raw body text. Post bodies are read as text and cleaned before Gson parses them, and
 * every other type goes to the parent converter. Any failure, a null result included, becomes a
 * ConversionException holding up to 100 characters of the body. Outgoing strings are sent as plain
 * UTF-8 text, and other objects are serialized by the parent.
 */
package de.calbezo.core.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.NetworkUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

public class PostGsonConverter extends GsonConverter {

    private final Gson gson;

    public PostGsonConverter(Gson gson) {
        super(gson, "utf-8");
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        InputStream in = null;
        String trimmed = null;
        try {
            in = body.in();

            Class<?> rawClazz = TypeToken.get(type).getRawType();
            if (rawClazz == Void.class) {
                return null;
            }
            if (rawClazz == String.class) {
                return NetworkUtils.readStream(in);
            }
            Object result;
            if (rawClazz == Post.class) {
                // Replace non-breaking spaces with regular spaces
                trimmed = NetworkUtils.readStream(in);
                trimmed = trimmed.replace((char) 160, ' ');
                result = gson.fromJson(trimmed, type);
            } else {
                result = super.fromBody(body, type);
            }
            // A null parse result is thrown so the catch block wraps it with the body text, just
            // like a parse error.
            if (result == null) {
                throw new NullPointerException("Object is null");
            }

            return result;
        } catch (Exception e) {
            String reason = null;
            try {
                // The body is only read again if it was not read yet. For Post bodies the text
                // already read is reused.
                if (null == in) in = body.in();
                if (null == trimmed) trimmed = NetworkUtils.readStream(in);
                reason = trimmed;
                // Keep at most the first 100 characters for the error message
                if(reason.length() > 100) {
                    reason = reason.substring(0, 100);
                }
            } catch (Exception inner) {
                // If the body cannot be read for the message, this exception replaces the original
                // cause.
                throw new ConversionException(inner);
            }
            throw new ConversionException("Illegal object: " + reason, e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        // Strings go out as raw text/plain bytes and are not quoted as JSON strings.
        if(object instanceof String) {
            try {
                return new TypedByteArray("text/plain; charset=utf-8", object.toString().getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch is not expected to run.
                throw new AssertionError(e);
            }
        }
        return super.toBody(object);
    }
}
