package com.sun.kvem.payment;

import com.sun.j2me.payment.PaymentAdapter;
import com.sun.j2me.payment.PaymentException;
import com.sun.j2me.payment.Transaction;
import com.sun.midp.lcdui.Resource;
import com.sun.midp.security.SecurityToken;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpsConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Responsible for handling payments over a Credit Card account.
 * The cardholder is requested to fill in the necessary data regarding to his account, 
 * validate this data and send the new information along with the already available data 
 * to a remote HTTPS server that is responsible for authorizing/rejecting the request. If 
 * the request was authorized the purchase will be complete, otherwise it is rejected.
 */
public class CreditCardAdapter extends PaymentAdapter {

    private static final String PAY_REQUEST_KEY = "Pay-Request";

    private static final String PAY_REQUEST_PAYMENT = "payment";

    private static final String PAY_CC_NUMBER = "Pay-CC-Number";

    private static final String PAY_CC_HOLDER = "Pay-CC-Holder";

    private static final String PAY_CC_EXPIRY = "Pay-Expiry-Date";

    private static final String PAY_CC_TYPE = "Pay-CC-Type";

    private static final String PAY_FEATURE_ID = "Pay-Feature-ID";
    
    private static final String PAY_PROVIDER = "Pay-Provider";

    private static final String PAY_PAYLOAD = "Pay-Payload";

    private static final String PAY_CCV = "Pay-CCV";

    private static final String PAY_RESPONSE_KEY = "Pay-Response";

    private static final String VISA_NAME = "VISA";

    /**
     * A number is accepted only if it starts with one of the prefixes and its length is one of the
     * listed lengths. For example, "4" followed by 15 more digits passes as VISA.
     */
    private static final String[] VISA_PREFIX = { "4" };

    private static final int[] VISA_LENGTH = { 13, 16 };

    private static final String MASTERCARD_NAME = "MASTERCARD";

    private static final String[] MASTERCARD_PREFIX = { "51", "52", "53",
            "54", "55" };

    private static final int[] MASTERCARD_LENGTH = { 16 };

    private static final String AMERICAN_EXPRES_NAME = "AMEX";

    private static final String[] AMERICAN_EXPRES_PREFIX = { "34", "37" };

    private static final int[] AMERICAN_EXPRES_LENGTH = { 15 };

    /**
     * These codes are also sent to the server as the Pay-CC-Type header in decimal form, "0", "1"
     * or "2".
     */
    private static final int VISA = 0;

    private static final int MASTERCARD = 1;

    private static final int AMEX = 2;

    private static SecurityToken classSecurityToken;

    /**
     * Only the first token is kept and later calls are ignored. Every preemptDisplay call in this
     * class passes this token.
     */
    public static void initSecurityToken(SecurityToken t) {
        if (classSecurityToken != null) {
            return;
        }
        classSecurityToken = t;
    }

    private static class CCTransaction extends Transaction {

        /**
         * Transaction state, signaling that the credit card account data has
         * been validated and is ready to be sent for authorization
         */
        public static final int COMPLETE = 256;

        // information provided by the cardholder regarding the card
        // to be used for payment

        /** Cardholder name */
        public String cardHolderName;

        /** Cardholder account number */
        public String cardNumber;

        /** Expiration date in the format mm/yyyy */
        public String expirationDate;
        
        /** Card Verification Number (CVV/CVV2/CVC2/CID) */
        public String cardVerificationNumber;
        
        /**
         * process() returns this object in place of the transaction it wraps, so callers must
         * continue with the returned one.
         */
        public CCTransaction(Transaction t) {
            super(t);
        }
    }

    /**
     * UI Form used to collect and validate all the credit card data. It is
     * preemptively displayed when the current transaction needs UI input.
     */
    private static class CCForm extends Form implements CommandListener {
        /** Currently active credit card transaction */
        private CCTransaction transaction;

        /** Cardholder name field */
        private final TextField cardHolderField;

        /** Cardholder account number field */
        private final TextField cardNumberField;

        /** Account expiration date field */
        private final TextField expirationField;
        
        /** Card verification number field */
        private final TextField verificationField;

        /** Purchase authorization command */
        private final Command acceptCommand;

        /** Purchase cancellation command */
        private final Command rejectCommand;

        /** Invalid data alert dialog */
        private final Form errorForm;

        /**
         * Error form back command, used only for cancelling the invalid data
         * warning
         */
        private final Command backCommand;

        /** Parent payment adapter */
        private final CreditCardAdapter owner;

