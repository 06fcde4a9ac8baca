package com.gardanex.ingenium.tca68.Activity.Teacher;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardanex.ingenium.tca68.Activity.Introduction.BaseActivity;
import com.gardanex.ingenium.tca68.R;

/**
 * Shows an attachment: attachment_url is either HTML that embeds the document in a viewer or a
 * plain link, and attachment_name is the title.
 */
public class ActivityShowAttachment extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_attachment);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getIntent().getStringExtra("attachment_name"));

        WebView web_view = findViewById(R.id.web_view);
        web_view.getSettings().setJavaScriptEnabled(true);
        String attachment_url = getIntent().getStringExtra("attachment_url");
        if (attachment_url.trim().startsWith("<")) {
            web_view.loadData(attachment_url, "text/html", "UTF-8");
        } else {
            web_view.loadUrl(attachment_url);
        }
    }
}
