/*
 * Parcelable wrapper around a single master string, so the value can pass through an Android
 * Parcel. writeToParcel writes only that string and Creator reads it back. Both must stay in the
 * same order if fields are added.
 */
package com.vk.push.core.masterhost;

import android.os.Parcel;
import android.os.Parcelable;

public final class MasterHost implements Parcelable {
    /**
     * Can be null, because Parcel's writeString and readString carry null values through.
     */
    public final String master;
    public static final Parcelable.Creator<MasterHost> CREATOR = new Creator();

    public MasterHost(String master) {
        this.master = master;
    }

    public final String getMaster() {
        return this.master;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.master);
    }

    public static final class Creator implements Parcelable.Creator<MasterHost> {
        @Override
        public final MasterHost createFromParcel(Parcel parcel) {
            return new MasterHost(parcel.readString());
        }

        @Override
        public final MasterHost[] newArray(int size) {
            return new MasterHost[size];
        }
    }
}
