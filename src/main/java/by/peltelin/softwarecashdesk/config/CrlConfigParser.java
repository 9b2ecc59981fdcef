/*
 * Turns a JSON configuration text into a RevocationServerConfig that lists the CRL sources. The
 * constructor first cuts the server URL down to the part before its path and puts it in place of
 * every {CRL_SRV_HOST_URL} placeholder in the text. It then parses the "revocationServer" object
 * and its "crls" array. Each entry becomes a protocol-style or a plain resource entry, and any
 * missing field or non-HTTP(S) URL aborts the whole parse with IllegalStateException.
 */
package by.peltelin.softwarecashdesk.config;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrlConfigParser {

    private final RevocationServerConfig revocationServerConfig;

    public CrlConfigParser(String configData, String serverUrl) {
        this.revocationServerConfig = parseRevocationServerConfig(configData, extractBaseUrl(serverUrl));
    }

    public RevocationServerConfig getRevocationServerConfig() {
        return revocationServerConfig;
    }

    private RevocationServerConfig parseRevocationServerConfig(String rootConfig, String baseUrl) {
        if (rootConfig == null || rootConfig.isEmpty()) {
            throw new IllegalStateException("revocationServerConfig can't be null");
        }

        // The placeholder is replaced before JSON parsing, so it can appear inside any string
        // value.
        String cfg = rootConfig.replace("{CRL_SRV_HOST_URL}", baseUrl);
        JSONObject rootCfg = new JSONObject(cfg);

        JSONObject jsonRevocationServerConfig = rootCfg.getJSONObject("revocationServer");
        return parseRevocationConfig(jsonRevocationServerConfig);
    }

    private RevocationServerConfig parseRevocationConfig(JSONObject jsonRevocationServerConfig) {
        List<CrlConfig> result = new ArrayList<>();
        // org.json's getJSONArray throws JSONException when "crls" is absent or not an array, so
        // the check below takes effect only for an empty array.
        JSONArray jsonCrls = jsonRevocationServerConfig.getJSONArray("crls");
        if (jsonCrls == null || jsonCrls.length() == 0) {
            throw new IllegalStateException("revocationServerConfig does not contains any crl description");
        }
        for (int i = 0; i < jsonCrls.length(); i++) {
            JSONObject jsonCrl = jsonCrls.getJSONObject(i);
            if (!jsonCrl.has("subject")) {
                // Reported positions are 1-based, so the first array element is reported as "1".
                throw new IllegalStateException("subject must be specified at \"" + (i + 1) + "\"");
            }
            if (!jsonCrl.has("label")) {
                throw new IllegalStateException("label must be specified at \"" + (i + 1) + "\"");
            }
            // An entry with a "crlProtocol" object takes its URL from that object; otherwise the
            // URL must sit directly in the entry.
            if (jsonCrl.has("crlProtocol")) {
                JSONObject jsonCrlProtocol = jsonCrl.getJSONObject("crlProtocol");
                if (!jsonCrlProtocol.has("url")) {
                    throw new IllegalStateException("url must be specified at \"" + (i + 1) + "\"");
                }
                String url = jsonCrlProtocol.getString("url");
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    result.add(new CrlProtocolConfig(url, jsonCrl.getString("label")));
                } else {
                    throw new IllegalStateException("unsupported protocol at \"" + (i + 1) + "\"");
                }
            } else {
                if (!jsonCrl.has("url")) {
                    throw new IllegalStateException("url must be specified at \"" + (i + 1) + "\"");
                }
                String url = jsonCrl.getString("url");
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    result.add(new CrlResourceConfig(url, jsonCrl.getString("label")));
                } else {
                    throw new IllegalStateException("unsupported protocol at \"" + (i + 1) + "\"");
                }
            }
        }
        return new RevocationServerConfig(result);
    }

    private String extractBaseUrl(String url) {
        try {
            URL u = new URL(url);
            return url.substring(0, url.length() - u.getPath().length());
        } catch (MalformedURLException e) {
            throw new IllegalStateException("Ошибка в url подключения", e);
        }
    }

}
