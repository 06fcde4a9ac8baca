/*
 * Drives ActivityHomeWorkAttempt under Robolectric against the local server that AppTest starts
 * for each test, checking what the student sees and what the screen stores. Each test signs in as
 * user 21, starts the screen with test_id and test_type extras, and waits until the question
 * counter shows text, meaning the test has loaded. Assertions then read on-screen views, the
 * question statuses and saved answers that Utility restores from its stored JSON, the dialogs and
 * toasts shown, and the submissions the server recorded. Taps are followed by idling the main
 * looper so that work queued on the main thread runs before the next read.
 */
package com.gardanex.ingenium.tca68.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardanex.ingenium.tca68.AppTest;
import com.gardanex.ingenium.tca68.Helper.Utility;
import com.gardanex.ingenium.tca68.Model.local.QuestionAttemptModel;
import com.gardanex.ingenium.tca68.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeWorkAttemptTest extends AppTest {

    /**
     * Signs in as user "21" with role "1.0", then blocks until the screen's own tvQuestionNo is
     * non-empty; if loading never shows a question, waitUntil fails the test after ten seconds.
     */
    private ActivityHomeWorkAttempt attempt(String... extras) {
        signIn("21", "1.0");
        ActivityHomeWorkAttempt screen = start(ActivityHomeWorkAttempt.class, extras);
        waitUntil(() -> text(screen, R.id.tvQuestionNo).length() > 0);
        return screen;
    }

    /**
     * Homework test 1 is used by most tests; the assertions below expect it to hold Physics with
     * three questions, plus a second subject.
     */
    private ActivityHomeWorkAttempt homework() {
        return attempt("test_id", "1", "test_type", "homework");
    }

    /**
     * Casts the found view to TextView, so id must name a TextView inside parent; an id not found
     * there ends in a NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen's own view id beside anchor (the palette and subject rows reuse these ids). */
    private static String text(ActivityHomeWorkAttempt screen, int id) {
        // Chooses a sibling whose parent holds the wanted id: tvQuestionNo sits beside pbQuestion,
        // tvSubjectName beside ivShowHide, and any other id, such as tvTime, beside pbTime;
        // text(screen, R.id.tvTime) therefore searches pbTime's parent.
        int anchor = id == R.id.tvQuestionNo ? R.id.pbQuestion : id == R.id.tvSubjectName ? R.id.ivShowHide : R.id.pbTime;
        return text((View) screen.findViewById(anchor).getParent(), id);
    }

    /** Taps the arrow, as a student does to see the palette. */
    private static void togglePalette(ActivityHomeWorkAttempt screen) {
        screen.findViewById(R.id.ivShowHide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View item(ActivityHomeWorkAttempt screen, int list, int position) {
        RecyclerView rv = screen.findViewById(list);
        // A RecyclerView binds rows only after layout, so the holder can be null at first; waiting
        // lets the main looper lay it out, and a position that never binds times the test out.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a view of the question shown. */
    private static void tap(ActivityHomeWorkAttempt screen, int question, int id) {
        item(screen, R.id.rvQuestion, question).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored statuses of the subject's questions. */
    private static List<String> statuses(int subject) {
        List<String> statuses = new ArrayList<>();
        // Reads the statuses Utility restores from stored JSON rather than from the adapter, so
        // they show what the screen persisted; subject is an index into that list, with 0 being
        // Physics in the homework test.
        for (QuestionAttemptModel model : Utility.retrieveAttemptQAFromGson(RuntimeEnvironment.getApplication()).get(subject).getList()) {
            statuses.add(model.getAttemptStatus());
        }
        return statuses;
    }

    private static String savedAnswers() {
        return new Gson().toJson(Utility.retrieveQAFromGson(RuntimeEnvironment.getApplication()));
    }

    private static boolean hasBackground(View view, int drawable) {
        // Compares constant states, because getBackground and getDrawable return separate Drawable
        // objects that == would never match, while drawables from the same resource share a
        // constant state.
        return view.getBackground().getConstantState() == view.getContext().getDrawable(drawable).getConstantState();
    }

    @Test
    public void homeworkLoadsWithoutATimerAndAsksForEnglishUnlessAnotherLanguageIsGiven() {
        // A homework test shows no timer, lays the palette out in 10 columns, and marks only the
        // first question Current.
        ActivityHomeWorkAttempt screen = homework();

        assertEquals(View.INVISIBLE, screen.findViewById(R.id.tvTime).getVisibility());
        assertEquals("Physics", text(screen, R.id.tvSubjectName));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rvSubject)).getAdapter().getItemCount());
        assertEquals("Question1/3", text(screen, R.id.tvQuestionNo));
        ProgressBar bar = screen.findViewById(R.id.pbQuestion);
        assertEquals(3, bar.getMax());
        assertEquals(1, bar.getProgress());
        RecyclerView palette = screen.findViewById(R.id.rvQuestionPalette);
        assertEquals(10, ((GridLayoutManager) palette.getLayoutManager()).getSpanCount());
        assertEquals(List.of("Current", "Not viewed", "Not viewed"), statuses(0));
        assertEquals("Q1. What is the SI unit of force?", text(item(screen, R.id.rvQuestion, 0), R.id.tvQuestion));

        // Both the "both" language and a missing language_type give the English text; only "hindi"
        // switches to the Hindi wording.
        ActivityHomeWorkAttempt both = attempt("test_id", "2", "test_type", "adaptive", "language_type", "both");
        assertEquals("Q1. What is the SI unit of force?", text(item(both, R.id.rvQuestion, 0), R.id.tvQuestion));
        ActivityHomeWorkAttempt hindi = attempt("test_id", "1", "test_type", "homework", "language_type", "hindi");
        assertEquals("Q1. बल की SI इकाई क्या है?", text(item(hindi, R.id.rvQuestion, 0), R.id.tvQuestion));
    }

    @Test
    public void demoTestCountsItsDurationDownFromTheServersTimeAndSubmitsAtTheEnd() {
        ActivityHomeWorkAttempt screen = attempt("test_id", "3", "test_type", "demo test");
        waitUntil(() -> text(screen, R.id.tvTime).length() > 0);
        // The pattern allows for the first tick having passed: 1 hour 30 minutes reads as "1 hours
        // 30 minutes " or, one second later, as "1 hours 29 minutes 59 seconds ".
        assertTrue(text(screen, R.id.tvTime), text(screen, R.id.tvTime).matches("1 hours (30 minutes |29 minutes 59 seconds )"));

        // idleFor advances the looper's clock, so 60 minutes of countdown run without real
        // waiting, and 90 minus 60 leaves 30 or 29 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(60));
        assertTrue(text(screen, R.id.tvTime), text(screen, R.id.tvTime).matches("(30|29) minutes .*"));
        // Another 31 minutes passes the 90-minute total, after which the screen submits on its
        // own, toasts, and finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        waitUntil(screen::isFinishing);
        assertEquals("Test submitted", ShadowToast.getTextOfLatestToast());
        // A submission made when time runs out carries timer "true", the test id, the signed-in
        // user and two answer entries.
        Map<String, Object> submission = server.submissions.get(0);
        assertEquals("true", submission.get("timer"));
        assertEquals("3", submission.get("test_id"));
        assertEquals("21", submission.get("client_user_id"));
        assertEquals(2, ((List<?>) submission.get("answers")).size());
    }

    @Test
    public void liveTestCountsFromNowToItsEndAndAnEndedOneHasExpired() {
        ActivityHomeWorkAttempt live = attempt("test_id", "4", "test_type", "live test");
        waitUntil(() -> text(live, R.id.tvTime).length() > 0);
        // A live test counts from the current time to its end, and test 4 is expected to have
        // about 1 hour 20 minutes left, with the same allowance for seconds already elapsed.
        assertTrue(text(live, R.id.tvTime), text(live, R.id.tvTime).matches("1 hours (20 minutes |19 minutes 5\\d seconds )"));

        // Live test 5 has already ended, so loading it raises the "Test Expired" toast.
        attempt("test_id", "5", "test_type", "live test");
        assertEquals("Test Expired", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionsHighlightAndRecordTheirLetterAndOtherTypesTakeText() {
        ActivityHomeWorkAttempt screen = homework();
        View first = item(screen, R.id.rvQuestion, 0);
        // Clicking option B gives it the blue border and leaves A grey; after Save & Next it is
        // the letter, not the option text, that is stored.
        first.findViewById(R.id.llOptionB).performClick();
        assertTrue(hasBackground(first.findViewById(R.id.llOptionB), R.drawable.blue_small_round_border));
        assertTrue(hasBackground(first.findViewById(R.id.llOptionA), R.drawable.light_grey_small_round_border));
        tap(screen, 0, R.id.btnSaveNext);
        assertTrue(savedAnswers().contains("\"questionId\":\"p1\"") && savedAnswers().contains("\"studentAnswer\":\"B\""));

        View second = item(screen, R.id.rvQuestion, 1);
        // Only the second question has an image, so ivQuestion is gone on the first.
        assertEquals(View.VISIBLE, second.findViewById(R.id.ivQuestion).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.ivQuestion).getVisibility());
        // Saving question two with nothing chosen leaves it Viewed, as the final statuses show.
        tap(screen, 1, R.id.btnSaveNext);

        View third = item(screen, R.id.rvQuestion, 2);
        // The subjective third question hides the option list and takes typed text from
        // etAnswerSubjective.
        assertEquals(View.GONE, third.findViewById(R.id.llOption).getVisibility());
        assertEquals("subjective", text(third, R.id.tvQuestionType));
        ((TextView) third.findViewById(R.id.etAnswerSubjective)).setText("F = ma");
        tap(screen, 2, R.id.btnSaveNext);
        assertTrue(savedAnswers().contains("\"studentAnswer\":\"F \\u003d ma\""));
        // Saving with an answer gives Attempted, and saving empty gives Viewed.
        assertEquals(List.of("Attempted", "Viewed", "Attempted"), statuses(0));
    }

    @Test
    public void saveReviewAndClearSetTheStatusesAndThePaletteColours() {
        ActivityHomeWorkAttempt screen = homework();
        togglePalette(screen);
        // Saving question 1 without a choice marks it Viewed and makes question 2 Current.
        tap(screen, 0, R.id.btnSaveNext);
        assertEquals(List.of("Viewed", "Current", "Not viewed"), statuses(0));
        assertEquals("Question2/3", text(screen, R.id.tvQuestionNo));

        item(screen, R.id.rvQuestion, 1).findViewById(R.id.llOptionA).performClick();
        // Review after choosing A gives "Answered and review", and Review on an unanswered
        // question gives "Review"; each Review also moves on to the next question.
        tap(screen, 1, R.id.btnReview);
        tap(screen, 2, R.id.btnReview);
        assertEquals(List.of("Viewed", "Answered and review", "Review"), statuses(0));
        assertEquals("Question3/3", text(screen, R.id.tvQuestionNo));
        // In the palette, answered-and-review shows a tick, Viewed is a red circle and Review a
        // purple one.
        assertEquals(View.VISIBLE, item(screen, R.id.rvQuestionPalette, 1).findViewById(R.id.ivTick).getVisibility());
        assertTrue(hasBackground(item(screen, R.id.rvQuestionPalette, 0).findViewById(R.id.tvQuestionNo), R.drawable.red_bg_round_circle));
        assertTrue(hasBackground(item(screen, R.id.rvQuestionPalette, 2).findViewById(R.id.tvQuestionNo), R.drawable.purple_bg_round_circle));

        // A palette jump makes question 1 Current again, while the others keep their states.
        item(screen, R.id.rvQuestionPalette, 0).findViewById(R.id.tvQuestionNo).performClick();
        assertEquals(List.of("Current", "Answered and review", "Review"), statuses(0));
        item(screen, R.id.rvQuestion, 0).findViewById(R.id.llOptionC).performClick();
        // Clear after choosing C, then Save & Next, stores an empty studentAnswer and the status
        // Viewed; the match below is p1's whole stored JSON in field order.
        tap(screen, 0, R.id.btnClear);
        tap(screen, 0, R.id.btnSaveNext);
        assertEquals("Viewed", statuses(0).get(0));
        assertTrue(savedAnswers().contains("\"questionId\":\"p1\",\"questionText\":\"What is the SI unit of force?\",\"questionImage\":\"\",\"questionType\":\"single\",\"optionArray\":[{\"text\":\"Newton\"},{\"text\":\"Joule\"},{\"text\":\"Watt\"},{\"text\":\"Pascal\"}],\"studentAnswer\":\"\""));

        // Revisiting an answered question and saving it again without a new choice keeps the answer.
        item(screen, R.id.rvQuestionPalette, 1).findViewById(R.id.tvQuestionNo).performClick();
        tap(screen, 1, R.id.btnReview);
        assertEquals("Answered and review", statuses(0).get(1));
        item(screen, R.id.rvQuestionPalette, 1).findViewById(R.id.tvQuestionNo).performClick();
        tap(screen, 1, R.id.btnSaveNext);
        assertEquals("Attempted", statuses(0).get(1));
        // Saving again without a new choice keeps A; the Clear and Save that follow empty it.
        assertEquals("A", Utility.retrieveQAFromGson(RuntimeEnvironment.getApplication()).get(0).getQuestionList().get(1).getStudentAnswer());
        item(screen, R.id.rvQuestionPalette, 1).findViewById(R.id.tvQuestionNo).performClick();
        tap(screen, 1, R.id.btnClear);
        tap(screen, 1, R.id.btnSaveNext);
        assertEquals("", Utility.retrieveQAFromGson(RuntimeEnvironment.getApplication()).get(0).getQuestionList().get(1).getStudentAnswer());
    }

    @Test
    public void aPaletteTapJumpsAndTheQuestionLeftIsViewed() {
        ActivityHomeWorkAttempt screen = homework();
        togglePalette(screen);
        // Jumping from question 1 to 3 marks 1 Viewed even though it was never saved, makes 3
        // Current with a blue circle, and sets progress to 3.
        item(screen, R.id.rvQuestionPalette, 2).findViewById(R.id.tvQuestionNo).performClick();
        assertEquals(List.of("Viewed", "Not viewed", "Current"), statuses(0));
        assertEquals("Question3/3", text(screen, R.id.tvQuestionNo));
        assertEquals(3, ((ProgressBar) screen.findViewById(R.id.pbQuestion)).getProgress());
        assertTrue(hasBackground(item(screen, R.id.rvQuestionPalette, 2).findViewById(R.id.tvQuestionNo), R.drawable.blue_bg_round_circle));
    }

    @Test
    public void aSubjectTapShowsItsQuestionsAndOnlyItIsSelected() {
        ActivityHomeWorkAttempt screen = homework();
        togglePalette(screen);
        // Physics question 2 is opened before the switch, yet the second subject starts with its
        // first question Current and its second Not viewed.
        item(screen, R.id.rvQuestionPalette, 1).findViewById(R.id.tvQuestionNo).performClick();
        item(screen, R.id.rvSubject, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        item(screen, R.id.rvQuestionPalette, 0).findViewById(R.id.tvQuestionNo).performClick();
        assertEquals(List.of("Current", "Not viewed"), statuses(1));
        assertEquals("Chemistry", text(screen, R.id.tvSubjectName));
        assertEquals("Question1/2", text(screen, R.id.tvQuestionNo));
        assertEquals(2, ((RecyclerView) screen.findViewById(R.id.rvQuestionPalette)).getAdapter().getItemCount());
        assertEquals("Q1. What is the chemical symbol of sodium?", text(item(screen, R.id.rvQuestion, 0), R.id.tvQuestion));

        item(screen, R.id.rvSubject, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back to subject 0 gives only the selected row the white background, while the
        // other row turns grey.
        assertTrue(hasBackground(item(screen, R.id.rvSubject, 0), R.drawable.white_bg_white_border));
        assertTrue(hasBackground(item(screen, R.id.rvSubject, 1), R.drawable.grey_round_border));
    }

    @Test
    public void finishSummarisesTheStatusesUnderTheTimerWarningAndSubmitSendsTheAnswers() {
        ActivityHomeWorkAttempt screen = homework();
        tap(screen, 0, R.id.btnSaveNext);
        // Finish after saving question 1 opens two dialogs, the summary and then a timer dialog,
        // taken here as the last two shown.
        screen.findViewById(R.id.btnFinish).performClick();

        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        Dialog summary = dialogs.get(dialogs.size() - 2), timer = dialogs.get(dialogs.size() - 1);
        assertNotNull(timer.findViewById(R.id.pbTime));
        // The counts are 2 Not viewed, 1 Viewed and 0 Attempted, because only question 1 was saved
        // without an answer.
        assertEquals("Not viewed : 2", text(summary.getWindow().getDecorView(), R.id.tvNotViewed));
        assertEquals("Viewed : 1", text(summary.getWindow().getDecorView(), R.id.tvViewed));
        assertEquals("Attempted : 0", text(summary.getWindow().getDecorView(), R.id.tvAttempted));
        // Resume on each dialog closes both, and the test carries on.
        timer.findViewById(R.id.btnResume).performClick();
        summary.findViewById(R.id.btnResume).performClick();
        assertTrue(!timer.isShowing() && !summary.isShowing());

        screen.findViewById(R.id.btnFinish).performClick();
        // Submit on the second Finish dialog sends the answers, and a homework submission carries
        // timer "false".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubmit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("false", server.submissions.get(0).get("timer"));
    }

    @Test
    public void theArrowShowsAndHidesThePalette() {
        ActivityHomeWorkAttempt screen = homework();
        View section = screen.findViewById(R.id.llSectionQuestion);
        togglePalette(screen);
        // The section is visible after the first tap and gone after the second.
        assertEquals(View.VISIBLE, section.getVisibility());
        togglePalette(screen);
        assertEquals(View.GONE, section.getVisibility());
    }

    @Test
    public void noNetworkAndAFailedCallAreToldToTheStudent() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, the screen toasts the generic network error instead of loading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        signIn("21", "1.0");
        // attempt is not used here, since it would wait for a question that never loads.
        start(ActivityHomeWorkAttempt.class, "test_id", "1", "test_type", "homework");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_error_generic_msg), ShadowToast.getTextOfLatestToast());

        // The network is restored but the server is stopped, so the call fails and the toast is
        // expected to carry the failed connection's error text.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        server.stop();
        start(ActivityHomeWorkAttempt.class, "test_id", "4", "test_type", "live test");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
    }
}
