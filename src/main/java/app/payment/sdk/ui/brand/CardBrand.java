package app.payment.sdk.ui.brand;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import eu.quamera.pia.R;
import eu.quamera.pia.data.model.SchemeType;

/**
 * The card brands the SDK takes, recognised from the number's prefix, each with the number
 * lengths it allows, its CVC length and its logo.
 */
public enum CardBrand {
    VISA("^4", 3, R.drawable.pia_ic_visa, 13, 16, 19),
    DANKORT("^5019", 3, R.drawable.pia_ic_dankort, 16),
    MASTER_CARD("^(5[1-5]|2[2-7])", 3, R.drawable.pia_ic_mastercard, 16),
    AMEX("^3[47]", 4, R.drawable.pia_ic_amex, 15),
    DINERS_CLUB_INTERNATIONAL("^3(0[0-5]|[689])", 3, R.drawable.pia_ic_diners, 14, 16),
    JCB("^35", 3, R.drawable.pia_ic_jcb, 16),
    SGROUP("^9246", 3, R.drawable.pia_ic_sgroup, 16),
    MAESTRO("^(5[0678]|6)", 3, R.drawable.pia_ic_maestro, 12, 13, 14, 15, 16, 17, 18, 19),
    NOT_SUPPORTED_CREDIT_CARD("$^", 3, R.drawable.pia_ic_card_generic);

    public final Pattern prefix;
    public final int cvcLength;
    public final int logoRes;
    public final List<Integer> validLengths;

    CardBrand(String prefix, int cvcLength, int logoRes, Integer... validLengths) {
        this.prefix = Pattern.compile(prefix);
        this.cvcLength = cvcLength;
        this.logoRes = logoRes;
        this.validLengths = Arrays.asList(validLengths);
    }

    public int getCvcLength() {
        return cvcLength;
    }

    /**
     * The brand of a card number (digits only), or NOT_SUPPORTED_CREDIT_CARD.
     */
    public static CardBrand fromCardNumber(String number) {
        for (CardBrand brand : values()) {
            if (brand.prefix.matcher(number).find()) return brand;
        }
        return NOT_SUPPORTED_CREDIT_CARD;
    }

    /**
     * The brand of a saved card's scheme; OTHER is not supported.
     */
    public static CardBrand fromSchemeId(SchemeType schemeType) {
        return schemeType == SchemeType.OTHER ? NOT_SUPPORTED_CREDIT_CARD : valueOf(schemeType.name());
    }

    /**
     * The name of the brand's security code for the labels; null (no brand known yet) gives the
     * generic name.
     */
    public static String getSecurityCodeName(CardBrand brand) {
        if (brand == VISA) return "CVV2";
        if (brand == MASTER_CARD) return "CVC2";
        if (brand == AMEX) return "CID";
        return "CVC";
    }
}
