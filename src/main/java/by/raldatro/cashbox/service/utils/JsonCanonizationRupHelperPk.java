package by.raldatro.cashbox.service.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper for canonize JSONs according to RUP recomendation.
 */
public class JsonCanonizationRupHelperPk
{
    /**
     * Volatile makes the double-checked locking in getMapper publish a fully configured mapper to
     * other threads.
     */
    private static volatile ObjectMapper mapper = null;

    public static ObjectMapper getMapper()
    {
        // Reads the volatile field once into a local, so the common path costs a single volatile
        // read.
        ObjectMapper tmpMapper = mapper;
        if (tmpMapper == null)
        {
            synchronized (JsonCanonizationRupHelperPk.class)
            {
                tmpMapper = mapper;
                // Checks again under the lock, so two threads racing past the first check build
                // only one mapper.
                if (tmpMapper == null)
                {
                    tmpMapper = new ObjectMapper();

                    tmpMapper.getFactory().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
                    tmpMapper.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, true);
                    tmpMapper.configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);
                    tmpMapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);

                    // Assigned only after all features are set, so no thread ever sees a partly
                    // configured mapper.
                    mapper = tmpMapper;
                }
            }
        }
        return mapper;
    }

    public static <T> T createObject(String json, Class<T> cl) throws IOException
    {
        // Reads with the same mapper as createJson, so both directions share the same feature
        // settings.
        return getMapper().readValue(json, cl);
    }

    public static String createJson(Object obj) throws JsonProcessingException
    {
        ObjectWriter ow = getMapper().writer();
        String jsonOut = ow.writeValueAsString(obj);
        //Переведем в lower case кодировку
        jsonOut = convertUnicodeEscapesToLowerCase(jsonOut);
        return jsonOut;
    }

    private static String convertUnicodeEscapesToLowerCase(String json)
    {
        //Находим все последовательности вида \\u[A-F0-9]{4} и переводим в нижний регистр
        Pattern pattern = Pattern.compile("\\\\u[A-F0-9]{4}");
        Matcher matcher = pattern.matcher(json);
        StringBuilder sb = new StringBuilder();
        int last = 0;
        while (matcher.find())
        {
            // Copies the text between the previous match and this one unchanged.
            sb.append(json, last, matcher.start());
            sb.append(matcher.group(0).toLowerCase());
            last = matcher.end();
        }
        // Appends whatever follows the last match; if nothing matched, this is the whole input.
        sb.append(json.substring(last));
        json = sb.toString();
        return json;
    }

}
