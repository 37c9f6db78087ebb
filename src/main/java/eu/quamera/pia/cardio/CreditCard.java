/*
 * Carries a card number and its expiry month and year as a Parcelable. The Parcel constructor
 * reads the fields in the order writeToParcel writes them (number, month, year), and the two must
 * stay matched.
 */
package eu.quamera.pia.cardio;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A detected card that pre-fills the new-card form.
 */
public class CreditCard implements Parcelable {

    public String cardNumber;
    public int expiryMonth;
    public int expiryYear;

    public CreditCard(String cardNumber, int expiryMonth, int expiryYear) {
        this.cardNumber = cardNumber;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }

    public CreditCard(Parcel in) {
        this.cardNumber = in.readString();
        this.expiryMonth = in.readInt();
        this.expiryYear = in.readInt();
    }

    /**
     * The number's digits in groups of four.
     */
    public String getFormattedCardNumber() {
        if (cardNumber == null) return "";
        // Non-digits are removed first, then a space follows each group of four that has another
        // digit after it. So 1234-5678-9 becomes 1234 5678 9, with no trailing space.
        return cardNumber.replaceAll("\\D", "").replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardNumber);
        dest.writeInt(expiryMonth);
        dest.writeInt(expiryYear);
    }

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };
}
