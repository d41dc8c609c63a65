// Stub, part of the replacement server: videos, the feeds, comments, likes, collections, reports and user search.
package com.dalvatec.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stub (part of the replacement app server): the videos accounts publish, with their files, and
 * what accounts do with them, in memory. The feeds list what was published, newest first; likes,
 * comments and collections made by one account show in what another account reads. Follows are
 * RelationEndpoints'; a like from a video asks checkLike first.
 * A video comes in by upload/kgidc/video (its file) and video/post_video (its fields), or by
 * publish().
 */
public final class FeedEndpoints {

    /**
     * The client's codes: a like from a video needs a video of one's own (10000 on an error
     * status), a video that was deleted (10026).
     */
    public static final int CODE_RECORD_FIRST = 10000;
    public static final int CODE_VIDEO_DELETED = 10026;
    public static final int CODE_COMMENT_LIMIT = 10027;

    /**
     * Comments an account may post in a day.
     */
    public static final int COMMENTS_PER_DAY = 20;

    private final AccountEndpoints accounts;
    private final RelationEndpoints relations;
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Integer> commentsToday = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> errors = new ArrayList<>();
    private int nextVideoId = 1;
    private int nextCommentId = 1;
    private String baseUrl = "";

    private static final class Video {
        int videoId;
        int publisherId;
        long createdAt;
        JsonObject fields;
        boolean deleted;
        int shareNum;
        int plays;
        final Set<Integer> likes = new LinkedHashSet<>();
        final Set<Integer> collects = new LinkedHashSet<>();
    }

    private static final class Comment {
        int commentId;
        int videoId;
        int fromId;
        int toId;
        int type;
        String content;
        long createdAt;
        final Set<Integer> likes = new LinkedHashSet<>();
    }

    FeedEndpoints(AccountEndpoints accounts, RelationEndpoints relations) {
        this.accounts = accounts;
        this.relations = relations;
        relations.setLikeCheck(this::checkLike);
    }

    /**
     * A like sent from a video (a video_id above 0; a follow from a page sends 0 or -1) needs a video of one's own.
     */
    private synchronized void checkLike(AccountEndpoints.Account self, int videoId) throws ReplacementServer.ApiError {
        if (videoId > 0 && videosOf(self.accountId).isEmpty()) {
            throw new ReplacementServer.ApiError(403, CODE_RECORD_FIRST, "喜欢对方，要先录制视频");
        }
    }

    /**
     * Publishes a video of publisher: fields are those of the client's VideoInfo (content,
     * cover_url, audio_id, audio_name, author_name, tag_name ...); the file is served by play_url.
     */
    public synchronized JsonObject publish(AccountEndpoints.Account publisher, JsonObject fields, byte[] file) {
        String hash = SongEndpoints.md5(file);
        files.put(hash, file);
        return videoInfo(publisher, publish(publisher, fields, hash));
    }

    private Video publish(AccountEndpoints.Account publisher, JsonObject fields, String hash) {
        Video video = new Video();
        video.videoId = nextVideoId++;
        video.publisherId = publisher.accountId;
        video.createdAt = System.currentTimeMillis() / 1000;
        video.fields = fields.deepCopy();
        video.fields.addProperty("video_hash", hash);
        videos.put(video.videoId, video);
        return video;
    }

    /**
     * owner's videos as viewer sees them, newest first.
     */
    public synchronized List<JsonObject> videosOf(AccountEndpoints.Account viewer, AccountEndpoints.Account owner) {
        List<JsonObject> list = new ArrayList<>();
        for (Video video : videosOf(owner.accountId)) {
            list.add(videoInfo(viewer, video));
        }
        return list;
    }

