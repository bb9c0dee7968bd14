/*
 * Shows a popup built from a JSON "msg" extra holding a title, an amount, up to two body lines, an
 * optional link and an optional auto-close delay; a click on refuse opens the link in the in-app
 * browser.
 */
package root_menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.yr.R;

import java.util.List;

import web.Browser.X5Browser;

public class CustomerDialog extends Activity {
    LinkedTreeMap<String, Object> data;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            setContentView(R.layout.tamaru_pindo);
            data = new Gson().fromJson(getIntent().getStringExtra("msg"), LinkedTreeMap.class);
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(data.get("title")+"");
            TextView amount = (TextView) findViewById(R.id.amount);
            // Gson parses JSON numbers as Double, so an amount of 12 arrives as 12.0 and is shown
            // as "12"; 12.5 stays as it is.
            amount.setText((data.get("amount") + "").replaceAll("\\.0+$", ""));
            List<String> body = (List) data.get("body");
            if (body != null && body.size() > 0) {
                TextView body1 = (TextView) findViewById(R.id.body1);
                body1.setText(body.get(0));
                if (body.size() > 1) {
                    TextView body2 = (TextView) findViewById(R.id.body2);
                    body2.setText(body.get(1));
                }
            }
            // A missing mills value throws on unboxing, and like any parse error it is caught and
            // closes the popup. A positive value closes it after that many milliseconds.
            Double mills = (Double) data.get("mills");
            if (mills > 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, mills.intValue());
            }
        }catch (Exception e){
            finish();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refuse:
                Intent inte = new Intent(this, X5Browser.class);
                inte.putExtra("weburl", data.get("link") + "");
                inte.putExtra("zoom", true);
                startActivity(inte);
                break;
        }
        // Every click closes the popup, after the browser has been started if refuse was clicked.
        finish();
    }
}
