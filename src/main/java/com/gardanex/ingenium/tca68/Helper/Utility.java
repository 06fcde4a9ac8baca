/*
 * Gathers static helpers for the screens, and keeps a test in progress as two JSON strings in one
 * preferences file. Each list is rewritten whole by its add method and rebuilt by its retrieve
 * method, which gives null before anything is saved.
 */
package com.gardanex.ingenium.tca68.Helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import com.gardanex.ingenium.tca68.Model.local.QuestionAttemptList;
import com.gardanex.ingenium.tca68.Model.response.questionList.Result;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Helpers the screens share. The question and attempt lists of the test being taken are kept as
 * JSON in the "homework" preferences.
 */
public class Utility {

    /**
     * One private preferences file holds both lists, so they outlive the screen that saved them.
     */
    private static final String PREFERENCES = "homework";
    private static final String QUESTIONS = "questions";
    private static final String ATTEMPTS = "attempts";

    public static void hideKeyboard(Activity activity) {
        // With nothing focused there is no window token to hand over, so the call does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hands the file to an app that views its type, through this app's FileProvider.
     */
    public static void openFile(Context context, String packageName, File file) {
        // The authority must match the FileProvider the app declares, and the file must lie in a
        // path it shares, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, packageName + ".provider", file);
        // For syllabus.pdf the extension is pdf and the type application/pdf; an unknown extension
        // gives a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        // The read grant lets the viewer open the content URI, and NEW_TASK lets a non-Activity
        // context start it.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Spanned fromHtml(String html) {
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    public static boolean isNetworkConnectedSimple(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void addQAToGson(Context context, ArrayList<Result> questionList) {
        // Each call replaces the whole stored list; nothing is merged.
        store(context, QUESTIONS, questionList);
    }

    public static ArrayList<Result> retrieveQAFromGson(Context context) {
        // The TypeToken keeps the element type, so Gson builds Result objects rather than maps.
        return read(context, QUESTIONS, new TypeToken<ArrayList<Result>>() {}.getType());
    }

    public static void addAttemptToGson(Context context, ArrayList<QuestionAttemptList> attemptList) {
        store(context, ATTEMPTS, attemptList);
    }

    public static ArrayList<QuestionAttemptList> retrieveAttemptQAFromGson(Context context) {
        return read(context, ATTEMPTS, new TypeToken<ArrayList<QuestionAttemptList>>() {}.getType());
    }

    private static void store(Context context, String key, Object value) {
        // apply writes in the background, but a read right after already sees the new value.
        preferences(context).edit().putString(key, new Gson().toJson(value)).apply();
    }

    /** null when nothing is stored under key */
    private static <T> T read(Context context, String key, Type type) {
        String json = preferences(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
