package com.fsck.k9.mail;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.fsck.k9.helper.Contacts;

/**
 * An e-mail address with an optional personal name.
 */
public class Address {

    private final String mAddress;
    private final String mPersonal;

    public Address(String address, String personal) {
        mAddress = address;
        mPersonal = personal;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getPersonal() {
        return mPersonal;
    }

    /** Parses an RFC 822 address list; null or empty gives an empty array. */
    public static Address[] parse(String list) {
        if (TextUtils.isEmpty(list)) {
            return new Address[0];
        }
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(list);
        Address[] addresses = new Address[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String name = tokens[i].getName();
            addresses[i] = new Address(tokens[i].getAddress(), TextUtils.isEmpty(name) ? null : name);
        }
        return addresses;
    }

    /** The inverse of {@link #parse(String)}. */
    public static String pack(Address[] addresses) {
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(new Rfc822Token(address.mPersonal, address.mAddress, null).toString());
        }
        return sb.toString();
    }

    /**
     * The addresses joined with ", ", each shown by its contact name, else its personal name, else
     * the bare address.
     */
    public static CharSequence toFriendly(Address[] addresses, Contacts contacts) {
        StringBuilder sb = new StringBuilder();
        for (Address address : addresses) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            String name = contacts != null ? contacts.getNameForAddress(address.mAddress) : null;
            if (name != null) {
                sb.append(name);
            } else if (!TextUtils.isEmpty(address.mPersonal)) {
                sb.append(address.mPersonal);
            } else {
                sb.append(address.mAddress);
            }
        }
        return sb.toString();
    }
}
