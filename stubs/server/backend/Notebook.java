/*
 * Part of the backend stand-in (see Backend): the notebook of wrong questions. Its data file holds
 * a knowledge tree per subject and phase (which bank questions belong to each point) and, per
 * student, the evaluations (kind 1) and practice sets (kind 2) made for him, homeworks whose
 * answers the Homework module keeps like any other's (the seeded student's past ones are seeded
 * with him). Everything is computed from the student's answers, in class (Lessons), to lesson
 * homework and to these sets: a question is in the notebook (its notebook id is the question id)
 * once an answer to it was marked wrong or half right; a point's rate is the share of the judged
 * answers to its questions that are right. A new evaluation or practice set is made of the tree's
 * questions; its package URL (the Homework module's package) appears from the second poll on.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class Notebook {

    private static final int PAGE_SIZE = 10;
    private static final String[] KINDS = {"", "测评", "巩固练习"};

    private Notebook() {
    }

    static void register(Backend b) {
        b.route("get_student_notebook_subject_detail_list", false, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject subject : subjects(b)) {
                if (subject.getInt("phase") == call.user.optInt("phase")) {
                    list.put(new JSONObject().put("name", subject.getString("name"))
                            .put("subject", subject.getInt("subject")).put("phase", subject.getInt("phase")));
                }
            }
            return new JSONObject().put("subjectDetailList", list);
        });
        b.route("notebook/knowledgeList", false, call -> {
            JSONObject subject = subject(b, call.num("subject"), call.num("phase"));
            String parentId = call.str("parentId");
            JSONArray points = parentId.isEmpty() ? subject.getJSONArray("knowledge") : point(b, parentId).getJSONArray("children");
            List<JSONObject> answers = answers(b, call);
            JSONArray list = new JSONArray();
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.getJSONObject(i);
                list.put(new JSONObject().put("id", point.getString("id")).put("name", point.getString("name"))
                        .put("rate", rate(point, answers)).put("expandable", point.has("children")).put("clickable", true));
            }
            JSONObject result = new JSONObject().put("knowledgeList", list);
            if (parentId.isEmpty()) {
                result.put("evaluation", evaluation(b, call, subject));
            }
            return result;
        });
        b.route("notebook/knowledgeSummary", false, call -> {
            JSONObject point = point(b, call.str("knowledgeId"));
            List<JSONObject> answers = answers(b, call);
            double rate = rate(point, answers);
            String text = judged(point, answers) == 0 ? "这个知识点还没有作答记录，做一组练习试试吧"
                    : rate < 0.6 ? "错题较多，先看讲解，再做巩固练习"
                    : rate < 0.85 ? "掌握得不错，把错题再练一练" : "掌握得很好，继续保持";
            return new JSONObject().put("rate", rate).put("inspiringText", text);
        });
        b.route("notebook/wrongQuestionList", false, call -> {
            Set<String> questions = questions(point(b, call.str("knowledgeId")));
            List<JSONObject> answers = answers(b, call);
            List<JSONObject> list = new ArrayList<>();
            for (String questionId : wrong(answers)) {
                if (questions.contains(questionId)) {
                    list.add(new JSONObject().put("objectId", questionId)
                            .put("content", Lessons.question(b, questionId).getString("content"))
                            .put("lastDate", lastWrong(answers, questionId)));
                }
            }
            return new JSONObject().put("notebookList", page(list, call.num("page")));
        });
        b.route("notebook/consolidationHistory", false, call -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject homework : homeworks(b, call)) {
                if (homework.getInt("kind") == 2 && homework.getString("knowledgeId").equals(call.str("knowledgeId"))) {
                    list.add(0, row(call, homework));
                }
            }
            return new JSONObject().put("homeworkList", page(list, call.num("page")));
        });
        b.route("notebook/evaluationHistory", false, call -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject homework : homeworks(b, call)) {
                if (homework.getInt("kind") == 1 && homework.getInt("subject") == call.num("subject")
                        && homework.getInt("phase") == call.num("phase") && submitted(call, homework.getString("homeworkId")) != null) {
                    list.add(0, row(call, homework));
                }
            }
            return new JSONObject().put("homeworkList", page(list, call.num("page")));
        });
        b.route("notebook/knowledgeLessons", false, call -> {
            JSONObject point = point(b, call.str("knowledgeId"));
            Set<String> questions = questions(point);
            JSONArray list = new JSONArray();
            JSONArray courses = Lessons.data(b).getJSONArray("courses");
            for (int i = 0; i < courses.length(); i++) {
                JSONObject course = courses.getJSONObject(i);
                JSONArray lessons = course.getJSONArray("lessons");
                for (int j = 0; j < lessons.length(); j++) {
                    JSONObject lesson = lessons.getJSONObject(j);
                    if (!related(lesson, questions)) {
                        continue;
                    }
                    list.put(new JSONObject().put("curriculumId", lesson.getString("curriculumId"))
                            .put("title", lesson.getString("title")).put("courseName", course.getString("courseTitle"))
                            .put("subjectDetailName", subjectOf(b, point.getString("id")).getString("name"))
                            .put("teacherName", course.getString("teacherName"))
                            .put("wexin_startTime", lesson.getString("planStartTime"))
                            .put("status", Lessons.status(lesson)).put("isFree", lesson.getBoolean("isFree"))
                            .put("payStatus", Lessons.paid(call, course)));
                }
            }
            return new JSONObject().put("lessonList", list);
        });
        b.route("notebook/notebookInfo", false, call -> {
            String questionId = call.str("notebookId");
            if (!wrong(answers(b, call)).contains(questionId)) {
                throw new Backend.Fail(1, "错题不存在");
            }
            JSONObject question = Lessons.question(b, questionId).put("objectId", questionId);
            JSONArray rows = null;
            for (JSONObject answer : answers(b, call)) {
                if (rows == null && answer.getString("questionId").equals(questionId)) {
                    rows = answer.getJSONArray("rows");
                }
            }
            JSONArray answerList = Lessons.answerList(question, rows);
            return new JSONObject().put("notebook", new JSONObject().put("question", question).put("studentAnswerList", answerList));
        });
        b.route("notebook/notebookHistory", false, call -> {
            JSONArray list = new JSONArray();
            for (JSONObject answer : answers(b, call)) {
                if (answer.getString("questionId").equals(call.str("notebookId"))) {
                    list.put(new JSONObject().put("objectId", answer.getString("id"))
                            .put("resourceTypeName", answer.getString("source")).put("title", answer.getString("title"))
                            .put("createTime", answer.getLong("time")));
                }
            }
            return new JSONObject().put("notebookHistory", list);
        });
        b.route("notebook/notebookQuestionAnswer", false, call -> {
            for (JSONObject answer : answers(b, call)) {
                if (answer.getString("id").equals(call.str("studentAnswerId"))
                        && answer.getString("questionId").equals(call.str("questionId"))) {
                    JSONArray rows = answer.getJSONArray("rows");
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < rows.length(); i++) {
                        JSONArray reply = rows.getJSONObject(i).getJSONArray("reply");
                        JSONArray shown = new JSONArray();
                        for (int k = 0; k < reply.length(); k++) {
                            shown.put(Lessons.shown(reply.getString(k)));
                        }
                        JSONArray childIndex = new JSONArray();
                        for (String part : rows.getJSONObject(i).getString("child").split("[:#]")) {
                            if (!part.isEmpty()) {
                                childIndex.put(Integer.parseInt(part));
                            }
                        }
                        list.put(new JSONObject().put("reply", shown).put("childIndex", childIndex)
                                .put("status", rows.getJSONObject(i).getInt("status")));
                    }
                    return new JSONObject().put("questionType", Lessons.question(b, call.str("questionId")).getInt("type"))
                            .put("answerList", list);
                }
            }
            throw new Backend.Fail(1, "作答不存在");
        });
        b.route("notebook/newEvaluation", false, call -> {
            if (call.params.has("homeworkId")) {
                return new JSONObject().put("homeworkUrl", poll(b, call));
            }
            JSONObject subject = subject(b, call.num("subject"), call.num("phase"));
            // The points no submitted evaluation has tested yet; once every point has been, all of them.
            Set<String> tested = new HashSet<>();
            int count = 1;
            for (JSONObject homework : homeworks(b, call)) {
                if (homework.getInt("kind") == 1 && homework.getInt("subject") == subject.getInt("subject")
                        && homework.getInt("phase") == subject.getInt("phase")) {
                    count++;
                    if (submitted(call, homework.getString("homeworkId")) != null) {
                        tested.addAll(strings(homework.getJSONArray("questions")));
                    }
                }
            }
            Set<String> questions = new LinkedHashSet<>();
            for (JSONObject point : leaves(subject.getJSONArray("knowledge"))) {
                Set<String> own = questions(point);
                own.retainAll(tested);
                if (own.isEmpty()) {
                    questions.addAll(questions(point));
                }
            }
            if (questions.isEmpty()) {
                for (JSONObject point : leaves(subject.getJSONArray("knowledge"))) {
                    questions.addAll(questions(point));
                }
            }
            JSONObject homework = create(b, call, subject.getString("name") + "测评（" + count + "）", questions)
                    .put("kind", 1).put("subject", subject.getInt("subject")).put("phase", subject.getInt("phase"));
            return new JSONObject().put("homeworkId", homework.getString("homeworkId"));
        });
        b.route("notebook/newConsolidation", false, call -> {
            if (call.params.has("homeworkId")) {
                return new JSONObject().put("homeworkUrl", poll(b, call));
            }
            JSONObject point = point(b, call.str("knowledgeId"));
            // The point's wrong questions first, then the others, as many as asked for.
            Set<String> questions = new LinkedHashSet<>(wrong(answers(b, call)));
            questions.retainAll(questions(point));
            questions.addAll(questions(point));
            List<String> picked = new ArrayList<>(questions).subList(0, Math.min(questions.size(), call.num("questionCount")));
            int count = 1;
            for (JSONObject homework : homeworks(b, call)) {
                count += homework.getInt("kind") == 2 && homework.getString("knowledgeId").equals(point.getString("id")) ? 1 : 0;
            }
            JSONObject homework = create(b, call, point.getString("name") + "练习（" + count + "）", picked)
                    .put("kind", 2).put("knowledgeId", point.getString("id"));
            return new JSONObject().put("homeworkId", homework.getString("homeworkId")).put("homeworkUrl", "");
        });
    }

    private static List<JSONObject> subjects(Backend b) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray subjects = b.data("notebook").getJSONArray("subjects");
        for (int i = 0; i < subjects.length(); i++) {
            list.add(subjects.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject subject(Backend b, int subject, int phase) throws Exception {
        for (JSONObject s : subjects(b)) {
            if (s.getInt("subject") == subject && s.getInt("phase") == phase) {
                return s;
            }
        }
        throw new Backend.Fail(1, "没有这个科目的错题本");
    }

    /** The subject whose tree holds the point. */
    private static JSONObject subjectOf(Backend b, String knowledgeId) throws Exception {
        for (JSONObject subject : subjects(b)) {
            if (find(subject.getJSONArray("knowledge"), knowledgeId) != null) {
                return subject;
            }
        }
        throw new Backend.Fail(1, "知识点不存在");
    }

    private static JSONObject point(Backend b, String knowledgeId) throws Exception {
        return find(subjectOf(b, knowledgeId).getJSONArray("knowledge"), knowledgeId);
    }

    private static JSONObject find(JSONArray points, String knowledgeId) throws Exception {
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            JSONObject found = point.getString("id").equals(knowledgeId) ? point
                    : point.has("children") ? find(point.getJSONArray("children"), knowledgeId) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The points of the trees that hold questions. */
    private static List<JSONObject> leaves(JSONArray points) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < points.length(); i++) {
            JSONObject point = points.getJSONObject(i);
            if (point.has("children")) {
                list.addAll(leaves(point.getJSONArray("children")));
            } else {
                list.add(point);
            }
        }
        return list;
    }

    /** The questions of the point and the points under it. */
    private static Set<String> questions(JSONObject point) throws Exception {
        Set<String> set = new LinkedHashSet<>();
        for (JSONObject leaf : leaves(new JSONArray().put(point))) {
            set.addAll(strings(leaf.getJSONArray("questions")));
        }
        return set;
    }

    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** The student's evaluations and practice sets, oldest first. */
    private static List<JSONObject> homeworks(Backend b, Backend.Call call) throws Exception {
        JSONArray homeworks = made(b, call);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < homeworks.length(); i++) {
            list.add(homeworks.getJSONObject(i));
        }
        return list;
    }

    private static JSONArray made(Backend b, Backend.Call call) throws Exception {
        JSONObject all = b.data("notebook").getJSONObject("homeworks");
        if (!all.has(call.user.getString("phone"))) {
            all.put(call.user.getString("phone"), new JSONArray());
        }
        return all.getJSONArray(call.user.getString("phone"));
    }

    /** A new set of these questions, made now, among the student's. */
    private static JSONObject create(Backend b, Backend.Call call, String name, Collection<String> questions) throws Exception {
        JSONObject homework = new JSONObject().put("homeworkId", UUID.randomUUID().toString()).put("homeworkName", name)
                .put("publishTime", System.currentTimeMillis() / 1000).put("questions", new JSONArray(questions))
                .put("polls", 0);
        made(b, call).put(homework);
        return homework;
    }

    /** A poll for a new homework's package: none at the first poll, its URL from the second on. */
    private static String poll(Backend b, Backend.Call call) throws Exception {
        for (JSONObject homework : homeworks(b, call)) {
            if (homework.getString("homeworkId").equals(call.str("homeworkId"))) {
                int polls = homework.getInt("polls") + 1;
                homework.put("polls", polls);
                return polls < 2 ? "" : Homework.packageUrl(b, homework.getString("homeworkId"));
            }
        }
        throw new Backend.Fail(1, "作业不存在");
    }

    /** Any student's evaluation or practice set with this id (a homework the Homework module serves), or null. */
    static JSONObject homework(Backend b, String homeworkId) throws Exception {
        JSONObject all = b.data("notebook").getJSONObject("homeworks");
        for (Iterator<String> phones = all.keys(); phones.hasNext(); ) {
            JSONArray homeworks = all.getJSONArray(phones.next());
            for (int i = 0; i < homeworks.length(); i++) {
                if (homeworks.getJSONObject(i).getString("homeworkId").equals(homeworkId)) {
                    return homeworks.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** A history row: name, time and the share of its questions answered right. */
    private static JSONObject row(Backend.Call call, JSONObject homework) throws Exception {
        JSONObject answers = submitted(call, homework.getString("homeworkId"));
        int right = 0;
        for (String questionId : strings(homework.getJSONArray("questions"))) {
            right += answers != null && Lessons.status(answers.getJSONArray(questionId)) == 1 ? 1 : 0;
        }
        return new JSONObject().put("homeworkId", homework.getString("homeworkId"))
                .put("homeworkName", homework.getString("homeworkName")).put("publishTime", homework.getLong("publishTime"))
                .put("correctRate", (double) right / homework.getJSONArray("questions").length());
    }

    /**
     * Every answer of the student, newest first: {id, questionId, source, title, time (unix s), rows}.
     * In-class answers and those of a lesson's homework are dated at the lesson's start; those of an
     * evaluation or practice set (kept by the Homework module once submitted) when it was made.
     */
    private static List<JSONObject> answers(Backend b, Backend.Call call) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONObject saved = call.user.optJSONObject("lessonAnswers");
        JSONArray courses = Lessons.data(b).getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONArray lessons = courses.getJSONObject(i).getJSONArray("lessons");
            for (int j = 0; j < lessons.length(); j++) {
                JSONObject lesson = lessons.getJSONObject(j);
                long time = Lessons.start(lesson) / 1000;
                JSONArray questions = lesson.getJSONArray("questions");
                for (int k = 0; k < questions.length(); k++) {
                    String id = questions.getJSONObject(k).getString("curriculumQuestionId");
                    if (saved != null && saved.has(id)) {
                        list.add(answer(id, questions.getJSONObject(k).getString("questionId"), "课堂练习",
                                lesson.getString("title"), time, saved.getJSONArray(id)));
                    }
                }
                JSONArray homeworks = lesson.getJSONArray("homeworks");
                for (int k = 0; k < homeworks.length(); k++) {
                    addSubmitted(list, call, homeworks.getJSONObject(k), "作业", time);
                }
            }
        }
        for (JSONObject homework : homeworks(b, call)) {
            addSubmitted(list, call, homework, KINDS[homework.getInt("kind")], homework.getLong("publishTime"));
        }
        list.sort((x, y) -> Long.compare(y.optLong("time"), x.optLong("time")));
        return list;
    }

    private static void addSubmitted(List<JSONObject> list, Backend.Call call, JSONObject homework, String source, long time)
            throws Exception {
        JSONObject answers = submitted(call, homework.getString("homeworkId"));
        for (String questionId : strings(homework.getJSONArray("questions"))) {
            if (answers != null) {
                list.add(answer(homework.getString("homeworkId") + "-" + questionId, questionId, source,
                        homework.getString("homeworkName"), time, answers.getJSONArray(questionId)));
            }
        }
    }

    private static JSONObject answer(String id, String questionId, String source, String title, long time, JSONArray rows)
            throws Exception {
        return new JSONObject().put("id", id).put("questionId", questionId).put("source", source).put("title", title)
                .put("time", time).put("rows", rows);
    }

    /** A submitted homework's answers as the Homework module keeps them (by question id), or null. */
    private static JSONObject submitted(Backend.Call call, String homeworkId) {
        JSONObject answers = call.user.optJSONObject("homeworkAnswers");
        return answers == null ? null : answers.optJSONObject(homeworkId);
    }

    /** The questions of the notebook: answered wrong or half right at least once, the latest such first. */
    private static Set<String> wrong(List<JSONObject> answers) throws Exception {
        Set<String> set = new LinkedHashSet<>();
        for (JSONObject answer : answers) {
            int status = Lessons.status(answer.getJSONArray("rows"));
            if (status == 2 || status == 3) {
                set.add(answer.getString("questionId"));
            }
        }
        return set;
    }

    private static long lastWrong(List<JSONObject> answers, String questionId) throws Exception {
        for (JSONObject answer : answers) {
            int status = Lessons.status(answer.getJSONArray("rows"));
            if (answer.getString("questionId").equals(questionId) && (status == 2 || status == 3)) {
                return answer.getLong("time");
            }
        }
        return 0;
    }

    /** The number of judged answers to the point's questions. */
    private static int judged(JSONObject point, List<JSONObject> answers) throws Exception {
        Set<String> questions = questions(point);
        int judged = 0;
        for (JSONObject answer : answers) {
            judged += questions.contains(answer.getString("questionId")) && Lessons.status(answer.getJSONArray("rows")) != 4 ? 1 : 0;
        }
        return judged;
    }

    /** The share of the judged answers to the point's questions that are right (0 with none). */
    private static double rate(JSONObject point, List<JSONObject> answers) throws Exception {
        Set<String> questions = questions(point);
        int right = 0;
        for (JSONObject answer : answers) {
            right += questions.contains(answer.getString("questionId")) && Lessons.status(answer.getJSONArray("rows")) == 1 ? 1 : 0;
        }
        int judged = judged(point, answers);
        return judged == 0 ? 0 : (double) right / judged;
    }

    /** Evaluations of the subject: any submitted, every point tested, the last submission, those left unsubmitted. */
    private static JSONObject evaluation(Backend b, Backend.Call call, JSONObject subject) throws Exception {
        boolean doneAny = false;
        long last = 0;
        Set<String> tested = new HashSet<>();
        JSONArray unsubmitted = new JSONArray();
        for (JSONObject homework : homeworks(b, call)) {
            if (homework.getInt("kind") != 1 || homework.getInt("subject") != subject.getInt("subject")
                    || homework.getInt("phase") != subject.getInt("phase")) {
                continue;
            }
            if (submitted(call, homework.getString("homeworkId")) != null) {
                doneAny = true;
                last = Math.max(last, homework.getLong("publishTime"));
                tested.addAll(strings(homework.getJSONArray("questions")));
            } else {
                unsubmitted.put(new JSONObject().put("homeworkId", homework.getString("homeworkId"))
                        .put("homeworkName", homework.getString("homeworkName")));
            }
        }
        boolean doneInitials = true;
        for (JSONObject point : leaves(subject.getJSONArray("knowledge"))) {
            Set<String> own = questions(point);
            own.retainAll(tested);
            doneInitials &= !own.isEmpty();
        }
        return new JSONObject().put("doneAny", doneAny).put("doneInitials", doneInitials)
                .put("lastSubmitTime", last).put("unsubmitted", unsubmitted);
    }

    /** Whether any of the lesson's in-class or homework questions is among these. */
    private static boolean related(JSONObject lesson, Set<String> questions) throws Exception {
        JSONArray entries = lesson.getJSONArray("questions");
        for (int i = 0; i < entries.length(); i++) {
            if (questions.contains(entries.getJSONObject(i).getString("questionId"))) {
                return true;
            }
        }
        JSONArray homeworks = lesson.getJSONArray("homeworks");
        for (int i = 0; i < homeworks.length(); i++) {
            for (String questionId : strings(homeworks.getJSONObject(i).getJSONArray("questions"))) {
                if (questions.contains(questionId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Page n (from 1) of the list. */
    private static JSONArray page(List<JSONObject> list, int page) {
        JSONArray array = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(list.size(), page * PAGE_SIZE); i++) {
            array.put(list.get(i));
        }
        return array;
    }
}
