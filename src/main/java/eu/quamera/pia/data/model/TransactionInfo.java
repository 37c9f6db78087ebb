package eu.quamera.pia.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class that represent the information belong to each transaction
 *
 */
public class TransactionInfo implements Parcelable
{
	/**
	 * The transaction id.
	 */
	public String transactionId = null;

	/**
	 * The redirect  url for the transaction.
	 */
	public String redirectUrl = null;

	/**
	 * The cancel redirect  url for the transaction.
	 */
	public String cancelRedirectUrl = null;

	/**
	 * The wallet url for the transaction.
	 */
	public String walletUrl = null;

	/**
	 * Costructor for TrasactionInformation class
	 *
	 * @param transactionId    The transaction id.
	 * @param redirectUrl      The redirect url  for the transaction.
	 */
	public TransactionInfo(String transactionId, String redirectUrl)
	{
		this.transactionId = transactionId;
		this.redirectUrl = redirectUrl;
		// walletUrl stays null with this constructor.
		this.cancelRedirectUrl = "http://localhost/redirectCancel.php"; // fixed default cancel redirect url
	}



	/**
	 * Costructor for TrasactionInformation class
	 *
	 * @param transactionId    The transaction id.
	 * @param redirectUrl      The redirect url  for the transaction.
	 * @param cancelRedirectUrl The cancel redirect  url for the transaction.
	 */
	@Deprecated
	public TransactionInfo(String transactionId, String redirectUrl, String cancelRedirectUrl)
	{
		// walletUrl stays null. The cancel URL is taken as given instead of using the fixed
		// default.
		this.transactionId = transactionId;
		this.redirectUrl = redirectUrl;
		this.cancelRedirectUrl = cancelRedirectUrl;
	}

	/**
	 * Constructor for TrasactionInformation for MobileWallet provider
	 *
	 * @param walletURI    The mobile-wallet uri for the transaction.
	 */
	public TransactionInfo(String walletURI){
		// Wallet-only form: transactionId, redirectUrl and cancelRedirectUrl all stay null.
		this.walletUrl = walletURI;
	}

	public TransactionInfo(Parcel in)
	{
		// Reads the four strings in the order writeToParcel writes them. Any of them may be null,
		// since each constructor leaves some fields unset.
		this.transactionId = in.readString();
		this.redirectUrl = in.readString();
		this.cancelRedirectUrl = in.readString();
		this.walletUrl = in.readString();
	}

	/**
	 * Get the transaction id.
	 *
	 * @return the transaction id
	 */
	public String getTransactionId()
	{
		return this.transactionId;
	}

	/**
	 * Get the redirect url.
	 *
	 * @return the redirect url
	 */
	public String getRedirectUrl()
	{
		return this.redirectUrl;
	}

	/**
	 * Get the cancel redirect url.
	 *
	 * @return the cancel redirect url
	 */
	public String getCancelRedirectUrl()
	{
		return this.cancelRedirectUrl;
	}

	/**
	 *  Get the wallet url.
	 * @return the wallet url
	 */
	public String getWalletUrl(){
		return walletUrl;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("TransactionInfo{");
		sb.append("transactionId='").append(transactionId).append('\'');
		sb.append(", redirectUrl='").append(redirectUrl).append('\'');
		sb.append(", cancelRedirectUrl='").append(cancelRedirectUrl).append('\'');
		sb.append(", walletUrl='").append(walletUrl).append('\'');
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
		// A new field has to be written here and read in the Parcel constructor at the same
		// position. Otherwise every later field is read from the wrong slot.
		dest.writeString(this.transactionId);
		dest.writeString(this.redirectUrl);
		dest.writeString(this.cancelRedirectUrl);
		dest.writeString(this.walletUrl);
	}

	public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>()
	{
		@Override
		public TransactionInfo createFromParcel(Parcel in)
		{
			return new TransactionInfo(in);
		}

		@Override
		public TransactionInfo[] newArray(int size)
		{
			return new TransactionInfo[size];
		}
	};
}
