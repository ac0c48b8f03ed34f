/*
 * Converts a DsApiUserAffiliation to and from an Android Parcel. The record is an identity int
 * followed by the question record and then the answer record, each written and read by its own
 * $$Parcelable class through the same IdentityCollection. A question or answer shared by several
 * affiliations is therefore written once and read back as one instance. CREATOR and writeToParcel
 * are the entry points.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiUserAffiliation$$Parcelable
    implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserAffiliation> {

  private com.garlevio.dsapi.v1.type.DsApiUserAffiliation dsApiUserAffiliation$$0;

  public DsApiUserAffiliation$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUserAffiliation dsApiUserAffiliation$$2) {
    dsApiUserAffiliation$$0 = dsApiUserAffiliation$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiUserAffiliation$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Writes only the identity when this affiliation already appears in the parcel; otherwise it
   * writes a new identity followed by the question and then the answer.
   */
  public static void write(com.garlevio.dsapi.v1.type.DsApiUserAffiliation dsApiUserAffiliation$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(dsApiUserAffiliation$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(dsApiUserAffiliation$$1));
      // The question must come before the answer, because read fills question first; swapping the
      // order on one side alone would read each record with the wrong class.
      com.garlevio.dsapi.v1.type.DsApiAffiliationQuestion$$Parcelable.write(dsApiUserAffiliation$$1.question, parcel$$1, flags, identityMap$$0);
      com.garlevio.dsapi.v1.type.DsApiAffiliationAnswer$$Parcelable.write(dsApiUserAffiliation$$1.answer, parcel$$1, flags, identityMap$$0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserAffiliation getParcel() {
    return dsApiUserAffiliation$$0;
  }

  /**
   * Reads the identity first; a known identity returns the earlier instance without consuming any
   * more data.
   */
  public static com.garlevio.dsapi.v1.type.DsApiUserAffiliation read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.garlevio.dsapi.v1.type.DsApiUserAffiliation) identityMap$$1.get(identity$$1);
    }
    // The affiliation is registered under a reserved key before its question and answer are read,
    // so nested records that refer back to it hit the instance-loop check instead of recursing.
    int a$$0 = identityMap$$1.reserve();
    com.garlevio.dsapi.v1.type.DsApiUserAffiliation dsApiUserAffiliation$$3 = new com.garlevio.dsapi.v1.type.DsApiUserAffiliation();
    identityMap$$1.put(a$$0, dsApiUserAffiliation$$3);
    dsApiUserAffiliation$$3.question = com.garlevio.dsapi.v1.type.DsApiAffiliationQuestion$$Parcelable.read(parcel$$3, identityMap$$1);
    dsApiUserAffiliation$$3.answer = com.garlevio.dsapi.v1.type.DsApiAffiliationAnswer$$Parcelable.read(parcel$$3, identityMap$$1);
    // The affiliation is stored under the identity from the parcel once both parts are set.
    identityMap$$1.put(identity$$1, dsApiUserAffiliation$$3);
    return dsApiUserAffiliation$$3;
  }

  public static final Parcelable.Creator<DsApiUserAffiliation$$Parcelable> CREATOR = new Parcelable.Creator<DsApiUserAffiliation$$Parcelable>() {
    @Override
    public DsApiUserAffiliation$$Parcelable createFromParcel(Parcel parcel$$5) {
      // A fresh IdentityCollection per parcel keeps identities from leaking between separate
      // reads.
      return new DsApiUserAffiliation$$Parcelable(read(parcel$$5, new IdentityCollection()));
    }

    @Override
    public DsApiUserAffiliation$$Parcelable[] newArray(int size) {
      return new DsApiUserAffiliation$$Parcelable[size];
    }
  };
}
