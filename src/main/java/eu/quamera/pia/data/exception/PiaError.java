/*
 * Carries a payment library error: a PiaErrorCode plus, depending on the constructor, an optional
 * description or an optional numeric status code. getMessage turns the code into a localized
 * message through Android string resources, so it needs a Context. The object is Parcelable, and
 * writeToParcel and the Parcel constructor write and read the same three fields in the same order.
 */
package eu.quamera.pia.data.exception;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import eu.quamera.pia.R;

public class PiaError implements Parcelable
{

	public PiaErrorCode code;
	public String errorDescription;
	/**
	 * Null unless set through the Integer constructor; getMobileWalletErrorCode returns it.
	 */
	public Integer statusCode;

	public PiaError(PiaErrorCode code)
	{
		this.code = code;
	}

	public PiaError(PiaErrorCode code, Integer statusCode)
	{
		this.code = code;
		this.statusCode = statusCode;
	}

	public PiaError(PiaErrorCode code, String errorDescription)
	{
		this.code = code;
		this.errorDescription = errorDescription;
	}

	public String getErrorDescription()
	{
		return errorDescription;
	}

	private String handleErrorMessage(Context context)
	{


		// Switching on a null enum value throws NullPointerException, so code must be set before a
		// message is requested.
		switch (code)
		{

			case TERMINAL_VALIDATION_ERROR:
				return context.getString(R.string.pia_terminal_validation_error);
			case UNKNOWN_ERROR:
				return context.getString(R.string.pia_unknown_error);
			case TRANSACTION_NOT_FOUND:
				return context.getString(R.string.pia_transaction_not_found);
			case TRANSACTION_INFO_NULL:
				return context.getString(R.string.pia_transaction_info_null);
			case UNIDENTIFIED_WEBVIEW_REDIRECT_URL:
				return context.getString(R.string.pia_unidentified_redirecturl);
			case TRANSACTION_ALREADY_REVERSED:
				return context.getString(R.string.pia_transaction_already_reversed);
			case REQUEST_FAILED:
				return context.getString(R.string.pia_request_failed);
			case THREE_D_SECURE_PAGE_NOT_FOUND:
				return context.getString(R.string.pia_3ds_page_not_found);
			case NO_TRANSACTION:
				return context.getString(R.string.pia_no_transaction);
			case ORIGINAL_TRANSACTION_REJECTED:
				return context.getString(R.string.pia_original_transaction_rejected);
			case UNKNOWN_TERMINAL_ERROR:
				return context.getString(R.string.pia_terminal_error);
			case INTERNAL_FAILURE:
				return context.getString(R.string.pia_netaxept_internal_failure);
			case TRANSACTION_ALREADY_PROCESSED:
				return context.getString(R.string.pia_transaction_already_processed);
			case INVALID_CARD_NUMBER:
				return context.getString(R.string.pia_invalid_card_number);
			case KID_INVALID:
				return context.getString(R.string.pia_kid_invalid);
			case MERCHANT_TIMEOUT:
				return context.getString(R.string.pia_merchant_timeout);
			case DENIED_BY_3DS:
				return context.getString(R.string.pia_denied_by_3ds);
			case VIPPS_ERROR:
				return context.getString(R.string.pia_vipps_failed);
			case SWISH_ERROR:
				return context.getString(R.string.pia_swish_failed);
			case WALLET_APP_NOT_FOUND:
				return context.getString(R.string.pia_wallet_app_not_found);
			case WALLET_PAYMENT_INTERRUPTED:
				return context.getString(R.string.pia_wallet_payment_interrupted);
			// Codes without a case of their own, such as REDIRECT_URL_NULL, fall through to the
			// generic message.
			case GENERIC_ERROR:
			default:
				return context.getString(R.string.pia_generic_error);
		}
	}

	public String getMessage(Context context)
	{
		return handleErrorMessage(context);
	}

	public PiaErrorCode getCode()
	{
		return code;
	}

	public Integer getMobileWalletErrorCode()
	{
		return statusCode;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("PiaError{");
		sb.append(", code='").append(code).append('\'');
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
		// The write order is code, description, then status; the Parcel constructor must read in
		// exactly this order, or the fields will be mixed up.
		dest.writeSerializable(this.code);
		dest.writeString(this.errorDescription);
		if (this.statusCode == null)
		{
			// writeInt takes a primitive, so a missing status is encoded as 0.
			dest.writeInt(0);
		}
		else
		{
			dest.writeInt(this.statusCode);
		}
	}

	public PiaError(Parcel in)
	{
		this.code = (PiaErrorCode) in.readSerializable();
		this.errorDescription = in.readString();
		int statusCode = in.readInt();
		// 0 is decoded as null, so a status code of 0 and no status code look the same after a
		// round trip: statusCode 0 is written as 0 and read back as null.
		if (statusCode == 0)
		{
			this.statusCode = null;
		}
		else
		{
			this.statusCode = statusCode;
		}
	}

	/**
	 * Android uses this to rebuild PiaError instances and arrays from a Parcel.
	 */
	public static final Creator<PiaError> CREATOR = new Creator<PiaError>()
	{
		public PiaError createFromParcel(Parcel source)
		{
			return new PiaError(source);
		}

		public PiaError[] newArray(int size)
		{
			return new PiaError[size];
		}
	};
}
