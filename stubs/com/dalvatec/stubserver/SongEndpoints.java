// Stub, part of the replacement server: the song library, its tags and ranks, the videos made with a song, and the partner lyrics and audio service.
package com.dalvatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stub (part of the replacement app server and of the partner service): the songs and song tags
 * the library lists, in memory. addTag() and addSong() put them in (the server has no songs of its
 * own; tests and the start command add them); hot_recommend ranks by the use records the client
 * reports after a download, fresh_rank by the time a song was added. The partner lyrics service
 * (partner/lyrics/search, partner/lyrics/download) answers a song's lyrics by its hash, and the
 * partner tracker (partner/trackercdn/t_music) the URL of its audio file, served under
 * partner/trackercdn/file/. Those answer bare JSON, as the partner service does.
 */
public final class SongEndpoints {

    private final AccountEndpoints accounts;
    private final FeedEndpoints feed;
    private final Map<Integer, Tag> tags = new LinkedHashMap<>();
    private final Map<Integer, Song> songs = new LinkedHashMap<>();
    private final List<JsonObject> usedRecords = new ArrayList<>();
    private int nextTagId = 1;
    private int nextAudioId = 1;
    private String baseUrl = "";

    private static final class Tag {
        int tagId;
        String name;
    }

    private static final class Song {
        int audioId;
        String name;
        String author;
        String hash;
        int timeLength;
        long addedAt;
        byte[] audio;
        String krc;
        boolean teachVideo;
        final Set<Integer> tagIds = new LinkedHashSet<>();
        final Set<Integer> listTypes = new LinkedHashSet<>();
    }

    SongEndpoints(AccountEndpoints accounts, FeedEndpoints feed) {
        this.accounts = accounts;
        this.feed = feed;
    }

    /**
     * Adds a song tag; returns it as the client's SongTab reads it.
     */
    public synchronized JsonObject addTag(String name) {
        Tag tag = new Tag();
        tag.tagId = nextTagId++;
        tag.name = name;
        tags.put(tag.tagId, tag);
        return tagInfo(tag);
    }

    /**
     * Adds a song whose audio file is audio and whose lyrics are krc (null: none), listed under the
     * given tag ids; time_length is in milliseconds. Returns it as the client's SongInfo reads it.
     */
    public synchronized JsonObject addSong(String name, String author, int timeLength, byte[] audio, String krc, int... tagIds) {
        Song song = new Song();
        song.audioId = nextAudioId++;
        song.name = name;
        song.author = author;
        song.timeLength = timeLength;
        song.addedAt = System.nanoTime();
        song.audio = audio;
        song.krc = krc;
        song.hash = md5(audio);
        for (int tagId : tagIds) {
            song.tagIds.add(tagId);
        }
        songs.put(song.audioId, song);
        return songInfo(song);
    }

    /**
     * Puts a song on a recommendation list: 1 single, 2 record, 3 original.
     */
    public synchronized void recommend(int audioId, int listType) {
        songs.get(audioId).listTypes.add(listType);
    }

    /**
     * Marks a song as having a teach video (RecordEndpoints lists them).
     */
    synchronized void setTeachVideo(int audioId) {
        songs.get(audioId).teachVideo = true;
    }

    /**
     * The use records the client reported (POST /show/v1/song/search_used_record), as sent.
     */
    public synchronized List<JsonObject> usedRecords() {
        return new ArrayList<>(usedRecords);
    }

    /**
     * A song of the library picked at random, as SongInfo, or null when there is none.
     */
    synchronized JsonObject randomSong(java.util.Random random) {
        if (songs.isEmpty()) {
            return null;
        }
        List<Song> all = new ArrayList<>(songs.values());
        return songInfo(all.get(random.nextInt(all.size())));
    }

    /**
     * The library's songs whose file name ("author - name") holds the keyword, as SongInfo.
     */
    synchronized List<JsonObject> songsMatching(String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (Song song : songs.values()) {
            if (keyword != null && (song.author + " - " + song.name).contains(keyword)) {
                found.add(songInfo(song));
            }
        }
        return found;
    }

