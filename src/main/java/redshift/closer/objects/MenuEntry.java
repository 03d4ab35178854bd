/*
 * Holds one menu entry as plain public fields, filled from JSON where the digiteka_zone key maps
 * to digitekaZone, and carries it between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the same fields in the same order, so a new field must be added to
 * both at the same position. CREATOR rebuilds entries through that constructor.
 */
package redshift.closer.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MenuEntry implements Parcelable {


    public String id;
    public String name;
    public String url;
    public String icon;
    @SerializedName("digiteka_zone")
    public String digitekaZone;

    public int position;
    public String created_at;
    public String updated_at;
    public boolean external;

    private MenuEntry() {
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Matches on id alone: a null id never matches, and a null argument never matches either,
     * because equals returns false for null.
     */
    public boolean isEqualsEntry(String entry) {
        if (id != null && id.equals(entry)) {
            return true;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeString(url);
        parcel.writeString(icon);
        parcel.writeString(digitekaZone);
        parcel.writeInt(position);
        parcel.writeString(created_at);
        parcel.writeString(updated_at);
        // The boolean goes out as byte 1 or 0, and the constructor turns it back with == 1.
        parcel.writeByte((byte) (external ? 1 : 0));

    }

    public MenuEntry(Parcel parcel) {
        this.id = parcel.readString();
        this.name = parcel.readString();
        this.url = parcel.readString();
        this.icon = parcel.readString();
        this.digitekaZone = parcel.readString();
        this.position = parcel.readInt();
        this.created_at = parcel.readString();
        this.updated_at = parcel.readString();
        this.external = parcel.readByte() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MenuEntry> CREATOR = new Creator<MenuEntry>() {
        @Override

        public MenuEntry createFromParcel(Parcel parcel) {
            return new MenuEntry(parcel);
        }

        @Override
        public MenuEntry[] newArray(int i) {
            return new MenuEntry[i];
        }
    };
}
