// Stand-in for the game server behind WebBridge.baseUrl, on NanoHTTPD at 127.0.0.1.
package gameserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

public class GameServer extends NanoHTTPD {

    public int version = 1;
    /** How many of the next config requests to refuse. */
    public int configRefusals;
    public String versionNote = "";
    public byte[] apk = new byte[64 * 1024];
    /** Each client report as {event_name, event_params}. */
    public final List<String[]> reports = new CopyOnWriteArrayList<>();

    private final Map<String, JSONObject> players = new ConcurrentHashMap<>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();

    public GameServer() {
        super("127.0.0.1", 0);
        try {
            start(SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> params = session.getParms();
        try {
            switch (session.getUri()) {
                case "/game/config":
                    if (configRefusals-- > 0) return answer(0, "");
                    return answer(1, new JSONObject().put("version", version).put("apk_url", baseUrl() + "catKing.apk")
                            .put("is_force_update", 0).put("version_note", versionNote).put("watch", 1));
                case "/catKing.apk":
                    return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
                            new ByteArrayInputStream(apk), apk.length);
                case "/game/userinfo":
                    return userInfo(params.get("openid"), params.get("code"));
                case "/game/withdraw_show_list":
                    boolean known = players.containsKey(String.valueOf(params.get("openid")));
                    return answer(known ? 1 : 0, new JSONArray().put(0.3).put(1).put(5));
                case "/game/dividend":
                    return answer(1, new JSONObject().put("dividend", 0.01 * players.size()));
                case "/game/push":
                    return answer(1, new JSONObject().put("content", "catKing"));
                case "/client/report":
                    reports.add(new String[]{params.get("event_name"), params.get("event_params")});
                    return answer(1, "");
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
            }
        } catch (JSONException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response userInfo(String openid, String code) throws JSONException {
        JSONObject player = openid == null ? null : players.get(openid);
        if (player == null && code != null && !code.isEmpty() && !code.equals("null") && usedCodes.add(code)) {
            player = new JSONObject().put("openid", "openid-" + code)
                    .put("photo", baseUrl() + "photo.png").put("nickname", "player" + (players.size() + 1));
            players.put(player.getString("openid"), player);
        }
        return player == null ? answer(40029, "invalid code") : answer(1, player);
    }

    private static Response answer(int code, Object data) throws JSONException {
        return newFixedLengthResponse(Response.Status.OK, "application/json",
                new JSONObject().put("code", code).put("data", data).toString());
    }
}
