package examples;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evrara.apmsticker.sdk.APMSticker;
import com.evrara.apmsticker.sdk.APMStickerPublic;

import host.LoyaltyServer;

/**
 * Loyalty SDK example host: a screen of a partner app that shows the floating badge. It does what
 * activity/APMActivity does (every lifecycle call forwarded to the shared APMSticker), and first
 * sets the SDK up: initApp with the partner the loyalty stand-in knows, setBaseUrl to the stand-in,
 * showBadge. The button opens the badge's popup as a tap on the badge does (openCurrentBadge).
 *
 * The stand-in's address comes from the system property loyalty.baseUrl; without it the example
 * starts a stand-in of its own in this JVM.
 * Run: mvn test -Dtest=HostLauncher -Dlaunch=examples.LoyaltyHostActivity [-Dclick="Open my points"]
 */
public class LoyaltyHostActivity extends FragmentActivity {

    private static LoyaltyServer ownServer;

    static String baseUrl() throws Exception {
        String baseUrl = System.getProperty("loyalty.baseUrl");
        if (baseUrl != null && !baseUrl.isEmpty()) {
            return baseUrl;
        }
        if (ownServer == null) {
            ownServer = LoyaltyServer.start();
        }
        return ownServer.baseUrl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText("Partner app screen");
        content.addView(text);
        Button open = new Button(this);
        open.setText("Open my points");
        open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APMStickerPublic.sharedInstance(LoyaltyHostActivity.this).openCurrentBadge();
            }
        });
        content.addView(open);
        setContentView(content);

        APMSticker sticker = APMStickerPublic.sharedInstance(this);
        try {
            sticker.initApp(LoyaltyServer.PARTNER_ID, LoyaltyServer.PARTNER_SECRET);
            sticker.setBaseUrl(baseUrl());
        } catch (Exception e) {
            throw new IllegalStateException("loyalty stand-in not started", e);
        }
        sticker.showBadge();
        sticker.onCreate(savedInstanceState, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        APMStickerPublic.sharedInstance(this).onResume(this, getIntent(), getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        APMStickerPublic.sharedInstance(this).onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        APMStickerPublic.sharedInstance(this).onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        APMStickerPublic.sharedInstance(this).onActivityResult(requestCode, resultCode, data);
    }
}
