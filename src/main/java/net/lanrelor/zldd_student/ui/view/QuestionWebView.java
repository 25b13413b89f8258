package net.lanrelor.zldd_student.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import net.lanrelor.zldd_student.base.Constants;
import net.lanrelor.zldd_student.js.QuestionJSInterface;
import net.lanrelor.zldd_student.models.question.Question;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView for question HTML. The load methods wrap an HTML fragment into a page that links the
 * given scripts and style sheets from the app's assets and holds the fragment in a div whose id is
 * the given id.
 */
public class QuestionWebView extends WebView {

    private static final String ASSET_BASE_URL = "file:///android_asset/";

    /**
     * The page loaded last. setQuestionJsInterface loads it again, so the page sees the bridge.
     */
    private String mPage;

    @SuppressLint("SetJavaScriptEnabled")
    public QuestionWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Shows a whole HTML document (or fragment) as it is.
     */
    public void loadWebpage(String html) {
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    /**
     * Shows an HTML fragment with the question style sheet.
     */
    public void loadContent(String content) {
        List<String> cssLinks = new ArrayList<>();
        cssLinks.add(Constants.QuestionCSS.BASIC);
        loadContent(content, "", new ArrayList<String>(), cssLinks);
    }

    public void loadContent(String content, String id, List<String> jsLinks, List<String> cssLinks) {
        StringBuilder page = new StringBuilder();
        page.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">");
        for (String css : cssLinks) {
            page.append("<link rel=\"stylesheet\" href=\"").append(css).append("\">");
        }
        for (String js : jsLinks) {
            page.append("<script src=\"").append(js).append("\"></script>");
        }
        page.append("</head><body><div id=\"").append(id).append("\">")
                .append(content)
                .append("</div></body></html>");
        mPage = page.toString();
        loadDataWithBaseURL(ASSET_BASE_URL, mPage, "text/html", "UTF-8", null);
    }

    /**
     * Shows a question's HTML (stem, analysis, answer) with jQuery, KaTeX and the question style
     * sheet.
     */
    public void loadQuestionContent(String content, String id) {
        List<String> jsLinks = new ArrayList<>();
        jsLinks.add(Constants.QuestionJS.JQUERY);
        jsLinks.add(Constants.QuestionJS.KATEX);
        List<String> cssLinks = new ArrayList<>();
        cssLinks.add(Constants.QuestionCSS.BASIC);
        loadContent(content, id, jsLinks, cssLinks);
    }

    /**
     * The gap filling page: gapfilling.js builds the blanks from the question JSON it reads through
     * the bridge set by setQuestionJsInterface, and defines the functions the write pad calls.
     */
    public void loadInteractiveQuestionContent(String content, String questionId) {
        List<String> jsLinks = new ArrayList<>();
        jsLinks.add(Constants.QuestionJS.JQUERY);
        jsLinks.add(Constants.QuestionJS.KATEX);
        jsLinks.add(Constants.QuestionJS.GAPFILLING);
        List<String> cssLinks = new ArrayList<>();
        cssLinks.add(Constants.QuestionCSS.BASIC);
        loadContent(content, questionId, jsLinks, cssLinks);
    }

    /**
     * Binds the question to the bridge and registers it under name. A bridge only reaches pages
     * loaded after it is added, so the last page is loaded again.
     */
    public void setQuestionJsInterface(QuestionJSInterface js, Question question, String name) {
        js.setQuestion(question);
        addJavascriptInterface(js, name);
        if (mPage != null) {
            loadDataWithBaseURL(ASSET_BASE_URL, mPage, "text/html", "UTF-8", null);
        }
    }
}
