/*
 * Stand-in for the map-data version server (127.0.0.1 only) that the About page asks for the map
 * approval number. Its data is a small table of map-data releases (version, release date,
 * approval number); it answers
 *   GET /mapdata/versions    {"versions":[{version, releaseDate, censirshipNo}]}, newest first
 */
package infostub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

public class MapDataServer extends InfoServer {
    /** version, release date, approval number */
    private static final String[][] RELEASES = {
            {"2023.06", "2023-06-30", "GS（2023）1822号"},
            {"2024.12", "2024-12-20", "GS（2024）4417号"},
            {"2024.03", "2024-03-15", "GS（2024）0936号"},
    };

    @Override
    protected Reply answer(String path, Map<String, String> q) throws IOException {
        if (!path.endsWith("/mapdata/versions")) {
            return null;
        }
        String[][] sorted = RELEASES.clone();
        Arrays.sort(sorted, Comparator.comparing((String[] r) -> r[1]).reversed());
        try {
            JSONArray versions = new JSONArray();
            for (String[] r : sorted) {
                versions.put(new JSONObject().put("version", r[0]).put("releaseDate", r[1]).put("censirshipNo", r[2]));
            }
            return Reply.text(200, "application/json", new JSONObject().put("versions", versions).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
