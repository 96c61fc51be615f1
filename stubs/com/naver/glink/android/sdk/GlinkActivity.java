/* Stand-in for the screens of Naver's Glink cafe SDK, which cannot be had here: it shows which screen it is
   ("home", "image" or "video" post), the cafe and the file given. Home has a Close button; a post screen has
   Post, which posts the article (Glink.postArticle) and closes. */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GlinkActivity extends Activity {

    public static final String EXTRA_SCREEN = "screen";
    public static final String EXTRA_CAFE_ID = "cafeId";
    public static final String EXTRA_PATH = "path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String screen = getIntent().getStringExtra(EXTRA_SCREEN);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        text.setText("Cafe " + getIntent().getIntExtra(EXTRA_CAFE_ID, 0) + ": " + screen + (path == null ? "" : "\n" + path));
        layout.addView(text);
        Button button = new Button(this);
        button.setText("home".equals(screen) ? "Close" : "Post");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"home".equals(screen)) {
                    Glink.postArticle(0);
                }
                finish();
            }
        });
        layout.addView(button);
        setContentView(layout);
    }
}
