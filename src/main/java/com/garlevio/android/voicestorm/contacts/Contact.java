/*
 * Holds one contact's import outcome from the server as styled text fields, a result enum and a
 * photo URI, and carries it between components as a Parcelable. It is built either from a server
 * import record plus a photo URI looked up by the caller, or by reading a Parcel in the exact
 * field order that writeToParcel writes: email, first name, last name, result name, photo URI.
 */
package com.garlevio.android.voicestorm.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

import com.garlevio.dsapi.v1.type.DsApiEnums;
import com.garlevio.dsapi.v1.type.DsApiPrivateMobileContactImport;

/**
 * Data of one imported contact. Only the three names/email, result and photoUri cross a Parcel;
 * selected and matched are not written, so they come back false after unparceling.
 */
public class Contact implements Parcelable {
    public SpannableString email;
    public SpannableString firstName;
    public SpannableString lastName;
    public String photoUri;
    public DsApiEnums.MergedContactResultEnum result;
    public boolean selected;
    public boolean matched;

    /**
     * Keeps null as null, so a field the server left out stays absent instead of becoming empty
     * text.
     */
    private static SpannableString toSpannable( final CharSequence s ) {
        return null == s ? null : new SpannableString( s );
    }

    public Contact( final DsApiPrivateMobileContactImport dapmci, final String _photoUri ) {
        email = toSpannable( dapmci.email );
        firstName = toSpannable( dapmci.firstName );
        lastName = toSpannable( dapmci.lastName );
        result = dapmci.getResult();
        photoUri = _photoUri;
    }

    @Override
    public String toString() {
        return "Contact{" + firstName + " " + lastName + ", " + email + ", " + result +
                ", " + ( selected ? "Checked" : "Not checked" ) + "}";
    }

    protected Contact( final Parcel in ) {
        // Fields are read in the same order writeToParcel writes them. Changing one order without
        // the other shifts every later field.
        email = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel( in );
        firstName = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel( in );
        lastName = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel( in );
        final String resName = in.readString();
        // The enum travels as its constant name. A null or empty name leaves result null instead
        // of making valueOf throw.
        if ( !TextUtils.isEmpty( resName ) ) {
            result = DsApiEnums.MergedContactResultEnum.valueOf( resName );
        }
        photoUri = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel( final Parcel dest, final int flags ) {
        TextUtils.writeToParcel( email, dest, flags );
        TextUtils.writeToParcel( firstName, dest, flags );
        TextUtils.writeToParcel( lastName, dest, flags );
        // Stored by name, so reading back depends on valueOf finding a constant with that exact
        // name.
        dest.writeString( result.name() );
        dest.writeString( photoUri );
    }

    public static final Parcelable.Creator< Contact > CREATOR = new Parcelable.Creator< Contact >() {
        @Override
        public Contact createFromParcel( final Parcel in ) {
            return new Contact( in );
        }

        @Override
        public Contact[] newArray( final int size ) {
            return new Contact[ size ];
        }
    };
}
