/*
 * Renders one question on a student answer board and collects the student's input, acting as the
 * view side of a presenter contract whose presenter decides which display method runs. A question
 * is shown either for answering or for review. Answering (displayAsQuestion) offers clickable
 * choices, child-question tabs, photo answers and a handwriting pad that feeds recognized text
 * into the question page's JavaScript. Review (displayAsAnswer) shows result icons, submitted
 * images, per-blank results and analysis, and displayAsNotebook adds an answer-history list on top
 * of it. Clicks and activity results are routed through onClick and onActivityResult back to the
 * presenter, which must exist before initData runs.
 */
package net.lanrelor.zldd_student.ui.answerboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.myscript.iink.Configuration;
import com.myscript.iink.ContentPackage;
import com.myscript.iink.ContentPart;
import com.myscript.iink.ConversionState;
import com.myscript.iink.Editor;
import com.myscript.iink.Engine;
import com.myscript.iink.IEditorListener;
import com.myscript.iink.MimeType;
import com.myscript.iink.uireferenceimplementation.EditorView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ZlddStudentApplication;
import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.js.GapFillingQuestionJSInterface;
import net.lanrelor.zldd_student.models.question.Choice;
import net.lanrelor.zldd_student.models.question.GapFillingQuestion;
import net.lanrelor.zldd_student.models.question.ImageQuestion;
import net.lanrelor.zldd_student.models.question.NestedQuestion;
import net.lanrelor.zldd_student.models.question.Question;
import net.lanrelor.zldd_student.models.question.SingleChoiceQuestion;
import net.lanrelor.zldd_student.ui.fragments.BaseFragment;
import net.lanrelor.zldd_student.ui.view.ImageGridView;
import net.lanrelor.zldd_student.ui.view.QuestionWebView;
import net.lanrelor.zldd_student.ui.view.SquareImageView;
import net.lanrelor.zldd_student.util.DateUtil;
import net.lanrelor.zldd_student.util.ImageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 做题板总UI
 */
public class AnswerBoardFragment extends BaseFragment implements AnswerBoardContract.View, View.OnClickListener {
    private static final String TAG = AnswerBoardFragment.class.getSimpleName();
    /**
     * Created by setPresenter or changePresenterModel; initData calls start on it, so it must be
     * non-null by then.
     */
    public AnswerBoardContract.Presenter mPresenter;

    /**
     * Read from the fragment arguments in getBundle; a non-empty value makes setPresenter() build
     * the notebook presenter.
     */
    private String mNotebookId;

    /**
     * 父question的区域，包含题干内容和选项
     */
    private TextView tvBadge, tvQuestionType;
    /**
     * Main question page; it is also the target of the write pad's JavaScript calls
     * (insertRecognized, clearCurrent, forward, backward).
     */
    private QuestionWebView wvContent;
    private LinearLayout llChoices;
    /**
     * Child-question tabs; each RadioButton's id is its child index, and the change listener
     * relies on that to pick the child.
     */
    private RadioGroup rgIndices;
    private ConstraintLayout clWrapper;
    private ConstraintLayout clWritePadWrapper;
    /**
     * Looked up in showWritePad rather than bindViewInstance, so it stays null until the pad has
     * been shown once; the write-pad button handlers in onClick use it.
     */
    private EditorView editorView;

    private ImageView ivQuestionResult;

    /**
     * 子question的区域
     */
    private WebView wvChildContent;
    private ImageView ivChildQuestionResult;

    /**
     * 刷新内容
     */
    private TextView tvRefreshContent;

    /**
     * 图片组图片区域
     */
    private Button btnAddImage;
    private ImageGridView gvImage;
    private RecyclerView rvImageAnswers;
    /**
     * 学生图片作答区域
     */
    private TextView tvImageAnswerTitle;
    private LinearLayout llImageAnswers;

    /**
     * 笔记本练习区域
     */
    private RecyclerView rvNotebookHistory;
    private ConstraintLayout clNotebook;

    /**
     * 参考答案区域
     */
    private TextView tvAnalysisTitle;
    private QuestionWebView wvAnalysis;

    /**
     * Absolute path of the temp file handed to the camera; onActivityResult reads it back because
     * the picture is written to that file.
     */
    private String mCurrentPhotoPath;


    /**
     * 输入手写板
     */
    private ImageView ivConfirm, ivClear;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ImageView ivBackSpace;
    private ImageView ivFold;

    /**
     * Notebook作答
     */
    private Dialog lastCreatedDialog = null;


    /**
     * Others
     */
    private boolean showAnalysis = false;  //做完题之后才加上
    /**
     * Choice check boxes in choice order; onClick treats a box's tag as its index in this list, so
     * displayChoices empties it before rebuilding.
     */
    private List<CheckBox> checkBoxes = new ArrayList<>();
    private List<Uri> imageUriList = new ArrayList<>();

    // iINK
    private ContentPackage msIInkContentPackage;
    private ContentPart msIInkContentPart;
    /**
     * Decoded thumbnails keyed by URI string, held by the fragment rather than the adapter so that
     * a new ImageAdapter reuses earlier decodes.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<>();
    /**
     * Token of the most recent ink change; a delayed conversion runs only if no newer change has
     * replaced it.
     */
    private String changeId = "";

    /**
     * From the "via" argument, defaulting to 1 when arguments exist.
     */
    int openVia;

    @Override
    public void setPresenter() {
        // Only builds a presenter when none exists and a non-empty notebook id was supplied;
        // otherwise mPresenter keeps whatever setPresenter(model) set, and stays null if neither
        // happened.
        if (mPresenter == null) {
            if (mNotebookId != null && !mNotebookId.equals("")) {
                Log.i(TAG, "setPresenter: 错题本模式");
                mPresenter = new AnswerBoardPresenter(this, mNotebookId);
            }
        }
    }

    public void setPresenter(AnswerBoardContract.Model model) {
        Log.i(TAG, "setPresenter: (with model)");
        // Replaces any existing presenter without starting it; initData starts it later.
        mPresenter = new AnswerBoardPresenter(this, model);
    }


    // 改变presenter的内容
    public void changePresenterModel(AnswerBoardContract.Model model) {
        Log.i(TAG, "changePresenterModel: (with model)");
        // Unlike setPresenter(model), this starts the new presenter at once, so it can be used to
        // swap content after initData has run.
        mPresenter = new AnswerBoardPresenter(this, model);
        mPresenter.start();
    }

    @Override
    public void displayQuestionContent(String content) {
        // Loads raw HTML with only the question stylesheet and an empty id.
        List<String> cssLinkList = new ArrayList<>();
        cssLinkList.add("file:///android_asset/web/css/question.css");
        this.wvContent.loadContent(content, "", new ArrayList(), cssLinkList);
    }

    /*       显示内容       */