        public CCForm(CreditCardAdapter owner, CCTransaction transaction) {
            super(Resource.getString("Credit card payment"));
            this.owner = owner;
            cardHolderField = new TextField(Resource.getString("Card Holder:")
                    , null, 30, TextField.ANY);
            // A 16-digit limit fits every accepted length (13, 15 and 16), and NUMERIC lets only
            // digits in.
            cardNumberField = new TextField(Resource.getString("Card Number:"),
                    null, 16, TextField.NUMERIC);
            // Seven characters fits "mm/yyyy". Validation also accepts the six-character "m/yyyy".
            expirationField = new TextField(Resource
                    .getString("Expiration (mm/yyyy):"), null, 7,
                    TextField.ANY);
            verificationField = new TextField(Resource.getString("Verification:")
                    , null, 6, TextField.PASSWORD);
            acceptCommand = new Command(Resource.getString("Purchase"),
                    Command.OK, 1);
            rejectCommand = new Command(Resource.getString("Cancel"),
                    Command.CANCEL, 1);
            errorForm = new Form(Resource
                    .getString("Credit card information error"));
            backCommand = new Command(Resource.getString("Back"), Command.BACK, 1);

            this.transaction = transaction;

            // format the price with two decimal places
            int multiplied = (int) (transaction.getPrice() * 100 + 0.5);
            // The price is rounded half-up to cents. For example, 12.5 becomes 1250, shown as
            // "12.50", and 9.999 becomes 1000, shown as "10.00". The split below needs at least
            // two digits in priceString, so 0.05 is "05", shown as ".05".
            String priceString = Integer.toString(multiplied);
            if (priceString.length() < 2) {
                priceString = "0" + priceString;
            }
            int length = priceString.length();

            StringBuffer buffer = new StringBuffer();
            buffer.append(priceString.substring(0, length - 2));
            buffer.append(".");
            buffer.append(priceString.substring(length - 2));
            buffer.append(" ");
            buffer.append(transaction.getCurrency());

            String card = null;
            // getInstance only creates the three known types, so "UNKNOWN" shows only if cardType
            // is set some other way.
            switch (owner.cardType) {
            case VISA:
                card = VISA_NAME;
                break;
            case MASTERCARD:
                card = MASTERCARD_NAME;
                break;
            case AMEX:
                card = AMERICAN_EXPRES_NAME;
                break;
            default:
                card = "UNKNOWN";
                break;
            }

            // add all fields to the form
            append(new StringItem(Resource.getString("Amount:"), buffer
                    .toString()));
            append(new StringItem(Resource.getString("Card type:"), card));
            append(cardHolderField);
            append(cardNumberField);
            append(expirationField);
            append(verificationField);

            // add commands and listener
            addCommand(acceptCommand);
            addCommand(rejectCommand);
            setCommandListener(this);

            // errorForm shares this listener, so its Back command also ends up in commandAction.
            errorForm.addCommand(backCommand);
            errorForm.setCommandListener(this);
        }

        public void commandAction(Command c, Displayable d) {
            if (c == acceptCommand) {
                // The card form is taken off screen first. It comes back only through the error
                // path and the Back command.
                owner.preemptDisplay(classSecurityToken, null);

                // get the information provided by the cardholder in the
                // corresponding fields
                transaction.cardHolderName = cardHolderField.getString();
                transaction.cardNumber = cardNumberField.getString();
                transaction.expirationDate = expirationField.getString();
                transaction.cardVerificationNumber = verificationField.getString();

                // check if there is something wrong with the credit card data
                errorForm.append(Resource
                        .getString("You have entered information containing an error:"));
                // The checker appends its specific reason under the heading added just above.
                // errorForm is cleared only on Back, so messages pile up until then.
                if (owner.validateCreditCardInfo(transaction, errorForm)) {

                    // credit card information was correct, send it for
                    // authorization
                    transaction.setState(CCTransaction.COMPLETE);
                    // With the state set to COMPLETE and the wait released, the next process()
                    // call starts CCThread.
                    transaction.setNeedsUI(false);
                    transaction.setWaiting(false);

                } else {
                    // something was wrong with the credit card data
                    // or its format so a warning will be displayed
                    owner.preemptDisplay(classSecurityToken, errorForm);
                }

            } else if (c == rejectCommand) {
                // purchase cancelled
                owner.preemptDisplay(classSecurityToken, null);
                // Cancel releases the wait without validating or sending any card data.
                transaction.setState(5);
                transaction.setNeedsUI(false);
                transaction.setWaiting(false);

            } else if (c == backCommand) {
                // cancelled the warning
                errorForm.deleteAll();
                // Hiding errorForm and then showing this form again brings back the values already
                // typed. errorForm was emptied just before, so the next failure starts with only
                // its own messages.
                owner.preemptDisplay(classSecurityToken, null);
                owner.preemptDisplay(classSecurityToken, this);
            }
        }
    }

