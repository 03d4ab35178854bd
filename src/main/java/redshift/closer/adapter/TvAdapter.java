/*
 * Lists TV programs, each row showing a time, a title with an optional series name, a picture, a
 * channel logo and a rating icon. refresh() replaces the whole list. Each bind stores the Program
 * in the row's touch view tag, and one shared click listener reads it back to open the program in
 * a separate app, or that app's store page when it is not installed. Picture decode size depends
 * on Constant.IS_TABLET.
 */
package redshift.closer.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan;
import io.github.inflationx.calligraphy3.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

import redshift.closer.Constant;
import redshift.closer.R;
import redshift.closer.objects.Program;
import redshift.closer.tools.Utils;

public class TvAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String LOG_TAG = TvAdapter.class.getSimpleName();

    private List<Program> mItems;
    private Context mContext;
    private int mPicWidth;
    private int mPicHeight;
    /**
     * One listener instance is shared by every row; it finds which program was tapped only through
     * the view's tag.
     */
    private View.OnClickListener onProgramItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            // The tag is set in onBindViewHolder, so it always holds the Program currently bound
            // to that row.
            Program program = (Program) view.getTag();
            final String packageName = "com.mondadori.telestar";
            if (Utils.isPackageExist(context, packageName)) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                // Builds a deep link from the program's package_id and third_part_id and passes it
                // to the launched app as the push_action_url extra.
                String url = "telestar://prog/" + program.package_id + "/" + program.third_part_id;
                launchIntent.putExtra("push_action_url", url);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(launchIntent);
            } else {
                // App not installed: open its store page
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + packageName));
                context.startActivity(intent);
            }
        }
    };

    public TvAdapter(Context context) {
        super();
        mContext = context;
        mItems = new ArrayList<>();
        // Set picture size
        if (Constant.IS_TABLET) {
            mPicWidth = Utils.dpToPx(200);
            mPicHeight = Utils.dpToPx(140);
        } else {
            // Phone
            mPicWidth = Utils.dpToPx(80);
            mPicHeight = Utils.dpToPx(80);
        }
    }

    public void refresh(List<Program> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns the program's own id; RecyclerView uses it only when stable ids are turned on.
        return mItems.get(position).id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.program_line, parent, false);
        v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof ItemHolder) {
            final ItemHolder holder = (ItemHolder) vh;
            final Program program = mItems.get(position);

            // The tag has to be set on each bind because rows are recycled and the click listener
            // reads the program from it.
            holder.mTouch.setTag(program);
            holder.mTime.setText(program.getFormattedTime());

            // Set the title (and the serie name)
            String serieName = program.getSerieName();
            if (serieName != null) {
                int length = program.title.length();
                SpannableStringBuilder span = new SpannableStringBuilder();
                span.append(program.title + " " + serieName);
                CalligraphyTypefaceSpan titleSpanBold = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/Roboto-Bold.ttf"));
                CalligraphyTypefaceSpan titleSpanMedium = new CalligraphyTypefaceSpan(TypefaceUtils.load(mContext.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
                // The bold span covers only the title. The space at index length separates it from
                // the serie name, which the medium span covers to its end.
                span.setSpan(titleSpanBold, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Example: title "News" (length 4) and series "S1" give "News S1", with bold over
                // indices 0 to 4 and the condensed font over 5 to 7.
                span.setSpan(titleSpanMedium, length + 1, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.mTitle.setText(span, TextView.BufferType.SPANNABLE);
            } else {
                holder.mTitle.setText(program.title);
            }

            Glide.with(mContext)
                    .load(program.getPhotoUrl())
                    .apply(RequestOptions.overrideOf(mPicWidth, mPicHeight))
                    .apply(RequestOptions.centerCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.mPicture);
            Glide.with(mContext)
                    .load(program.getChannelUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.mLogo);
            int rating = program.getRating();
            // A rating of zero or less hides the icon but keeps its space; 1 and 2 have their own
            // icons, and any value of 3 or more shows rate_3.
            if (rating <= 0) {
                holder.mRating.setVisibility(View.INVISIBLE);
            } else {
                holder.mRating.setVisibility(View.VISIBLE);
                holder.mRating.setImageResource(rating == 1 ? R.drawable.rate_1 : rating == 2 ? R.drawable.rate_2 : R.drawable.rate_3);
            }
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView mPicture;
        ImageView mLogo;
        TextView mTime;
        TextView mTitle;
        ImageView mRating;
        View mTouch;

        ItemHolder(View item) {
            super(item);
            rootView = item;
            mPicture = item.findViewById(R.id.item_picture);
            mLogo = item.findViewById(R.id.item_logo);
            mTime = item.findViewById(R.id.item_time);
            mTitle = item.findViewById(R.id.item_title);
            mRating = item.findViewById(R.id.item_rating);
            mTouch = item.findViewById(R.id.item_touch);
            mTouch.setOnClickListener(onProgramItemClick);

            // Only below Lollipop, the touch overlay is stretched to the row's laid-out height
            // once the first layout pass is done.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so it runs once, and its own
                        // setLayoutParams call does not trigger it again.
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        ViewGroup.LayoutParams params = mTouch.getLayoutParams();
                        params.height = rootView.getHeight();
                        mTouch.setLayoutParams(params);
                    }
                });
            }
        }
    }

}
