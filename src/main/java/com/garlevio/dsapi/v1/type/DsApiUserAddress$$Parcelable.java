/*
 * Converts a DsApiUserAddress to and from an Android Parcel. write emits an identity int and then
 * six address strings, and read consumes them in exactly that order. A shared IdentityCollection
 * makes an address reached twice in one parcel come back as one instance. CREATOR and
 * writeToParcel are the entry points, and each starts a fresh collection.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiUserAddress$$Parcelable
    implements Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserAddress> {

  private com.garlevio.dsapi.v1.type.DsApiUserAddress dsApiUserAddress$$0;

  public DsApiUserAddress$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUserAddress dsApiUserAddress$$2) {
    dsApiUserAddress$$0 = dsApiUserAddress$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiUserAddress$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Fields are written as strings in a fixed order that read must mirror; reordering them on one
   * side alone swaps values such as city and postal code.
   */
  public static void write(com.garlevio.dsapi.v1.type.DsApiUserAddress dsApiUserAddress$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0.getKey(dsApiUserAddress$$1);
    // An address already written in this parcel is encoded only by its identity, so its strings
    // appear just once.
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      // The new identity goes first so read can register the address under that key before reading
      // the strings.
      parcel$$1.writeInt(identityMap$$0.put(dsApiUserAddress$$1));
      parcel$$1.writeString(dsApiUserAddress$$1.city);
      parcel$$1.writeString(dsApiUserAddress$$1.mailingAddress2);
      parcel$$1.writeString(dsApiUserAddress$$1.countryCode);
      parcel$$1.writeString(dsApiUserAddress$$1.mailingAddress1);
      parcel$$1.writeString(dsApiUserAddress$$1.postalCode);
      parcel$$1.writeString(dsApiUserAddress$$1.stateProvince);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserAddress getParcel() {
    return dsApiUserAddress$$0;
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserAddress read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (com.garlevio.dsapi.v1.type.DsApiUserAddress) identityMap$$1.get(identity$$1);
    }
    // The address is registered under a reserved key before its strings are read; a reserved
    // identity seen again triggers the instance-loop exception above.
    int a$$0 = identityMap$$1.reserve();
    com.garlevio.dsapi.v1.type.DsApiUserAddress dsApiUserAddress$$3 = new com.garlevio.dsapi.v1.type.DsApiUserAddress();
    identityMap$$1.put(a$$0, dsApiUserAddress$$3);
    dsApiUserAddress$$3.city = parcel$$3.readString();
    dsApiUserAddress$$3.mailingAddress2 = parcel$$3.readString();
    dsApiUserAddress$$3.countryCode = parcel$$3.readString();
    dsApiUserAddress$$3.mailingAddress1 = parcel$$3.readString();
    dsApiUserAddress$$3.postalCode = parcel$$3.readString();
    dsApiUserAddress$$3.stateProvince = parcel$$3.readString();
    // The completed address is stored under the parcel's identity, so later references with that
    // identity return this object.
    identityMap$$1.put(identity$$1, dsApiUserAddress$$3);
    return dsApiUserAddress$$3;
  }

  public static final Parcelable.Creator<DsApiUserAddress$$Parcelable> CREATOR = new Parcelable.Creator<DsApiUserAddress$$Parcelable>() {
    @Override
    public DsApiUserAddress$$Parcelable createFromParcel(Parcel parcel$$5) {
      // Each top-level read uses its own IdentityCollection, matching the fresh one created in
      // writeToParcel.
      return new DsApiUserAddress$$Parcelable(read(parcel$$5, new IdentityCollection()));
    }

    @Override
    public DsApiUserAddress$$Parcelable[] newArray(int size) {
      return new DsApiUserAddress$$Parcelable[size];
    }
  };
}