    /**
     * Authorization progress info dialog.
     */
    private static class InfoForm extends Form implements CommandListener {

        /** Dialog's OK command */
        private final Command okCmd;

        /** Currently active transaction */
        private Transaction transaction;

        /** Parent credit card adapter */
        private final CreditCardAdapter owner;

        /**
         * Creates a new instance
         * 
         * @param label
         *            dialog's label
         */
        public InfoForm(CreditCardAdapter adapter, String label,
                Transaction tran) {
            super(label);
            this.owner = adapter;
            okCmd = new Command(Resource.getString("OK"), Command.OK, 1);
            addCommand(okCmd);
            setCommandListener(this);
            this.transaction = tran;
        }

        /**
         * Closes the dialog.
         */
        public void commandAction(Command c, Displayable d) {
            // Releasing the wait after hiding the dialog lets processing continue.
            owner.preemptDisplay(classSecurityToken, null);
            transaction.setWaiting(false);
        }
    }

    /** Separate thread that handles the authorization communication */
    private static class CCThread extends Thread {

        /** Currently active transaction */
        private CCTransaction transaction;

        /** Parent credit card adapter */
        private final CreditCardAdapter owner;

        /**
         * Creates a new instance
         */
        public CCThread(CreditCardAdapter adapter, CCTransaction transaction) {
            this.owner = adapter;
            this.transaction = transaction;
            if (owner.httpsServerUrl == null
                    || owner.httpsServerUrl.equals("https://localhost")
                    || owner.httpsServerUrl.equals("https://127.0.0.1")
                    || owner.httpsServerUrl.equals("")) {
                owner.httpsServerUrl = System.getProperty("https.url");

                // If https.url is unset, the URL stays null and run() ends at once with state 4.
                if (owner.httpsServerUrl != null) {
                    String port = owner.httpsServerUrl.substring(owner.httpsServerUrl.
                            lastIndexOf(':') + 1);
                    owner.httpsServerUrl = "https://127.0.0.1:" + port;
                }
            }
        }

        /**
         * Runs the thread.
         */
        public void run() {
            // Nothing is sent when no server URL could be found.
            if (owner.httpsServerUrl == null) {
                transaction.setState(4);
                transaction.setWaiting(false);
                return;
            }

            HttpsConnection c = null;

            InfoForm infoForm = null;
            try {

                // open a connection to the HTTPS server
                c = (HttpsConnection) Connector.open(owner.httpsServerUrl);

                // Only the first listed profile is sent. "MIDP-2.0 MIDP-1.0" becomes "MIDP-2.0".
                // If the property is null, indexOf throws and the catch below sets state 4.
                String prof = System.getProperty("microedition.profiles");

                // get the profile version
                int space = prof.indexOf(' ');
                if (space != -1) {
                    prof = prof.substring(0, space);
                }

                //set the user agent
                c.setRequestProperty("User-Agent", "Profile/" + prof
                        + " Configuration/"
                        + System.getProperty("microedition.configuration"));

                //set the accept-charset
                c.setRequestProperty("Accept-Charset", "UTF-8, "
                        + System.getProperty("microedition.encoding"));

                //set the accept-language
                String locale = System.getProperty("microedition.locale");

                // Accept-Language is left out when the locale is missing or empty.
                if (locale != null && locale.length() > 0) {
                    c.setRequestProperty("Accept-Language", locale);
                }
                
                // encode the information about this payment request
                // in the corresponding HTTP headers 
                c.setRequestProperty(PAY_REQUEST_KEY, PAY_REQUEST_PAYMENT);
                // The card type is sent as its number, not its name.
                c.setRequestProperty(PAY_CC_TYPE, String.valueOf(owner.cardType));
                c.setRequestProperty(PAY_CC_NUMBER, transaction.cardNumber);
                c.setRequestProperty(PAY_CC_HOLDER,
                        transaction.cardHolderName);
                c.setRequestProperty(PAY_CC_EXPIRY,
                        transaction.expirationDate);
                c.setRequestProperty(PAY_FEATURE_ID, 
                        transaction.getSpecificPriceInfo());
                c.setRequestProperty(PAY_PROVIDER,
                        transaction.getProviderName());
                
                // The verification number is optional, which matches the form's rule that every
                // field except verification must be filled.
                if (transaction.cardVerificationNumber != null && 
                        transaction.cardVerificationNumber.length() > 0) {
                    c.setRequestProperty(PAY_CCV, 
                            transaction.cardVerificationNumber);
                }
                
                // The payload bytes become a String using the platform default encoding.
                if (transaction.getPayload() != null && 
                        transaction.getPayload().length > 0) {
                    c.setRequestProperty(PAY_PAYLOAD, 
                            new String(transaction.getPayload()));
                }
                
                // Reading a header sends the request, so every request property must be set before
                // this line.
                String payResponse = c.getHeaderField(PAY_RESPONSE_KEY);

                if (payResponse != null) {
                    // see if the response was successful
                    if (payResponse.indexOf("SUCCESSFUL") != -1) {
                        transaction.setState(3);
                    } else {
                        transaction.setState(4);
                    }
                } else {
                    // no response was received
                    transaction.setState(4);
                }
            } catch (Exception e) {
                // a network error occured
                transaction.setState(4);
            } finally {
                // The connection is closed and the wait is always released, even after a failure,
                // so the transaction is never left waiting on this thread.
                if (c != null) {
                    try {
                        c.close();
                    } catch (IOException e) {
                        // the answer is already taken
                    }
                }
                transaction.setWaiting(false);
            }
        }
    }

