/*
 * Turns one question JSON object into a Question. from() reads the fields, optional setAnswer()
 * and setIndex() calls adjust them, and build() picks a subclass by the "type" value. The call
 * order matters: from() overwrites index and originalJSON, so setIndex() must follow it. Nested
 * types recurse, building each child with a fresh factory. A child object that carries its own
 * reply and status is reused as that child's answer. Unknown types build null.
 */
package net.lanrelor.zldd_student.models.question;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionFactory {

    /**
     * Kept as text so that build() can reparse it for blankFormat when a gap-filling question has
     * no answer.
     */
    private String originalJSON;
    private String questionId;
    private int typeId;
    private int judgeType;
    private String typeName;
    private String content;
    private int index;
    private int lessonQuestionType;
    private JSONArray children;
    private JSONArray choices;
    private JSONArray answer;
    private String analysis;

    /**
     * optString yields "" for missing keys, which is why the fallbacks below test for the empty
     * string.
     */
    public QuestionFactory from(JSONObject json) {
        originalJSON = json.toString();
        questionId = json.optString("id");
        // Objects without "id" are identified by "objectId" instead.
        if (questionId == null || questionId.equals("")) {
            questionId = json.optString("objectId");
        }
        typeId = json.optInt("type");
        judgeType = json.optInt("isAutoJudge");
        typeName = json.optString("questionParentTypeName");
        content = json.optString("content");
        // The index comes from "seqNum", falling back to "questionOrderName", and defaults to 1
        // when both are empty or not an integer. For example, "3" gives 3, while "A" makes
        // parseInt throw and gives 1.
        String seqNumStr = json.optString("seqNum");
        if (seqNumStr == null || seqNumStr.equals("")) {
            seqNumStr = json.optString("questionOrderName");
        }
        if (seqNumStr == null || seqNumStr.equals("")) {
            index = 1;
        } else {
            try {
                index = Integer.parseInt(seqNumStr);
            } catch (Exception e) {
                index = 1;
            }
        }
        lessonQuestionType = json.optInt("lessonQuestionType");

        // Sub-questions may arrive under either key; "subQuestions" wins when both are present.
        children = json.optJSONArray("subQuestions");
        if (children == null) {
            children = json.optJSONArray("groupQuestionList");
        }
        choices = json.optJSONArray("choiceList");
        analysis = json.optString("analysis");
        return this;
    }

    /**
     * Null means unanswered. Choice and image questions read only element 0, while gap-filling
     * questions read one element per blank.
     */
    public QuestionFactory setAnswer(JSONArray answerArray) {
        answer = answerArray;
        return this;
    }

    /**
     * Must be called after from(), which would otherwise replace this value with the parsed
     * seqNum.
     */
    public QuestionFactory setIndex(int i) {
        this.index = i;
        return this;
    }

    public Question build() {
        // children and choices are used without null checks, so nested types need a sub-question
        // array and choice types need "choiceList".
        switch (typeId) {
            case 7:
            case 8:
                List<Question> childQuestions = new ArrayList<>();
                for (int j = 0; j < children.length(); j++) {
                    JSONObject childAnswerJsonObject = children.optJSONObject(j);
                    // A child object that has both "reply" and "status" becomes its own
                    // one-element answer array. For example, {"reply":["B"],"status":1,...} makes
                    // that child answered "B" with status 1.
                    JSONArray childAnswerJsonArray =
                            (childAnswerJsonObject != null && childAnswerJsonObject.has("reply") && childAnswerJsonObject.has("status")) ?
                                    new JSONArray().put(childAnswerJsonObject) : null;
                    // Children are renumbered 1..n by position, which overrides any seqNum they
                    // carry. A child of unknown type is added as null.
                    childQuestions.add(new QuestionFactory()
                            .from(children.optJSONObject(j))
                            .setIndex(j + 1)
                            .setAnswer(childAnswerJsonArray)
                            .build());
                }
                NestedQuestion nestedQuestion = new NestedQuestion(content, childQuestions);
                nestedQuestion.id = questionId;
                nestedQuestion.typeName = typeName;
                nestedQuestion.setIndex(index);
                nestedQuestion.setLessonQuestionType(lessonQuestionType);
                nestedQuestion.setAnalysis(analysis);
                return nestedQuestion;
            // Types 1 and 3 share the single-choice model.
            case 1:
            case 3: {
                List<Choice> choiceList = new ArrayList<>();
                for (int i = 0; i < choices.length(); i++) {
                    JSONObject choiceObject = choices.optJSONObject(i);
                    choiceList.add(fromChoice(choiceObject));
                }
                SingleChoiceQuestion singleChoiceQuestion = new SingleChoiceQuestion(content, choiceList);
                singleChoiceQuestion.id = questionId;
                singleChoiceQuestion.typeName = typeName;
                singleChoiceQuestion.setIndex(index);
                singleChoiceQuestion.setLessonQuestionType(lessonQuestionType);
                singleChoiceQuestion.setAnalysis(analysis);
                // Missing pieces fall back to empty JSON, so [{}] yields answer "" with status 0.
                // Because that is still a submitted answer, it gets score 0 and is locked against
                // edits. For example, [{"reply":["A"],"status":1}] gives "A" with score 100.
                if (answer != null) {
                    JSONObject answerObj = answer.optJSONObject(0);
                    answerObj = answerObj == null ? new JSONObject() : answerObj;
                    JSONArray answerReplyArray = answerObj.optJSONArray("reply");
                    answerReplyArray = answerReplyArray == null ? new JSONArray() : answerReplyArray;
                    int answerStatus = answerObj.optInt("status");
                    String answerValue = answerReplyArray.optString(0);
                    answerValue = answerValue == null ? "" : answerValue;
                    singleChoiceQuestion.answer = new SingleChoiceAnswer(answerValue, answerStatus);
                } else {
                    singleChoiceQuestion.answer = new SingleChoiceAnswer();
                }
                return singleChoiceQuestion;
            }
            case 4: // 填空题
                // Only auto-judged type 4 becomes a gap-filling question.
                if (judgeType == 1) {
                    GapFillingQuestion gapFillingQuestion = new GapFillingQuestion(content);
                    gapFillingQuestion.id = questionId;
                    gapFillingQuestion.typeName = typeName;
                    gapFillingQuestion.setIndex(index);
                    gapFillingQuestion.setLessonQuestionType(lessonQuestionType);
                    gapFillingQuestion.setAnalysis(analysis);
                    gapFillingQuestion.originalJSON = originalJSON;

                    gapFillingQuestion.answer = new ArrayList<>();
                    // Each element becomes one blank's answer and must contain a "reply" array.
                    // For example, [{"reply":["x"],"status":1},{"reply":["y","z"],"status":0}]
                    // gives two blanks.
                    if (answer != null) {
                        for (int i = 0; i < answer.length(); i++) {
                            JSONObject blankAnswer = answer.optJSONObject(i);
                            JSONArray blankReply = blankAnswer.optJSONArray("reply");
                            List<String> replyList = new ArrayList<>();
                            for (int k = 0; k < blankReply.length(); k++) {
                                replyList.add(blankReply.optString(k));
                            }
                            gapFillingQuestion.answer.add(new GapFillingAnswer(replyList, blankAnswer.optInt("status")));
                        }
                    } else {
                        // Without answers, one empty answer is created per blankFormat entry. If
                        // the key is absent, the resulting exception is caught and printed, and
                        // the list stays empty.
                        try {
                            JSONArray blank = new JSONObject(originalJSON).optJSONArray("blankFormat");
                            for (int i = 0; i < blank.length(); i++) {
                                gapFillingQuestion.answer.add(new GapFillingAnswer());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    return gapFillingQuestion;
                }
                // 非自动判分的填空题按图片题处理
            case 5: {
                // Also reached by fall-through from type 4, so unjudged gap-filling JSON is read
                // as an image question.
                ImageQuestion imageQuestion = new ImageQuestion(content);
                imageQuestion.id = questionId;
                imageQuestion.typeName = typeName;
                imageQuestion.setIndex(index);
                imageQuestion.setLessonQuestionType(lessonQuestionType);
                imageQuestion.setAnalysis(analysis);
                if (answer != null) {
                    JSONObject answerObj = answer.optJSONObject(0);
                    answerObj = answerObj == null ? new JSONObject() : answerObj;
                    JSONArray answerReplyArray = answerObj.optJSONArray("reply");
                    answerReplyArray = answerReplyArray == null ? new JSONArray() : answerReplyArray;
                    int answerStatus = answerObj.optInt("status");
                    // Unlike the single-choice case, every reply string is kept, not only the
                    // first.
                    List<String> reply = new ArrayList<>();
                    for (int j = 0; j < answerReplyArray.length(); j++) {
                        reply.add(answerReplyArray.optString(j));
                    }
                    imageQuestion.answer = new ImageAnswer(reply, answerStatus);
                } else {
                    imageQuestion.answer = new ImageAnswer();
                }
                return imageQuestion;
            }
            // Callers of build() must handle null for any type not listed above.
            default:
                return null;
        }
    }

    /**
     * json must be non-null; a choice without codeKey or content gets "".
     */
    protected Choice fromChoice(JSONObject json) {
        String codeKey = json.optString("codeKey");
        String content = json.optString("content");
        return new Choice(codeKey, content);
    }
}
