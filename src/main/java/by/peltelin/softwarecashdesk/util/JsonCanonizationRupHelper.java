package by.peltelin.softwarecashdesk.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsonCanonizationRupHelper {
    /**
     * Holds the mapper once it is built; volatile, so a thread that sees it non-null also sees all
     * of its configuration finished.
     */
    private static volatile ObjectMapper mapper = null;

    public static ObjectMapper getMapper() {
        // Reading the volatile field once into a local skips the lock on every call after the
        // first; the second check inside the lock stops two racing threads from each building a
        // mapper.
        ObjectMapper tmpMapper = mapper;
        if (tmpMapper == null) {
            synchronized (JsonCanonizationRupHelper.class) {
                tmpMapper = mapper;
                if (tmpMapper == null) {
                    tmpMapper = new ObjectMapper();
                    tmpMapper.getFactory().setCharacterEscapes(new CustomJsonEscapes());
                    tmpMapper.getFactory().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
                    tmpMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
                    tmpMapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
                    tmpMapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+0300"));
                    tmpMapper.setDateFormat(sdf);
                    // Assigned only after every setting above is applied, so no caller can obtain
                    // a half-configured mapper.
                    mapper = tmpMapper;
                }
            }
        }
        return mapper;
    }

    public static <T> T createObject(String json, Class<T> cl) throws IOException {
        return getMapper().readValue(json, cl);
    }

    public static String createJson(Object obj) throws JsonProcessingException {
        ObjectWriter ow = getMapper().writer();
        String jsonOut = ow.writeValueAsString(obj);
        jsonOut = convertUnicodeEscapesToLowerCase(jsonOut);
        return jsonOut;
    }

    /**
     * Привести Unicode коды в строке json в нижний регистр
     */
    private static String convertUnicodeEscapesToLowerCase(String json) {
        Pattern pattern = Pattern.compile("\\\\u[A-F0-9]{4}");
        Matcher matcher = pattern.matcher(json);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (matcher.find()) {
            sb.append(json, last, matcher.start());
            sb.append(matcher.group(0).toLowerCase());
            last = matcher.end();
        }
        sb.append(json.substring(last));
        return sb.toString();
    }

    /**
     * Дополнительные преобразования для JSON
     */
    public static class CustomJsonEscapes extends CharacterEscapes {
        private final int[] asciiEscapes;

        public CustomJsonEscapes() {
            int[] esc = CharacterEscapes.standardAsciiEscapesForJSON();
            esc[46] = CharacterEscapes.ESCAPE_STANDARD; // .
            esc[91] = CharacterEscapes.ESCAPE_STANDARD; // [
            esc[93] = CharacterEscapes.ESCAPE_STANDARD; // ]
            esc[123] = CharacterEscapes.ESCAPE_STANDARD; // {
            esc[125] = CharacterEscapes.ESCAPE_STANDARD; // }
            esc[34] = CharacterEscapes.ESCAPE_STANDARD;  // "
            esc[92] = CharacterEscapes.ESCAPE_STANDARD;  // \
            asciiEscapes = esc;
        }

        @Override
        public int[] getEscapeCodesForAscii() {
            return asciiEscapes;
        }

        @Override
        public SerializableString getEscapeSequence(int ch) {
            return null;
        }
    }
}
