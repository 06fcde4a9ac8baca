/*
 * Runs one test attempt for a student: it reads the test id, test type and language from the
 * launching intent and the user id from the "Mydata" preferences, then asks the server for the
 * questions, grouped by subject. Each subject's questions get a parallel list of status strings.
 * Both lists are saved through Utility, and the saved question list is what gets submitted.
 * Homework and adaptive tests load their questions at once with no timer. Demo and live tests
 * first call the availability service; on success they load the questions and start a countdown
 * that submits the test by itself at zero. The subject strip, question pager and palette all
 * report clicks back to this activity, which moves the shared position fields and stores the
 * statuses again.
 */
package com.gardanex.ingenium.tca68.View;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gardanex.ingenium.tca68.Activity.Backend.RetroClient;
import com.gardanex.ingenium.tca68.Activity.Model.ClassSubjectResponse;
import com.gardanex.ingenium.tca68.Activity.Introduction.BaseActivity;
import com.gardanex.ingenium.tca68.Adapter.homework.QuestionAdapter;
import com.gardanex.ingenium.tca68.Adapter.homework.QuestionPalatteAdapter;
import com.gardanex.ingenium.tca68.Adapter.homework.SubjectListAdapter;
import com.gardanex.ingenium.tca68.Helper.Utility;
import com.gardanex.ingenium.tca68.Model.local.QuestionAttemptList;
import com.gardanex.ingenium.tca68.Model.local.QuestionAttemptModel;
import com.gardanex.ingenium.tca68.Model.response.SubjectModel;
import com.gardanex.ingenium.tca68.Model.response.questionList.QuestionListResponse;
import com.gardanex.ingenium.tca68.Model.response.questionList.Result;
import com.gardanex.ingenium.tca68.Model.response.testavailability.TestAvailabilityResponse;
import com.gardanex.ingenium.tca68.R;
import com.gardanex.ingenium.tca68.interfaces.ItemClickListener;
import com.gardanex.ingenium.tca68.interfaces.ItemClickValueListener;
import com.gardanex.ingenium.tca68.interfaces.QuestionItemClickListener;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the click listener of the subject, palette and question adapters, so the
 * three callbacks at the end of the class are the only places where the current subject and
 * question change after loading.
 */
public class ActivityHomeWorkAttempt extends BaseActivity implements ItemClickValueListener, ItemClickListener, QuestionItemClickListener {


    @BindView(R.id.tvTime)
    AppCompatTextView tvTime;
    @BindView(R.id.pbTime)
    CircularProgressIndicator pbTime;

    @BindView(R.id.rvSubject)
    RecyclerView rvSubject;
    @BindView(R.id.pbQuestion)
    ProgressBar pbQuestion;
    @BindView(R.id.tvQuestionNo)
    AppCompatTextView tvQuestionNo;
    @BindView(R.id.rvQuestionPalette)
    RecyclerView rvQuestionPalette;
    @BindView(R.id.btnFinish)
    AppCompatButton btnFinish;

    @BindView(R.id.rvQuestion)
    RecyclerView rvQuestion;
    @BindView(R.id.btnClear)
    AppCompatButton btnClear;
    @BindView(R.id.btnSaveNext)
    AppCompatButton btnSaveNext;
    @BindView(R.id.tvSubjectName)
    AppCompatTextView tvSubjectName;
    @BindView(R.id.llSectionQuestion)
    LinearLayout llSectionQuestion;
    @BindView(R.id.ivShowHide)
    AppCompatImageView ivShowHide;

    private Context mContext;

    /**
     * pos is the subject that was last marked selected, subPos the subject on screen, and quePos
     * the index of the current question within that subject. All three start at 0, the first
     * subject and question.
     */
    private int pos = 0, subPos = 0, quePos = 0;
    /**
     * show tracks whether llSectionQuestion is visible. quePalette goes to each new
     * QuestionAdapter when it is built.
     */
    private boolean show = false, quePalette = false;

    /**
     * language ends up as "english" whenever the intent gave null or "both"; any other value is
     * sent to the server unchanged.
     */
    private String language = null,test_id,test_type,client_user_id;

