package eu.quamera.pia.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represent an order.
 */
public class OrderInfo implements Parcelable
{
	/**
	 * The amount of the transaction.
	 */
	public double amount;

	/**
	 * Currency code, e.g. SEK, NOK, etc.
	 */
	public String currencyCode;


	/**
	 * Constructor for OrderInfo class
	 *
	 * @param amount   the amount as value
	 * @param currency the currency code, e.g. SEK, NOK, etc.
	 */
	public OrderInfo(double amount, String currency)
	{
		// Nothing is checked here, so zero, negative or fractional amounts and a null currency are
		// all stored as given.
		this.amount = amount;
		this.currencyCode = currency;
	}

	public OrderInfo(Parcel in)
	{
		// Reads amount before currency, the same order writeToParcel writes them. Swapping either
		// side breaks unparcelling.
		this.amount = in.readDouble();
		this.currencyCode = in.readString();
	}

	public double getAmount()
	{
		return amount;
	}

	public String getCurrency()
	{
		return currencyCode;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("OrderInfo{");
		// The double is printed in its Java string form; for example, 100 prints as 100.0.
		sb.append("amount='").append(amount).append('\'');
		sb.append(", currencyCode='").append(currencyCode).append('\'');
		sb.append('}');
		return sb.toString();
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeDouble(this.amount);
		dest.writeString(this.currencyCode);
	}

	public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>()
	{
		@Override
		public OrderInfo createFromParcel(Parcel in)
		{
			return new OrderInfo(in);
		}

		@Override
		public OrderInfo[] newArray(int size)
		{
			return new OrderInfo[size];
		}
	};
}