    void register(ReplacementServer server) {
        baseUrl = server.getBaseUrl();
        server.route("GET", "/show/v1/song/show_tag", request -> {
            accounts.requireAccount(request);
            JsonArray list = new JsonArray();
            for (Tag tag : tags.values()) {
                list.add(tagInfo(tag));
            }
            JsonObject data = new JsonObject();
            data.add("tag_list", list);
            return data;
        });
        server.route("GET", "/show/v1/song/hot_recommend", request -> {
            accounts.requireAccount(request);
            List<Song> list = new ArrayList<>(songs.values());
            list.sort(Comparator.comparingInt((Song song) -> -usesOf(song)).thenComparingLong(song -> -song.addedAt));
            return page(request, list);
        });
        server.route("GET", "/show/v1/song/fresh_rank", request -> {
            accounts.requireAccount(request);
            List<Song> list = new ArrayList<>(songs.values());
            list.sort(Comparator.comparingLong(song -> -song.addedAt));
            return page(request, list);
        });
        server.route("GET", "/show/v1/song/song_by_tag", request -> {
            accounts.requireAccount(request);
            int tagId = parseInt(request.query("tag_id"));
            if (!tags.containsKey(tagId)) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "标签不存在");
            }
            List<Song> list = new ArrayList<>();
            for (Song song : songs.values()) {
                if (song.tagIds.contains(tagId)) {
                    list.add(song);
                }
            }
            return page(request, list);
        });
        server.route("GET", "/show/v1/song/single_recommend", request -> {
            accounts.requireAccount(request);
            int listType = parseInt(request.query("list_type"));
            List<Song> list = new ArrayList<>();
            for (Song song : songs.values()) {
                if (song.listTypes.contains(listType)) {
                    list.add(song);
                }
            }
            return page(request, list);
        });
        server.route("GET", "/show/v1/song/search", request -> {
            accounts.requireAccount(request);
            String key = request.query("search_str") == null ? "" : request.query("search_str").trim();
            List<Song> list = new ArrayList<>();
            for (Song song : songs.values()) {
                if (!key.isEmpty() && (song.name.contains(key) || song.author.contains(key))) {
                    list.add(song);
                }
            }
            JsonArray page = page(request, list);
            JsonObject data = new JsonObject();
            data.add("song", page);
            data.addProperty("total_num", list.size());
            data.addProperty("return_num", page.size());
            return data;
        });
        server.route("POST", "/show/v1/song/search_used_record", request -> {
            JsonObject body = request.json();
            Song song = songs.get(parseInt(body.has("audio_id") ? body.get("audio_id").getAsString() : null));
            if (song == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "歌曲不存在");
            }
            usedRecords.add(body);
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/video/related_video", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            Song song = songs.get(parseInt(request.query("audio_id")));
            if (song == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "歌曲不存在");
            }
            JsonArray videos = feed.videosWhere(self, "audio_id", String.valueOf(song.audioId));
            JsonObject data = new JsonObject();
            data.add("audio", songInfo(song));
            data.addProperty("total_num", videos.size());
            data.add("video_list", page(request, videos));
            return data;
        });

        // the partner lyrics service: candidates by hash, then the lyrics of a candidate
        server.route("GET", "/partner/lyrics/search", request -> {
            JsonArray candidates = new JsonArray();
            Song song = songByHash(request.query("hash"));
            if (song != null && song.krc != null) {
                JsonObject candidate = new JsonObject();
                candidate.addProperty("id", song.audioId);
                candidate.addProperty("accesskey", accessKey(song));
                candidates.add(candidate);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 200);
            answer.add("candidates", candidates);
            return bare(answer);
        });
        server.route("GET", "/partner/lyrics/download", request -> {
            Song song = songs.get(parseInt(request.query("id")));
            if (song == null || song.krc == null || !accessKey(song).equals(request.query("accesskey"))) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "歌词不存在");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 200);
            answer.addProperty("fmt", request.query("fmt"));
            answer.addProperty("content", song.krc);
            return bare(answer);
        });
        // the partner tracker: the audio URL of a hash, and the audio file
        server.route("GET", "/partner/trackercdn/t_music", request -> {
            Song song = songByHash(request.query("hash"));
            if (song == null || request.query("key") == null || request.query("key").isEmpty()) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "歌曲不存在");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.addProperty("url", baseUrl + "partner/trackercdn/file/" + song.hash + ".m4a");
            answer.addProperty("fileSize", song.audio.length);
            return bare(answer);
        });
        server.route("GET", "/partner/trackercdn/file/{name}", request -> {
            String name = request.path("name");
            Song song = songByHash(name.endsWith(".m4a") ? name.substring(0, name.length() - 4) : name);
            if (song == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "文件不存在");
            }
            return song.audio;
        });
    }

    private int usesOf(Song song) {
        int uses = 0;
        for (JsonObject record : usedRecords) {
            if (String.valueOf(song.audioId).equals(record.get("audio_id").getAsString())) {
                uses++;
            }
        }
        return uses;
    }

    private Song songByHash(String hash) {
        for (Song song : songs.values()) {
            if (song.hash.equals(hash)) {
                return song;
            }
        }
        return null;
    }

    private static String accessKey(Song song) {
        return md5((song.hash + song.audioId).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject tagInfo(Tag tag) {
        JsonObject info = new JsonObject();
        info.addProperty("tag_id", tag.tagId);
        info.addProperty("tag_name", tag.name);
        info.addProperty("img_url", baseUrl + "show/v1/song/tag_cover/" + tag.tagId + ".png");
        return info;
    }

    private JsonObject songInfo(Song song) {
        JsonObject info = new JsonObject();
        info.addProperty("audio_id", song.audioId);
        info.addProperty("audio_name", song.name);
        info.addProperty("author_name", song.author);
        info.addProperty("hash_128", song.hash);
        info.addProperty("filename", song.author + " - " + song.name);
        info.addProperty("sizable_cover", baseUrl + "show/v1/song/cover/" + song.audioId + "_{size}.jpg");
        info.addProperty("time_length", song.timeLength);
        info.addProperty("start_time", 0);
        info.addProperty("end_time", song.timeLength);
        info.addProperty("key", song.audioId);
        info.addProperty("parent_id", 0);
        info.addProperty("status", 1);
        info.addProperty("teach_video", song.teachVideo ? 1 : 0);
        return info;
    }

    /**
     * One page (page_index from 0, page_size 20 if not given) of songs as SongInfo.
     */
    private JsonArray page(ReplacementServer.Request request, List<Song> list) {
        JsonArray all = new JsonArray();
        for (Song song : list) {
            all.add(songInfo(song));
        }
        return page(request, all);
    }

    static JsonArray page(ReplacementServer.Request request, JsonArray list) {
        int index = Math.max(0, parseInt(request.query("page_index")));
        int size = parseInt(request.query("page_size"));
        if (size <= 0) {
            size = 20;
        }
        JsonArray page = new JsonArray();
        for (int i = index * size; i < list.size() && i < (index + 1) * size; i++) {
            page.add(list.get(i));
        }
        return page;
    }

    /**
     * An answer outside the app server's envelope.
     */
    private static byte[] bare(JsonObject answer) {
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
