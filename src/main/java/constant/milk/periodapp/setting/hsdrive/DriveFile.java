/*
 * Carries one Drive file's id and name between activities: listDbBackups builds instances from the
 * period/db listing, and finishWithResult sends them as the DRIVE_ARR extra. writeToParcel and the
 * Parcel constructor must handle the fields in the same order, id and then name, and CREATOR uses
 * that constructor to rebuild instances on the receiving side.
 */
package constant.milk.periodapp.setting.hsdrive;

import android.os.Parcel;
import android.os.Parcelable;

public class DriveFile implements Parcelable {

    private String id;
    private String name;

    public DriveFile() {}

    protected DriveFile(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public String getId() {
        return id;
    }

    public static final Creator<DriveFile> CREATOR = new Creator<DriveFile>() {
        @Override
        public DriveFile createFromParcel(Parcel in) {
            return new DriveFile(in);
        }

        @Override
        public DriveFile[] newArray(int size) {
            return new DriveFile[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
    }
}
