/*
 * Displays open-source license text by combining an optional caller license from the
 * "softwareLicense" extra with this library's own license string, converting the result from HTML
 * and appending it to a text view. The "darkTheme" extra, true when absent, decides whether the
 * notice keeps its layout background and text colour. The action bar gets a tinted back arrow, and
 * pressing it acts as back.
 */
package com.tallavik.cux.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavik.cux.R;

public class ActivitySoftwareLicenses extends AppCompatActivity {
    private TextView text;
    private View bgSoftwareNotice;
    boolean darkTheme;
    private ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cux_activity_license);
        text = (TextView) findViewById(R.id.text);
        bgSoftwareNotice = findViewById(R.id.bgSoftwareNotice);
        // Collects the HTML to render and is filled by exactly one of the branches below.
        StringBuffer buffer = new StringBuffer();
        String textfromApp = getIntent().getStringExtra("softwareLicense");
        darkTheme = getIntent().getBooleanExtra("darkTheme", true);
        // Light theme clears the notice background and switches to the normal text colour.
        if (!darkTheme) {
            bgSoftwareNotice.setBackgroundColor(getResources().getColor(R.color.transparent));
            text.setTextColor(getResources().getColor(R.color.cux_v7_normal_text_color));
        }
        String mkitString = getString(R.string.cux_open_source_license);
        // If the caller text has a closing html tag in either case, the library string goes just
        // before that tag so it stays inside the document. Plain caller text gets the library
        // string appended after it, and with no caller text only the library string is shown.
        if(!TextUtils.isEmpty(textfromApp)) {
            if (textfromApp.contains("</html>") || textfromApp.contains("</HTML>")) {
                String finalText ;
                if (textfromApp.contains("</html>")) {
                    finalText = textfromApp.replace("</html>", mkitString + "</html>");
                    buffer.append(finalText);
                }
                if (textfromApp.contains("</HTML>")) {
                    finalText = textfromApp.replace("</HTML>", mkitString + "</HTML>");
                    buffer.append(finalText);
                }
            } else {
                buffer.append(textfromApp);
                buffer.append(mkitString);
            }
        } else {
            buffer.append(mkitString);
        }

        // Android N and later use the flags overload of Html.fromHtml, while older versions only
        // have the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text.append(Html.fromHtml(buffer.toString(), 2));
        } else {
            text.append(Html.fromHtml(buffer.toString()));
        }


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The back arrow is loaded with the call matching the API level, then tinted with the
            // normal text colour using SRC_ATOP so it draws in that colour.
            Drawable upArrow;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                upArrow = getDrawable(R.drawable.abc_ic_ab_back_material);
            } else {
                upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_material);
            }
            upArrow.setColorFilter(getResources().getColor(R.color.cux_v7_normal_text_color), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