    /**
     * Gives the videos of ids the flag (excellent: self's featured ones; default_video: its cover
     * video) and takes it from the rest of self's videos.
     */
    public synchronized void mark(AccountEndpoints.Account self, String flag, Set<Integer> ids) throws ReplacementServer.ApiError {
        for (Integer id : ids) {
            Video video = videos.get(id);
            if (video == null || video.deleted || video.publisherId != self.accountId) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "作品不存在");
            }
        }
        for (Video video : videosOf(self.accountId)) {
            video.fields.addProperty(flag, ids.contains(video.videoId) ? 1 : 0);
        }
    }

    /**
     * The reports made so far, as the client sent them.
     */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    /**
     * The errors the client reported (report/error), as it sent them.
     */
    public synchronized List<JsonObject> errors() {
        return new ArrayList<>(errors);
    }

    /**
     * The videos whose field (audio_id, tag_id ...) holds value, newest first, as viewer sees them.
     */
    public synchronized JsonArray videosWhere(AccountEndpoints.Account viewer, String field, String value) {
        List<Video> list = new ArrayList<>();
        for (Video video : allVideos()) {
            if (value.equals(string(video.fields, field))) {
                list.add(video);
            }
        }
        return videoList(viewer, list);
    }

    void register(ReplacementServer server) {
        baseUrl = server.getBaseUrl();
        server.route("GET", "/show/v1/account/recommand", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            String gender = "1".equals(request.query("gender")) ? "m" : "2".equals(request.query("gender")) ? "f" : null;
            JsonArray list = new JsonArray();
            for (AccountEndpoints.Account account : accounts.all()) {
                JsonArray own = videoList(self, videosOf(account.accountId));
                JsonElement accountGender = account.profile.get("gender");
                if (account == self || own.size() == 0
                        || (gender != null && (accountGender == null || !gender.equals(accountGender.getAsString())))) {
                    continue;
                }
                JsonObject user = userCard(self, account);
                user.add("video_list", own);
                list.add(user);
            }
            return list;
        });
        server.route("GET", "/show/v1/video/recommand", request ->
                page(request, videoList(accounts.requireAccount(request), allVideos())));
        server.route("GET", "/show/v1/fresh_page", request ->
                page(request, videoList(accounts.requireAccount(request), allVideos())));
        server.route("GET", "/show/v1/attention_page", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            List<Video> followed = new ArrayList<>();
            for (Video video : allVideos()) {
                if (follows(self, video.publisherId)) {
                    followed.add(video);
                }
            }
            JsonObject data = page(request, videoList(self, followed));
            JsonArray recommend = new JsonArray();
            for (AccountEndpoints.Account account : accounts.all()) {
                if (account != self && !relations.follows(self, account)
                        && !videosOf(account.accountId).isEmpty()) {
                    recommend.add(userCard(self, account));
                }
            }
            JsonObject recommendUser = new JsonObject();
            recommendUser.add("recommend", recommend);
            recommendUser.addProperty("count", recommend.size());
            recommendUser.addProperty("recommend_index", 0);
            data.addProperty("recommend_pos", recommend.size() == 0 ? -1 : 0);
            data.add("recommend_user", recommendUser);
            return data;
        });
        server.route("GET", "/show/v1/video_list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            AccountEndpoints.Account owner = accounts.account(request.query("account_id"));
            JsonObject data = page(request, videoList(self, videosOf(owner.accountId)));
            data.addProperty("total_num", videosOf(owner.accountId).size());
            return data;
        });
        server.route("GET", "/show/v1/video/play_url", request -> {
            accounts.requireAccount(request);
            Video video = video(request.query("video_id"));
            video.plays++;
            JsonObject data = new JsonObject();
            data.addProperty("url", fileUrl(video));
            data.addProperty("thumb_url", string(video.fields, "cover_url"));
            return data;
        });
        server.route("POST", "/show/v1/upload/kgidc/video", request -> {
            accounts.requireAccount(request);
            byte[] file = request.bytes();
            String hash = SongEndpoints.md5(file);
            String sent = request.header("Content-MD5");
            if (file.length == 0 || (sent != null && !sent.equalsIgnoreCase(hash))) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "上传失败，文件不完整");
            }
            files.put(hash, file);
            JsonObject data = new JsonObject();
            data.addProperty("url", baseUrl + "show/v1/video/file/" + hash);
            data.addProperty("thumb_url", "");
            data.addProperty("Content_MD5", hash);
            return data;
        });
        server.route("POST", "/show/v1/video/post_video", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonObject body = request.json();
            String hash = string(body, "video_hash");
            if (!files.containsKey(hash)) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "视频文件未上传");
            }
            JsonObject fields = new JsonObject();
            for (String name : new String[]{"content", "cover_url", "cover_thumb_url", "gif_cover", "audio_id",
                    "audio_name", "lrc_start", "lrc_end", "tag_id", "other_share", "rate", "change_rate", "mode_type",
                    "duration"}) {
                if (body.has(name) && !body.get(name).isJsonNull()) {
                    fields.add(name, body.get(name));
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("video_id", publish(self, fields, hash).videoId);
            return data;
        });
        server.route("GET", "/show/v1/video/video_status", request -> {
            accounts.requireAccount(request);
            video(request.query("video_id"));
            JsonObject data = new JsonObject();
            data.addProperty("video_status", 1);
            return data;
        });
        server.route("POST", "/show/v1/report/error", request -> {
            accounts.requireAccount(request);
            errors.add(request.json());
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/account/has_seen", request -> {
            accounts.requireAccount(request);
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/video/file/{video_hash}", request -> {
            byte[] file = files.get(request.path("video_hash"));
            if (file == null) {
                throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "视频不存在");
            }
            return file;
        });
        server.route("GET", "/show/v1/video/video_detail", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            Video video = video(request.query("video_id"));
            // the detail page shows the first page of comments (the newest ten) with the video
            JsonArray list = comments(self, video);
            JsonObject newComment = new JsonObject();
            newComment.add("comment", new JsonArray());
            for (int i = 0; i < list.size() && i < 10; i++) {
                newComment.getAsJsonArray("comment").add(list.get(i));
            }
            newComment.addProperty("count", list.size());
            newComment.addProperty("total_num", list.size());
            JsonObject commentList = new JsonObject();
            commentList.add("new_comment", newComment);
            JsonObject info = videoInfo(self, video);
            info.add("comment_list", commentList);
            return info;
        });
        server.route("POST", "/show/v1/video/like", request -> {
            video(request, "video_id").likes.add(accounts.requireAccount(request).accountId);
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/video/dislike", request -> {
            video(request, "video_id").likes.remove(accounts.requireAccount(request).accountId);
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/video/collect", request -> {
            video(request, "video_id").collects.add(accounts.requireAccount(request).accountId);
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/video/del_collect", request -> {
            int self = accounts.requireAccount(request).accountId;
            for (String id : request.field("video_id").split(",")) {
                Video video = videos.get(SongEndpoints.parseInt(id));
                if (video != null) {
                    video.collects.remove(self);
                }
            }
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/video/collect_list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            List<Video> collected = new ArrayList<>();
            for (Video video : allVideos()) {
                if (video.collects.contains(self.accountId)) {
                    collected.add(video);
                }
            }
            JsonObject data = new JsonObject();
            data.add("collect_list", page(request, videoList(self, collected)).get("video_list"));
            return data;
        });
        server.route("POST", "/show/v1/video/share", request -> {
            accounts.requireAccount(request);
            video(request, "video_id").shareNum++;
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/video/del_video", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            Video video = video(request, "video_id");
            if (video.publisherId != self.accountId) {
                throw new ReplacementServer.ApiError(403, ReplacementServer.CODE_BAD_REQUEST, "只能删除自己的视频");
            }
            video.deleted = true;
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/videocomment/list", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonArray list = comments(self, video(request.query("video_id")));
            JsonObject data = page(request, list);
            JsonObject result = new JsonObject();
            result.add("comment", data.get("video_list"));
            result.addProperty("total_num", list.size());
            result.addProperty("count", list.size());
            return result;
        });
        server.route("POST", "/show/v1/videocomment/add", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            Video video = video(request, "video_id");
            String content = string(request.json(), "content").trim();
            if (content.isEmpty()) {
                throw new ReplacementServer.ApiError(400, ReplacementServer.CODE_BAD_REQUEST, "评论内容不能为空");
            }
            countComment(self);
            Comment comment = new Comment();
            comment.commentId = nextCommentId++;
            comment.videoId = video.videoId;
            comment.fromId = self.accountId;
            comment.type = SongEndpoints.parseInt(string(request.json(), "type"));
            comment.toId = comment.type == 1 ? accounts.account(string(request.json(), "to_account_id")).accountId
                    : video.publisherId;
            comment.content = content;
            comment.createdAt = System.currentTimeMillis() / 1000;
            comments.put(comment.commentId, comment);
            return commentInfo(self, comment);
        });
        server.route("POST", "/show/v1/videocomment/like", request -> {
            comment(request).likes.add(accounts.requireAccount(request).accountId);
            return AccountEndpoints.result("success");
        });
        server.route("POST", "/show/v1/videocomment/dislike", request -> {
            comment(request).likes.remove(accounts.requireAccount(request).accountId);
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/message/send/private/message/check_count", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            JsonObject data = new JsonObject();
            data.addProperty("video_comment_count", commentsToday.getOrDefault(self.accountId + "/" + LocalDate.now(), 0));
            data.addProperty("video_comment_max_count", COMMENTS_PER_DAY);
            return data;
        });
        server.route("POST", "/show/v1/report/add", request -> {
            accounts.requireAccount(request);
            JsonObject body = request.json();
            if (SongEndpoints.parseInt(string(body, "type")) == 1) {
                video(string(body, "video_id"));
            } else {
                accounts.account(string(body, "account_id"));
            }
            reports.add(body);
            return AccountEndpoints.result("success");
        });
        server.route("GET", "/show/v1/account/search", request -> {
            AccountEndpoints.Account self = accounts.requireAccount(request);
            String key = request.query("search_str") == null ? "" : request.query("search_str");
            JsonArray list = new JsonArray();
            for (AccountEndpoints.Account account : accounts.all()) {
                String nickname = string(account.profile, "nickname");
                if (!key.isEmpty() && (nickname.contains(key) || String.valueOf(account.accountId).equals(key))) {
                    list.add(userCard(self, account));
                }
            }
            JsonObject data = page(request, list);
            JsonObject result = new JsonObject();
            result.add("search_list", data.get("video_list"));
            result.addProperty("total_num", list.size());
            result.addProperty("return_num", data.getAsJsonArray("video_list").size());
            return result;
        });
    }

    /**
     * Counts one comment of self's today (on the comment list, or sent to the publisher as a
     * video comment message); refused once the day's comments are used up.
     */
    synchronized void countComment(AccountEndpoints.Account self) throws ReplacementServer.ApiError {
        String today = self.accountId + "/" + LocalDate.now();
        int count = commentsToday.getOrDefault(today, 0);
        if (count >= COMMENTS_PER_DAY) {
            throw new ReplacementServer.ApiError(403, CODE_COMMENT_LIMIT, "今天的评论次数已用完");
        }
        commentsToday.put(today, count + 1);
    }

    /**
     * The comments on video as viewer sees them, newest first.
     */
    private JsonArray comments(AccountEndpoints.Account viewer, Video video) {
        List<Comment> ofVideo = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.videoId == video.videoId) {
                ofVideo.add(comment);
            }
        }
        ofVideo.sort((a, b) -> Integer.compare(b.commentId, a.commentId));
        JsonArray list = new JsonArray();
        for (Comment comment : ofVideo) {
            list.add(commentInfo(viewer, comment));
        }
        return list;
    }

    private List<Video> allVideos() {
        List<Video> all = new ArrayList<>();
        for (Video video : videos.values()) {
            if (!video.deleted) {
                all.add(0, video);
            }
        }
        return all;
    }

    private List<Video> videosOf(int accountId) {
        List<Video> own = new ArrayList<>();
        for (Video video : allVideos()) {
            if (video.publisherId == accountId) {
                own.add(video);
            }
        }
        return own;
    }

    private boolean follows(AccountEndpoints.Account from, int toId) {
        for (AccountEndpoints.Account to : accounts.all()) {
            if (to.accountId == toId) {
                return relations.follows(from, to);
            }
        }
        return false;
    }

    private Video video(String videoId) throws ReplacementServer.ApiError {
        Video video = videos.get(SongEndpoints.parseInt(videoId));
        if (video == null) {
            throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "视频不存在");
        }
        if (video.deleted) {
            throw new ReplacementServer.ApiError(404, CODE_VIDEO_DELETED, "视频已删除");
        }
        return video;
    }

    private Video video(ReplacementServer.Request request, String field) throws ReplacementServer.ApiError {
        return video(request.field(field));
    }

    private Comment comment(ReplacementServer.Request request) throws ReplacementServer.ApiError {
        Comment comment = comments.get(SongEndpoints.parseInt(request.field("comment_id")));
        if (comment == null) {
            throw new ReplacementServer.ApiError(404, ReplacementServer.CODE_NOT_FOUND, "评论不存在");
        }
        return comment;
    }

    private String fileUrl(Video video) {
        return baseUrl + "show/v1/video/file/" + video.fields.get("video_hash").getAsString();
    }

    private JsonArray videoList(AccountEndpoints.Account viewer, List<Video> list) {
        JsonArray array = new JsonArray();
        for (Video video : list) {
            array.add(videoInfo(viewer, video));
        }
        return array;
    }

    /**
     * A video as the client's VideoInfo reads it, seen by viewer.
     */
    private JsonObject videoInfo(AccountEndpoints.Account viewer, Video video) {
        AccountEndpoints.Account publisher = accounts.all().stream()
                .filter(a -> a.accountId == video.publisherId).findFirst().orElse(null);
        JsonObject info = video.fields.deepCopy();
        int totalComment = 0;
        for (Comment comment : comments.values()) {
            if (comment.videoId == video.videoId) {
                totalComment++;
            }
        }
        info.addProperty("video_id", video.videoId);
        info.addProperty("publisher_id", video.publisherId);
        info.addProperty("created_at", video.createdAt);
        info.addProperty("status", 1);
        info.addProperty("video_url", fileUrl(video));
        info.addProperty("like_cnt", video.likes.size());
        info.addProperty("like_status", video.likes.contains(viewer.accountId) ? 1 : 0);
        info.addProperty("collect_num", video.collects.size());
        info.addProperty("is_collect", video.collects.contains(viewer.accountId) ? 1 : 0);
        info.addProperty("share_num", video.shareNum);
        info.addProperty("play_cnt", String.valueOf(video.plays));
        info.addProperty("total_comment", totalComment);
        info.addProperty("is_noticed", follows(viewer, video.publisherId) ? 1 : 0);
        if (publisher != null) {
            info.addProperty("nickname", string(publisher.profile, "nickname"));
            info.addProperty("logo_image_addr", string(publisher.profile, "logo_image_addr"));
            info.add("account", userCard(viewer, publisher));
        }
        return info;
    }

    /**
     * An account as the client's lists read it, seen by viewer: is_noticed says the viewer follows
     * it, is_fan that it follows the viewer.
     */
    private JsonObject userCard(AccountEndpoints.Account viewer, AccountEndpoints.Account account) {
        JsonObject user = account.profile.deepCopy();
        user.addProperty("account_id", account.accountId);
        user.addProperty("is_noticed", relations.follows(viewer, account) ? 1 : 0);
        user.addProperty("is_fan", relations.follows(account, viewer) ? 1 : 0);
        user.addProperty("like_cnt", likesOf(account.accountId));
        user.addProperty("video_count", videosOf(account.accountId).size());
        // every card carries a gender, "" while the account has set none, as with its age
        user.addProperty("gender", RelationEndpoints.string(account.profile, "gender"));
        RelationEndpoints.addAgeAndSign(user, account.profile);
        return user;
    }

    private int likesOf(int accountId) {
        int likes = 0;
        for (Video video : videosOf(accountId)) {
            likes += video.likes.size();
        }
        return likes;
    }

    private JsonObject commentInfo(AccountEndpoints.Account viewer, Comment comment) {
        JsonObject info = new JsonObject();
        info.addProperty("comment_id", comment.commentId);
        info.addProperty("video_id", comment.videoId);
        info.addProperty("from_account_id", comment.fromId);
        info.addProperty("to_account_id", comment.toId);
        info.addProperty("type", comment.type);
        info.addProperty("content", comment.content);
        info.addProperty("created_at", comment.createdAt);
        info.addProperty("like_cnt", comment.likes.size());
        info.addProperty("is_like", comment.likes.contains(viewer.accountId) ? 1 : 0);
        info.addProperty("status", 1);
        info.add("from_user_info", commentUser(viewer, comment.fromId));
        info.add("to_user_info", commentUser(viewer, comment.toId));
        return info;
    }

    private JsonObject commentUser(AccountEndpoints.Account viewer, int accountId) {
        JsonObject user = new JsonObject();
        for (AccountEndpoints.Account account : accounts.all()) {
            if (account.accountId == accountId) {
                user.addProperty("nickname", string(account.profile, "nickname"));
                user.addProperty("logo_image_addr", string(account.profile, "logo_image_addr"));
                user.addProperty("logo_thumb_image_addr", string(account.profile, "logo_thumb_image_addr"));
                user.addProperty("is_noticed", relations.follows(viewer, account) ? 1 : 0);
            }
        }
        return user;
    }

    /**
     * One page of list (page_index from 0, page_size 20 if not given) as {video_list: [...]}.
     */
    private static JsonObject page(ReplacementServer.Request request, JsonArray list) {
        int index = Math.max(0, SongEndpoints.parseInt(request.query("page_index")));
        int size = SongEndpoints.parseInt(request.query("page_size"));
        if (size <= 0) {
            size = 20;
        }
        JsonArray page = new JsonArray();
        for (int i = index * size; i < list.size() && i < (index + 1) * size; i++) {
            page.add(list.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("video_list", page);
        return data;
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }
}
