/*
 * Part of the backend stand-in (see Backend): lesson video. liveUrl tells whether the student may
 * watch a lesson (free, or bought with views left) and gives its replay from stubs/data/player.json;
 * the replay URL carries the duration (?duration=ms), as the PLDroidPlayer stand-in reads it.
 * playStats keeps every report per user ("playStats"); the first report of a player instance
 * (instanceId) for a lesson counts one view ("lessonViews", against the lesson's viewLimit).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

final class Player {

    private Player() {
    }

    static void register(Backend b) {
        b.route("liveUrl", false, call -> {
            String lessonId = call.str("lessonId");
            JSONObject lesson = Lessons.lesson(b, lessonId);
            boolean free = lesson.getBoolean("isFree");
            int flag = bought(b, call, lessonId) ? Math.max(0, lesson.getInt("viewLimit") - views(call).optInt(lessonId)) : 0;
            JSONObject replay = b.data("player").getJSONObject("replays").optJSONObject(lessonId);
            JSONObject result = new JSONObject().put("isFree", free ? 1 : 0).put("flag", flag)
                    .put("rtmpUrl", "").put("replayUrl", "").put("replayDuration", 0);
            if ((free || flag > 0) && replay != null) {
                result.put("replayUrl", b.url() + "/files/" + replay.getString("media") + "?duration=" + replay.getLong("duration"))
                        .put("replayDuration", replay.getLong("duration"));
            }
            return result;
        });
        b.route("playStats", false, call -> {
            JSONObject report = new JSONObject().put("lessonId", call.str("lessonId")).put("stats", call.str("stats"))
                    .put("type", call.num("type")).put("instanceId", call.str("instanceId")).put("action", call.num("action"));
            if (!call.user.has("playStats")) {
                call.user.put("playStats", new JSONArray());
            }
            JSONArray reports = call.user.getJSONArray("playStats");
            boolean first = true;
            for (int i = 0; i < reports.length(); i++) {
                JSONObject earlier = reports.getJSONObject(i);
                first &= !(earlier.getString("lessonId").equals(call.str("lessonId"))
                        && earlier.getString("instanceId").equals(call.str("instanceId")));
            }
            reports.put(report);
            if (first) {
                views(call).put(call.str("lessonId"), views(call).optInt(call.str("lessonId")) + 1);
            }
            return null;
        });
    }

    /** Whether the user bought the course that holds the lesson. */
    private static boolean bought(Backend b, Backend.Call call, String lessonId) throws Exception {
        JSONArray courses = b.data("lessons").getJSONArray("courses");
        JSONArray owned = call.user.optJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONArray lessons = courses.getJSONObject(i).getJSONArray("lessons");
            for (int j = 0; j < lessons.length(); j++) {
                if (lessons.getJSONObject(j).getString("curriculumId").equals(lessonId)) {
                    for (int k = 0; owned != null && k < owned.length(); k++) {
                        if (owned.getString(k).equals(courses.getJSONObject(i).getString("courseId"))) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Views used per lesson, as lesson home reads them. */
    private static JSONObject views(Backend.Call call) throws Exception {
        if (!call.user.has("lessonViews")) {
            call.user.put("lessonViews", new JSONObject());
        }
        return call.user.getJSONObject("lessonViews");
    }
}
