/*
 * Answers the sniff endpoints from the seed videos: the form's url, Base64-decoded for youtube, is
 * matched to a video's video_url, and each quality its src offers becomes a formats entry with a
 * media url.
 */
package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static stubserver.Json.obj;

/**
 * The sniffing service (sniff.filmapp.example): POST /sniff/youtube, /sniff/format or
 * /sniff/common with the page url in the form field "url" (for youtube Base64 URL-safe, possibly
 * with line breaks) answers the seed video's streams, one per quality its source offers.
 */
final class Sniffer {

    private static final String MEDIA = "http://media.filmapp.example/video/";

    private Sniffer() {
    }

    static Reply handle(Req r, List<Map<String, Object>> videos) {
        String path = r.path, url = r.form.get("url");
        if (!"POST".equals(r.method) || url == null
                || !path.matches("/sniff/(youtube|format|common)")) {
            return Reply.json(404, obj("error", "not found"));
        }
        if (path.equals("/sniff/youtube")) {
            try {
                url = new String(Base64.getUrlDecoder().decode(url.replaceAll("\\s", "")), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return Reply.json(400, obj("error", "bad url"));
            }
        }
        String page = url;
        Map<String, Object> v = videos.stream().filter(x -> page.equals(x.get("video_url"))).findFirst().orElse(null);
        if (v == null) return Reply.json(404, obj("error", "no video at " + page));
        // YouTube offers every quality, Google Drive up to 720p, Facebook and Instagram two.
        int src = ((Number) v.get("src")).intValue();
        String[] qualities = src == 1 ? new String[]{"360p", "480p", "720p", "1080p"}
                : src == 4 ? new String[]{"360p", "720p"} : new String[]{"480p", "720p"};
        List<Object> formats = new ArrayList<>();
        for (String q : qualities) {
            formats.add(obj("url", MEDIA + v.get("video_id") + "-" + q + ".mp4", "ext", "mp4", "format", q));
        }
        return Reply.json(200, obj("formats", formats));
    }
}
