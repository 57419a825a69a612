package br.com.tallezo.connect.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;

public class SystemUtil {

    private static final ObjectMapper mapper = new ObjectMapper();

    private SystemUtil() {
    }

    /**
     * JSON text of the title and its value, or of the title and a list of its values. A value
     * that cannot be written as JSON gives plain text instead of an exception.
     */
    public static String json(String title, Object... values) {
        try {
            return mapper.writeValueAsString(Collections.singletonMap(title, values.length == 1 ? values[0] : values));
        } catch (Exception e) {
            return title + ": " + Arrays.deepToString(values);
        }
    }
}
