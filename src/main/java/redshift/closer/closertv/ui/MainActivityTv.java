/*
 * Hosts the TV layout and passes a selection from the second-half fragment to the first-half one.
 * The selected object is turned into JSON with Gson, and five named string fields are read back
 * from it. Those values are passed in a fixed order to FirstHalfTv.updateFirstHalfView.
 */
package redshift.closer.closertv.ui;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import redshift.closer.R;

public class MainActivityTv extends Activity implements SecondHalfTv.OnSecondHalfTvSelectedListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_main);
    }

    @Override
    public void onObjectSelected(Object item) {
        Gson gson = new Gson();
        // Gson writes fields by name, so the object needs vTitle, vCategory, vDescription,
        // vCardImageUrl and vPubDate; a missing or null field is left out of the JSON and
        // getString throws.
        String json = gson.toJson(item);
        try {
            JSONObject jsonObject = new JSONObject(json);

            String noticeTitle = jsonObject.getString("vTitle");
            String noticeCategory = jsonObject.getString("vCategory");
            String noticeDescription = jsonObject.getString("vDescription");
            String noticeImgUrl = jsonObject.getString("vCardImageUrl");
            String noticePubDate = jsonObject.getString("vPubDate");

            // The order of these adds must match indexes 0 to 4 as read by updateFirstHalfView.
            ArrayList<String> noticeParameters = new ArrayList<>();
            noticeParameters.add(noticeTitle);
            noticeParameters.add(noticeCategory);
            noticeParameters.add(noticeDescription);
            noticeParameters.add(noticeImgUrl);
            noticeParameters.add(noticePubDate);

            FirstHalfTv firstHalfTvFragment = (FirstHalfTv) getFragmentManager().findFragmentById(R.id.first_half);

            // Null when the layout holds no fragment with the first_half id; the selection is then
            // ignored.
            if (firstHalfTvFragment != null) {
                firstHalfTvFragment.updateFirstHalfView(noticeParameters);
            }
        } catch (JSONException e) {
            // A missing field only prints the stack trace; the first half keeps showing the
            // previous item.
            e.printStackTrace();
        }
    }
}
