/*
 * Pairs a short language code such as "sv" with an English display name such as "Swedish".
 * toString joins the two, for example "en - English".
 */
package eu.quamera.pia.data.model;

public enum PiaLanguage
{
	ENGLISH("en", "English"),
	SWEDISH("sv", "Swedish"),
	DANISH("da", "Danish"),
	NORWEGIAN("nb", "Norwegian"),
	FINNISH("fi", "Finnish");

	public String languageCode;
	public String languageName;

	PiaLanguage(String langCode, String name)
	{
		this.languageCode = langCode;
		this.languageName = name;
	}

	/**
	 * Lookups use String.equals, so matching is exact and case-sensitive: "EN" or "english" find
	 * nothing. A null or unmatched argument returns null, never a default language.
	 */
	public static PiaLanguage findByCode(String code)
	{
		if (code != null)
		{
			for (PiaLanguage lang : PiaLanguage.values())
			{
				if (lang.languageCode.equals(code))
				{
					return lang;
				}
			}
		}

		return null;
	}

	public static PiaLanguage findByName(String name)
	{
		if (name != null)
		{
			for (PiaLanguage lang : PiaLanguage.values())
			{
				if (lang.languageName.equals(name))
				{
					return lang;
				}
			}
		}


		return null;
	}

	@Override
	public String toString()
	{
		return String.format("%1$s - %2$s", languageCode, languageName);
	}

	public String getLanguageName()
	{
		return languageName;
	}

	public String getLanguageCode()
	{
		return languageCode;
	}

}
