/*
 * Part of the backend stand-in (see Backend): the schedule, lesson home, in-class questions and
 * their answers. Answers are kept per user ("lessonAnswers" by curriculumQuestionId); a choice
 * answer is marked right or wrong against the key in the data file, every other answer waits for
 * judgement (status 4). Also serves the images the data names, drawn as plain placeholders.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

final class Lessons {

    private Lessons() {
    }

    static void register(Backend b) {
        b.route("course/schedule", false, call -> {
            List<JSONObject> items = new ArrayList<>();
            JSONArray courses = data(b).getJSONArray("courses");
            for (int i = 0; i < courses.length(); i++) {
                JSONArray lessons = courses.getJSONObject(i).getJSONArray("lessons");
                boolean paid = paid(call, courses.getJSONObject(i));
                for (int j = 0; j < lessons.length(); j++) {
                    JSONObject lesson = lessons.getJSONObject(j);
                    if (paid || lesson.getBoolean("isFree")) {
                        items.add(new JSONObject().put("curriculumId", lesson.getString("curriculumId"))
                                .put("title", lesson.getString("title"))
                                .put("courseTitle", courses.getJSONObject(i).getString("courseTitle"))
                                .put("subject", courses.getJSONObject(i).getInt("subject"))
                                .put("teacherName", courses.getJSONObject(i).getString("teacherName"))
                                .put("planStartTime", lesson.getString("planStartTime"))
                                .put("status", status(lesson))
                                .put("isFree", lesson.getBoolean("isFree"))
                                .put("payStatus", paid));
                    }
                }
            }
            items.sort((x, y) -> x.optString("planStartTime").compareTo(y.optString("planStartTime")));
            return new JSONObject().put("Lessons", new JSONArray(items));
        });
        b.route("student_lesson_detail", false, call -> {
            JSONObject lesson = lesson(b, call.str("curriculumId"));
            JSONArray questions = lesson.getJSONArray("questions");
            JSONObject inClass = new JSONObject().put("index", questions.length());
            if (questions.length() > 0) {
                inClass.put("content", question(b, questions.getJSONObject(0).getString("questionId")).getString("content"));
            }
            int before = 0;
            int lessonHomeworks = 0;
            JSONObject after = new JSONObject().put("homeworkId", "").put("homeworkQuestionCount", 0).put("content", "");
            JSONArray homeworks = lesson.getJSONArray("homeworks");
            for (int i = 0; i < homeworks.length(); i++) {
                JSONObject homework = homeworks.getJSONObject(i);
                JSONArray ids = homework.getJSONArray("questions");
                if (homework.getInt("type") == 1) {
                    before += ids.length();
                } else if (homework.getInt("type") == 4) {
                    lessonHomeworks++;
                } else {
                    after.put("homeworkId", homework.getString("homeworkId")).put("homeworkQuestionCount", ids.length())
                            .put("content", question(b, ids.getString(0)).getString("content"));
                }
            }
            JSONObject views = call.user.optJSONObject("lessonViews");
            int viewed = views == null ? 0 : views.optInt(lesson.getString("curriculumId"));
            String image = lesson.getString("liveImg");
            return new JSONObject().put("examinationHomeworkCount", before).put("schoolroomQuestionInfo", inClass)
                    .put("afterHomework", after).put("newAfterHomeworkCount", lessonHomeworks)
                    .put("liveImg", image.isEmpty() ? "" : b.url() + "/files/" + image)
                    .put("flag", Math.max(0, lesson.getInt("viewLimit") - viewed))
                    .put("isFree", lesson.getBoolean("isFree"))
                    .put("payStatus", paid(call, course(b, lesson.getString("curriculumId"))));
        });
        b.route("get_curriculum_question_list_for_student_newnew", false, call -> {
            JSONArray questions = lesson(b, call.str("curriculumId")).getJSONArray("questions");
            JSONArray list = new JSONArray();
            for (int i = 0; i < questions.length(); i++) {
                JSONObject entry = questions.getJSONObject(i);
                JSONObject question = question(b, entry.getString("questionId"));
                JSONArray rows = answers(call).optJSONArray(entry.getString("curriculumQuestionId"));
                list.put(new JSONObject().put("curriculumQuestionId", entry.getString("curriculumQuestionId"))
                        .put("questionTypeName", question.getString("questionParentTypeName"))
                        .put("type", entry.getInt("type")).put("seqNum", entry.getInt("seqNum"))
                        .put("content", question.getString("content"))
                        .put("isHaveAnswer", rows == null ? 0 : 1).put("status", rows == null ? 0 : status(rows)));
            }
            return new JSONObject().put("questionList", list);
        });
        b.route("get_curriculum_question_info_for_student_new", false, call -> {
            JSONObject entry = entry(b, call.str("curriculumQuestionId"));
            JSONObject question = question(b, entry.getString("questionId"))
                    .put("seqNum", entry.getInt("seqNum")).put("lessonQuestionType", entry.getInt("type"));
            JSONArray rows = answers(call).optJSONArray(entry.getString("curriculumQuestionId"));
            return new JSONObject().put("curriculumQuestionInfo", new JSONObject().put("question", question)
                    .put("isHaveAnswer", rows == null ? 0 : 1).put("curriculumAnswerList", answerList(question, rows)));
        });
        b.route("save_curriculum_question_answer", false, call -> {
            JSONArray replyList = call.params.getJSONArray("replyList");
            if (replyList.length() == 0) {
                throw new Backend.Fail(1, "没有作答");
            }
            String questionId = replyList.getJSONObject(0).getString("parent");
            JSONObject entry = null;
            JSONArray questions = lesson(b, call.str("curriculumId")).getJSONArray("questions");
            for (int i = 0; i < questions.length(); i++) {
                if (questions.getJSONObject(i).getString("questionId").equals(questionId)) {
                    entry = questions.getJSONObject(i);
                }
            }
            if (entry == null) {
                throw new Backend.Fail(1, "题目不存在");
            }
            JSONArray rows = new JSONArray();
            for (int i = 0; i < replyList.length(); i++) {
                rows.put(marked(b, replyList.getJSONObject(i)));
            }
            answers(call).put(entry.getString("curriculumQuestionId"), rows);
            return null;
        });
        b.route("student_judge_curriculum_answer", false, call -> {
            judge(answers(call).optJSONArray(call.str("lessonQuestionId")), call.num("rate"));
            return null;
        });
    }

    /** The lesson data; its images are put among the served files when it is first read after a reset. */
    static JSONObject data(Backend b) throws Exception {
        JSONObject images = b.data("lessons").getJSONObject("images");
        for (Iterator<String> names = images.keys(); names.hasNext(); ) {
            String name = names.next();
            if (!b.files.containsKey(name)) {
                b.files.put(name, image(Color.decode(images.getString(name))));
            }
        }
        return b.data("lessons");
    }

    static boolean paid(Backend.Call call, JSONObject course) throws Exception {
        JSONArray courses = call.user.optJSONArray("courses");
        for (int i = 0; courses != null && i < courses.length(); i++) {
            if (courses.getString(i).equals(course.getString("courseId"))) {
                return true;
            }
        }
        return false;
    }

    /** 0 未开始, 3 within half an hour of the start, 2 during the lesson, 1 after it (可回看). */
    static int status(JSONObject lesson) throws Exception {
        long start = start(lesson);
        long now = System.currentTimeMillis();
        return now < start - 1_800_000 ? 0 : now < start ? 3 : now < start + lesson.getInt("minutes") * 60_000L ? 2 : 1;
    }

    /** The lesson's start, in ms. */
    static long start(JSONObject lesson) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.parse(lesson.getString("planStartTime")).getTime();
    }

    /** 4 while any part waits for judgement, else 1 all right, 2 all wrong, 3 half right. */
    static int status(JSONArray rows) throws Exception {
        boolean right = false;
        boolean wrong = false;
        for (int i = 0; i < rows.length(); i++) {
            int status = rows.getJSONObject(i).getInt("status");
            if (status == 4) {
                return 4;
            }
            right |= status == 1;
            wrong |= status != 1;
        }
        return right && wrong ? 3 : right ? 1 : 2;
    }

    private static JSONObject course(Backend b, String lessonId) throws Exception {
        JSONArray courses = data(b).getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONArray lessons = courses.getJSONObject(i).getJSONArray("lessons");
            for (int j = 0; j < lessons.length(); j++) {
                if (lessons.getJSONObject(j).getString("curriculumId").equals(lessonId)) {
                    return courses.getJSONObject(i);
                }
            }
        }
        throw new Backend.Fail(1, "课程不存在");
    }

    static JSONObject lesson(Backend b, String lessonId) throws Exception {
        JSONArray lessons = course(b, lessonId).getJSONArray("lessons");
        for (int j = 0; j < lessons.length(); j++) {
            if (lessons.getJSONObject(j).getString("curriculumId").equals(lessonId)) {
                return lessons.getJSONObject(j);
            }
        }
        throw new Backend.Fail(1, "课程不存在");
    }

    private static JSONObject entry(Backend b, String curriculumQuestionId) throws Exception {
        return inLessons(b, "questions", "curriculumQuestionId", curriculumQuestionId, "题目不存在");
    }

    /** The entry of some lesson's list (questions, homeworks) whose key has this value; else a refusal. */
    static JSONObject inLessons(Backend b, String list, String key, String value, String missing) throws Exception {
        JSONArray courses = data(b).getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONArray lessons = courses.getJSONObject(i).getJSONArray("lessons");
            for (int j = 0; j < lessons.length(); j++) {
                JSONArray entries = lessons.getJSONObject(j).getJSONArray(list);
                for (int k = 0; k < entries.length(); k++) {
                    if (entries.getJSONObject(k).getString(key).equals(value)) {
                        return entries.getJSONObject(k);
                    }
                }
            }
        }
        throw new Backend.Fail(1, missing);
    }

    /** A copy of a question from the data file, its image addresses on this server. */
    static JSONObject question(Backend b, String questionId) throws Exception {
        String text = data(b).getJSONObject("questions").getJSONObject(questionId).toString();
        return new JSONObject(text.replace("{files}", b.url() + "/files"));
    }

    /** A submitted reply row as kept: a choice marked against the key, anything else waiting for judgement (4). */
    static JSONObject marked(Backend b, JSONObject row) throws Exception {
        String key = data(b).getJSONObject("keys").optString(row.getString("parent") + row.getString("child"), null);
        JSONArray reply = row.getJSONArray("reply");
        int status = key == null ? 4 : key.equals(reply.optString(0)) ? 1 : 2;
        return new JSONObject().put("child", row.getString("child")).put("reply", reply).put("status", status);
    }

    /** The kept rows of an answer as the app reads them ({reply, status}); a nested question's are also put in its children. */
    static JSONArray answerList(JSONObject question, JSONArray rows) throws Exception {
        JSONArray answerList = new JSONArray();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            JSONArray reply = row.getJSONArray("reply");
            JSONArray shown = new JSONArray();
            for (int k = 0; k < reply.length(); k++) {
                shown.put(shown(reply.getString(k)));
            }
            JSONObject answer = new JSONObject().put("reply", shown).put("status", row.getInt("status"));
            // A nested question's answers are read from its children.
            JSONArray children = question.optJSONArray("subQuestions");
            if (children != null && row.getString("child").startsWith(":")) {
                int child = Integer.parseInt(row.getString("child").substring(1).split("[:#]")[0]) - 1;
                children.getJSONObject(child).put("reply", shown).put("status", row.getInt("status"));
            }
            answerList.put(answer);
        }
        return answerList;
    }

    /** Judges the parts of an answer that wait for judgement: right for rate 1, else wrong. */
    static void judge(JSONArray rows, int rate) throws Exception {
        boolean judged = false;
        for (int i = 0; rows != null && i < rows.length(); i++) {
            if (rows.getJSONObject(i).getInt("status") == 4) {
                rows.getJSONObject(i).put("status", rate == 1 ? 1 : 2);
                judged = true;
            }
        }
        if (!judged) {
            throw new Backend.Fail(1, "没有待判的作答");
        }
    }

    private static JSONObject answers(Backend.Call call) throws Exception {
        if (!call.user.has("lessonAnswers")) {
            call.user.put("lessonAnswers", new JSONObject());
        }
        return call.user.getJSONObject("lessonAnswers");
    }

    /** A gap's reply part as shown: its hint, or its text ({"@hint"} / {"@im","text"} JSON); other replies as sent. */
    static String shown(String reply) throws Exception {
        if (!reply.startsWith("{")) {
            return reply;
        }
        JSONObject part = new JSONObject(reply);
        JSONArray text = part.optJSONArray("text");
        StringBuilder shown = new StringBuilder(part.optString("@hint"));
        for (int i = 0; text != null && i < text.length(); i++) {
            shown.append(text.optString(i));
        }
        return shown.toString();
    }

    /** A plain placeholder picture: one disc of the colour on white. */
    private static byte[] image(Color color) throws Exception {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 180);
        g.setColor(color);
        g.fillOval(110, 40, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
