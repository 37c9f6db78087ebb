package eu.quamera.pia.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import eu.quamera.pia.utils.StringUtils;

public class TokenCardInfo implements Parcelable
{

	public String tokenId;

	public SchemeType schemeId;

	public String expiryDate;

	public boolean cvcRequired;

	public boolean systemAuthRequired;
	
	/**
	 * With this constructor systemAuthRequired is always false.
	 */
	public TokenCardInfo(String tokenId, SchemeType schemeId, String expiryDate, boolean cvcRequired)
	{
		this.tokenId = tokenId;
		this.schemeId = schemeId;
		this.expiryDate = expiryDate;
		this.cvcRequired = cvcRequired;
		this.systemAuthRequired = false;
	}

	@Deprecated
	public TokenCardInfo(String tokenId, SchemeType schemeId, String expiryDate, boolean cvcRequired, boolean systemAuthRequired)
	{
		this.tokenId = tokenId;
		this.schemeId = schemeId;
		this.expiryDate = expiryDate;
		this.cvcRequired = cvcRequired;
		this.systemAuthRequired = systemAuthRequired;
	}

	public TokenCardInfo(Parcel in)
	{
		this.tokenId = in.readString();
		// The scheme is stored by constant name. valueOf throws on a name that is not in
		// SchemeType, so renaming a constant breaks reading parcels written with the old name.
		this.schemeId = SchemeType.valueOf(in.readString());
		this.expiryDate = in.readString();
		// Any non-zero byte reads as true. writeToParcel writes only 1 or 0.
		this.cvcRequired = in.readByte() != 0;
		this.systemAuthRequired = in.readByte() != 0;
	}

	/**
	 * Get the tokenId of this object.
	 */
	public String getTokenId()
	{
		return tokenId;
	}

	/**
	 * Set the tokenId of this object.
	 *
	 * @param _tokenId the tokenId
	 */
	public void setTokenId(String _tokenId)
	{
		tokenId = _tokenId;
	}

	/**
	 * Get the schemeId of this object.
	 */
	public SchemeType getSchemeId()
	{
		return schemeId;
	}

	/**
	 * Set the schemeId of this object.
	 *
	 * @param _schemeId the schemeId
	 */
	public void setSchemeId(SchemeType _schemeId)
	{
		schemeId = _schemeId;
	}

	/**
	 * Get the expiry date of the token card.
	 */
	public String getExpiryDate()
	{
		return expiryDate;
	}

	/**
	 * Set the expiry date of the token card.
	 *
	 * @param _expiryDate the expiry date
	 */
	public void setExpiryDate(String _expiryDate)
	{
		expiryDate = _expiryDate;
	}

	/**
	 * Get the Card Verification Code state of the token card.
	 */
	public boolean getCVCRequired()
	{
		return cvcRequired;
	}

	/**
	 * Set the Card Verification Code state of the token card.
	 *
	 * @param _cvcRequired the Card Verification Code state
	 */
	public void setCVCRequired(boolean _cvcRequired)
	{
		cvcRequired = _cvcRequired;
	}
	
	public boolean isSystemAuthRequired()
	{
		return systemAuthRequired;
	}
	
	public void setSystemAuthRequired(boolean systemAuthRequired)
	{
		this.systemAuthRequired = systemAuthRequired;
	}

	public static final Creator<TokenCardInfo> CREATOR = new Creator<TokenCardInfo>()
	{
		@Override
		public TokenCardInfo createFromParcel(Parcel in)
		{
			return new TokenCardInfo(in);
		}

		@Override
		public TokenCardInfo[] newArray(int size)
		{
			return new TokenCardInfo[size];
		}
	};

	/**
	 * Get the display token card.
	 *
	 * @return the display token card
	 */
	public String getDisplayTokenCard()
	{
		// Builds a masked card label from the scheme prefix plus the last four characters of
		// tokenId. For example, a VISA token ending in 1234 gives "XXXX XXXX XXXX 1234". tokenId
		// and schemeId must not be null: tokenId.length() and the switch both throw on null.
		String maskedCardStart = "";
		// The start index is length minus four, so only the final four characters are kept.
		String maskedCardEnd = StringUtils.safeSubString(tokenId, tokenId.length() - 4, tokenId.length());
		switch (schemeId)
		{
			case VISA:
			case MASTER_CARD:
			case DANKORT:
			case JCB:
			case MAESTRO:
			case SGROUP:
				maskedCardStart = "XXXX XXXX XXXX ";
				break;
			case AMEX:
				// The AMEX prefix ends in "X" with no trailing space. A token ending 1234 gives
				// "XXXX XXXXXX X1234".
				maskedCardStart = "XXXX XXXXXX X";
				break;
			case DINERS_CLUB_INTERNATIONAL:
				maskedCardStart = "XXXX XXXXXX ";
				break;
			// OTHER and any scheme not listed get an empty prefix, so only the last four
			// characters are shown.
			default:
				break;
		}
		return String.format("%1$s%2$s", maskedCardStart, maskedCardEnd);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Order must match the Parcel constructor: tokenId, scheme name, expiry date, cvcRequired
		// byte, then systemAuthRequired byte.
		dest.writeString(this.tokenId);
		// Written by name(), so schemeId must not be null when parcelling.
		dest.writeString(this.schemeId.name());
		dest.writeString(this.expiryDate);
		dest.writeByte((byte) (this.cvcRequired ? 1 : 0));
		dest.writeByte((byte) (this.systemAuthRequired ? 1 : 0));
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder("TokenCardInfo{");
		sb.append("tokenId='").append(tokenId).append('\'');
		sb.append(", schemeId='").append(schemeId).append('\'');
		sb.append(", expiryDate='").append(expiryDate).append('\'');
		sb.append(", cvcRequired='").append(cvcRequired).append('\'');
		sb.append(", systemAuthRequired='").append(systemAuthRequired).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
