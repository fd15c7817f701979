/*
 * Serializes a Versions object into indented JSON with Jackson, using a new ObjectMapper on each
 * call; serialization errors propagate to the caller.
 */
package com.belvadex.idazki.delegado.utils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.belvadex.idazki.delegado.model.Versions;

public class JsonUtils {

    private  JsonUtils(){

    }

    public static String toJSON(Versions versions) throws Exception {

        final ObjectMapper mapper = new ObjectMapper();
        return mapper.writerWithDefaultPrettyPrinter().writeValueAsString(versions);
    }
}