    /** Currently active credit card provider type */
    private int cardType;

    /** URL of the server that will validate the purchase request */
    private String httpsServerUrl;

    /**
     * Private constructor to allow for access only via getInstance().
     * 
     * @param cardType
     *            card pay provider type
     * @param url
     *            https server url
     */
    private CreditCardAdapter(int cardType, String url) {
        this.cardType = cardType;
        httpsServerUrl = url;
    }

    public String getDisplayName() {
        return Resource.getString("Credit Card Adapter");
    }

    /**
     * Credit card pay provider factory method. Returns null if the data does
     * not identify a supported credit card provider.
     * 
     * @param data
     *            info about the pay provider
     * @return credit card pay provider
     * @throws PaymentException
     *             if error occurs.
     */
    public static PaymentAdapter getInstance(String data)
                  throws PaymentException {
        // The data is either a brand alone or a brand, a comma and a URL. Only the comma form
        // trims the brand. Without a comma the whole string must match a name exactly and the URL
        // stays empty, so CCThread later takes it from https.url. Null data throws.
        int indexOfComma = data.indexOf(',');
        String brand;
        String url = "";

        if (indexOfComma != -1) {
            brand = data.substring(0, indexOfComma).trim();
            url = data.substring(indexOfComma + 1).trim();
        } else {
            brand = data;
        }

        if (VISA_NAME.equals(brand)) {
            return new CreditCardAdapter(VISA, url);
        } else if (MASTERCARD_NAME.equals(brand)) {
            return new CreditCardAdapter(MASTERCARD, url);
        } else if (AMERICAN_EXPRES_NAME.equals(brand)) {
            return new CreditCardAdapter(AMEX, url);
        } else {
            // Any brand other than the three names, compared case-sensitively, gives null rather
            // than an exception.
            return null;
        }
    }

    /**
     * Checks that pay-specific price info is present.
     *
     * @param price not used
     *
     * @param priceCurrencyString the pay-specific price info
     * @throws PaymentException if the price info is missing or empty
     */
    public void validatePriceInfo(double price, String priceCurrencyString)
    throws PaymentException {

        // CreditCardAdapter does not care about the price.
        if (priceCurrencyString != null && !priceCurrencyString.equals("")) {
            // ok
        } else {
            // Missing or empty price info is rejected with code 10. The price itself is never
            // checked.
            throw new PaymentException(10);
        }
    }