    @Override
    public void displayAsQuestion(final Question questionObj) {
        // 题型标签
        this.displayHeadline(questionObj);

        // 题干部分
        List<String> cssLinkList = new ArrayList<>();
        cssLinkList.add("file:///android_asset/web/css/question.css");
        List<String> jsLinkList = new ArrayList<>();
        jsLinkList.add("file:///android_asset/web/js/jquery-3.3.1.min.js");
        jsLinkList.add("file:///android_asset/web/js/katex.min.js");
        // Gap-filling questions load the interactive page by question id and register a JavaScript
        // bridge named "answer" so the page can call back into this fragment; other types load
        // static HTML with the question stylesheet.
        if (questionObj instanceof GapFillingQuestion) {
            wvContent.loadInteractiveQuestionContent("", questionObj.getId());
            Log.i(TAG, "displayAsQuestion: \"setQuestionJsInterface\"");
            wvContent.setQuestionJsInterface(new GapFillingQuestionJSInterface(this), questionObj, "answer");
        } else {
            this.wvContent.loadContent(questionObj.getContent(), questionObj.getId(), new ArrayList(), cssLinkList);
        }

        // 选项部分
        if (questionObj.hasChoices()) {
            // A question that reports choices is cast to SingleChoiceQuestion; choices are enabled
            // for answering.
            this.displayChoices((SingleChoiceQuestion) questionObj, true);
        } else {
            llChoices.setVisibility(View.GONE);
        }

        // 子问题作答部分（如果有）
        if (questionObj.hasChildren()) {
            // 读取上次作答位置
            int initChildIndex = this.mPresenter.getDefaultChildIndex();

            // The presenter is told which child is current before the child is drawn, so presenter
            // state and the checked tab agree.
            this.mPresenter.switchChild(initChildIndex);

            // 显示子问题选择
            this.displayChildQuestionSelector((NestedQuestion) questionObj, initChildIndex, true);

            // 显示默认问题
            this.displayChildQuestion(((NestedQuestion) questionObj).getChildren().get(initChildIndex), true);
        } else {
            // Without children, both the tab strip and the child stem are hidden.
            this.rgIndices.setVisibility(View.GONE);
            this.wvChildContent.setVisibility(View.GONE);
        }

        // 图片部分
        if (questionObj instanceof ImageQuestion) { //是学生图片作答的话才显示
            Log.i(TAG, "displayAsQuestion: IS ImageQuestion");
            // Only image questions show the add-image button and the grid of images from
            // getLocalAnswer.
            btnAddImage.setVisibility(View.VISIBLE);
            gvImage.setVisibility(View.VISIBLE);
            this.displayImageAnswer((ImageQuestion) questionObj);
        } else {
            btnAddImage.setVisibility(View.GONE);
            gvImage.setVisibility(View.GONE);
        }

        // 内容可见
        this.clWritePadWrapper.setVisibility(View.GONE);
        this.clWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * 显示题型信息
     *
     * @param questionObj
     */
    public void displayHeadline(Question questionObj) {
        // Lesson type 1 shows the badge "例题" plus the index and type 2 shows "习题" plus the index,
        // e.g. type 2 with index 3 gives "习题3"; any other type hides the badge.
        tvQuestionType.setText(questionObj.getTypeName());
        int questionIndex = questionObj.getIndex();
        switch (questionObj.getLessonQuestionType()) {
            case 1: // 例题
                tvBadge.setVisibility(View.VISIBLE);
                tvBadge.setText("例题" + questionIndex);
                break;
            case 2: // 习题
                tvBadge.setVisibility(View.VISIBLE);
                tvBadge.setText("习题" + questionIndex);
                break;
            default:
                tvBadge.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Rebuilds the choice list from scratch. Old boxes lose their click listener and are dropped
     * from checkBoxes before generateChoiceView appends the new ones, so a box's position in
     * checkBoxes matches its choice index. With makeEnable false the boxes are read-only and get
     * no listener. A choice whose view fails to build is logged and skipped.
     */
    public void displayChoices(SingleChoiceQuestion questionObj, boolean makeEnable) {
        llChoices.setVisibility(View.VISIBLE);
        this.llChoices.removeAllViews();

        for (CheckBox cb : this.checkBoxes) {
            cb.setOnClickListener(null);
        }

        checkBoxes.clear();

        List<Choice> choices = questionObj.getChoiceList();
        for (int j = 0; j < choices.size(); j++) {
            try {
                View choiceView = this.generateChoiceView(choices.get(j), j, questionObj.getAnswerString(), makeEnable);
                this.llChoices.addView(choiceView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds one numbered RadioButton per child, checks the one at defaultChildIndex, then
     * installs the change listener. A null or empty child list leaves the tab strip as it was.
     * Because the listener is set after the default is checked, building the tabs does not trigger
     * switchChild or a redraw.
     */
    public void displayChildQuestionSelector(final NestedQuestion questionObj, int defaultChildIndex, final boolean makeEnable) {
        final List<Question> childList = questionObj.getChildren();
        if (childList != null && childList.size() > 0) {
            this.rgIndices.setVisibility(View.VISIBLE);
            this.rgIndices.removeAllViews();
            // 初始化radio group
            for (int i = 0; i < childList.size(); i++) {
                try {
                    // The default button is checked before it is added; RadioGroup records a
                    // checked child as its selection when it is added.
                    View indexView = this.generateIndexView(childList.get(i), i, (i == defaultChildIndex));

                    this.rgIndices.addView(indexView);
                } catch (Exception e) {
                    Log.e(TAG, "displayAsQuestion: ", e);
                }
            }

            // 监听子问题切换
            this.rgIndices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // 更新选择状态
                    Log.i(TAG, "onCheckedChanged: " + i);
                    // i is the checked RadioButton's id, which generateIndexView set to the child
                    // index, so it doubles as the list position.
                    mPresenter.switchChild(i);

                    // 更新题干部分
                    displayChildQuestion(questionObj.getChildren().get(i), makeEnable);
                    // Analysis follows the selected child only in review mode.
                    if (showAnalysis) {
                        updateAnalysis(questionObj.getChildren().get(i).getAnalysis());
                    }

                }
            });

        }
    }

    /**
     * Shows the child stem only when its HTML is non-empty. Answer status 1 shows the right icon,
     * 2 the wrong icon, and any other value hides the icon. Choices are redrawn only when the
     * child has them; otherwise the choice area keeps its current content.
     */
    public void displayChildQuestion(final Question questionObj, boolean makeEnable) {
        String content = questionObj.getContent();
        if (content == null || content.equals("")) {
            this.wvChildContent.setVisibility(View.GONE);
        } else {
            this.wvChildContent.setVisibility(View.VISIBLE);
            this.wvChildContent.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }

        switch (questionObj.getAnswerStatus()) {
            case 1: // 正确
                ivChildQuestionResult.setVisibility(View.VISIBLE);
                ivChildQuestionResult.setImageResource(R.drawable.ques_right);
                break;
            case 2: // 错误
                ivChildQuestionResult.setVisibility(View.VISIBLE);
                ivChildQuestionResult.setImageResource(R.drawable.ques_wrong);
                break;
            default: // 待判
                ivChildQuestionResult.setVisibility(View.GONE); //默认是待判
                break;
        }

        if (questionObj.hasChoices()) {
            this.displayChoices((SingleChoiceQuestion) questionObj, makeEnable);
        }
    }

    public void displayImageAnswer(final ImageQuestion questionObj) {
        // Passes the question's local answer URIs to the image grid.
        displayStudentImageAnswer(questionObj.getLocalAnswer());
    }

    /**
     * 各种内容view的生成
     *
     * @param choice
     * @param index
     * @param studentAnswer
     * @param makeEnable
     * @return
     */
    public View generateChoiceView(Choice choice, int index, String studentAnswer, boolean makeEnable) {
        // Inflates one choice row. The check box label is the first character of the key, and the
        // box is pre-selected when that character equals the first character of studentAnswer,
        // e.g. key "B" with answer "B" selects it. A null or empty studentAnswer throws inside the
        // try and leaves the box unselected.
        View choiceView = View.inflate(getActivity(), R.layout.layout_choice_item, null);

        WebView wvContent = choiceView.findViewById(R.id.wv_choice_content);
        CheckBox cbKey = choiceView.findViewById(R.id.cb_choice_key);
        wvContent.loadDataWithBaseURL(null, choice.getContent(), "text/html", "UTF-8", null);
        cbKey.setText(choice.getKey().substring(0, 1));
        cbKey.setEnabled(makeEnable);

        //存起来方便设置listener
        this.checkBoxes.add(cbKey);
        // The tag is the choice index, which onClick's default branch parses to know which box was
        // pressed.
        cbKey.setTag(index);

        //显示学生答案

        try {
            if (choice.getKey().charAt(0) == studentAnswer.charAt(0)) {
                cbKey.setSelected(true);
                Log.d(TAG, "generateChoiceView: CheckBoxSelected" + choice.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Read-only rows get no listener, so pressing them does not change the answer.
        if (makeEnable) {
            cbKey.setOnClickListener(this);
        }

        return choiceView;
    }

    public View generateIndexView(Question question, int index, boolean defaultChoice) {
        // Makes a square, text-only tab (button drawable removed) with 5dp margins, numbered from
        // 1 while its id is the zero-based index; e.g. index 0 shows "1" and has id 0.
        RadioButton radioButton = new RadioButton(this.getActivity());

        Resources r = this.getResources();
        // applyDimension converts 36dp to pixels using the screen density; at density 2.0 this
        // gives 72px.
        float sizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, r.getDisplayMetrics());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, r.getDisplayMetrics());
        layoutParams.setMargins(marginPx, marginPx, marginPx, marginPx);
        radioButton.setLayoutParams(layoutParams);

        Log.i(TAG, "generateIndexView: (40dp) px: " + sizePx);
        radioButton.setWidth((int) sizePx);
        radioButton.setHeight((int) sizePx);
        radioButton.setBackground(this.getResources().getDrawable(R.drawable.child_question_background));
        radioButton.setButtonDrawable(null);
        radioButton.setId(index);
        radioButton.setText(index + 1 + "");
        radioButton.setTextColor(this.getResources().getColorStateList(R.color.child_question_selector));
        radioButton.setTextSize(20);
        radioButton.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        radioButton.setOnClickListener(this);

        if (defaultChoice) {
            radioButton.setChecked(true);
        }

        return radioButton;
    }


    public ImageView generateStudentImageAnswerView(String imgUrl) {
        // Creates an image row whose picture is loaded only after the first layout pass, once the
        // view's width is known.
        final ImageView imageView = new ImageView(this.getActivity());
        imageView.setPadding(0, 10, 0, 10);


        ViewTreeObserver vto = imageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the image loads once, not on every later
                // layout.
                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A target height of 0 lets Picasso keep the aspect ratio at the measured width;
                // e.g. a 1000x500 image in a 400px-wide view becomes 400x200.
                Picasso.get().load(imgUrl).resize(imageView.getWidth(), 0).into(imageView);
            }
        });


        return imageView;
    }

    public View generateStudentGapFillingAnswerView(String webViewContent, int status) {
        View view = View.inflate(this.getActivity(), R.layout.layout_gapfilling_answer_item, null);
        QuestionWebView webView = view.findViewById(R.id.wv_gapfilling_answer_item_content);
        ImageView statusIcon = view.findViewById(R.id.iv_gapfilling_answer_item_status);
        webView.loadQuestionContent(webViewContent, "");
        // Status 1 shows right, 2 wrong, 3 half right and 4 waiting for judgement; other values
        // keep the layout's default icon.
        switch (status) {
            case 1:
                statusIcon.setImageResource(R.drawable.ques_right);
                break;
            case 2:
                statusIcon.setImageResource(R.drawable.ques_wrong);
                break;
            case 3:
                statusIcon.setImageResource(R.drawable.ques_halfright);
                break;
            case 4:
                statusIcon.setImageResource(R.drawable.ques_wait_judge);
                break;
        }
        return view;
    }

    public void updateAnalysis(String analysisHTML) {
        // Null or empty analysis hides both title and body; otherwise the HTML is loaded and
        // shown.
        if (analysisHTML == null || analysisHTML.length() <= 0) {
            this.tvAnalysisTitle.setVisibility(View.GONE);
            this.wvAnalysis.setVisibility(View.GONE);
        } else {
            this.tvAnalysisTitle.setVisibility(View.VISIBLE);
            this.wvAnalysis.loadContent(analysisHTML);
            this.wvAnalysis.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 作答模式显示内容
     */

    @Override
    public void displayAsAnswer(Question questionObj) {
        // 题型标签
        this.displayHeadline(questionObj);

        // 题干部分
        wvContent.loadQuestionContent(questionObj.getContent(), questionObj.getId()+"-content");

        // 选项部分
        if (questionObj.hasChoices()) {
            // Review mode draws choices disabled; unlike displayAsQuestion, the choice area is not
            // hidden when there are none, so it keeps its current state.
            this.displayChoices((SingleChoiceQuestion) questionObj, false);
        }

        // 子问题作答部分（如果有）
        if (questionObj.hasChildren()) {
            // 读取上次作答位置
            int initChildIndex = this.mPresenter.getDefaultChildIndex();

            // Same child setup as answering mode, but tabs and child choices are built disabled.
            this.mPresenter.switchChild(initChildIndex);

            // 显示子问题选择
            this.displayChildQuestionSelector((NestedQuestion) questionObj, initChildIndex, false);

            // 显示默认问题
            this.displayChildQuestion(((NestedQuestion) questionObj).getChildren().get(initChildIndex), false);
        } else {
            this.rgIndices.setVisibility(View.GONE);
            this.wvChildContent.setVisibility(View.GONE);
        }

        //图片部分
        if (questionObj instanceof ImageQuestion) {
            // Submitted image answers are listed in llImageAnswers, one width-fitted ImageView per
            // remote URL; the RecyclerView gets a RemoteImageAnswerAdapter but stays hidden here.
            tvImageAnswerTitle.setVisibility(View.VISIBLE);
            rvImageAnswers.setVisibility(View.GONE);
            llImageAnswers.setVisibility(View.VISIBLE);
            // Old rows are removed so that showing a question again does not duplicate images.
            llImageAnswers.removeAllViews();
            List<String> answerList = ((ImageQuestion) questionObj).getRemoteAnswer();
            Log.i(TAG, "displayAsAnswer: " + answerList.size());
            rvImageAnswers.setAdapter(new RemoteImageAnswerAdapter(answerList));
            if (answerList.size() > 0) {
                for (int i = 0; i < answerList.size(); i++) {
                    ImageView view = this.generateStudentImageAnswerView(answerList.get(i));
                    llImageAnswers.addView(view);
                }
            } else {
                // With no submitted images, a grey "(未作答)" line is shown instead.
                TextView wushuju = new TextView(this.getActivity());
                wushuju.setText("(未作答)");
                wushuju.setTextColor(getResources().getColor(R.color.grey));
                llImageAnswers.addView(wushuju);
            }
        } else {
            tvImageAnswerTitle.setVisibility(View.GONE);
            rvImageAnswers.setVisibility(View.GONE);
            llImageAnswers.setVisibility(View.GONE);
        }

        // 填空题：逐空显示作答状态
        if (questionObj instanceof GapFillingQuestion) {
            // This block runs after the image block and reuses the same title and RecyclerView,
            // switching them to one row per blank.
            tvImageAnswerTitle.setVisibility(View.VISIBLE);
            rvImageAnswers.setVisibility(View.VISIBLE);
            llImageAnswers.setVisibility(View.GONE);
            llImageAnswers.removeAllViews();
            GapFillingQuestion gapFillingQuestionObj = (GapFillingQuestion) questionObj; //这里须类型转换
            List<String> answerStringList = gapFillingQuestionObj.getAnswerStringList();
            List<Integer> answerStatusList = gapFillingQuestionObj.getAnswerStatusList();
            // Answer strings and statuses are parallel lists: row i shows answer i with status i.
            rvImageAnswers.setAdapter(new GapFillingAnswerAdapter(answerStringList, answerStatusList));
        }
        //解析部分

        this.showAnalysis = true;
        // showAnalysis has just been set, so later tab switches keep the analysis in step. The
        // question-level analysis is shown only if it is non-empty; an empty one leaves the
        // analysis views as they were.
        String analysisString = questionObj.getAnalysis();
        if (analysisString != null && analysisString.length() > 0) {
            tvAnalysisTitle.setVisibility(View.VISIBLE);
            wvAnalysis.loadQuestionContent(analysisString, "analysis");
            wvAnalysis.setVisibility(View.VISIBLE);
        }

        // 做题结果部分
        int status = 0;
        // If reading the status throws, status stays 0. That matches no case, so the icon keeps
        // its earlier image but is still made visible.
        try {
            status = questionObj.getAnswerStatus();
        } catch(Exception e){
            e.printStackTrace();
        }
        switch (status) {
            case 1:
                ivQuestionResult.setImageResource(R.drawable.ques_right);
                break;
            case 2:
                ivQuestionResult.setImageResource(R.drawable.ques_wrong);
                break;
            case 3:
                ivQuestionResult.setImageResource(R.drawable.ques_halfright);
                break;
            case 4:
                ivQuestionResult.setImageResource(R.drawable.ques_wait_judge);
                break;
            default:
                break;
        }
        ivQuestionResult.setVisibility(View.VISIBLE);

        this.clWrapper.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayAsNotebook(Question questionObj) {
        // Review view plus the notebook history panel; the history rows arrive separately through
        // displayNotebookHistory.
        displayAsAnswer(questionObj);
        clNotebook.setVisibility(View.VISIBLE);
    }


    @Override
    public void displayStudentImageAnswer(List<Uri> urlList) {
        // Each call creates a fresh adapter; decoded bitmaps survive in bitmapCache.
        gvImage.setVisibility(View.VISIBLE);
        gvImage.setAdapter(new ImageAdapter(this.getActivity(), urlList));
    }

    @Override
    public void displayNotebookHistory(JSONArray history) {
        // Replaces the empty adapter installed in bindViewInstance.
        rvNotebookHistory.setAdapter(new NotebookHistoryAdapter(history));
    }

    @Override
    public void displayNotebookHistoryAnswerDialog() {
        // Opens a dialog holding only its loading bar and remembers it;
        // displayNotebookHistoryAnswer fills it in later. Each call overwrites lastCreatedDialog,
        // so only the newest dialog gets filled.
        View dialogView = this.getLayoutInflater().inflate(R.layout.dialog_notebook_history_answer, null);
        Dialog dialog = new AlertDialog.Builder(this.getActivity()).setTitle("查看我的答案").setView(dialogView).setPositiveButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create();
        lastCreatedDialog = dialog;
        // Window animations are turned off for this dialog through the NoAnimation style.
        dialog.getWindow().getAttributes().windowAnimations = R.style.NoAnimation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public void displayNotebookHistoryAnswer(JSONObject result) {
        Log.i(TAG, "displayNotebookHistoryAnswer: start");

        // optInt yields 0 when the key is missing, which takes the non-image path below.
        int questionType = result.optInt("questionType");

        // If the dialog was closed before the result arrived, the result is dropped.
        if (lastCreatedDialog != null && lastCreatedDialog.isShowing()) {
            ProgressBar pb = lastCreatedDialog.findViewById(R.id.pb_notebook_history_answer_loading);
            pb.setVisibility(View.GONE);
            LinearLayout llChildren = lastCreatedDialog.findViewById(R.id.ll_notebook_history_container);
            llChildren.setVisibility(View.VISIBLE);

            JSONArray answerList = result.optJSONArray("answerList");
            // A missing answerList counts as empty, so the dialog only loses its loading bar.
            if (answerList == null) {
                answerList = new JSONArray();
            }
            for (int j = 0; j < answerList.length(); j++) {
                String originalAnswer = "";
                try {
                    // The first reply string is the text answer. Any break along the chain, such
                    // as a missing entry or reply, leaves it empty, and it later becomes the
                    // "(未作答)" placeholder.
                    originalAnswer = result.optJSONArray("answerList").optJSONObject(j).optJSONArray("reply").optString(0);
                } catch (Exception e) {

                }
                String answer = originalAnswer;
                // 图片作答：每张图片单独一行
                if (questionType == 5) {
                    // For question type 5, each reply string is an image URL and becomes its own
                    // full-width img block. Each URL is HTML-encoded so quotes or ampersands
                    // cannot break the attribute; e.g. two replies give two div-wrapped images.
                    JSONArray replyArray = result.optJSONArray("answerList").optJSONObject(j).optJSONArray("reply");
                    StringBuilder answerBuilder = new StringBuilder();
                    for (int k = 0; replyArray != null && k < replyArray.length(); k++) {
                        answerBuilder.append("<div><img src=\"")
                                .append(TextUtils.htmlEncode(replyArray.optString(k)))
                                .append("\" style=\"width: 100%;\"/></div>");
                    }

                    answer = answerBuilder.toString();
                }

                View view = View.inflate(this.getActivity(), R.layout.layout_notebook_history_child_answer_item, null);
                TextView tvIndex = view.findViewById(R.id.tv_notebook_history_answer_seq);
                QuestionWebView wv = view.findViewById(R.id.wv_notebook_history_answer_content);
                wv.getSettings().setSupportZoom(true);
                ImageView ivResult = view.findViewById(R.id.iv_notebook_history_answer_result_icon);
                // The child number is shown only when there are several answers; a childIndex of
                // [2, 1] is joined as "2.1". A missing childIndex throws and hides the label.
                if (answerList.length() > 1) {
                    try {
                        JSONArray childIndex = result.optJSONArray("answerList").optJSONObject(j).optJSONArray("childIndex");
                        StringBuilder builder = new StringBuilder();
                        for (int p = 0; p < childIndex.length(); p++) {
                            if (p > 0) {
                                builder.append(".");
                            }
                            builder.append(childIndex.optInt(p));
                        }
                        tvIndex.setVisibility(View.VISIBLE);
                        tvIndex.setText(builder.toString());

                    } catch (Exception e) {
                        tvIndex.setVisibility(View.GONE);
                    }
                } else {
                    tvIndex.setVisibility(View.GONE);
                }

                // Empty answers, including a type-5 entry with no images, show a grey placeholder.
                if (answer == null || answer.equals("")) {
                    answer = "<span style=\"color:grey;\">(未作答)</span>";
                }
                wv.setBackgroundColor(getResources().getColor(R.color.white));
                wv.loadQuestionContent(answer, "");

                // optInt returns 0 for a missing status, so -1 remains only if the chain throws.
                // Status 1 shows the right icon, -1 the waiting icon, and any other value keeps
                // the layout's default icon.
                int resultValue = -1;
                try {
                    resultValue = result.optJSONArray("answerList").optJSONObject(j).optInt("status");
                } catch (Exception e) {

                }
                if (resultValue != -1) {
                    if (resultValue == 1) {
                        ivResult.setImageResource(R.drawable.ques_right);
                    }
                } else {
                    ivResult.setImageResource(R.drawable.ques_wait_judge);
                }
                // Rows are appended, so the dialog lists answers in answerList order.
                llChildren.addView(view);

            }
        }
        Log.i(TAG, "displayNotebookHistoryAnswer: end");
    }

    /**
     * Write Pad
     */
    @Override
    public void showWritePad(int editorType, boolean isAppend) {
        // The first call, or any call while the part is still null, configures the shared engine,
        // creates a package file and a Text or Math part. Later calls only reattach the existing
        // part to the editor view.
        if (msIInkContentPackage == null || msIInkContentPart == null) {
            Engine myScriptEngine = ZlddStudentApplication.getMyScriptEngine();
            Configuration configMgr = myScriptEngine.getConfiguration();
            String fullConfDir = "zip://" + this.getContext().getPackageCodePath() + "!/assets/conf";
            configMgr.setStringArray("configuration-manager.search-path", new String[]{fullConfDir});
            // The math solver and text guides are switched off and the language is set to zh_CN
            // before the package is created.
            configMgr.setBoolean("math.solver.enable", false);
            String lang = "zh_CN";
            configMgr.setString("lang", lang);
            configMgr.setBoolean("text.guides.enable", false);


            try {
                // A random UUID in the file name gives each new package its own file in the app's
                // files directory.
                msIInkContentPackage = myScriptEngine.createPackage(new File(this.getContext().getFilesDir(), "msIInk-File-" + UUID.randomUUID().toString()));
            } catch (IOException e) {
                Log.e(TAG, "displayAsQuestion::createPackage: IOException", e);
            }

            // Only WRITE_PAD_IM_TEXT and WRITE_PAD_IM_MATH create a part; any other type leaves
            // the part null, so the next call takes this branch again.
            switch (editorType) {
                case WRITE_PAD_IM_TEXT:
                    msIInkContentPart = msIInkContentPackage.createPart("Text");
                    break;
                case WRITE_PAD_IM_MATH:
                    msIInkContentPart = msIInkContentPackage.createPart("Math");
                    break;
                default:
                    break;
            }

            this.clWritePadWrapper.setVisibility(View.VISIBLE);
            // editorView is looked up here, so the confirm and clear buttons depend on the pad
            // having been shown at least once.
            editorView = this.getView().findViewById(R.id.editor_view);

            // The view is bound to the shared engine before its editor is fetched and given the
            // part.
            editorView.setEngine(myScriptEngine);
            final Editor editor = editorView.getEditor();

            int editorWidth = editorView.getMeasuredWidth();
            WindowManager wm = this.getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int x = size.x;
            float xdpi = dm.xdpi;
            int y = size.y;
            float ydpi = dm.ydpi;

            editor.setPart(msIInkContentPart);

            editorView.setInputMode(0);
            // The listener debounces recognition: each content change issues a new changeId and
            // schedules a conversion one second later.
            editor.addListener(new IEditorListener() {

                @Override
                public void contentChanged(final Editor editor, String[] blockIds) {
                    Log.e(TAG, "contentChanged:!!!!!!!!!!! ");
                    final String tmpChangeId = UUID.randomUUID().toString();
                    changeId = tmpChangeId;
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // The timer is posted through runOnUiThread so that the new Handler is created
                    // on the main looper; a detached fragment (null activity) skips scheduling
                    // entirely.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    // Only the last change in a burst converts: strokes at 0 s and
                                    // 0.5 s schedule checks at 1.0 s and 1.5 s, and the 1.0 s
                                    // check fails because changeId has moved on.
                                    if (changeId.equals(tmpChangeId)) {
                                        try {
                                            // convert ink to digital ink if no other change happens during the next second

                                            editor.convert(editor.getRootBlock(), ConversionState.DIGITAL_EDIT);

                                        } catch (RuntimeException e) {

                                            // Conversion errors from the engine are logged and the
                                            // ink is left as it is.
                                            Log.e(TAG, "MyScript editor internal error: ", e);

                                        }
                                    }
                                }

                            }, 1000);
                        }
                    });
                }

                @Override
                public void partChanging(Editor editor, ContentPart oldPart, ContentPart newPart) {

                }

                @Override
                public void partChanged(Editor editor) {

                }

                @Override
                public void onError(Editor editor, String blockId, String message) {

                }
            });
        } else {
            // Reuse path: the existing part is set on the editor view again, with the same view
            // and listener setup as the first call.
            this.clWritePadWrapper.setVisibility(View.VISIBLE);
            editorView = this.getView().findViewById(R.id.editor_view);

            Engine myScriptEngine = ZlddStudentApplication.getMyScriptEngine();
            editorView.setEngine(myScriptEngine);
            final Editor editor = editorView.getEditor();

            int editorWidth = editorView.getMeasuredWidth();
            WindowManager wm = this.getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            int x = size.x;
            float xdpi = dm.xdpi;
            int y = size.y;
            float ydpi = dm.ydpi;

            // Reattaching msIInkContentPart keeps whatever ink the part already holds.
            editor.setPart(msIInkContentPart);

            editorView.setInputMode(0);
            // Same one-second debounce as the first-call listener, sharing the changeId field.
            editor.addListener(new IEditorListener() {

                @Override
                public void partChanging(Editor editor, ContentPart oldPart, ContentPart newPart) {

                }

                @Override
                public void partChanged(Editor editor) {

                }

                @Override
                public void contentChanged(final Editor editor, String[] blockIds) {
                    Log.e(TAG, "contentChanged:!!!!!!!!!!! ");
                    final String tmpChangeId = UUID.randomUUID().toString();
                    changeId = tmpChangeId;
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (changeId.equals(tmpChangeId)) {
                                        try {

                                            // convert ink to digital ink if no other change happens during the next second

                                            editor.convert(editor.getRootBlock(), ConversionState.DIGITAL_EDIT);

                                        } catch (RuntimeException e) {

                                            Log.e(TAG, "MyScript editor internal error: ", e);

                                        }
                                    }
                                }

                            }, 1000);
                        }
                    });
                }

                @Override
                public void onError(Editor editor, String blockId, String message) {

                }
            });


        }

    }

    /**
     * Hands the write pad's recognized text to the page, whose function (InsertMath for LaTeX,
     * InsertText for text) puts it into the current blank.
     */
    public void insertRecognized(String function, String text) {
        // Backslashes are escaped before quotes and newlines so that the backslashes added for
        // those are not doubled. For example, LaTeX \frac{a}{b} is sent as \\frac{a}{b} inside a
        // single-quoted JavaScript string, which the page reads back as \frac{a}{b}. The call
        // passes null and true as the second and third arguments.
        this.wvContent.loadUrl("javascript:" + function + "('" + text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n") + "', null, true)");
    }

    @Override
    public void hideWritePad() {
        // Only hides the pad; the ink part and any ink in it remain for the next showWritePad.
        this.clWritePadWrapper.setVisibility(View.GONE);
    }

    @Override
    public void toastWarning(String message) {
        Toast.makeText(this.getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void getBundle() {
        // Reads "via" (default 1) and "notebookId"; with no arguments both keep their field
        // defaults, and setPresenter() then builds no presenter.
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            openVia = this.getArguments().getInt("via", 1);
            mNotebookId = arguments.getString("notebookId");
        }
    }

    @Override
    protected View bindViewInstance(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflates the layout and caches its views; both RecyclerViews get a LinearLayoutManager,
        // which lays rows out vertically by default.
        View root = inflater.inflate(R.layout.fragment_question_answerboard, container, false);

        this.tvBadge = root.findViewById(R.id.tv_question_answerboard_badge);
        this.tvQuestionType = root.findViewById(R.id.tv_question_answerboard_question_type);
        this.wvContent = root.findViewById(R.id.wv_question_answerboard_question);
        this.rgIndices = root.findViewById(R.id.rg_question_answerboard_indices);
        this.wvChildContent = root.findViewById(R.id.wv_question_answerboard_child_question);
        this.llChoices = root.findViewById(R.id.ll_question_answerboard_choices);
        this.tvRefreshContent = root.findViewById(R.id.tv_question_answerboard_refresh_text);

        this.clWrapper = root.findViewById(R.id.cl_question_answerboard_wrapper);
        this.ivQuestionResult = root.findViewById(R.id.iv_question_answerboard_icon);
        this.ivChildQuestionResult = root.findViewById(R.id.iv_question_answerboard_child_icon);

        this.btnAddImage = root.findViewById(R.id.btn_question_answerboard_add_image);
        this.gvImage = root.findViewById(R.id.igv_question_answerboard_img_list);
        this.tvImageAnswerTitle = root.findViewById(R.id.tv_question_answerboard_my_answer_title);
        this.rvImageAnswers = root.findViewById(R.id.rv_question_answerboard_my_answer_images);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.getActivity());
        this.rvImageAnswers.setLayoutManager(linearLayoutManager);
        this.llImageAnswers = root.findViewById(R.id.ll_question_answerboard_my_answer_images);

        this.tvAnalysisTitle = root.findViewById(R.id.tv_question_answerboard_analysis_title);
        this.wvAnalysis = root.findViewById(R.id.wv_question_answerboard_analysis);

        this.clWritePadWrapper = root.findViewById(R.id.cl_write_pad_wrapper);
        this.ivConfirm = root.findViewById(R.id.iv_write_pad_button_confirm);
        this.ivClear = root.findViewById(R.id.iv_write_pad_button_clear);
        this.ivLeft = root.findViewById(R.id.iv_write_pad_button_left);
        this.ivRight = root.findViewById(R.id.iv_write_pad_button_right);
        this.ivBackSpace = root.findViewById(R.id.iv_write_pad_button_delete);
        this.ivFold = root.findViewById(R.id.iv_write_pad_button_fold);

        this.clNotebook = root.findViewById(R.id.cl_question_answerboard_notebook);
        this.rvNotebookHistory = root.findViewById(R.id.rv_question_answerboard_notebook_history);
        LinearLayoutManager notebookHistoryLayoutManager = new LinearLayoutManager(this.getActivity());
        this.rvNotebookHistory.setLayoutManager(notebookHistoryLayoutManager);
        // An empty adapter is installed now so the list has one before history data arrives.
        NotebookHistoryAdapter dataAdapter = new NotebookHistoryAdapter(new JSONArray());
        this.rvNotebookHistory.setAdapter(dataAdapter);


        return root;
    }

    @Override
    protected void setListeners() {
        // Choice boxes and child tabs get this listener while they are built, not here.
        this.tvRefreshContent.setOnClickListener(this);
        this.btnAddImage.setOnClickListener(this);

        this.ivConfirm.setOnClickListener(this);
        this.ivClear.setOnClickListener(this);
        this.ivLeft.setOnClickListener(this);
        this.ivRight.setOnClickListener(this);
        this.ivBackSpace.setOnClickListener(this);
        this.ivFold.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Log.i(TAG, "initData: ");
        setPresenter();
        // Requires a presenter by now: either a notebook id in the arguments or an earlier
        // setPresenter(model) call.
        this.mPresenter.start();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any id not listed falls to the default branch, which treats the
        // view's tag as a choice index.
        switch (view.getId()) {
            // 刷新webview
            case R.id.tv_question_answerboard_refresh_text:
                this.mPresenter.refreshWebView();
                break;
            case R.id.btn_question_answerboard_add_image:
                // The menu offers camera or album; both results come back through onActivityResult
                // under their request codes.
                PopupMenu popupMenu = new PopupMenu(this.getActivity(), this.btnAddImage);
                popupMenu.getMenuInflater().inflate(R.menu.add_image, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_item_camera: {
                                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera is launched only when some app can handle the capture
                                // intent.
                                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                    // Create the File where the photo should go
                                    String fileName = UUID.randomUUID().toString(); // 文件名
                                    File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                                    try {
                                        // createTempFile adds random characters to the UUID prefix
                                        // and creates the empty .jpg in the app's external
                                        // pictures directory.
                                        File imageFile = File.createTempFile(
                                                fileName,  /* prefix */
                                                ".jpg",         /* suffix */
                                                storageDir      /* directory */
                                        );
                                        mCurrentPhotoPath = imageFile.getAbsolutePath();
                                        // The camera receives a content URI from the app's
                                        // FileProvider for this file, and the absolute path is
                                        // kept for onActivityResult.
                                        Uri imageUri = FileProvider.getUriForFile(getActivity(), "net.lanrelor.zldd_student.useranswerimg.fileprovider", imageFile);
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        // Started from the fragment so the result is delivered to
                                        // this fragment's onActivityResult.
                                        startActivityForResult(takePictureIntent, Constants.REQUEST_CODE_PHOTO_SHOT);
                                    } catch (Exception e) {
                                        Log.e(TAG, "onMenuItemClick: ", e);
                                    }
                                }
                                return true;
                            }
                            case R.id.menu_item_album: {
                                //打开系统相册
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, Constants.REQUEST_CODE_PHOTO_PICK);
                                return true;
                            }
                            default:
                                return false;
                        }
                    }
                });
                popupMenu.show();
                break;
            case R.id.iv_write_pad_button_confirm:
                // Waits for pending recognition so the export covers every stroke. A Math part
                // exports LaTeX to the page's InsertMath, and any other part exports plain text to
                // InsertText. The pad is cleared afterwards either way, including when the export
                // throws.
                editorView.getEditor().waitForIdle();
                try {

                    if (msIInkContentPart.getType().equals("Math")) {
                        String mathML = editorView.getEditor().export_(editorView.getEditor().getRootBlock(), MimeType.LATEX);
                        insertRecognized("InsertMath", mathML);
                    } else {
                        String text = editorView.getEditor().export_(editorView.getEditor().getRootBlock(), MimeType.TEXT);
                        insertRecognized("InsertText", text);
                    }
                    editorView.getEditor().clear();
                } catch (IOException e) {
                    Log.e(TAG, "onClick: ", e);
                }
                editorView.getEditor().clear();
                break;
            case R.id.iv_write_pad_button_clear:
                editorView.getEditor().clear();
                break;
            case R.id.iv_write_pad_button_delete:
                // Delete, left and right act on the question page, not on the ink: they call
                // clearCurrent, forward and backward in its JavaScript.
                this.wvContent.loadUrl("javascript:clearCurrent()");
                break;
            case R.id.iv_write_pad_button_left:
                this.wvContent.loadUrl("javascript:forward()");
                break;
            case R.id.iv_write_pad_button_right:
                this.wvContent.loadUrl("javascript:backward()");
                break;
            case R.id.iv_write_pad_button_fold:
                this.hideWritePad();
                break;
            default:
                // 选项点击：tag为选项序号
                try {
                    // Views without a tag make this throw, which is caught and ignored. For a
                    // valid tag exactly one box ends up checked and selected.
                    int position = Integer.parseInt(view.getTag().toString());

                    for (int i = 0; i < this.checkBoxes.size(); i++) {
                        if (i == position) {
                            this.checkBoxes.get(i).setChecked(true);
                            this.checkBoxes.get(i).setSelected(true);
                        } else {
                            this.checkBoxes.get(i).setChecked(false);
                            this.checkBoxes.get(i).setSelected(false);
                        }
                    }
                    // The index becomes a capital letter by adding 65, the code of "A"; e.g.
                    // position 2 sends "C".
                    this.mPresenter.setAnswer(Character.toString((char) (position + 65)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches act only on RESULT_OK; a cancelled pick or shot leaves the answer
        // unchanged.
        switch (requestCode) {
            case Constants.REQUEST_CODE_PHOTO_SHOT:
                if (resultCode == Activity.RESULT_OK) {
                    // The picture was written to the file chosen before launch, so its saved path
                    // is turned back into a file URI and passed along with the path.
                    Uri imageUri = Uri.fromFile(new File(mCurrentPhotoPath));
                    this.mPresenter.appendImageUriAnswer(imageUri, mCurrentPhotoPath);
                }
                break;
            case Constants.REQUEST_CODE_PHOTO_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    // The album returns the chosen image's URI in the result intent.
                    Uri uri = data.getData();
                    Log.i(TAG, "onActivityResult: url: " + uri.toString());
                    this.mPresenter.appendImageUriAnswer(uri);
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void displayStudentAnswer(String answerString) {

    }

    @Override
    public void switchWritePadMethod() {

    }

    @Override
    public void exit(int mode) {

    }


    /**
     * adapter& view holder
     */
    private class ImageAdapter extends BaseAdapter {

        /**
         * Backs the grid of local image answers; the URI list is the one given by
         * displayStudentImageAnswer, and close buttons remove entries from it directly.
         */
        private Context mContext;
        private List<Uri> mImageUris;
        private List<Bitmap> mBitmaps;

        public ImageAdapter(Context context, List<Uri> imageUris) {
            mContext = context;
            mImageUris = imageUris;
            mBitmaps = new ArrayList<>();
            Log.i(TAG, "ImageAdapter: " + imageUris.size());
        }

        @Override
        public int getCount() {
            return mImageUris.size();
        }

        @Override
        public Object getItem(int position) {
            return mImageUris.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            SquareImageView siv = null;
            // Recycled rows are reused; only new rows are inflated and set to centre-crop.
            if (convertView == null) {
                Log.i(TAG, "getView: null " + position);
                convertView = View.inflate(getActivity(), R.layout.layout_square_image_item, null);
                siv = convertView.findViewById(R.id.siv_image_item);
                siv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                Log.i(TAG, "getView: nnul " + position);
                siv = convertView.findViewById(R.id.siv_image_item);
            }

            // Bitmaps are looked up by URI string. A miss decodes through
            // ImageUtil.getScaledBitmap with 512 and caches the result, and a decode failure is
            // logged without changing the image view.
            Bitmap bitmap = bitmapCache.get(mImageUris.get(position).toString());
            if (bitmap == null) {
                try {
                    Bitmap scaledBitmap = ImageUtil.getScaledBitmap(getActivity(), mImageUris.get(position), 512);
                    Log.i(TAG, "getView: bitmap size: " + scaledBitmap.getWidth() + "x" + scaledBitmap.getHeight() + ", " + scaledBitmap.getByteCount() + ", " + scaledBitmap.getAllocationByteCount());
                    bitmapCache.put(mImageUris.get(position).toString(), scaledBitmap);
                    bitmap = scaledBitmap;
                } catch (Exception e) {
                    Log.e(TAG, "getView: ", e);
                }
            }
            if (bitmap != null) {
                siv.setImageBitmap(bitmap);
            }

            ImageView iv = convertView.findViewById(R.id.iv_image_item_close);
            // The handler captures this row's position at bind time. The presenter is told first,
            // then the item is removed here and the grid redrawn, so later items move up by one.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.removeImageUriAnswer(position);
                    mImageUris.remove(position);
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }
    }

    /**
     * Lists answer-history records from a JSONArray, one row per object; a row whose entry is not
     * an object is logged and left unbound.
     */
    private class NotebookHistoryAdapter extends RecyclerView.Adapter<NotebookHistoryViewHolder> {
        private JSONArray mDataList;

        NotebookHistoryAdapter(JSONArray dataList) {
            this.mDataList = dataList;
        }

        @NonNull
        @Override
        public NotebookHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new NotebookHistoryViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull NotebookHistoryViewHolder holder, int position) {
            try {
                holder.bind(mDataList.getJSONObject(position));
            } catch (Exception e) {
                Log.e(TAG, "onBindViewHolder: ", e);
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.length();
        }
    }


    private class NotebookHistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private JSONObject mDataItem;
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvShowAnswer;

        public NotebookHistoryViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.layout_notebook_history_item, container, false));

            tvTitle = itemView.findViewById(R.id.tv_notebook_history_title);
            tvTime = itemView.findViewById(R.id.tv_notebook_history_time);
            tvShowAnswer = itemView.findViewById(R.id.tv_notebook_history_show_answer);

            tvShowAnswer.setOnClickListener(this);
        }

        public void bind(JSONObject dataItem) {
            this.mDataItem = dataItem;
            // The title is "resourceTypeName-title"; missing fields give empty strings, so a bare
            // record shows just "-".
            tvTitle.setText(this.mDataItem.optString("resourceTypeName", "") + "-" + this.mDataItem.optString("title", ""));
            tvTime.setText(DateUtil.timestampToDateTimeString(this.mDataItem.optLong("createTime")));
        }

        @Override
        public void onClick(View view) { //看我的答案
            // mDataItem is the last record bound, so a recycled holder reports the record it
            // currently shows.
            mPresenter.showNotebookHistoryAnswer(mDataItem.optString("objectId"));
        }
    }

    /**
     * One row per remote image URL, each loaded by Picasso into the row's image view.
     */
    private class RemoteImageAnswerAdapter extends RecyclerView.Adapter<RemoteImageAnswerViewHolder> {
        private List<String> mDataList;

        RemoteImageAnswerAdapter(List<String> dataList) {
            this.mDataList = dataList;
        }

        @NonNull
        @Override
        public RemoteImageAnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new RemoteImageAnswerViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull RemoteImageAnswerViewHolder holder, int position) {
            try {
                holder.bind(mDataList.get(position));
            } catch (Exception e) {
                Log.e(TAG, "onBindViewHolder: (Adapter2) ", e);
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }
    }


    private class RemoteImageAnswerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String mDataItem;
        private ImageView ivImage;

        public RemoteImageAnswerViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.layout_answer_image_item, container, false));
            ivImage = itemView.findViewById(R.id.iv_answer_image_item);
        }

        public void bind(String dataItem) {
            this.mDataItem = dataItem;
            Log.i(TAG, "bind: displayAsAnswer, picasso " + dataItem);
            // fit() waits until the ImageView is measured and scales the image to its bounds.
            Picasso.get().load(dataItem).fit().into(ivImage);
        }

        @Override
        public void onClick(View view) {
            Log.i(TAG, "onClick: 学生作答图片 clicked");
        }
    }

    /**
     * The row count comes from the answer list and the status list is read at the same position; a
     * shorter status list makes that bind throw, which is logged.
     */
    private class GapFillingAnswerAdapter extends RecyclerView.Adapter<GapFillingAnswerViewHolder> {
        private List<String> mDataList;
        private List<Integer> mStatusList;

        GapFillingAnswerAdapter(List<String> dataList, List<Integer> statusList) {
            this.mDataList = dataList;
            this.mStatusList = statusList;
        }

        @NonNull
        @Override
        public GapFillingAnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            return new GapFillingAnswerViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(@NonNull GapFillingAnswerViewHolder holder, int position) {
            try {
                holder.bind(mDataList.get(position), mStatusList.get(position));
            } catch (Exception e) {
                Log.e(TAG, "onBindViewHolder: (Adapter3) ", e);
            }
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

    }

    private class GapFillingAnswerViewHolder extends RecyclerView.ViewHolder {
        private String mDataItem;
        private int status;
        private QuestionWebView wvContent;
        private ImageView ivStatus;

        public GapFillingAnswerViewHolder(LayoutInflater inflater, ViewGroup container) {
            super(inflater.inflate(R.layout.layout_gapfilling_answer_item, container, false));
            wvContent = itemView.findViewById(R.id.wv_gapfilling_answer_item_content);
            ivStatus = itemView.findViewById(R.id.iv_gapfilling_answer_item_status);
        }

        public void bind(String htmlAnswer, int status) {
            this.mDataItem = htmlAnswer;
            this.status = status;
            // An empty answer is replaced with a grey "（未作答）" placeholder before loading.
            if (mDataItem.equals("")) {
                mDataItem = "<span style=\"color:grey;\">（未作答）</span>";
            }
            wvContent.loadContent(mDataItem);
            // Same status icons as generateStudentGapFillingAnswerView; other values leave the
            // icon untouched.
            switch (status) {
                case 1:
                    ivStatus.setImageResource(R.drawable.ques_right);
                    break;
                case 2:
                    ivStatus.setImageResource(R.drawable.ques_wrong);
                    break;
                case 3:
                    ivStatus.setImageResource(R.drawable.ques_halfright);
                    break;
                case 4:
                    ivStatus.setImageResource(R.drawable.ques_wait_judge);
                    break;
            }
        }
    }
}
