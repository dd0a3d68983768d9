package stubserver;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Req;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Json.obj;

/** The servers' work and state: seed data from stubs/data, everything else in memory. */
@SuppressWarnings("unchecked")
final class Backend {

    private static final String IMG = "http://img.mediahost.example/public/uploads/";
    private static final String[] VIDEO_FIELDS = {"video_id", "title", "thumb", "video_url", "resource_url",
            "watch_count", "share_count", "subscribe_count", "vote_count", "time", "under_shelf", "src", "youtube_id"};
    /** The key of com.taldatec.statistic.encrypt.AESEncrypt, which the statistics server shares. */
    private static final String STAT_AES_KEY = "tdc-stat-2017-k1";
    private static final byte[] STAT_XOR_KEY = {0x5a, 0x3c, 0x71, 0x0e, 0x29, 0x66, 0x13, 0x48};

    private final File dir;
    private final List<Map<String, Object>> videos, comments, users;
    private final Map<String, Map<String, Object>> tags = new LinkedHashMap<>();
    private final Map<String, Object> config;
    /** "source:token" of a login to the user id. */
    private final Map<String, String> tokens = new HashMap<>();
    /** User id to subscribed tag ids, in subscribe order. */
    private final Map<String, Set<String>> subs = new HashMap<>();
    /** User id to video id to mood type. */
    private final Map<String, Map<String, String>> moods = new HashMap<>();
    /** Caller (user or device) to the tag ids picked at onboarding (log-ilabs). */
    private final Map<String, List<String>> picks = new HashMap<>();
    /** Uploaded images by path under the img host's /public/uploads/. */
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> records = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private int nextId = 1000;

    Backend(File dir) throws IOException {
        this.dir = dir;
        videos = (List<Map<String, Object>>) load("videos.json");
        comments = (List<Map<String, Object>>) load("comments.json");
        users = (List<Map<String, Object>>) load("users.json");
        config = (Map<String, Object>) load("config.json");
        for (Map<String, Object> t : (List<Map<String, Object>>) load("tags.json")) tags.put(s(t.get("tag_id")), t);
    }

