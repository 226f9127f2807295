/*
 * Carries what a login needs to finish two-factor verification: the expected code type,
 * transaction and authenticator ids, phone alias, remaining recovery codes, and whether backup SMS
 * or authenticator methods exist. It is built either from an already parsed SSILoginResponse or
 * from a raw XML body. In the XML path, each field is read in its own try block, so a missing
 * element leaves only that field at its default. Being Parcelable lets it pass between Android
 * components, and writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.tallavik.android.synapsesdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallavik.android.synapsesdk.cop.SSILoginResponse;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class Requires2FaException extends Exception implements Parcelable {

    /**
     * These values say which kind of code the user is asked for and are stored in the public type
     * field.
     */
    public static final int TYPE_PHONE = 0;
    public static final int TYPE_AUTHENTICATOR = 1;

    public static final Creator<Requires2FaException> CREATOR = new Creator<Requires2FaException>() {
        @Override
        public Requires2FaException createFromParcel(Parcel in) {
            return new Requires2FaException(in);
        }

        @Override
        public Requires2FaException[] newArray(int size) {
            return new Requires2FaException[size];
        }
    };

    /**
     * The default only survives in the XML constructor if nothing later sets it; both response
     * constructors assign type explicitly.
     */
    public int type = TYPE_PHONE;
    private String transactionId;
    private String phone;
    private String authId;
    private long timestamp;
    private String message;
    private int remainingCodes;

    private String email;

    private boolean hasBackupTFAAUTH;
    private boolean hasBackupTFASMS;

    private String phoneGeneratedId;
    private String authGenerateId;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so adding a field means
     * changing both methods in step; the superclass message is not restored, but getMessage
     * returns the message field, which is.
     */
    protected Requires2FaException(Parcel in) {
        type = in.readInt();
        remainingCodes = in.readInt();
        timestamp = in.readLong();
        message = in.readString();
        phoneGeneratedId = in.readString();
        authGenerateId = in.readString();
        phone = in.readString();
        transactionId = in.readString();
        authId = in.readString();
        email = in.readString();
        hasBackupTFAAUTH = in.readByte() != 0;
        hasBackupTFASMS = in.readByte() != 0;
    }

    /**
     * A non-null transactionId selects TYPE_PHONE and a null one selects TYPE_AUTHENTICATOR; each
     * backup flag is true exactly when the response supplied the matching generated id.
     */
    public Requires2FaException(SSILoginResponse response) {
        transactionId = response.transactionId;
        authId = response.authId;

        authGenerateId = response.getGeneratedAuthId();
        phoneGeneratedId = response.getGeneratedPhoneId();
        remainingCodes = response.getRemainingCodes();
        phone = response.phone;
        email = response.email;
        if (response.transactionId != null)
            type = TYPE_PHONE;
        else
            type = TYPE_AUTHENTICATOR;
        hasBackupTFASMS = phoneGeneratedId != null;
        hasBackupTFAAUTH = authGenerateId != null;
    }

    /**
     * The whole body becomes the superclass detail message, but callers of getMessage see only the
     * parsed Message text, or null when that element is absent.
     */
    public Requires2FaException(String response, String email) {
        super(response);
        this.email = email;

        SAXBuilder builder = new SAXBuilder();
        // Never resolve external entities referenced by the response
        builder.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Returning an empty reader, rather than null, makes every external entity resolve
                // to empty text while parsing continues.
                return new InputSource(new StringReader(""));
            }
        });
        try {
            Document d = builder.build(new StringReader(response));
            Element root = d.getRootElement();

            // Each block catches any Exception, including the NullPointerException that follows
            // when getChild returns null for a missing element, so absent parts of the XML leave
            // that field unset and parsing goes on.
            try {
                Element e = root.getChild("RequestStatus");
                // A non-numeric Timestamp throws here and also skips reading Message, since both
                // share this try.
                timestamp = Long.parseLong(e.getChild("Timestamp").getText());
                message = e.getChild("Message").getText();
            } catch (Exception e) {
            }

            try {
                // If the transaction id is found but the phone element is missing, transactionId
                // stays set and phone is taken from the fallback below.
                transactionId = root.getChild("auth-opts").getChild("transaction").getChild("id").getText();
                Element e = root.getChild("auth-opts").getChild("tfa").getChild("method").getChild("phone");
                phone = e.getText();
            } catch (Exception e) {
                try {
                    // transaction method may be empty, so try another way
                    phone = root.getChild("auth-opts").getChild("tfa-methods").getChild("method").getChild("alias").getText();
                } catch (Exception ee) {
                }
            }

            try {
                remainingCodes = Integer.parseInt(root.getChild("auth-opts").getChild("recovery").getChild("remaining_codes")
                        .getText());
            } catch (Exception e) {
            }
            try {
                authId = root.getChild("auth-opts").getChild("authenticator").getChild("auth_id").getText();
            } catch (Exception e) {
            }

            // contains is case-sensitive, so only the lowercase word counts; a null message, for
            // example when RequestStatus is missing, gives TYPE_PHONE.
            type = message != null && message.contains("authenticator") ? TYPE_AUTHENTICATOR : TYPE_PHONE;
            // Types are compared case-insensitively, and when several methods share a type the
            // last one's id wins; a phone entry also overwrites any phone set above. An entry
            // missing its type or id throws and ends the loop, keeping what earlier entries set.
            try {
                List<Element> methods =
                        root.getChild("auth-opts").getChild("tfa-methods").getChildren("method");
                for (Element thisElement : methods) {
                    final String thisType = thisElement.getChild("type").getText();
                    if (thisType.equalsIgnoreCase("authenticator")) {
                        hasBackupTFAAUTH = true;
                        authGenerateId = thisElement.getChild("id").getText();
                    }
                    if (thisType.equalsIgnoreCase("phone")) {
                        hasBackupTFASMS = true;
                        phone = thisElement.getChild("alias").getText();
                        phoneGeneratedId = thisElement.getChild("id").getText();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (JDOMException e) {
            // When the XML cannot be parsed, the exception is still constructed, with every field
            // except email at its default.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getMessage() {
        return message;
    }

    public int getRemainingCodes() {
        return remainingCodes;
    }

    public String getPhone() {
        return phone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getAuthId() {
        return authId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getEmail() {
        return email;
    }

    public boolean hasBackupTFAAUTH() {
        return hasBackupTFAAUTH;
    }

    public boolean hasBackupTFASMS() {
        return hasBackupTFASMS;
    }

    public String getPhoneGeneratedId() {
        return phoneGeneratedId;
    }

    public String getAuthGenerateId() {
        return authGenerateId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as single bytes 1 or 0 and are read back by testing for non-zero.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(remainingCodes);
        dest.writeLong(timestamp);
        dest.writeString(message);
        dest.writeString(phoneGeneratedId);
        dest.writeString(authGenerateId);
        dest.writeString(phone);
        dest.writeString(transactionId);
        dest.writeString(authId);
        dest.writeString(email);
        dest.writeByte((byte) (hasBackupTFAAUTH ? 1 : 0));
        dest.writeByte((byte) (hasBackupTFASMS ? 1 : 0));
    }
}
