/*
 * Lists the card schemes, with OTHER as the remaining catch-all value.
 */
package eu.quamera.pia.data.model;

public enum SchemeType
{
	VISA,
	MASTER_CARD,
	AMEX,
	DINERS_CLUB_INTERNATIONAL,
	DANKORT,
	JCB,
	MAESTRO,
	SGROUP,
	OTHER
}
