package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import static stubserver.Json.obj;

/**
 * The category lists: /Video/Genre and /Video/Cast (the tags of that kind), /Video/TagCast and
 * /Video/TagVideo (the casts and the films sharing a video with tag_id), paged by offset and limit.
 */
final class Categories {

    private Categories() {
    }

    @SuppressWarnings("unchecked")
    static Reply list(Req r, Map<String, Map<String, Object>> tags, List<Map<String, Object>> videos) {
        String kind = r.path.endsWith("Genre") ? "genre" : r.path.endsWith("Video") ? "tag" : "cast";
        Collection<Map<String, Object>> from = tags.values();
        if (r.path.startsWith("/Video/Tag")) {
            String id = String.valueOf(r.param("tag_id"));
            Set<Map<String, Object>> linked = new LinkedHashSet<>();
            for (Map<String, Object> v : videos) {
                List<String> ids = ((List<Object>) v.get("tags")).stream().map(String::valueOf).collect(Collectors.toList());
                if (ids.contains(id)) ids.stream().filter(t -> !t.equals(id) && tags.containsKey(t)).forEach(t -> linked.add(tags.get(t)));
            }
            from = linked;
        }
        List<Object> items = from.stream().filter(t -> kind.equals(t.get("kind")))
                .map(t -> obj("tag_id", String.valueOf(t.get("tag_id")), "tag_name", t.get("tag_name"), "artworks", t.get("artworks")))
                .collect(Collectors.toList());
        int off = Math.max(0, number(r.param("offset"), 0));
        int next = Math.min(items.size(), off + Math.max(1, number(r.param("limit"), 10)));
        if (off >= next) return Reply.json(200, obj("retCode", -10, "retMsg", "no data", "offset", off, "hasmore", false));
        return Reply.json(200, obj("retCode", 0, "retMsg", "ok", "offset", next, "hasmore", next < items.size(),
                "data", items.subList(off, next)));
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }
}
