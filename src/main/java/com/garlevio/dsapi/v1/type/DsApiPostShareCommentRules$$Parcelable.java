/*
 * Writes a DsApiPostShareCommentRules into an Android Parcel and reads it back, as a provider
 * string followed by an int character limit. writeToParcel and CREATOR each start a fresh
 * IdentityCollection, so an instance referenced twice within one write is sent once and rebuilt as
 * the same object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostShareCommentRules$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostShareCommentRules> {

  private DsApiPostShareCommentRules dsApiPostShareCommentRules$$0;

  public DsApiPostShareCommentRules$$Parcelable(DsApiPostShareCommentRules dsApiPostShareCommentRules$$2) {
    dsApiPostShareCommentRules$$0 = dsApiPostShareCommentRules$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write has its own collection, so instance sharing does not carry across
    // parcels.
    write(dsApiPostShareCommentRules$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * A seen instance writes only its key. A new one writes the key from put, then provider and
   * shareMaxCharacterLimit. provider is written as its raw string, so even a value that matches no
   * enum name survives the round trip.
   */
  public static void write(DsApiPostShareCommentRules dsApiPostShareCommentRules$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
    int identity = identityCollection$$0.getKey(dsApiPostShareCommentRules$$1);
    if (identity != -1) {
      parcel$$1.writeInt(identity);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(dsApiPostShareCommentRules$$1));
      parcel$$1.writeString(dsApiPostShareCommentRules$$1.provider);
      parcel$$1.writeInt(dsApiPostShareCommentRules$$1.shareMaxCharacterLimit);
    }
  }

  @Override
  public int describeContents() {
    // Returns zero, as no file descriptor or other special content is written.
    return 0;
  }

  @Override
  public DsApiPostShareCommentRules getParcel() {
    return dsApiPostShareCommentRules$$0;
  }

  public static final Parcelable.Creator<DsApiPostShareCommentRules$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostShareCommentRules$$Parcelable>() {
    public DsApiPostShareCommentRules$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new DsApiPostShareCommentRules$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    public DsApiPostShareCommentRules$$Parcelable[] newArray(int size) {
      return new DsApiPostShareCommentRules$$Parcelable[size];
    }
  };

  /**
   * Returns the stored instance for a known key. Otherwise it reserves a key, registers the new
   * object, reads provider then the limit, and stores it under the key from the parcel as well.
   */
  public static DsApiPostShareCommentRules read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
    DsApiPostShareCommentRules dsApiPostShareCommentRules;
    int identity = parcel$$3.readInt();
    if (identityCollection$$1.containsKey(identity)) {
      // A key that is still reserved belongs to an object that is not finished, so reading stops
      // here with an exception.
      if (identityCollection$$1.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      dsApiPostShareCommentRules = (DsApiPostShareCommentRules) identityCollection$$1.get(identity);
    } else {
      int key = identityCollection$$1.reserve();
      dsApiPostShareCommentRules = new DsApiPostShareCommentRules();
      identityCollection$$1.put(key, dsApiPostShareCommentRules);
      dsApiPostShareCommentRules.provider = parcel$$3.readString();
      dsApiPostShareCommentRules.shareMaxCharacterLimit = parcel$$3.readInt();
      identityCollection$$1.put(identity, dsApiPostShareCommentRules);
    }
    return dsApiPostShareCommentRules;
  }
}
