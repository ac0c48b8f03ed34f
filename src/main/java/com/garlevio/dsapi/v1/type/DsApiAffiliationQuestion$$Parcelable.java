/*
 * Writes a DsApiAffiliationQuestion to a Parcel and restores it. Each instance is tagged with an
 * IdentityCollection key, and a repeat of the same instance is written as its key alone. The
 * static write and read take the caller's collection, so code handling several objects can share
 * one collection. writeToParcel and the CREATOR start a new collection for each top-level parcel.
 * Fields travel as scorePosition, questionId, visibility flag, name, description, questionType and
 * required flag, and write and read must keep this order identical.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiAffiliationQuestion$$Parcelable implements Parcelable, ParcelWrapper<DsApiAffiliationQuestion> {

    private DsApiAffiliationQuestion dsApiAffiliationQuestion;

    public DsApiAffiliationQuestion$$Parcelable(DsApiAffiliationQuestion question) {
        dsApiAffiliationQuestion = question;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(dsApiAffiliationQuestion, parcel, flags, new IdentityCollection());
    }

    public static void write(DsApiAffiliationQuestion question, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // A result other than -1 means this question was already written with this collection, so
        // only its key is written.
        int identity = identityCollection.getKey(question);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // The new key comes first so that read can register the question under it before
            // reading the fields that follow.
            parcel.writeInt(identityCollection.put(question));
            parcel.writeInt(question.scorePosition);
            parcel.writeLong(question.questionId);
            // Booleans are written as int 1 or 0, and read treats only 1 as true.
            parcel.writeInt(question.isPubliclyVisible ? 1 : 0);
            parcel.writeString(question.name);
            parcel.writeString(question.description);
            parcel.writeString(question.questionType);
            parcel.writeInt(question.required ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DsApiAffiliationQuestion getParcel() {
        return dsApiAffiliationQuestion;
    }

    public static final Parcelable.Creator<DsApiAffiliationQuestion$$Parcelable> CREATOR = new Parcelable.Creator<DsApiAffiliationQuestion$$Parcelable>() {
        @Override
        public DsApiAffiliationQuestion$$Parcelable createFromParcel(Parcel parcel) {
            return new DsApiAffiliationQuestion$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public DsApiAffiliationQuestion$$Parcelable[] newArray(int size) {
            return new DsApiAffiliationQuestion$$Parcelable[size];
        }
    };

    public static DsApiAffiliationQuestion read(Parcel parcel, IdentityCollection identityCollection) {
        DsApiAffiliationQuestion question;
        int identity = parcel.readInt();
        // A key already present returns the instance built earlier. A key still marked reserved
        // throws ParcelerRuntimeException instead.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (DsApiAffiliationQuestion) identityCollection.get(identity);
        } else {
            // Reserving and storing the empty question before reading its fields gives it a slot
            // during construction. The second put, after the fields are read, files it under the
            // parcel's key.
            int reservation = identityCollection.reserve();
            question = new DsApiAffiliationQuestion();
            identityCollection.put(reservation, question);
            question.scorePosition = parcel.readInt();
            question.questionId = parcel.readLong();
            question.isPubliclyVisible = parcel.readInt() == 1;
            question.name = parcel.readString();
            question.description = parcel.readString();
            // questionType is copied as a raw string without enum parsing, so a value the enum
            // does not know survives the round trip unchanged.
            question.questionType = parcel.readString();
            question.required = parcel.readInt() == 1;
            identityCollection.put(identity, question);
            return question;
        }
    }
}
