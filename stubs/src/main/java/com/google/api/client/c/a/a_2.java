package com.google.api.client.c.a;

import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.JsonGenerator;
import com.google.api.client.json.JsonParser;
import com.google.api.client.json.jackson.JacksonFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Stand-in for an obfuscated JSON factory of the music SDK's build of google-http-client: hands every call
 * on to the served Jackson factory.
 */
public class a_2 extends JsonFactory {
    private final JacksonFactory jackson = new JacksonFactory();

    @Override
    public JsonParser createJsonParser(InputStream in) throws IOException {
        return jackson.createJsonParser(in);
    }

    @Override
    public JsonParser createJsonParser(InputStream in, Charset charset) throws IOException {
        return jackson.createJsonParser(in, charset);
    }

    @Override
    public JsonParser createJsonParser(String value) throws IOException {
        return jackson.createJsonParser(value);
    }

    @Override
    public JsonParser createJsonParser(Reader reader) throws IOException {
        return jackson.createJsonParser(reader);
    }

    @Override
    public JsonGenerator createJsonGenerator(OutputStream out, Charset enc) throws IOException {
        return jackson.createJsonGenerator(out, enc);
    }

    @Override
    public JsonGenerator createJsonGenerator(Writer writer) throws IOException {
        return jackson.createJsonGenerator(writer);
    }
}
