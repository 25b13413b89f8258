/*
 * Holds app-wide lookup tables and constants. SparseArrays map numeric subject and phase codes to
 * display names and are filled once in the static block. The rest are activity request codes,
 * local asset URLs for question scripts and styles, and two mutable payment tip strings that start
 * empty.
 */
package net.lanrelor.zldd_student.base;

import android.util.SparseArray;

public class Constants {

    // 学科对应表
    public static SparseArray<String> subjectMap = new SparseArray<>();
    // 学段对应表
    public static SparseArray<String> phaseMap;
    // 回放状态对应表
    public static SparseArray<String> lessonStatusMap;

    static {
        // Keys are the numeric codes: subjectMap.get(2) returns "数学", and an unmapped code such as
        // 10 gets null from SparseArray.get.
        subjectMap.put(1, "语文");
        subjectMap.put(2, "数学");
        subjectMap.put(3, "英语");
        subjectMap.put(4, "物理");
        subjectMap.put(5, "化学");
        subjectMap.put(6, "生物");
        subjectMap.put(7, "历史");
        subjectMap.put(8, "政治");
        subjectMap.put(9, "地理");

        phaseMap = new SparseArray<>();
        phaseMap.put(1, "小学");
        phaseMap.put(2, "初中");
        phaseMap.put(3, "高中");

        // Left empty here, so every lookup returns null unless entries are added at runtime.
        lessonStatusMap = new SparseArray<>();
    }

    /**
     * Six distinct codes, 1001 to 1006, let a result handler tell which request came back.
     */
    public static final int REQUEST_CODE_ANSWER_QUESTION = 1001; // 课内题目、讲内作业题目
    public static final int REQUEST_CODE_ANSWER_EVALUATION = 1002; // 评测题目
    public static final int REQUEST_CODE_ANSWER_CONSOLIDATE = 1003; // 巩固练习题目
    public static final int REQUEST_CODE_PHOTO_PICK = 1004; // 相册
    public static final int REQUEST_CODE_PHOTO_SHOT = 1005; // 拍照
    public static final int SETTINGS = 1006; // 设置

    public class QuestionJS {
        public static final String JQUERY = "file:///android_asset/web/js/jquery-3.3.1.min.js";
        public static final String KATEX = "file:///android_asset/web/js/katex.min.js";
        public static final String GAPFILLING = "file:///android_asset/web/js/gapfilling.js";
    }

    public class QuestionCSS {
        public static final String BASIC = "file:///android_asset/web/css/question.css";
    }

    public static final int MAX_IMAGES = 3;
    public static final String STUDENT_ANSWER_ORIGIN = "http://test.res.school-app.example";
    public static final int STUDENT_QUESTION_ANSWER_STATUS_WAIT_JUDGE = 4;

    public static String paySuccessTip = "";
    public static String paySuccessTipColor = "";

    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
}
