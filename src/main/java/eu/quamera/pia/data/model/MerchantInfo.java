package eu.quamera.pia.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that represent a merchant.
 */
public class MerchantInfo implements Parcelable
{

	/**
	 * The identifier of the merchant.
	 */
	public String id;


	/**
	 * Specify if the environment is in the sandbox/test mode
	 * By default always is initialised with production environment.
	 */
	public boolean testMode = false;

	/**
	 * Specify if the card security code (CVC) is required or not for tokenised cards.
	 */
	public boolean cvcRequired = true;

	/**
	 * Constructor for MerchantInfo class.
	 *
	 * @param id the merchant id
	 */
	public MerchantInfo(String id)
	{
		// testMode keeps its field default of false, and cvcRequired keeps its default of true.
		this.id = id;
	}

	/**
	 * Constructor for the basic element merchant
	 *
	 * @param id       the merchant id.
	 * @param testMode set the execution to the test mode
	 */
	public MerchantInfo(String id, boolean testMode)
	{
		// cvcRequired keeps its field default of true.
		this.id = id;
		this.testMode = testMode;
	}

	/**
	 * Constructor for the basic element merchant
	 *
	 * @param id           the merchant id.
	 * @param testMode     set the execution to the test mode
	 * @param cvcRequired set CVC-required status for tokenised cards
	 */
	public MerchantInfo(String id, boolean testMode, boolean cvcRequired)
	{
		this.id = id;
		this.testMode = testMode;
		this.cvcRequired = cvcRequired;
	}


	/**
	 * Constructor needed by the Parcelable functionality
	 *
	 * @param in parcelable object reference
	 */
	public MerchantInfo(Parcel in)
	{
		// id is read first because writeToParcel writes it first. Reordering either side shifts
		// every later read.
		this.id = in.readString();
		// Only byte 1 means test mode; any other byte reads as false. writeToParcel writes only 1
		// or 0.
		this.testMode = in.readByte() == 1;
		this.cvcRequired = in.readByte() == 1;
	}

	public String getMerchantId()
	{
		return id;
	}


	public boolean isTestMode()
	{
		return this.testMode;
	}

	public boolean isCvcRequired()
	{
		return this.cvcRequired;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.id);
		dest.writeByte((byte) (testMode ? 1 : 0));
		dest.writeByte((byte) (cvcRequired ? 1 : 0));
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("MerchantInfo{");
		sb.append("id='").append(id).append('\'');
		// The newline splits the output over two lines, so a log line built from it spans both.
		sb.append("\ntestMode='").append(testMode).append('\'');
		sb.append('}');
		return sb.toString();
	}

	public static final Creator<MerchantInfo> CREATOR = new Creator<MerchantInfo>()
	{
		@Override
		public MerchantInfo createFromParcel(Parcel in)
		{
			return new MerchantInfo(in);
		}

		@Override
		public MerchantInfo[] newArray(int size)
		{
			return new MerchantInfo[size];
		}
	};
}