    /**
     * Checks all the information the cardholder has entered in the form to be
     * valid and in correct format
     * 
     * @param transaction
     *            the transaction data
     * @param form
     *            the alert dialog containing the warning
     * @return boolean true if the in information is fine, false if it is not
     */
    public boolean validateCreditCardInfo(CCTransaction transaction, 
            Form form) {
        // Verification may be empty; the other three fields must not be.
        if (transaction.cardHolderName.equals("")
                || transaction.expirationDate.equals("")
                || transaction.cardNumber.equals("")) {
            form.append(Resource
                    .getString("All fields except verification have to be filled."));
            return false;

        }

        // Six or seven characters allows "m/yyyy" or "mm/yyyy".
        if (transaction.expirationDate.length() > 7
                || transaction.expirationDate.length() < 6) {
            form.append(Resource.getString("Expiration date is in wrong format."));
            return false;
        }

        int month, year;

        try {
            // Without a "/", indexOf returns -1 and substring throws. The catch below turns that,
            // or a non-numeric part, into a format error.
            month = Integer.parseInt(transaction.expirationDate.substring(0,
                    transaction.expirationDate.indexOf("/")));
            year = Integer.parseInt(transaction.expirationDate
                    .substring(transaction.expirationDate.indexOf("/") + 1));
        } catch (Exception e) {
            form.append(Resource.getString("Expiration date is in wrong format."));
            return false;
        }

        if (month < 1 || month > 12) {
            form.append(Resource.getString("Wrong month number in expiration day."));
            return false;
        }

        // Summing the first month entries gives the days up to the end of the expiry month. For
        // 03/2030 that is 89 days, plus 60 * 365 = 21900, plus 60 / 4 = 15 leap days, for 22004
        // days since 1970.
        int[] numOfDays = { 30, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
        int yearDays = 0;

        for (int i = 0; i < month; i++) {
            yearDays += numOfDays[i];
        }
        // The day count is cast to long before multiplying. 22004 days is 1,901,145,600,000 ms,
        // far beyond the int range.
        long msec = (long) (yearDays + (year - 1970) * 365 + (year - 1970) / 4)
                * 24 * 60 * 60 * 1000;

        // The card stays valid until the computed instant has passed.
        if (msec < System.currentTimeMillis()) {
            form.append(Resource.getString("Card has already expired."));
            return false;
        }

        // any accounts ending with a 0 are rejected as a wrong account number
        if (transaction.cardNumber.endsWith("0")) {
            form.append(Resource.getString("Wrong credit card number."));
            return false;
        }

        switch (cardType) {
        case VISA:
            if (!validatePrefixAndLength(transaction.cardNumber, VISA_PREFIX, VISA_LENGTH)) {
                form.append(Resource.getString("Wrong credit card number."));
                return false;
            }
            break;

        case MASTERCARD:
            if (!validatePrefixAndLength(transaction.cardNumber, MASTERCARD_PREFIX,
                    MASTERCARD_LENGTH)) {
                form.append(Resource.getString("Wrong credit card number."));
                return false;
            }
            break;

        case AMEX:
            if (!validatePrefixAndLength(transaction.cardNumber, AMERICAN_EXPRES_PREFIX,
                    AMERICAN_EXPRES_LENGTH)) {
                form.append(Resource.getString("Wrong credit card number."));
                return false;
            }
            break;
        default:
            form.append(Resource.getString("Unsupported credit card provider."));
        }

        // the entered info has passed all the test, it has been validated
        return true;
    }

    /**
     * Checks if the cardNumber matches some known card number pattern (prefix)
     * and length
     */
    private boolean validatePrefixAndLength(String cardNumber, String[] prefix,
            int[] length) {
        // The prefix and the length must both match, and each loop stops at the first hit. An
        // empty prefix or length array always fails.
        boolean result = false;
        for (int i = 0; i < prefix.length && !result; i++) {
            result = cardNumber.startsWith(prefix[i]);
        }
        if (!result) {
            return false;
        }

        result = false;
        for (int i = 0; i < length.length && !result; i++) {
            result = cardNumber.length() == length[i];
        }
        return result;
    }

    /**
     * Processes the supplied transaction.
     * 
     * @param transaction
     *            the current transaction
     * @return the processed transaction
     */
    public Transaction process(Transaction transaction) {
        // Returning from case 2 hands back a different object than the one passed in.
        switch (transaction.getState()) {
        case 2:
            // displays an interface for the cardholder to enter the
            // credit card data in
            transaction = new CCTransaction(transaction);
            // The wait starts before the form appears. Only CCForm's Purchase or Cancel commands
            // release it.
            transaction.setWaiting(true);
            Form form = new CCForm(this, (CCTransaction) transaction);

            preemptDisplay(classSecurityToken, form);
            break;

        case CCTransaction.COMPLETE:
            // starts a separate thread that handles the communication with the
            // authorization server
            Thread thread = new CCThread(this, (CCTransaction) transaction);

            // The wait is set before start(). Otherwise the thread could finish and release it
            // first, and this line would leave the transaction waiting forever.
            transaction.setWaiting(true);
            thread.start();
            break;

        // The cast throws ClassCastException for a transaction not created in case 2. Otherwise
        // control falls through to the default handling.
        case 3:
            // only a credit card transaction can reach this state;
            // then handled like any other state
            CCTransaction ccTransaction = (CCTransaction) transaction;

        default:
            return super.process(transaction);
        }
        return transaction;
    }
}
