package eu.quamera.pia.network.model;

/**
 * The card posted to the terminal: a new card's number and expiry (MMYY), or a saved card's
 * token, each with its CVC when one was asked for.
 */
public class Card {
    public String cardNumber;
    public String expiryDate;
    public String securityCode;
    public String tokenId;

    public Card(String cardNumber, String expiryDate, String securityCode, String tokenId) {
        this.cardNumber = cardNumber;
        this.expiryDate = expiryDate;
        this.securityCode = securityCode;
        this.tokenId = tokenId;
    }
}