    private Object load(String name) throws IOException {
        return Json.parse(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
    }

    synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    synchronized List<Map<String, Object>> records(String kind) {
        return new ArrayList<>(records.getOrDefault(kind, Collections.emptyList()));
    }

    private void record(String kind, Map<String, Object> rec) {
        records.computeIfAbsent(kind, k -> new ArrayList<>()).add(rec);
    }

    synchronized Reply handle(Req r) {
        requests.add(r.method + " " + r.host + " " + r.path);
        switch (r.host) {
            case "api.filmapp.example":
            case "api.appserver.example":
                return api(r);
            case "ours.filmapp.example":
                return feedback(r);
            case "sync.example":
                return stat(r);
            case "h5.videoapp.example":
                return webPage(r);
            case "img.mediahost.example":
            case "img.cdn.example":
                return image(r);
            case "push.international.baidu.com":
                return pushTags(r);
            case "sniff.filmapp.example": return Sniffer.handle(r, videos);
            default:
                return notFound();
        }
    }

    private Reply api(Req r) {
        switch (r.path) {
            case "/Video/Info": return ok(obj("timeline", config.get("timeline")));
            case "/Video/Config": return ok(obj("youtube", config.get("youtube")));
            case "/Video/Favourite": return home(r);
            case "/Video/Query": return explore(r);
            case "/Video/Search": return search(r);
            case "/Video/Sug": return suggest(r);
            case "/Video/Tag": return label(r);
            case "/Video/Genre": case "/Video/Cast": case "/Video/TagCast": case "/Video/TagVideo": return categories(r);
            case "/Video/Choose": return ok(tags.values().stream()
                    .map(t -> obj("tag_id", t.get("tag_id"), "tag_name", t.get("tag_name"))).collect(Collectors.toList()));
            case "/Video/Subscribe": return subscribe(r, true);
            case "/Video/CancelSubscribe": return subscribe(r, false);
            case "/Video/Detail": return detail(r);
            case "/Video/LatestComment": return latestComments(r);
            case "/Video/Comment": return comment(r);
            case "/Video/VoteComment": return vote(r, true);
            case "/Video/DeleteVoteComment": return vote(r, false);
            case "/Video/Emotion": return mood(r);
            case "/Video/Share": return share(r);
            case "/Video/Login": return login(r);
            case "/Video/GetProfile": return profile(r);
            case "/Video/UpdateProfile": return updateProfile(r);
            case "/Video/UserSubscribe": return userSubscriptions(r);
            case "/Video/UserEmotion": return userMoods(r);
            case "/Video/RecordPlay": return recordPlay(r);
            case "/Video/PostPlay": return videoStat(r, "play");
            case "/Video/PostPlayFail": return videoStat(r, "playFail");
            case "/Video/PostClick": return videoStat(r, "click");
            case "/Video/PostImpress": return videoStat(r, "impress");
            case "/VideoPush/PostUserInfo": return pushUser(r);
            default: return notFound();
        }
    }

    // ---- lists ----

    /** Home timeline: an order fixed by the fingerprint, the caller's picked and subscribed tags first. */
    private Reply home(Req r) {
        String fp = r.param("fp");
        if (fp == null || fp.isEmpty()) fp = s(((Map<?, ?>) config.get("timeline")).get("fp"));
        String caller = caller(r);
        String ilabs = r.headers.get("log-ilabs");
        if (ilabs != null && !ilabs.isEmpty()) picks.put(caller, List.of(ilabs.split(";")));
        Set<String> liked = new HashSet<>(picks.getOrDefault(caller, List.of()));
        Map<String, Object> u = user(r);
        if (u != null) liked.addAll(subs.getOrDefault(s(u.get("id")), Set.of()));
        String seed = fp;
        List<Map<String, Object>> order = new ArrayList<>(videos);
        order.sort(Comparator.comparing((Map<String, Object> v) -> tagIds(v).stream().anyMatch(liked::contains) ? 0 : 1)
                .thenComparing(v -> mix(seed + "/" + v.get("video_id"))));
        return page(r, cards(order, r), obj("fingerprint", fp), List.of());
    }

    /** Explore: genres, hot tags, then the newest videos with a tag, topic or subscribe card after every third. */
    private Reply explore(Req r) {
        List<Object> items = new ArrayList<>();
        List<Map<String, Object>> genres = kind("genre");
        if (genres.size() >= 4) {
            items.add(obj("type", 87, "title", "Genres", "data", genres.subList(0, 4).stream()
                    .map(t -> obj("tag_id", t.get("tag_id"), "artworks", t.get("artworks"), "tag_name", t.get("tag_name")))
                    .collect(Collectors.toList())));
        }
        List<Map<String, Object>> hot = kind("tag");
        hot.sort(Comparator.comparing((Map<String, Object> t) -> -videosOf(s(t.get("tag_id"))).size()));
        if (!hot.isEmpty()) items.add(obj("type", 88, "subtype", 1, "title", "Hot", "data", hot.stream()
                .map(t -> obj("tag_name", t.get("tag_name"), "tag_id", t.get("tag_id"))).collect(Collectors.toList())));
        List<Object> extras = new ArrayList<>();
        List<Map<String, Object>> films = kind("tag"), casts = kind("cast");
        for (int i = 0; i < Math.max(films.size(), Math.max(casts.size(), genres.size())); i++) {
            if (i < films.size()) extras.add(tagCard(films.get(i)));
            if (i < casts.size()) extras.add(obj("type", 89, "title", "Starring " + casts.get(i).get("tag_name"),
                    "tag_id", casts.get(i).get("tag_id"), "artworks", casts.get(i).get("artworks"),
                    "resource_id", casts.get(i).get("tag_id")));
            if (i < genres.size()) extras.add(obj("type", 90, "tag_id", genres.get(i).get("tag_id"),
                    "tag_name", genres.get(i).get("tag_name")));
        }
        List<Map<String, Object>> newest = new ArrayList<>(videos);
        newest.sort(Comparator.comparing((Map<String, Object> v) -> -n(v.get("time"))));
        int k = 0;
        for (int i = 0; i < newest.size(); i++) {
            items.add(videoCard(newest.get(i), r));
            if (i % 3 == 2 && k < extras.size()) items.add(extras.get(k++));
        }
        List<Object> words = ((List<Object>) config.get("rolling_word")).stream()
                .map(w -> obj("name", w)).collect(Collectors.toList());
        return page(r, items, obj("rolling_word", words), List.of());
    }

    /** Videos whose title or a tag matches, with the matching tags first; else the most watched as a recommendation. */
    private Reply search(Req r) {
        String q = lower(r.param("query"));
        List<Map<String, Object>> tagHits = q.isEmpty() ? List.of() : tags.values().stream()
                .filter(t -> lower(t.get("tag_name")).contains(q)).collect(Collectors.toList());
        List<Map<String, Object>> hits = q.isEmpty() ? new ArrayList<>() : videos.stream()
                .filter(v -> lower(v.get("title")).contains(q) || tagsOf(v).stream().anyMatch(tagHits::contains))
                .collect(Collectors.toList());
        boolean recommend = hits.isEmpty();
        if (recommend) hits = new ArrayList<>(videos);
        hits.sort(Comparator.comparing((Map<String, Object> v) -> -n(v.get("watch_count"))));
        if (recommend) hits = hits.subList(0, Math.min(10, hits.size()));
        List<Object> head = new ArrayList<>();
        if (!tagHits.isEmpty() && intParam(r, "offset", 0) <= 0) {
            head.add(obj("type", 88, "subtype", 2, "title", "Tags", "data", tagHits.stream()
                    .map(t -> obj("tag_name", t.get("tag_name"), "tag_id", t.get("tag_id"))).collect(Collectors.toList())));
        }
        return page(r, cards(hits, r), obj("isRecommend", recommend, "video_total", hits.size(),
                "tag_total", tagHits.size()), head);
    }

    /** Titles and tag names holding the query, those that start with it first, at most 20. */
    private Reply suggest(Req r) {
        String q = lower(r.param("query"));
        List<String> names = new ArrayList<>();
        videos.forEach(v -> names.add(s(v.get("title"))));
        tags.values().forEach(t -> names.add(s(t.get("tag_name"))));
        Set<String> out = new LinkedHashSet<>();
        if (!q.isEmpty()) {
            names.stream().filter(x -> lower(x).startsWith(q)).forEach(out::add);
            names.stream().filter(x -> lower(x).contains(q)).forEach(out::add);
        }
        return ok(out.stream().limit(20).collect(Collectors.toList()));
    }

    /**
     * The category lists: /Video/Genre and /Video/Cast (the tags of that kind), /Video/TagCast and
     * /Video/TagVideo (the casts and the films sharing a video with tag_id), paged by offset and limit.
     */
    private Reply categories(Req r) {
        String kind = r.path.endsWith("Genre") ? "genre" : r.path.endsWith("Video") ? "tag" : "cast";
        Collection<Map<String, Object>> from = tags.values();
        if (r.path.startsWith("/Video/Tag")) {
            String id = s(r.param("tag_id"));
            Set<Map<String, Object>> linked = new LinkedHashSet<>();
            for (Map<String, Object> v : videosOf(id)) {
                tagsOf(v).stream().filter(t -> !id.equals(s(t.get("tag_id")))).forEach(linked::add);
            }
            from = linked;
        }
        return page(r, from.stream().filter(t -> kind.equals(t.get("kind")))
                .map(t -> obj("tag_id", s(t.get("tag_id")), "tag_name", t.get("tag_name"), "artworks", t.get("artworks")))
                .collect(Collectors.toList()), obj(), List.of());
    }

    /** One label: its info at the root and its videos, newest first. */
    private Reply label(Req r) {
        String id = r.param("tag_id");
        Map<String, Object> t = tags.get(id);
        if (t == null) return fail(1, "no such tag");
        List<Map<String, Object>> list = videosOf(id);
        list.sort(Comparator.comparing((Map<String, Object> v) -> -n(v.get("time"))));
        Map<String, Object> u = user(r);
        Map<String, Object> info = obj("tag_id", t.get("tag_id"), "tag_name", t.get("tag_name"),
                "artworks", t.get("artworks"), "kind", t.get("kind"), "directors", t.getOrDefault("directors", ""),
                "year", t.getOrDefault("year", 0), "video_count", list.size(), "subscribe_count", subscribers(id),
                "subscribed", u != null && subs.getOrDefault(s(u.get("id")), Set.of()).contains(id));
        return page(r, cards(list, r), obj("tag_info", info), List.of());
    }

    private Reply subscribe(Req r, boolean on) {
        Map<String, Object> u = user(r);
        if (u == null) return fail(2, "login required");
        String id = r.param("resid");
        if (!tags.containsKey(id)) return fail(1, "no such tag");
        Set<String> mine = subs.computeIfAbsent(s(u.get("id")), k -> new LinkedHashSet<>());
        if (on) mine.add(id);
        else mine.remove(id);
        return ok(obj("subscribed", on, "subscribe_count", subscribers(id)));
    }

    // ---- video ----

    private Reply detail(Req r) {
        Map<String, Object> v = video(r.param("video_id"));
        if (v == null) return fail(1, "no such video");
        Map<String, Object> d = videoCard(v, r);
        Map<String, Object> share = new LinkedHashMap<>((Map<String, Object>) config.get("share"));
        String link = s(share.remove("linkBase")) + v.get("video_id");
        share.putAll(obj("shareTitle", v.get("title"), "fbtext", v.get("title"), "linkImg", v.get("thumb"),
                "linkTitle", v.get("title"), "linkDesc", tagsOf(v).stream().map(t -> s(t.get("tag_name")))
                        .collect(Collectors.joining(", ")), "linkUrl", link, "desc", v.get("title")));
        d.put("share_info", share);
        Set<String> own = new HashSet<>(tagIds(v));
        d.put("recommend", cards(videos.stream().filter(o -> o != v && tagIds(o).stream().anyMatch(own::contains))
                .limit(6).collect(Collectors.toList()), r));
        d.put("comments_hot", commentsOf(s(v.get("video_id"))).stream().filter(c -> !voters(c).isEmpty())
                .sorted(Comparator.comparing((Map<String, Object> c) -> -voters(c).size())).limit(3)
                .map(c -> commentJson(c, r)).collect(Collectors.toList()));
        return ok(d);
    }

    private Reply latestComments(Req r) {
        List<Object> list = commentsOf(r.param("resid")).stream().map(c -> commentJson(c, r)).collect(Collectors.toList());
        return page(r, list, obj(), List.of());
    }

    private Reply comment(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) return fail(2, "login required");
        Map<String, Object> v = video(r.param("resid"));
        String text = r.param("resdata") == null ? "" : r.param("resdata").trim();
        if (v == null || text.isEmpty()) return fail(1, v == null ? "no such video" : "empty comment");
        Map<String, Object> c = obj("id", String.valueOf(++nextId), "userid", u.get("id"), "resid", v.get("video_id"),
                "resdata", text, "create_time", System.currentTimeMillis() / 1000, "voters", new ArrayList<>());
        comments.add(c);
        return ok(commentJson(c, r));
    }

