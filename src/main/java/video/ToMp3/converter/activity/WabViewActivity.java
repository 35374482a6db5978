/*
 * Shows a titled web page: onCreate takes the title from the "pageTitle" extra and the page id
 * from "pageID", then loads Constant.PAGE_URL with the id appended and wires the back button.
 */
package video.ToMp3.converter.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.card.MaterialCardView;

import app.listeners.BackClickListener;

import video.ToMp3.converter.R;
import video.ToMp3.converter.function.Constant;

public class WabViewActivity extends AppCompatActivity {

    public WebView webView;
    public TextView titleText;
    public String pageId;
    public MaterialCardView backButton;



    private void initView() {
        webView=findViewById(R.id.webView);
        titleText=findViewById(R.id.webTxt);
        backButton=findViewById(R.id.backPress);
    }

    private void setOnClick() {
        // pageId must already be read from the intent, so setOnClick runs after that in onCreate.
        webView.loadUrl(Constant.PAGE_URL+pageId);
        backButton.setOnClickListener(new BackClickListener(WabViewActivity.this));

        // A view holds one click listener, so this one replaces the BackClickListener set just
        // above, and back goes through onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wab_view);

        initView();

        titleText.setText(getIntent().getStringExtra("pageTitle"));
        pageId=getIntent().getStringExtra("pageID");

        setOnClick();

    }
}
