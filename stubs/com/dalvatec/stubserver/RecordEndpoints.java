// Stub, part of the replacement server: recording's teach videos, random song, face effects, and the map service's places.
package com.dalvatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Stub (part of the replacement app server and of the map service that AMap's POI search asks):
 * what the recorder reads, in memory. addTeachVideo() marks a published video as a song's teach
 * video, addFaceResource() puts in a face effect file, addPlace() a place (the server has none of
 * its own; tests and the start command add them). The random song is drawn from SongEndpoints'
 * library, and the accompaniment search (partner/accsongsearch/accsong_search_v2) answers the
 * library's songs whose file name holds the keyword, the song's audio standing for its
 * accompaniment, which the partner tracker then serves by hash. The places answer
 * partner/amap/place/around (within a radius of "lon,lat", nearest
 * first) and partner/amap/place/text (by keyword and city), bare JSON, 1-based pages.
 */
public final class RecordEndpoints {

    private final AccountEndpoints accounts;
    private final SongEndpoints songs;
    private final Random random = new Random();
    private final Map<String, List<JsonObject>> teachVideos = new HashMap<>();
    private final Map<String, Face> faces = new LinkedHashMap<>();
    private final List<Place> places = new ArrayList<>();
    private int nextFaceKey = 1;
    private int nextPlaceId = 1;
    private String baseUrl = "";

    private static final class Face {
        int key;
        String name;
        String hash;
        byte[] file;
        long createdAt;
    }

    private static final class Place {
        String id;
        String name;
        String address;
        String city;
        String type;
        double latitude;
        double longitude;
    }

    RecordEndpoints(AccountEndpoints accounts, SongEndpoints songs) {
        this.accounts = accounts;
        this.songs = songs;
    }

    /**
     * Lists a published video (its id and file hash) as a teach video of the song; lrcStart is
     * where the lyrics start in it, in milliseconds.
     */
    public synchronized void addTeachVideo(int audioId, int videoId, String videoHash, long lrcStart, int changeRate) {
        JsonObject video = new JsonObject();
        video.addProperty("video_id", videoId);
        video.addProperty("video_hash", videoHash);
        video.addProperty("lrc_start", lrcStart);
        video.addProperty("change_rate", changeRate);
        teachVideos.computeIfAbsent(String.valueOf(audioId), k -> new ArrayList<>()).add(video);
        songs.setTeachVideo(audioId);
    }

    /**
     * Adds a face effect whose file (the filter the camera loads) is file; returns it as the
     * client's FaceData reads it.
     */
    public synchronized JsonObject addFaceResource(String name, byte[] file) {
        Face face = new Face();
        face.key = nextFaceKey++;
        face.name = name;
        face.file = file;
        face.hash = SongEndpoints.md5(file);
        face.createdAt = System.currentTimeMillis() / 1000;
        faces.put(face.hash, face);
        return faceData(face);
    }

    public synchronized void addPlace(String name, String address, String city, String type, double latitude, double longitude) {
        Place place = new Place();
        place.id = "P" + nextPlaceId++;
        place.name = name;
        place.address = address;
        place.city = city;
        place.type = type;
        place.latitude = latitude;
        place.longitude = longitude;
        places.add(place);
    }

    void register(ReplacementServer server) {
        baseUrl = server.getBaseUrl();
        server.route("GET", "/show/v1/song/teach_video_list", request -> {
            accounts.requireAccount(request);
            JsonArray list = new JsonArray();
            for (JsonObject video : teachVideos.getOrDefault(String.valueOf(SongEndpoints.parseInt(request.query("audio_id"))), new ArrayList<>())) {
                list.add(video);
            }
            JsonObject data = new JsonObject();
            data.add("video_list", list);
            return data;
        });
        server.route("GET", "/show/v1/randomsong/random", request -> {
            accounts.requireAccount(request);
            JsonObject song = songs.randomSong(random);
            if (song == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "暂无歌曲");
            }
            return song;
        });
        server.route("GET", "/show/v1/faceresource/list", request -> {
            accounts.requireAccount(request);
            JsonArray all = new JsonArray();
            for (Face face : faces.values()) {
                all.add(faceData(face));
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", all.size());
            data.add("face_resource", SongEndpoints.page(request, all));
            return data;
        });
        server.route("GET", "/show/v1/faceresource/file/{hash}", request -> {
            Face face = faces.get(request.path("hash"));
            if (face == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "文件不存在");
            }
            return face.file;
        });
        server.route("GET", "/partner/accsongsearch/accsong_search_v2", request -> {
            JsonArray lists = new JsonArray();
            for (JsonObject song : songs.songsMatching(request.query("keyword"))) {
                JsonObject acc = new JsonObject();
                acc.add("hashKey", song.get("hash_128"));
                acc.add("accHash", song.get("hash_128"));
                acc.add("songName", song.get("audio_name"));
                acc.add("singerName", song.get("author_name"));
                acc.add("fileName", song.get("filename"));
                acc.add("playTime", song.get("time_length"));
                lists.add(acc);
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", lists.size());
            data.add("lists", lists);
            JsonObject answer = new JsonObject();
            answer.addProperty("status", 1);
            answer.add("data", data);
            return answer.toString().getBytes(StandardCharsets.UTF_8);
        });
        server.route("GET", "/partner/amap/place/around", request -> {
            String[] lonLat = String.valueOf(request.query("location")).split(",");
            if (lonLat.length != 2) {
                return placeAnswer(request, new ArrayList<>(), null, 0, 0);
            }
            double lon = Double.parseDouble(lonLat[0]);
            double lat = Double.parseDouble(lonLat[1]);
            int radius = SongEndpoints.parseInt(request.query("radius"));
            List<Place> found = new ArrayList<>();
            for (Place place : places) {
                if ((radius <= 0 || distance(lat, lon, place) <= radius) && matches(request, place)) {
                    found.add(place);
                }
            }
            found.sort(Comparator.comparingDouble(p -> distance(lat, lon, p)));
            return placeAnswer(request, found, Boolean.TRUE, lat, lon);
        });
        server.route("GET", "/partner/amap/place/text", request -> {
            String city = request.query("city");
            List<Place> found = new ArrayList<>();
            for (Place place : places) {
                if ((city == null || city.isEmpty() || city.equals(place.city)) && matches(request, place)) {
                    found.add(place);
                }
            }
            return placeAnswer(request, found, null, 0, 0);
        });
    }

    /**
     * A keyword in the name or address, and a type among the "," separated types asked for.
     */
    private static boolean matches(ReplacementServer.Request request, Place place) {
        String keywords = request.query("keywords");
        if (keywords != null && !keywords.isEmpty()
                && !place.name.contains(keywords) && !place.address.contains(keywords)) {
            return false;
        }
        String types = request.query("types");
        if (types == null || types.isEmpty()) {
            return true;
        }
        for (String type : types.split(",")) {
            if (type.equals(place.type)) {
                return true;
            }
        }
        return false;
    }

    private static byte[] placeAnswer(ReplacementServer.Request request, List<Place> found, Boolean withDistance, double lat, double lon) {
        int size = SongEndpoints.parseInt(request.query("offset"));
        if (size <= 0) {
            size = 20;
        }
        int page = Math.max(1, SongEndpoints.parseInt(request.query("page")));
        JsonArray pois = new JsonArray();
        for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
            Place place = found.get(i);
            JsonObject poi = new JsonObject();
            poi.addProperty("id", place.id);
            poi.addProperty("name", place.name);
            poi.addProperty("address", place.address);
            poi.addProperty("type", place.type);
            poi.addProperty("location", String.format(Locale.US, "%f,%f", place.longitude, place.latitude));
            if (withDistance != null) {
                poi.addProperty("distance", String.valueOf(Math.round(distance(lat, lon, place))));
            }
            pois.add(poi);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "1");
        answer.addProperty("count", String.valueOf(found.size()));
        answer.add("pois", pois);
        return answer.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Metres between a point and a place, on a sphere of the earth's mean radius.
     */
    private static double distance(double lat, double lon, Place place) {
        double p1 = Math.toRadians(lat);
        double p2 = Math.toRadians(place.latitude);
        double dp = p2 - p1;
        double dl = Math.toRadians(place.longitude - lon);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject faceData(Face face) {
        JsonObject data = new JsonObject();
        data.addProperty("key", face.key);
        data.addProperty("version", 1);
        data.addProperty("name", face.name);
        data.addProperty("hash", face.hash);
        data.addProperty("img_url", baseUrl + "show/v1/faceresource/file/" + face.hash);
        data.addProperty("url", baseUrl + "show/v1/faceresource/file/" + face.hash);
        data.addProperty("created_at", face.createdAt);
        data.addProperty("status", 1);
        return data;
    }
}
