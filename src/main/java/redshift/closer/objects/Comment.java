/*
 * Holds one reader comment in public fields, parcelled field by field in a fixed order. The
 * helpers fall back to a localized anonymous name and format the Modified timestamp.
 */
package redshift.closer.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import redshift.closer.R;

public class Comment implements Parcelable {

	/**
	 * Reads in the same order as writeToParcel. The boolean travels as one byte, with 1 meaning
	 * true.
	 */
	public Comment(Parcel in) {
		PersistentDataDirty = in.readByte() == 1;
		ID = in.readString();
		Created = in.readString();
		Modified = in.readString();
		UserID = in.readString();
		SessionKey = in.readString();
		IPAddress = in.readString();
		ContentObjectID = in.readString();
		Name = in.readString();
		Title = in.readString();
		EMail = in.readString();
		Text = in.readString();
		Status = in.readString();
		Moderation = in.readString();
		AbuseReports = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (PersistentDataDirty ? 1 : 0));
		dest.writeString(ID);
        dest.writeString(Created);
        dest.writeString(Modified);
        dest.writeString(UserID);
        dest.writeString(SessionKey);
        dest.writeString(IPAddress);
        dest.writeString(ContentObjectID);
        dest.writeString(Name);
        dest.writeString(Title);
        dest.writeString(EMail);
        dest.writeString(Text);
        dest.writeString(Status);
        dest.writeString(Moderation);
        dest.writeString(AbuseReports);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Uses the device locale. A comment modified at 10:30 on 14 July renders as "14/07 à 10:30",
	 * and kk shows midnight as 24.
	 */
	public static final DateFormat FORMAT_TIME = new SimpleDateFormat("dd'/'MM 'à' kk':'mm", Locale.getDefault());
	
	public boolean PersistentDataDirty; 
	public String ID;
	public String Created;
	public String Modified;
	public String UserID; 
	public String SessionKey;
	public String IPAddress;
	public String ContentObjectID;
	public String Name;
	public String Title;
	public String EMail; 
	public String Text;
	public String Status;
	public String Moderation;
	public String AbuseReports;
	
	public static final String LOG_TAG = Comment.class.getSimpleName();
	
	@Override
	public String toString() {
		return Title;
	}

	public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
	
    /**
     * A null or empty Name gives the anonymous string resource instead.
     */
    public String getName(Context context) {
    	if (Name == null || Name.equals(""))
    		return context.getString(R.string.anonymous);
    	return Name;
    }

    /**
     * Modified holds epoch seconds: "1500000000" becomes 1500000000000 ms. Null returns an empty
     * string, and non-numeric text makes Long.valueOf throw NumberFormatException.
     */
    public String getFormattedTime() {
    	if (Modified == null)
    		return "";
    	long time = Long.valueOf(Modified) * 1000;
		return FORMAT_TIME.format(new Date(time));
    }    
}
