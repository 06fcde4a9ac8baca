/*
 * Reads a name and a YouTube link, turns the link into a bare id with videoId, and posts it
 * through addFile under the folder given in folder_id. The screen closes only on success 1.0;
 * other answers leave it open, and a network failure shows a toast.
 */
package com.gardanex.ingenium.tca68.Activity.Teacher;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.gardanex.ingenium.tca68.Activity.Backend.RetroClient;
import com.gardanex.ingenium.tca68.Activity.Introduction.BaseActivity;
import com.gardanex.ingenium.tca68.Activity.Model.SignUpAfterOtpResponse;
import com.gardanex.ingenium.tca68.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a YouTube video to the Study Bin folder folder_id: a file of type "youtube" whose link is
 * the video id, as the listing and the player read it.
 */
public class ActivityUploadVideo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_video);

        String folder_id = getIntent().getStringExtra("folder_id");
        // Falls back to the literal text "client_user_id" when nothing is stored, and the request
        // still goes out with that value.
        String client_user_id = getSharedPreferences("Mydata", Context.MODE_PRIVATE).getString("client_user_id", "client_user_id");
        EditText et_video_name = findViewById(R.id.et_video_name);
        EditText et_video_link = findViewById(R.id.et_video_link);

        findViewById(R.id.btn_add_video).setOnClickListener(view -> {
            String video_id = videoId(et_video_link.getText().toString().trim());
            String name = et_video_name.getText().toString().trim();
            if (video_id.isEmpty() || name.isEmpty()) {
                Toast.makeText(this, "Enter a name and a Youtube link", Toast.LENGTH_SHORT).show();
                return;
            }
            new RetroClient().getApiService(this).addFile(client_user_id, folder_id, name, video_id, "youtube")
                    .enqueue(new Callback<SignUpAfterOtpResponse>() {
                        @Override
                        public void onResponse(Call<SignUpAfterOtpResponse> call, Response<SignUpAfterOtpResponse> response) {
                            // A missing body or any other success value does nothing, leaving the
                            // form for another try.
                            if (response.body() != null && response.body().getSuccess() == 1.0) {
                                Toast.makeText(getApplicationContext(), "Video Added", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<SignUpAfterOtpResponse> call, Throwable t) {
                            Toast.makeText(getApplicationContext(), "API failure", Toast.LENGTH_SHORT).show();
                        }
                    });
        });
    }

    /**
     * The video id of a youtu.be or youtube.com link; any other text is taken as the id itself.
     */
    static String videoId(String link) {
        Uri uri = Uri.parse(link);
        // No host means plain text, such as OptVid00042, which is returned unchanged.
        if (uri.getHost() == null) {
            return link;
        }
        String v = uri.getQueryParameter("v");
        return v != null ? v : uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
    }
}
