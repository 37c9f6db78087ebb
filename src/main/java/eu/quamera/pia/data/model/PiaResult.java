/*
 * Parcels a success flag and an optional PiaError. The Parcel constructor mirrors writeToParcel,
 * reading success from one byte and then the error with PiaError's class loader.
 */
package eu.quamera.pia.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import eu.quamera.pia.data.exception.PiaError;

/**
 * The outcome handed to the merchant by the deprecated starts: success, or failure with an
 * optional error.
 */
public class PiaResult implements Parcelable {

    public boolean success;
    public PiaError error;

    /**
     * Leaves error null, as onActivityResult does when no Intent comes back.
     */
    public PiaResult(boolean success) {
        this.success = success;
    }

    public PiaResult(boolean success, PiaError error) {
        this.success = success;
        this.error = error;
    }

    public PiaResult(Parcel in) {
        // Any nonzero byte reads as true; writeToParcel writes only 1 or 0.
        this.success = in.readByte() != 0;
        this.error = in.readParcelable(PiaError.class.getClassLoader());
    }

    public boolean isSuccess() {
        return success;
    }

    public PiaError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "PiaResult{success=" + success + ", error=" + error + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        // writeParcelable records a null marker for a null error, so a missing error reads back as
        // null.
        dest.writeParcelable(error, flags);
    }

    public static final Creator<PiaResult> CREATOR = new Creator<PiaResult>() {
        @Override
        public PiaResult createFromParcel(Parcel in) {
            return new PiaResult(in);
        }

        @Override
        public PiaResult[] newArray(int size) {
            return new PiaResult[size];
        }
    };
}