    private SubjectListAdapter subjectListAdapter;
    private QuestionPalatteAdapter adapter;
    private ArrayList<SubjectModel> subjectModelArrayList;
    /**
     * Holds one Result per subject, each carrying that subject's questions; subPos and quePos
     * index into it.
     */
    ArrayList<Result> questionList;
    /**
     * Runs parallel to questionList: entry i holds one status per question of subject i, such as
     * "Current", "Not viewed", "Viewed", "Attempted", "Review" or "Answered and review".
     */
    private ArrayList<QuestionAttemptList> questionAttemptList;
    private QuestionAdapter queAdapter;
    /**
     * Stays null for homework and adaptive tests, and for expired timed tests, because only
     * setCountDown assigns it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attempt_homework_new);
        ButterKnife.bind(this);
        mContext = this;

        // The lists are created empty before any request goes out, so the callbacks can clear and
        // refill them in place.
        questionList = new ArrayList<>();
        subjectModelArrayList= new ArrayList<>();
        questionAttemptList = new ArrayList<>();

        if (getIntent() != null) {
            test_id = getIntent().getStringExtra("test_id");
            test_type = getIntent().getStringExtra("test_type");
            language = getIntent().getStringExtra("language_type");
        }

        SharedPreferences preferences = getSharedPreferences("Mydata", MODE_PRIVATE);
        // When no id is stored, the literal "client_user_id" is sent as the user id.
        client_user_id = preferences.getString("client_user_id", "client_user_id");
        // The subject adapter has to exist before the question callback calls notifyDataSetChanged
        // on it.
        setSubjectSection();

        if (language == null) {
            language = "english";
        } else if (language.equalsIgnoreCase("both")) {
            language = "english";
        }

        // Any test_type other than these four strings loads nothing and leaves the screen empty.
        if ( test_type.equals("homework") || test_type.equals("adaptive")) {
            tvTime.setVisibility(View.INVISIBLE);
            pbTime.setVisibility(View.INVISIBLE);
            getQuestionsList();
        } else if (test_type.equals("demo test")) {
            checkTest("demo");
        } else if (test_type.equals("live test")) {
            checkTest("live");
        }
    }

    /**
     * testType is "demo" or "live" and picks how the countdown bounds are found. Nothing happens,
     * and no toast is shown, when the body is null or success is not 1.
     */
    private void checkTest(String testType) {
        if (Utility.isNetworkConnectedSimple(mContext)) {
            Call<TestAvailabilityResponse> call = new RetroClient().getApiService(ActivityHomeWorkAttempt.this).testAvailability(test_id);
            call.enqueue(new Callback<TestAvailabilityResponse>() {
                @Override
                public void onResponse(Call<TestAvailabilityResponse> call, Response<TestAvailabilityResponse> response) {
                    if (response.body() != null) {

                        if (response.body().getSuccess() == 1) {
                            // The question request is queued and returns at once, so the countdown
                            // below starts before the questions arrive.
                            getQuestionsList();
                             if (testType.equalsIgnoreCase("demo")) {

                                try {
                                    // The server's current time is in seconds. Formatting and then
                                    // parsing with a seconds-only pattern gives it as a Date.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd, HH:mm:ss");
                                    // The pattern has no milliseconds, so this round trip drops
                                    // any sub-second part; format and parse use the same default
                                    // time zone.
                                    String currentDateandTime = sdf.format(new Date(response.body().getResult().getCurrentTime() * SECOND));
                                    Date date = sdf.parse(currentDateandTime);
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(date);

                                    // Demo tests end the test duration (in ms) after the server's current time
                                    cal.add(Calendar.MILLISECOND, response.body().getResult().getTestDuration().intValue());
                                    // For example, a current time of 1,000,000 s and a duration of
                                    // 1,800,000 ms give an end of 1,001,800 s. Start equals
                                    // current here, so the whole duration is counted down.
                                    Long testEndTime = cal.getTimeInMillis() / SECOND;
                                    Long testStartTime = response.body().getResult().getCurrentTime();
                                    Long currentTime = response.body().getResult().getCurrentTime();
                                    setCountDown(testEndTime, testStartTime, currentTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (testType.equalsIgnoreCase("live")) {
                                try {
                                    // Live tests take fixed start and end times from the server.
                                    // If the student joins late, the countdown is shorter than the
                                    // test, and the bar starts partly filled.
                                    Long testEndTime = response.body().getResult().getTestEndTime();
                                    Long testStartTime = response.body().getResult().getTestStartTime();
                                    Long currentTime = response.body().getResult().getCurrentTime();
                                    setCountDown(testEndTime, testStartTime, currentTime);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<TestAvailabilityResponse> call, Throwable t) {
                    // t.getMessage() can be null for some failures; the text goes to the toast as
                    // it is.
                    Utility.showToast(mContext, t.getMessage());
                }
            });
        } else {
            Utility.showToast(mContext, mContext.getResources().getString(R.string.network_error_generic_msg));
        }
    }



    /**
     * Fills questionList and a fresh set of statuses, saves both, then rebuilds the adapters for
     * the subject at subPos. It is reached directly for homework and adaptive tests, or through
     * checkTest for timed ones.
     */
    private void getQuestionsList() {
        if (Utility.isNetworkConnectedSimple(mContext)) {
            Call<QuestionListResponse> call = new RetroClient().getApiService(ActivityHomeWorkAttempt.this).getTestQuestionList(test_id,client_user_id,language);
            call.enqueue(new Callback<QuestionListResponse>() {
                @Override
                public void onResponse(Call<QuestionListResponse> call, Response<QuestionListResponse> response) {
                    if (response.body() != null) {

                        if (response.body().getSuccess() == 1) {
                            // A second load replaces earlier results instead of adding to them,
                            // and it also resets every status.
                            if (questionList.size()>0){
                                questionList.clear();
                            }
                            questionList.addAll(response.body().getResult());

                            if (questionAttemptList.size()>0){
                                questionAttemptList.clear();
                            }
                            // The first question of each subject starts as "Current" and the rest
                            // as "Not viewed". For example, subjects with 3 and 2 questions give
                            // [Current, Not viewed, Not viewed] and [Current, Not viewed].
                            for (int i =0;i<response.body().getResult().size();i++){
                                ArrayList<QuestionAttemptModel> questionAttemptModels = new ArrayList<>();
                                for (int j = 0;j<questionList.get(i).getQuestionList().size();j++){
                                    if (j==0){
                                        questionAttemptModels.add(new QuestionAttemptModel("Current"));
                                    }else {
                                        questionAttemptModels.add(new QuestionAttemptModel("Not viewed"));
                                    }
                                }
                                questionAttemptList.add(new QuestionAttemptList(questionAttemptModels,response.body().getResult().get(i).getSubject()));
                            }

                            // Both lists are saved before the views are built. The summary dialog
                            // reads the saved statuses back, and submitHomework sends the saved
                            // questions.
                            Utility.addAttemptToGson(mContext,questionAttemptList);
                            Utility.addQAToGson(mContext, questionList);
                            // setQuestions and setQuestionPalette read
                            // questionAttemptList.get(subPos), so they must follow the loop above.
                            setQuestions();
                            setQuestionPalette();
                            tvQuestionNo.setText("Question1/" + questionList.get(subPos).getQuestionList().size());
                            pbQuestion.setMax(questionList.get(subPos).getQuestionList().size());
                            // The bar counts questions from 1, so the first question already shows
                            // as 1 of N.
                            pbQuestion.setProgress(1);
                            // All subject tabs start unselected; a tab is marked selected only
                            // after it is clicked.
                            if (subjectModelArrayList.size()>0){
                                subjectModelArrayList.clear();
                            }
                            for (int i = 0; i < questionList.size(); i++) {
                                subjectModelArrayList.add(new SubjectModel(questionList.get(i).getSubject(), false));
                            }
                            tvSubjectName.setText(subjectModelArrayList.get(subPos).getTagName());
                            subjectListAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFailure(Call<QuestionListResponse> call, Throwable t) {
                    Utility.showToast(mContext, t.getMessage());
                }
            });
        } else {
            Utility.showToast(mContext, mContext.getResources().getString(R.string.network_error_generic_msg));
        }
    }


    /**
     * Sends the saved answers; timer is "true" when the countdown ended, "false" when the student
     * submitted.
     */
    private void submitHomework(String timer) {
        // Whatever the stored question list holds at submit time becomes the JSON answers string.
        String answers = new Gson().toJson(Utility.retrieveQAFromGson(mContext));
        new RetroClient().getApiService(ActivityHomeWorkAttempt.this).submitHomework(test_id, client_user_id, answers, timer).enqueue(new Callback<ClassSubjectResponse>() {
            @Override
            public void onResponse(Call<ClassSubjectResponse> call, Response<ClassSubjectResponse> response) {
                // The screen closes only on success 1. Otherwise the student stays on the test
                // with no message.
                if (response.body() != null && response.body().getSuccess() == 1.0) {
                    Utility.showToast(mContext, "Test submitted");
                    finish();
                }
            }

            @Override
            public void onFailure(Call<ClassSubjectResponse> call, Throwable t) {
                Utility.showToast(mContext, t.getMessage());
            }
        });
    }


    /**
     * All three arguments are epoch seconds from the server. The timer runs for end minus current,
     * while the bar's full length is end minus start.
     */
    private void setCountDown(Long testEndTime, Long testStartTime, Long currentTime) {

        if (currentTime >= testEndTime) {
            Utility.showToast(mContext, "Test Expired");
        } else {

            // The start and end times are in seconds here, hence the * SECOND. For example, start
            // 1,000 and end 4,600 give 3,600 s = 3,600,000 ms. The countdown runs from currentTime
            // to the end, and the bar counts from the start.
            long totalTime = (testEndTime - testStartTime) * SECOND;
            // totalTime must fit in an int, at most 2,147,483,647 ms (about 24.8 days). Beyond
            // that, toIntExact throws, and the catch in checkTest swallows it, so no countdown
            // starts.
            pbTime.setMaxProgress(Math.toIntExact(totalTime));

            // The timer ticks once a second. Its length is the time still left, for example (4,600
            // - 2,800) * 1,000 = 1,800,000 ms.
            countDownTimer = new CountDownTimer((testEndTime - currentTime) * SECOND, SECOND) {

                @Override
                public void onTick(long millisUntilFinished) {
                    // millis is the time already used since the test start. With total 3,600,000
                    // and 1,800,000 ms left, it is 1,800,000, and the bar shows half.
                    long millis = totalTime - millisUntilFinished;
                    Log.e("milisecond=", "" + millis);
                    StringBuffer text = new StringBuffer("");
                    // Each unit is printed only when strictly more than one unit is left. For
                    // example, 3,725,000 ms gives "1 hours 2 minutes 5 seconds", exactly 3,600,000
                    // ms gives "60 minutes", and under a second gives an empty text.
                    if (millisUntilFinished > DAY) {
                        text.append(millisUntilFinished / DAY).append(" days ");
                        millisUntilFinished %= DAY;
                    }
                    if (millisUntilFinished > HOUR) {
                        text.append(millisUntilFinished / HOUR).append(" hours ");
                        millisUntilFinished %= HOUR;
                    }
                    if (millisUntilFinished > MINUTE) {
                        text.append(millisUntilFinished / MINUTE).append(" minutes ");
                        millisUntilFinished %= MINUTE;
                    }
                    if (millisUntilFinished > SECOND) {
                        text.append(millisUntilFinished / SECOND).append(" seconds ");
                        millisUntilFinished %= SECOND;
                    }
                    tvTime.setText(text.toString());
                    pbTime.setProgress(millis, totalTime);
                }

                @Override
                public void onFinish() {
                    // A countdown that reaches zero submits on its own, with "true" marking the
                    // timed-out submit.
                    tvTime.setText("done!");
                     submitHomework("true");
                }
            }.start();
        }

    }

    /**
     * A day in milliseconds, 86,400,000, still fits in an int. The comparisons with the long
     * millisUntilFinished widen these constants to long.
     */
    private static final int DAY = 1000 * 60 * 60 * 24;
    private static final int HOUR = 1000 * 60 * 60;
    private static final int MINUTE = 1000 * 60;
    private static final int SECOND = 1000;

    /**
     * Builds a new adapter from the current subPos and quePos each time, so the pager shows the
     * chosen subject's questions and that subject's statuses.
     */
    private void setQuestions() {
        queAdapter = new QuestionAdapter(mContext, questionList,subPos, quePos, quePalette,questionAttemptList.get(subPos).getList());
        // Both canScroll methods return false, so a swipe cannot move between questions. Only the
        // scrollToPosition calls in the click callbacks change the shown question.
        rvQuestion.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rvQuestion.setAdapter(queAdapter);
        queAdapter.setClickListener(this);
    }

    private void setQuestionPalette() {

        // Before any questions arrive there is no subject to show, so no palette adapter is made.
        if (questionList.size() > 0) {
            adapter = new QuestionPalatteAdapter(mContext, questionList.get(subPos).getQuestionList(),questionAttemptList.get(subPos).getList());
            // The palette is a grid of 10 columns, so a subject with 25 questions takes three
            // rows.
            rvQuestionPalette.setLayoutManager(new GridLayoutManager(mContext, 10));
            rvQuestionPalette.setAdapter(adapter);
            adapter.setClickListener(this);
        }
    }

    private void setSubjectSection() {

        subjectListAdapter = new SubjectListAdapter(mContext, subjectModelArrayList);
        // The subject strip scrolls sideways only.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return true;
            }

            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvSubject.setLayoutManager(layoutManager);

        rvSubject.setAdapter(subjectListAdapter);
        subjectListAdapter.setClickListener(this);
    }

    @OnClick({R.id.btnClear, R.id.btnSaveNext, R.id.btnFinish, R.id.ivShowHide})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.btnFinish:
                // Both dialogs are opened one after the other, and each has its own Resume and
                // Submit buttons.
                openDialogTestSummary();
                openDialogTimer();
                break;
            case R.id.ivShowHide:
                // show flips on each tap, so the panel and the arrow take turns between hidden at
                // 0 degrees and shown at 180.
                if (show) {
                    llSectionQuestion.setVisibility(View.GONE);
                    // rotation() sets an absolute angle: -360 looks the same as 0, and 180
                    // turns the arrow around.
                    ivShowHide.animate().rotation(-360).start();
                    show = false;
                } else {
                    llSectionQuestion.setVisibility(View.VISIBLE);
                    ivShowHide.animate().rotation(180).start();
                    show = true;
                }
                break;
        }
    }

    /**
     * Counts the statuses across all subjects and shows the totals, with buttons to go back to the
     * test or submit it at once.
     */
    private void openDialogTestSummary() {

        try {
            final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_test_summary);

            AppCompatTextView tvNotViewed = dialog.findViewById(R.id.tvNotViewed);
            AppCompatTextView tvViewed = dialog.findViewById(R.id.tvViewed);
            AppCompatTextView tvAttempted = dialog.findViewById(R.id.tvAttempted);
            AppCompatTextView tvAnsReviewed = dialog.findViewById(R.id.tvAnsReviewed);
            AppCompatTextView tvReviewed = dialog.findViewById(R.id.tvReviewed);
            AppCompatButton btnResume = dialog.findViewById(R.id.btnResume);
            AppCompatButton btnSubmit = dialog.findViewById(R.id.btnSubmit);

            // The stored attempt list, when present, replaces the in-memory one before counting. It
            // is stored again wherever a status changes.
            if (Utility.retrieveAttemptQAFromGson(mContext)!=null){
                questionAttemptList = Utility.retrieveAttemptQAFromGson(mContext);
            }

            int viewed = 0;
            int attempted = 0;
            int notViewed = 0;
            int ansReviewed = 0;
            int reviewed = 0;

            // Each status is counted under one label. "Current" and any other tag match no case
            // and are counted nowhere. For example, [Current, Viewed, Attempted] and [Not viewed]
            // give viewed 1, attempted 1, not viewed 1.
            for (int i =0;i < questionAttemptList.size();i++){
                for (int j =0;j<questionAttemptList.get(i).getList().size();j++){
                    String tag = questionAttemptList.get(i).getList().get(j).getAttemptStatus();
                    switch (tag) {
                        case "Viewed":
                            viewed++;
                            break;
                        case "Attempted":
                            attempted++;
                            break;
                        case "Answered and review":
                            ansReviewed++;
                            break;
                        case "Review":
                            reviewed++;
                            break;
                        case "Not viewed":
                            notViewed++;
                            break;
                    }
                }
            }

            // Each label is a tag resource, then the end-tag resource, then the count, all
            // rendered as HTML.
            tvAnsReviewed.setText(Utility.fromHtml(mContext.getResources().getString(R.string.test_ans_reviewed_tag)+mContext.getResources().getString(R.string.test_end_tag) + ansReviewed));
            tvReviewed.setText(Utility.fromHtml(mContext.getResources().getString(R.string.test_reviewed_tag) +mContext.getResources().getString(R.string.test_end_tag)+ reviewed));
            tvAttempted.setText(Utility.fromHtml(mContext.getResources().getString(R.string.test_attempted_tag) +mContext.getResources().getString(R.string.test_end_tag)+ attempted));
            tvViewed.setText(Utility.fromHtml(mContext.getResources().getString(R.string.test_viewed_tag) +mContext.getResources().getString(R.string.test_end_tag)+viewed));
            tvNotViewed.setText(Utility.fromHtml(mContext.getResources().getString(R.string.test_not_viewed_tag) + mContext.getResources().getString(R.string.test_end_tag) +notViewed));

            btnResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // A submit from this dialog sends "false", marking the student's own submit.
                    submitHomework("false");
                }
            });

            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            // A touch outside does not close the dialog; Dialog stays cancelable, so the back key
            // still dismisses it.
            dialog.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the second dialog shown by Finish. Its Resume just closes it, and its Submit sends the
     * test the same way as the summary does.
     */
    private void openDialogTimer() {
        try {

            final Dialog dialog = new Dialog(mContext, R.style.DialogCustomTheme);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.layout_timer_warning);

            // These locals shadow the activity fields of the same names, so within this method
            // tvTime and pbTime mean the dialog's views.
            AppCompatTextView tvTime = dialog.findViewById(R.id.tvTime);
            ProgressBar pbTime = dialog.findViewById(R.id.pbTime);
            AppCompatButton btnResume = dialog.findViewById(R.id.btnResume);
            AppCompatButton btnSubmit = dialog.findViewById(R.id.btnSubmit);

            btnResume.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    submitHomework("false");
                }
            });

            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {

                }
            });
            dialog.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemSelectedValueClick(View view, int position, boolean isSelected) {
        subPos = position;
        quePos = 0;
        if (subjectModelArrayList.get(position)!=null){
            subjectModelArrayList.get(position).setSelected(true);
            tvSubjectName.setText(subjectModelArrayList.get(position).getTagName());
            // Only the previously selected tab is cleared. For example, pos 0 and a click on 2
            // select subject 2, clear subject 0, and set pos to 2.
            if (pos != position) {
                subjectModelArrayList.get(pos).setSelected(false);
                pos = position;
            }
            subjectListAdapter.notifyDataSetChanged();
        }
        // Both adapters are rebuilt after quePos is reset to 0, so the pager opens on the first
        // question.
        setQuestionPalette();
        setQuestions();
        tvQuestionNo.setText("Question1/" + questionList.get(subPos).getQuestionList().size());
        pbQuestion.setMax(questionList.get(subPos).getQuestionList().size());
        pbQuestion.setProgress(1);
    }

    @Override
    public void onItemClick(View view, int position, boolean isSelected, ArrayList<QuestionAttemptModel> list) {
        quePalette = true;
        rvQuestion.scrollToPosition(position);
        quePalette = false;
        // Leaving a different question marks the one left behind as "Viewed". Tapping the current
        // question changes nothing, and past the last question there is none left behind.
        if (quePos!=position && quePos < list.size()){
            list.get(quePos).setAttemptStatus("Viewed");
        }
        questionAttemptList.get(subPos).setList(list);
        Utility.addAttemptToGson(mContext, questionAttemptList);
        adapter.notifyDataSetChanged();
        // For example, with quePos 2 and a tap on 5, question 2 becomes "Viewed", the header reads
        // "Question6/N" and the bar shows 6.
        tvQuestionNo.setText("Question" + (position + 1) + "/" + questionList.get(subPos).getQuestionList().size());
        pbQuestion.setProgress(position+1);
        // quePos is updated last, because the check above needs the question being left.
        quePos = position;
    }

    @Override
    public void onQuestionItemClick(View view, int position, boolean isSelected, ArrayList<QuestionAttemptModel> list) {
        quePos = (position + 1);
        rvQuestion.scrollToPosition(quePos);
        // At the last question quePos equals list.size(), so no question becomes "Current".
        if (quePos < list.size()) {
            list.get(quePos).setAttemptStatus("Current");
        }
        questionAttemptList.get(subPos).setList(list);
        Utility.addAttemptToGson(mContext, questionAttemptList);
        // Math.min keeps the header at N/N after the last question. With 5 questions and position
        // 4, quePos is 5, the header stays "Question5/5", and the progress of 6 is capped by
        // ProgressBar at its max of 5.
        tvQuestionNo.setText("Question" + Math.min(quePos + 1, list.size()) + "/" + questionList.get(subPos).getQuestionList().size());
        pbQuestion.setProgress(quePos + 1);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // A running countdown would go on ticking, and submit at its end, after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

}
