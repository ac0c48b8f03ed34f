/*
 * Writes a DsApiAffiliationAnswer into an Android Parcel and rebuilds it. An IdentityCollection
 * maps each instance to a key, so an answer written twice in one parcel comes back as one shared
 * instance. writeToParcel and the CREATOR each start a fresh collection and call the static write
 * or read, which other code can call with a shared collection. The parcel holds no field names, so
 * write and read must handle the same fields in the same order and with the same types.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiAffiliationAnswer$$Parcelable implements Parcelable, ParcelWrapper<DsApiAffiliationAnswer> {

    private DsApiAffiliationAnswer dsApiAffiliationAnswer;

    public DsApiAffiliationAnswer$$Parcelable(DsApiAffiliationAnswer answer) {
        dsApiAffiliationAnswer = answer;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(dsApiAffiliationAnswer, parcel, flags, new IdentityCollection());
    }

    public static void write(DsApiAffiliationAnswer answer, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an answer not yet written through this collection. Any other value
        // means the answer was already written, so only that key goes out as a back-reference.
        int identity = identityCollection.getKey(answer);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put registers the answer and returns its new key, which is written first so that
            // read can match later back-references to it. The fields follow in the order read
            // expects: long, double, two strings, an int flag and a long.
            parcel.writeInt(identityCollection.put(answer));
            parcel.writeLong(answer.answerId);
            parcel.writeDouble(answer.score);
            parcel.writeString(answer.answer);
            parcel.writeString(answer.freeText);
            // The flag travels as int 1 for true and 0 for false.
            parcel.writeInt(answer.declineToAnswer ? 1 : 0);
            parcel.writeLong(answer.position);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public DsApiAffiliationAnswer getParcel() {
        return dsApiAffiliationAnswer;
    }

    public static final Parcelable.Creator<DsApiAffiliationAnswer$$Parcelable> CREATOR = new Parcelable.Creator<DsApiAffiliationAnswer$$Parcelable>() {
        @Override
        public DsApiAffiliationAnswer$$Parcelable createFromParcel(Parcel parcel) {
            return new DsApiAffiliationAnswer$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public DsApiAffiliationAnswer$$Parcelable[] newArray(int size) {
            return new DsApiAffiliationAnswer$$Parcelable[size];
        }
    };

    public static DsApiAffiliationAnswer read(Parcel parcel, IdentityCollection identityCollection) {
        DsApiAffiliationAnswer answer;
        int identity = parcel.readInt();
        // A key already held means this answer was read earlier in the same parcel. If that key is
        // still marked reserved, read throws instead of returning an object.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (DsApiAffiliationAnswer) identityCollection.get(identity);
        } else {
            // A slot is reserved and filled with the empty answer before any field is read. After
            // all fields are read, the answer is also stored under the key read from the parcel,
            // so later back-references resolve to this same instance.
            int reservation = identityCollection.reserve();
            answer = new DsApiAffiliationAnswer();
            identityCollection.put(reservation, answer);
            answer.answerId = parcel.readLong();
            answer.score = parcel.readDouble();
            answer.answer = parcel.readString();
            answer.freeText = parcel.readString();
            // Only exactly 1 reads as true; any other int gives false.
            answer.declineToAnswer = parcel.readInt() == 1;
            answer.position = parcel.readLong();
            identityCollection.put(identity, answer);
            return answer;
        }
    }
}
