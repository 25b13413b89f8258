/*
 * Shows one lesson's home screen: before-class, after-class and lesson homework cards, in-class
 * questions, a live video preview and the purchase status, and opens the matching screen when a
 * card is tapped. The lesson id and lesson JSON arrive as intent extras written by actionStart;
 * initData builds a LessonHomePresenter with that id and starts the load, and the presenter calls
 * the show methods back, ending with stopRefreshing. Pull-to-refresh repeats the same load. Every
 * card tap except help goes through checkPurchaseStatus, so navigation stays blocked until
 * showPurchaseStatus has recorded a free or paid lesson.
 */
package net.lanrelor.zldd_student.ui.lessonhome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pili.pldroid.player.PLOnErrorListener;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.lanrelor.zldd_student.R;
import net.lanrelor.zldd_student.ui.activities.BaseActivity;
import net.lanrelor.zldd_student.ui.homework.HomeworkActivity;
import net.lanrelor.zldd_student.ui.homeworklist.HomeworkListActivity;
import net.lanrelor.zldd_student.ui.lessonquestionlist.LessonQuestionActivity;
import net.lanrelor.zldd_student.ui.manual.ManualActivity;
import net.lanrelor.zldd_student.ui.videoplayer.VPlayerActivity;
import net.lanrelor.zldd_student.ui.view.QuestionWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonHomeActivity extends BaseActivity implements LessonHomeContract.View, View.OnClickListener, PLOnErrorListener, SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "LessonHomeActivity";
    /**
     * Lesson JSON parsed from the intent; only its title is read, for the action bar.
     */
    private JSONObject mLesson;
    /**
     * Id handed to the presenter and to every screen opened from the cards.
     */
    private String mLessonId;
    /**
     * Gate for card navigation; false until showPurchaseStatus runs, and set again by every call
     * to it.
     */
    private boolean purchaseStatus;
    private boolean getInfoOK;
    private LessonHomeContract.Presenter mPresenter;
    private ConstraintLayout clBcHomeworks;
    private ConstraintLayout clAcHomeworks;
    private ConstraintLayout clHwHomeworks;
    private ConstraintLayout clQuestions;
    private TextView tvBcCount;
    private TextView tvAcCount;
    private TextView tvHwCount;
    private TextView tvIcCount;
    private TextView tvRemainViewCount;
    private TextView tvHelp;
    private QuestionWebView wvAcPreview;
    private QuestionWebView wvIcPreview;
    private ImageView ivVideoPreview;
    private ConstraintLayout clBcEmpty;
    private ConstraintLayout clAcEmpty;
    private ConstraintLayout clHwEmpty;
    private ConstraintLayout clIcEmpty;
    private SwipeRefreshLayout srlLessonHome;
    /**
     * After-class homework id from the latest load; when it is empty the card and its preview open
     * nothing.
     */
    private String mHomeworkId;

    @Override
    protected void bindViewInstance() {
        clBcHomeworks = findViewById(R.id.cl_lesson_home_bc);
        tvBcCount = findViewById(R.id.tv_lesson_home_bc_sum);
        clBcEmpty = findViewById(R.id.empty_lesson_home_bc);

        clAcHomeworks = findViewById(R.id.cl_lesson_home_ac);
        tvAcCount = findViewById(R.id.tv_lesson_home_ac_sum);
        clAcEmpty = findViewById(R.id.empty_lesson_home_ac);
        wvAcPreview = findViewById(R.id.wv_lesson_home_ac_preview);

        clHwHomeworks = findViewById(R.id.cl_lesson_home_hw);
        tvHwCount = findViewById(R.id.tv_lesson_home_hw_sum);
        clHwEmpty = findViewById(R.id.empty_lesson_home_hw);

        tvIcCount = findViewById(R.id.tv_lesson_home_ic_sum);
        wvIcPreview = findViewById(R.id.wv_lesson_home_ic_preview);
        clQuestions = findViewById(R.id.cl_lesson_home_ic);

        srlLessonHome = findViewById(R.id.srl_lesson_home);
        ivVideoPreview = findViewById(R.id.iv_lesson_home_live_preview);
        tvRemainViewCount = findViewById(R.id.tv_lesson_home_remain_count);
        clIcEmpty = findViewById(R.id.empty_lesson_home_ic);
        tvHelp = findViewById(R.id.tv_lesson_home_help);
    }

    @Override
    protected void setListener() {
        clBcHomeworks.setOnClickListener(this);
        clAcHomeworks.setOnClickListener(this);
        clHwHomeworks.setOnClickListener(this);
        clQuestions.setOnClickListener(this);
        srlLessonHome.setOnRefreshListener(this);
        ivVideoPreview.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
    }

    @Override
    public void setPresenter() {
        mPresenter = new LessonHomePresenter(this, mLessonId);
    }

    @Override
    public void stopRefreshing() {
        srlLessonHome.setRefreshing(false);
    }

    @Override
    public void showLessonStartHomeworks(int count) {
        if (count > 0) {
            Resources resources = getResources();
            clBcEmpty.setVisibility(View.GONE);
            tvBcCount.setVisibility(View.VISIBLE);
            tvBcCount.setText(String.format(resources.getString(R.string.n_before_class_homework), count));
        } else {
            tvBcCount.setVisibility(View.GONE);
            clBcEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLessonQuestions(String title, int count, String content) {
        if (count > 0) {
            Resources resources = getResources();
            clIcEmpty.setVisibility(View.GONE);
            tvIcCount.setVisibility(View.VISIBLE);
            tvIcCount.setText(String.format(resources.getString(R.string.n_in_class_question), count));
            wvIcPreview.setVisibility(View.VISIBLE);
            // Returning false leaves the gesture to the WebView; on finger lift a purchased lesson
            // opens the question list.
            wvIcPreview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (checkPurchaseStatus()) {
                            LessonQuestionActivity.actionStart(LessonHomeActivity.this, mLessonId);
                        }
                    }
                    return false;
                }
            });
            wvIcPreview.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else {
            tvIcCount.setVisibility(View.GONE);
            wvIcPreview.setVisibility(View.GONE);
            clIcEmpty.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showLessonVideoPreview(String imageUrl) {
        // Each call starts a new background download that replaces the preview image when it
        // finishes.
        new ImageLoadTask(imageUrl, ivVideoPreview).execute();
    }

    @Override
    public void showLessonEndHomeworks(JSONObject homework) {
        mHomeworkId = homework.optString("homeworkId");
        if (mHomeworkId != null && !mHomeworkId.equals("")) {
            Resources resources = getResources();
            clAcEmpty.setVisibility(View.GONE);
            tvAcCount.setVisibility(View.VISIBLE);
            // The count comes from homeworkQuestionCount, 0 when absent.
            tvAcCount.setText(String.format(resources.getString(R.string.n_after_class_homework), homework.optInt("homeworkQuestionCount")));
            wvAcPreview.setVisibility(View.VISIBLE);
            // The id is read again at tap time because a later refresh may have replaced it.
            wvAcPreview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (checkPurchaseStatus()) {
                            if (mHomeworkId != null && !mHomeworkId.equals("")) {
                                HomeworkActivity.actionStart(LessonHomeActivity.this, mHomeworkId);
                            }
                        }
                    }
                    return false;
                }
            });
            wvAcPreview.loadDataWithBaseURL(null, homework.optString("content"), "text/html", "UTF-8", null);
        } else {
            clAcEmpty.setVisibility(View.VISIBLE);
            tvAcCount.setVisibility(View.GONE);
            wvAcPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLessonHomeworks(int count) {
        if (count > 0) {
            Resources resources = getResources();
            clHwEmpty.setVisibility(View.GONE);
            tvHwCount.setVisibility(View.VISIBLE);
            tvHwCount.setText(String.format(resources.getString(R.string.n_lesson_homework), count));
        } else {
            tvHwCount.setVisibility(View.GONE);
            clHwEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showPurchaseStatus(boolean isFree, boolean payStatus, int flag) {
        if (isFree) {
            tvRemainViewCount.setText("免费课");
            purchaseStatus = true;
        } else {
            if (payStatus) {
                tvRemainViewCount.setText("剩余观看次数：" + flag);
                purchaseStatus = true;
            } else {
                tvRemainViewCount.setText("你还没购买本节课");
                purchaseStatus = false;
                AlertDialog.Builder builder;
                // The Material dialog theme exists only from API 21, so older devices use the
                // default theme.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle("")
                        .setMessage("你还没有购买本节课，请前往「示例学堂」微信公众号中购买")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();
            }
        }
    }

    @Override
    protected void getFromIntent() {
        mLessonId = getIntent().getStringExtra("lessonId");
        try {
            mLesson = new JSONObject(getIntent().getStringExtra("lesson"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void setLayoutContentView() {
        setContentView(R.layout.activity_lesson_home);
        setActionBarTitle(mLesson.optString("title") + "  |  课堂");
    }

    @Override
    protected void initData() {
        getInfoOK = false;
        setPresenter();
        mPresenter.start();
    }

    /**
     * The lesson travels as its JSON text because the intent holds it as a string extra;
     * getFromIntent parses it back.
     */
    public static void actionStart(Context context, String lessonId, JSONObject lesson) {
        Intent intent = new Intent(context, LessonHomeActivity.class);
        intent.putExtra("lessonId", lessonId);
        intent.putExtra("lesson", lesson.toString());
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cl_lesson_home_bc:
                if (checkPurchaseStatus()) {
                    HomeworkListActivity.actionStart(this, 1, mLessonId);
                }
                break;
            case R.id.cl_lesson_home_ac:
                if (checkPurchaseStatus()) {
                    if (mHomeworkId != null && !mHomeworkId.equals("")) {
                        HomeworkActivity.actionStart(this, mHomeworkId);
                    }
                }
                break;
            case R.id.cl_lesson_home_hw:
                if (checkPurchaseStatus()) {
                    HomeworkListActivity.actionStart(this, 4, mLessonId);
                }
                break;
            case R.id.cl_lesson_home_ic:
                if (checkPurchaseStatus()) {
                    LessonQuestionActivity.actionStart(this, mLessonId);
                }
                break;
            case R.id.iv_lesson_home_live_preview:
                if (checkPurchaseStatus()) {
                    Intent intent = new Intent(LessonHomeActivity.this, VPlayerActivity.class);
                    intent.putExtra("lessonId", mLessonId);
                    startActivity(intent);
                }
                break;
            case R.id.tv_lesson_home_help:
                startActivity(new Intent(this, ManualActivity.class));
            default:
                break;
        }
    }

    @Override
    public boolean onError(int errorCode) {
        Log.e(TAG, "onError: Video" + errorCode, null);
        return false;
    }

    /**
     * The result is purchaseStatus alone; getInfoOK, cleared in initData, only decides whether the
     * refusal toast appears.
     */
    private boolean checkPurchaseStatus() {
        if (getInfoOK && !purchaseStatus) {
            Toast.makeText(this, "你还没购买本节课", Toast.LENGTH_SHORT).show();
        }
        return purchaseStatus;
    }

    @Override
    public void onRefresh() {
        mPresenter.getLessonHome();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                return true;
            case R.id.lesson_help:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * Fetches an image URL off the main thread and sets the decoded bitmap on the target view.
     */
    class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;

        public ImageLoadTask(String url, ImageView imageView) {
            this.url = url;
            this.imageView = imageView;

        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL imageUrl = new URL(url);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                // decodeStream returns null when the response is not a decodable image. The stream
                // is closed and the connection released either way.
                try (InputStream in = connection.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            this.imageView.setImageBitmap(bitmap);
        }
    }
}
