/*
 * Writes a DsApiPostLinkInfo into an Android Parcel and rebuilds it, with the same wrapper,
 * CREATOR and static write/read pairing as the other post types. Eight string fields go out as
 * strings, and the two dates go out through Java serialization. An IdentityCollection lets an
 * instance that appears twice in one write be sent once and come back as the same object.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostLinkInfo$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostLinkInfo> {

  private DsApiPostLinkInfo dsApiPostLinkInfo$$0;

  public DsApiPostLinkInfo$$Parcelable(DsApiPostLinkInfo dsApiPostLinkInfo$$2) {
    dsApiPostLinkInfo$$0 = dsApiPostLinkInfo$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write begins a fresh IdentityCollection, so sharing is only tracked within
    // this call.
    write(dsApiPostLinkInfo$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * A known instance gets only its key. A new instance gets the key from put, then ten fields in a
   * fixed order. The two Date fields go through writeSerializable, which also accepts null, so an
   * unset date survives the round trip as null.
   */
  public static void write(DsApiPostLinkInfo dsApiPostLinkInfo$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
    int identity = identityCollection$$0.getKey(dsApiPostLinkInfo$$1);
    if (identity != -1) {
      parcel$$1.writeInt(identity);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(dsApiPostLinkInfo$$1));
      parcel$$1.writeString(dsApiPostLinkInfo$$1.faviconUrl);
      // The createdDate is written in second place, so read must cast its second value to Date.
      parcel$$1.writeSerializable(dsApiPostLinkInfo$$1.createdDate);
      parcel$$1.writeString(dsApiPostLinkInfo$$1.domain);
      parcel$$1.writeString(dsApiPostLinkInfo$$1.name);
      parcel$$1.writeSerializable(dsApiPostLinkInfo$$1.modifiedDate);
      parcel$$1.writeString(dsApiPostLinkInfo$$1.caption);
      parcel$$1.writeString(dsApiPostLinkInfo$$1.description);
      parcel$$1.writeString(dsApiPostLinkInfo$$1.expandedUrl);
      parcel$$1.writeString(dsApiPostLinkInfo$$1.title);
      parcel$$1.writeString(dsApiPostLinkInfo$$1.url);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public DsApiPostLinkInfo getParcel() {
    return dsApiPostLinkInfo$$0;
  }

  public static final Parcelable.Creator<DsApiPostLinkInfo$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostLinkInfo$$Parcelable>() {
    public DsApiPostLinkInfo$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Pairs with writeToParcel's fresh collection, so keys written there are resolved here.
      return new DsApiPostLinkInfo$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    public DsApiPostLinkInfo$$Parcelable[] newArray(int size) {
      return new DsApiPostLinkInfo$$Parcelable[size];
    }
  };

  /**
   * Returns the stored instance for a key seen before. Otherwise it creates the object under a
   * reserved key, reads the fields in write order, and stores it again under the parcel's key. For
   * example, the second readSerializable here must line up with the second value written,
   * createdDate.
   */
  public static DsApiPostLinkInfo read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
    DsApiPostLinkInfo dsApiPostLinkInfo;
    int identity = parcel$$3.readInt();
    if (identityCollection$$1.containsKey(identity)) {
      // A key that is still only reserved means the object has not finished being built, so
      // reading throws.
      if (identityCollection$$1.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      dsApiPostLinkInfo = (DsApiPostLinkInfo) identityCollection$$1.get(identity);
    } else {
      int key = identityCollection$$1.reserve();
      dsApiPostLinkInfo = new DsApiPostLinkInfo();
      identityCollection$$1.put(key, dsApiPostLinkInfo);
      dsApiPostLinkInfo.faviconUrl = parcel$$3.readString();
      // The cast relies on the writer having put a Date, or null, in this position. Any other
      // serializable value would fail here with a ClassCastException.
      dsApiPostLinkInfo.createdDate = (Date) parcel$$3.readSerializable();
      dsApiPostLinkInfo.domain = parcel$$3.readString();
      dsApiPostLinkInfo.name = parcel$$3.readString();
      dsApiPostLinkInfo.modifiedDate = (Date) parcel$$3.readSerializable();
      dsApiPostLinkInfo.caption = parcel$$3.readString();
      dsApiPostLinkInfo.description = parcel$$3.readString();
      dsApiPostLinkInfo.expandedUrl = parcel$$3.readString();
      dsApiPostLinkInfo.title = parcel$$3.readString();
      dsApiPostLinkInfo.url = parcel$$3.readString();
      identityCollection$$1.put(identity, dsApiPostLinkInfo);
    }
    return dsApiPostLinkInfo;
  }
}