    private Reply vote(Req r, boolean on) {
        Map<String, Object> u = user(r);
        if (u == null) return fail(2, "login required");
        Map<String, Object> c = comments.stream().filter(x -> s(x.get("id")).equals(r.param("resid"))).findFirst().orElse(null);
        if (c == null) return fail(1, "no such comment");
        List<Object> voters = voters(c);
        voters.remove(u.get("id"));
        if (on) voters.add(u.get("id"));
        return ok(obj("count", voters.size()));
    }

    private Reply mood(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) return fail(2, "login required");
        Map<String, Object> v = video(r.param("resid"));
        String type = r.param("restype");
        if (v == null || !((List<Object>) config.get("moods")).contains(type)) return fail(1, "bad video or mood");
        if (moods.computeIfAbsent(s(u.get("id")), k -> new LinkedHashMap<>()).put(s(v.get("video_id")), type) == null) {
            v.put("vote_count", n(v.get("vote_count")) + 1);
        }
        return ok(obj("vote_count", v.get("vote_count")));
    }

    private Reply share(Req r) {
        Map<String, Object> v = video(r.param("resid"));
        if (v == null) return fail(1, "no such video");
        v.put("share_count", n(v.get("share_count")) + 1);
        record("share", obj("video_id", v.get("video_id"), "caller", caller(r)));
        return ok(obj("share_count", v.get("share_count")));
    }

    // ---- account ----

    /** Finds or makes the user of this social account and binds the token to it. */
    private Reply login(Req r) {
        String source = r.param("log-source"), token = r.param("log-token"), uid = r.param("uid");
        if (empty(source) || empty(token) || empty(uid) || "visitor".equals(source)) return fail(1, "bad login");
        Map<String, Object> u = users.stream().filter(x -> source.equals(x.get("source")) && uid.equals(x.get("uid")))
                .findFirst().orElse(null);
        if (u == null) {
            int type = List.of("facebook", "twitter", "google").indexOf(source) + 1;
            u = obj("id", String.valueOf(++nextId), "type", type, "source", source, "uid", uid,
                    "name", s(r.param("name")), "headportrait", s(r.param("headportrait")), "email", s(r.param("email")));
            users.add(u);
        } else if (!empty(r.param("email"))) {
            u.put("email", r.param("email"));
        }
        tokens.put(source + ":" + token, s(u.get("id")));
        return ok(obj("id", u.get("id"), "type", u.get("type"), "uid", u.get("uid"), "name", u.get("name"),
                "headportrait", u.get("headportrait"), "email", u.get("email")));
    }

    private Reply profile(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) return fail(2, "login required");
        String id = s(u.get("id"));
        return ok(obj("nickname", u.get("name"), "headportrait", u.get("headportrait"), "email", u.get("email"),
                "tabs", List.of(
                        obj("name", "Subscriptions", "count", subs.getOrDefault(id, Set.of()).size(), "url", "/Video/UserSubscribe"),
                        obj("name", "Moods", "count", moods.getOrDefault(id, Map.of()).size(), "url", "/Video/UserEmotion"))));
    }

    private Reply userSubscriptions(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) return fail(2, "login required");
        List<Object> list = subs.getOrDefault(s(u.get("id")), Set.of()).stream()
                .map(id -> obj("type", 90, "tag_id", tags.get(id).get("tag_id"), "tag_name", tags.get(id).get("tag_name")))
                .collect(Collectors.toList());
        return page(r, list, obj(), List.of());
    }

    private Reply userMoods(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) return fail(2, "login required");
        List<Map<String, Object>> list = moods.getOrDefault(s(u.get("id")), Map.of()).keySet().stream()
                .map(this::video).collect(Collectors.toList());
        return page(r, cards(list, r), obj(), List.of());
    }

    /** Multipart "name" and "headportrait" (a file, kept and served from the img host). */
    private Reply updateProfile(Req r) {
        Map<String, Object> u = user(r);
        if (u == null) return Reply.json(200, obj("retCode", 2, "msg", "login required"));
        String name = r.form.get("name");
        byte[] avatar = r.files.get("headportrait");
        if (empty(name == null ? null : name.trim()) && avatar == null) {
            return Reply.json(200, obj("retCode", 1, "msg", "nothing to update"));
        }
        if (!empty(name == null ? null : name.trim())) u.put("name", name.trim());
        if (avatar != null) {
            String ext = s(r.fileNames.get("headportrait")).matches("(?i).*\\.jpe?g") ? ".jpg" : ".png";
            String path = "avatar/" + u.get("id") + "-" + (++nextId) + ext;
            uploads.put(path, avatar);
            u.put("headportrait", IMG + path);
        }
        return Reply.json(200, obj("retCode", 0, "data", obj("name", u.get("name"), "headportrait", u.get("headportrait")),
                "msg", "ok"));
    }

    // ---- statistics and push ----

    private Reply recordPlay(Req r) {
        Map<String, Object> v = video(r.param("video_id"));
        if (v == null) return fail(1, "no such video");
        v.put("watch_count", n(v.get("watch_count")) + 1);
        record("recordPlay", obj("video_id", v.get("video_id"), "caller", caller(r)));
        return ok(obj("watch_count", v.get("watch_count")));
    }

    /** PostPlay {param, cur, dur}, PostPlayFail {param, err}, PostClick {param}, PostImpress {param:[..]}. */
    private Reply videoStat(Req r, String kind) {
        Object body = parseOrNull(r.text());
        if (!(body instanceof Map) || ((Map<?, ?>) body).get("param") == null) return fail(1, "no param");
        record(kind, (Map<String, Object>) body);
        return ok(obj());
    }

    /** Body "data=" + raw JSON of the push binding; kept with the branch. */
    private Reply pushUser(Req r) {
        String t = r.text().replaceFirst("^data=", "");
        Object data = parseOrNull(t);
        if (data == null) {
            try {
                data = parseOrNull(URLDecoder.decode(t, "UTF-8"));
            } catch (IOException | IllegalArgumentException ignored) {
            }
        }
        if (!(data instanceof Map)) return fail(1, "bad data");
        Map<String, Object> rec = new LinkedHashMap<>((Map<String, Object>) data);
        rec.put("_branch", s(r.param("_branch")));
        record("pushUser", rec);
        return ok(obj());
    }

    /** The branch's tags plus the tag values the last binding of that branch posted. */
    private Reply pushTags(Req r) {
        if (!r.path.equals("/push/getUserTag")) return notFound();
        String branch = s(r.param("_branch"));
        Map<String, Object> all = (Map<String, Object>) config.get("push_tags");
        Set<Object> list = new LinkedHashSet<>((List<Object>) all.getOrDefault(branch.toUpperCase(java.util.Locale.ROOT), all.get("default")));
        List<Map<String, Object>> posted = records("pushUser");
        for (int i = posted.size() - 1; i >= 0; i--) {
            if (branch.equals(posted.get(i).get("_branch")) && posted.get(i).get("tags") instanceof Map) {
                list.addAll(((Map<?, ?>) posted.get(i).get("tags")).values());
                break;
            }
        }
        return Reply.json(200, obj("errno", 0, "data", obj("tagList", new ArrayList<>(list))));
    }

    /** stat.cgi?ty=act|usr&enc=<0 plain,1 base64,2 AES,3 XOR>: body gunzipped, decoded and kept. */
    private Reply stat(Req r) {
        if (!r.path.equals("/cgi-bin-py/stat.cgi") || !"POST".equals(r.method)) return notFound();
        Object data = null;
        try {
            byte[] b = r.body;
            if (b.length > 2 && (b[0] & 0xff) == 0x1f && (b[1] & 0xff) == 0x8b) {
                b = new GZIPInputStream(new ByteArrayInputStream(b)).readAllBytes();
            }
            switch (intParam(r, "enc", 0)) {
                case 1: b = Base64.getMimeDecoder().decode(b); break;
                case 2:
                    Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(STAT_AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                            new IvParameterSpec(b, 0, 16));
                    b = c.doFinal(b, 16, b.length - 16);
                    break;
                case 3: for (int i = 0; i < b.length; i++) b[i] ^= STAT_XOR_KEY[i % STAT_XOR_KEY.length]; break;
                default: break;
            }
            data = parseOrNull(new String(b, StandardCharsets.UTF_8));
        } catch (Exception e) {
            data = null;
        }
        if (data == null) return Reply.json(400, obj("ret", 1, "msg", "undecodable"));
        record("stat", obj("ty", s(r.param("ty")), "data", data));
        return Reply.json(200, obj("ret", 0));
    }

    private Reply feedback(Req r) {
        if (!r.path.equals("/feedback/index.php") || !"submitFeedback".equals(r.query.get("a"))) return notFound();
        String content = s(r.form.get("content")).trim();
        if (content.isEmpty()) return Reply.json(200, obj("status", 1, "msg", "content is empty"));
        Map<String, Object> rec = new LinkedHashMap<>(r.form);
        byte[] file = r.files.get("attachment");
        if (file != null) rec.putAll(obj("attachment", r.fileNames.get("attachment"), "attachment_size", file.length));
        record("feedback", rec);
        return Reply.json(200, obj("status", 0, "msg", "ok"));
    }

    // ---- pages and images ----

    private Reply webPage(Req r) {
        String prefix = "/public/page/videoapp/";
        if (!r.path.startsWith(prefix) || !r.path.endsWith(".html")) return notFound();
        String name = r.path.substring(prefix.length(), r.path.length() - 5);
        String html = null;
        Map<String, Object> v = video(r.param("id"));
        if (name.equals("video") && v != null) {
            html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + v.get("title") + "</title></head><body><h1>"
                    + v.get("title") + "</h1><img src=\"" + IMG + v.get("thumb") + "\"></body></html>";
        } else if (name.matches("[a-z]+") && new File(dir, "pages/" + name + ".html").isFile()) {
            try {
                html = new String(Files.readAllBytes(new File(dir, "pages/" + name + ".html").toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return html == null ? notFound() : new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Uploaded avatars as kept; any other image a plain placeholder PNG. */
    private Reply image(Req r) {
        String prefix = "/public/uploads/";
        if (!r.path.startsWith(prefix) || r.path.length() == prefix.length()) return notFound();
        String path = r.path.substring(prefix.length());
        byte[] kept = uploads.get(path);
        if (kept == null) return new Reply(200, "image/png", StubServer.png(path, 64, 64));
        return new Reply(200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", kept);
    }

    // ---- helpers ----

    /** One page by offset and limit: offset of the next page, hasmore, data; -10 when nothing is left. */
    private Reply page(Req r, List<?> items, Map<String, Object> extras, List<Object> head) {
        int off = Math.max(0, intParam(r, "offset", 0));
        int lim = Math.max(1, Math.min(100, intParam(r, "limit", 10)));
        List<Object> data = new ArrayList<>(head);
        data.addAll(items.subList(Math.min(off, items.size()), Math.min(off + lim, items.size())));
        int next = Math.min(off + lim, items.size());
        if (data.isEmpty()) {
            return Reply.json(200, obj("retCode", -10, "retMsg", "no data", "offset", off, "hasmore", false));
        }
        Map<String, Object> root = obj("retCode", 0, "retMsg", "ok", "offset", Math.max(next, off),
                "hasmore", next < items.size());
        root.putAll(extras);
        root.put("data", data);
        return Reply.json(200, root);
    }

    private List<Object> cards(List<Map<String, Object>> list, Req r) {
        return list.stream().map(v -> videoCard(v, r)).collect(Collectors.toList());
    }

    private Map<String, Object> videoCard(Map<String, Object> v, Req r) {
        Map<String, Object> c = obj("type", 85);
        for (String k : VIDEO_FIELDS) c.put(k, v.get(k));
        Map<String, Object> u = user(r);
        String mood = u == null ? null : moods.getOrDefault(s(u.get("id")), Map.of()).get(s(v.get("video_id")));
        c.put("engaged_action", mood == null ? "" : mood);
        c.put("tracking_id", "trk-" + v.get("video_id"));
        c.put("resource_id", v.get("video_id"));
        c.put("tags", tagsOf(v).stream().map(this::tagCard).collect(Collectors.toList()));
        return c;
    }

    private Map<String, Object> tagCard(Map<String, Object> t) {
        return obj("type", 86, "tag_id", t.get("tag_id"), "artworks", t.get("artworks"), "tag_name", t.get("tag_name"),
                "video_count", videosOf(s(t.get("tag_id"))).size(), "directors", t.getOrDefault("directors", ""),
                "year", t.getOrDefault("year", 0));
    }

    private Map<String, Object> commentJson(Map<String, Object> c, Req r) {
        Map<String, Object> author = users.stream().filter(x -> x.get("id").equals(c.get("userid"))).findFirst().orElse(Map.of());
        Map<String, Object> u = user(r);
        return obj("id", c.get("id"), "userid", c.get("userid"), "resid", c.get("resid"), "resdata", c.get("resdata"),
                "create_time", c.get("create_time"), "count", voters(c).size(),
                "is_voter", u != null && voters(c).contains(u.get("id")) ? 1 : 0,
                "headportrait", author.getOrDefault("headportrait", ""), "name", author.getOrDefault("name", ""));
    }

    /** Newest first. */
    private List<Map<String, Object>> commentsOf(String videoId) {
        return comments.stream().filter(c -> c.get("resid").equals(videoId))
                .sorted(Comparator.comparing((Map<String, Object> c) -> -n(c.get("create_time")))
                        .thenComparing(c -> -Long.parseLong(s(c.get("id")))))
                .collect(Collectors.toList());
    }

    private static List<Object> voters(Map<String, Object> c) {
        return (List<Object>) c.get("voters");
    }

    /** The logged-in user of this request's log-source and log-token, or null. */
    private Map<String, Object> user(Req r) {
        String id = tokens.get(r.param("log-source") + ":" + r.param("log-token"));
        return id == null ? null : users.stream().filter(u -> id.equals(u.get("id"))).findFirst().orElse(null);
    }

    /** The user, else the device (log-uuid). */
    private String caller(Req r) {
        Map<String, Object> u = user(r);
        return u != null ? "user:" + u.get("id") : "device:" + s(r.param("log-uuid"));
    }

    private Map<String, Object> video(String id) {
        return videos.stream().filter(v -> v.get("video_id").equals(id)).findFirst().orElse(null);
    }

    private List<Map<String, Object>> videosOf(String tagId) {
        return videos.stream().filter(v -> tagIds(v).contains(tagId)).collect(Collectors.toList());
    }

    private static List<String> tagIds(Map<String, Object> v) {
        return ((List<Object>) v.get("tags")).stream().map(Backend::s).collect(Collectors.toList());
    }

    private List<Map<String, Object>> tagsOf(Map<String, Object> v) {
        return tagIds(v).stream().map(tags::get).filter(t -> t != null).collect(Collectors.toList());
    }

    private List<Map<String, Object>> kind(String kind) {
        return tags.values().stream().filter(t -> kind.equals(t.get("kind"))).collect(Collectors.toList());
    }

    private int subscribers(String tagId) {
        return (int) subs.values().stream().filter(set -> set.contains(tagId)).count();
    }

    private static Reply ok(Object data) {
        return Reply.json(200, obj("retCode", 0, "retMsg", "ok", "data", data));
    }

    private static Reply fail(int code, String msg) {
        return Reply.json(200, obj("retCode", code, "retMsg", msg));
    }

    private static Reply notFound() {
        return Reply.json(404, obj("retCode", 404, "retMsg", "not found"));
    }

    private static Object parseOrNull(String text) {
        try {
            return Json.parse(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intParam(Req r, String name, int def) {
        try {
            return Integer.parseInt(r.param(name).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A well-spread hash, so that one fingerprint gives one shuffled order. */
    private static int mix(String x) {
        int h = x.hashCode() * 0x85ebca6b;
        h ^= h >>> 13;
        h *= 0xc2b2ae35;
        return h ^ (h >>> 16);
    }

    private static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static String lower(Object o) {
        return s(o).trim().toLowerCase();
    }

    private static long n(Object o) {
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    private static boolean empty(String x) {
        return x == null || x.isEmpty();
    }
}
