/*
 * Part of the backend stand-in (see Backend): lesson homework. The homeworks of a lesson and their
 * questions are those of the lessons data file (type 1 before class, 2 after class, 4 lesson
 * homework). A homework's package is a zip built from its questions, holding question_list.json
 * ({"questionList": [...]}), served under /files/homework/<id>.zip. Submitted answers are kept per
 * user ("homeworkAnswers" by homework and question id), marked as Lessons marks in-class answers:
 * a choice against the key, anything else waiting for judgement (status 4) until it is judged.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Homework {

    private Homework() {
    }

    static void register(Backend b) {
        b.route("student_find_examination_homework", false, call -> {
            // The app sends a type only for the lesson homework (4); without it, the pre-class tests.
            int type = call.params.has("type") ? call.num("type") : 1;
            JSONArray homeworks = Lessons.lesson(b, call.str("curriculumId")).getJSONArray("homeworks");
            JSONArray list = new JSONArray();
            for (int i = 0; i < homeworks.length(); i++) {
                JSONObject homework = homeworks.getJSONObject(i);
                if (homework.getInt("type") == type) {
                    list.put(new JSONObject().put("homeworkId", homework.getString("homeworkId"))
                            .put("homeworkName", homework.getString("homeworkName"))
                            .put("homeworkQuestionCount", homework.getJSONArray("questions").length()));
                }
            }
            return new JSONObject().put("homeworkList", list);
        });
        b.route("get_student_homework_result_newnew", false, call -> {
            String homeworkId = call.str("homeworkId");
            JSONArray ids = homework(b, homeworkId).getJSONArray("questions");
            JSONObject answers = answers(call).optJSONObject(homeworkId);
            JSONArray answerList = new JSONArray();
            int right = 0;
            boolean waiting = false;
            for (int i = 0; i < ids.length(); i++) {
                JSONObject question = Lessons.question(b, ids.getString(i));
                if (answers != null) {
                    int status = Lessons.status(answers.getJSONArray(ids.getString(i)));
                    right += status == 1 ? 1 : 0;
                    waiting |= status == 4;
                    answerList.put(new JSONObject().put("questionParentId", ids.getString(i))
                            .put("questionTypeName", question.getString("questionParentTypeName"))
                            .put("content", question.getString("content")).put("status", status));
                }
            }
            // 2 not submitted; once submitted, 4 while an answer waits for judgement, else 0.
            return new JSONObject().put("homeworkResult", new JSONObject()
                    .put("answerStatus", answers == null ? 2 : waiting ? 4 : 0)
                    .put("url", packageUrl(b, homeworkId))
                    .put("correctRate", (double) right / ids.length())
                    .put("homeworkAnswerList", answerList));
        });
        b.route("save_homework_answer", false, call -> {
            String homeworkId = call.str("homeworkId");
            JSONArray ids = homework(b, homeworkId).getJSONArray("questions");
            JSONObject kept = new JSONObject();
            for (int i = 0; i < ids.length(); i++) {
                kept.put(ids.getString(i), new JSONArray());
            }
            JSONArray replyList = call.params.getJSONArray("replyList");
            for (int i = 0; i < replyList.length(); i++) {
                JSONArray rows = kept.optJSONArray(replyList.getJSONObject(i).getString("parent"));
                if (rows == null) {
                    throw new Backend.Fail(1, "题目不存在");
                }
                rows.put(Lessons.marked(b, replyList.getJSONObject(i)));
            }
            answers(call).put(homeworkId, kept);
            return null;
        });
        b.route("get_question_data_new", false, call -> {
            String homeworkId = call.str("homeworkId");
            String questionId = call.str("parentQuestionId");
            JSONArray ids = homework(b, homeworkId).getJSONArray("questions");
            int seqNum = 0;
            for (int i = 0; i < ids.length(); i++) {
                seqNum = ids.getString(i).equals(questionId) ? i + 1 : seqNum;
            }
            if (seqNum == 0) {
                throw new Backend.Fail(1, "题目不存在");
            }
            JSONObject question = Lessons.question(b, questionId).put("seqNum", seqNum);
            JSONObject answers = answers(call).optJSONObject(homeworkId);
            JSONArray rows = answers == null ? null : answers.getJSONArray(questionId);
            return new JSONObject().put("homeworkQuestionInfo", new JSONObject().put("question", question)
                    .put("homeworkAnswer", Lessons.answerList(question, rows)));
        });
        b.route("student_judge_homework_answer", false, call -> {
            JSONObject answers = answers(call).optJSONObject(call.str("homeworkId"));
            Lessons.judge(answers == null ? null : answers.optJSONArray(call.str("questionId")), call.num("rate"));
            return null;
        });
    }

    /** Puts the homework's package among the served files; returns its URL. */
    static String packageUrl(Backend b, String homeworkId) throws Exception {
        JSONArray ids = homework(b, homeworkId).getJSONArray("questions");
        JSONArray questions = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            questions.put(Lessons.question(b, ids.getString(i)).put("seqNum", i + 1));
        }
        String name = "homework/" + homeworkId + ".zip";
        b.files.put(name, zip(new JSONObject().put("questionList", questions)));
        return b.url() + "/files/" + name;
    }

    private static JSONObject homework(Backend b, String homeworkId) throws Exception {
        JSONObject made = Notebook.homework(b, homeworkId);
        if (made != null) {
            return made;
        }
        return Lessons.inLessons(b, "homeworks", "homeworkId", homeworkId, "作业不存在");
    }

    private static JSONObject answers(Backend.Call call) throws Exception {
        if (!call.user.has("homeworkAnswers")) {
            call.user.put("homeworkAnswers", new JSONObject());
        }
        return call.user.getJSONObject("homeworkAnswers");
    }

    private static byte[] zip(JSONObject questionList) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("question_list.json"));
            zip.write(questionList.toString().getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
