/*
 * Writes a DsApiPostMedia into an Android Parcel and rebuilds it. The layout is more than plain
 * fields: the cookies map is written as a signed count followed by key/value string pairs, and the
 * boolean is written as an int. The wrapper, CREATOR and static write/read pairing match the other
 * post types, and an IdentityCollection collapses repeated references within one write.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostMedia$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostMedia> {

  private DsApiPostMedia dsApiPostMedia$$0;

  public DsApiPostMedia$$Parcelable(DsApiPostMedia dsApiPostMedia$$2) {
    dsApiPostMedia$$0 = dsApiPostMedia$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiPostMedia$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * A known instance gets only its key. A new one gets its key, five strings, the cookies block,
   * then the remaining fields.
   */
  public static void write(DsApiPostMedia dsApiPostMedia$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
    int identity = identityCollection$$0.getKey(dsApiPostMedia$$1);
    if (identity != -1) {
      parcel$$1.writeInt(identity);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(dsApiPostMedia$$1));
      parcel$$1.writeString(dsApiPostMedia$$1.role);
      parcel$$1.writeString(dsApiPostMedia$$1.origin);
      parcel$$1.writeString(dsApiPostMedia$$1.description);
      parcel$$1.writeString(dsApiPostMedia$$1.mimeType);
      parcel$$1.writeString(dsApiPostMedia$$1.url);
      // A count of -1 marks a null map so read can return null. An empty map writes 0 and comes
      // back as an empty map, not null. For example, cookies {a=b} writes 1, then "a", then "b".
      if (dsApiPostMedia$$1.cookies == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(dsApiPostMedia$$1.cookies.size());
        for (Map.Entry<java.lang.String, java.lang.String> entry$$0 : dsApiPostMedia$$1.cookies.entrySet()) {
          parcel$$1.writeString(entry$$0.getKey());
          parcel$$1.writeString(entry$$0.getValue());
        }
      }
      parcel$$1.writeLong(dsApiPostMedia$$1.duration);
      parcel$$1.writeString(dsApiPostMedia$$1.provider);
      parcel$$1.writeString(dsApiPostMedia$$1.name);
      parcel$$1.writeInt(dsApiPostMedia$$1.width);
      parcel$$1.writeString(dsApiPostMedia$$1.html);
      // Writes 1 for true and 0 for false, because the value is stored as an int.
      parcel$$1.writeInt(dsApiPostMedia$$1.hasVideoUrl ? 1 : 0);
      parcel$$1.writeInt(dsApiPostMedia$$1.height);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public DsApiPostMedia getParcel() {
    return dsApiPostMedia$$0;
  }

  public static final Parcelable.Creator<DsApiPostMedia$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostMedia$$Parcelable>() {
    public DsApiPostMedia$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Uses a fresh collection per parcel, matching writeToParcel.
      return new DsApiPostMedia$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    public DsApiPostMedia$$Parcelable[] newArray(int size) {
      return new DsApiPostMedia$$Parcelable[size];
    }
  };

  /**
   * Returns the stored instance for a repeated key. Otherwise it registers a new object under a
   * reserved key, reads the strings, the cookies block and the remaining fields in the order
   * written, then also stores it under the parcel's key.
   */
  public static DsApiPostMedia read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
    DsApiPostMedia dsApiPostMedia;
    int identity = parcel$$3.readInt();
    if (identityCollection$$1.containsKey(identity)) {
      if (identityCollection$$1.isReserved(identity)) {
        // An identity that is still only reserved has no finished object behind it, so reading
        // throws instead of returning a partial one.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      dsApiPostMedia = (DsApiPostMedia) identityCollection$$1.get(identity);
    } else {
      int key = identityCollection$$1.reserve();
      dsApiPostMedia = new DsApiPostMedia();
      identityCollection$$1.put(key, dsApiPostMedia);
      dsApiPostMedia.role = parcel$$3.readString();
      dsApiPostMedia.origin = parcel$$3.readString();
      dsApiPostMedia.description = parcel$$3.readString();
      dsApiPostMedia.mimeType = parcel$$3.readString();
      dsApiPostMedia.url = parcel$$3.readString();
      HashMap<java.lang.String, java.lang.String> map$$0;
      int size$$0 = parcel$$3.readInt();
      // Any negative count, not only -1, gives a null map. Zero gives an empty HashMap.
      if (size$$0 < 0) {
        map$$0 = null;
      } else {
        // The HashMap is presized from the count, so that inserting the pairs is not expected to
        // make it grow.
        map$$0 = new HashMap<java.lang.String, java.lang.String>(MapsUtil.initialHashMapCapacity(size$$0));
        for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
          java.lang.String key$$0 = parcel$$3.readString();
          java.lang.String value$$0 = parcel$$3.readString();
          map$$0.put(key$$0, value$$0);
        }
      }
      dsApiPostMedia.cookies = map$$0;
      dsApiPostMedia.duration = parcel$$3.readLong();
      dsApiPostMedia.provider = parcel$$3.readString();
      dsApiPostMedia.name = parcel$$3.readString();
      dsApiPostMedia.width = parcel$$3.readInt();
      dsApiPostMedia.html = parcel$$3.readString();
      // Only exactly 1 reads as true; 0 and any other int read as false.
      dsApiPostMedia.hasVideoUrl = (parcel$$3.readInt() == 1);
      dsApiPostMedia.height = parcel$$3.readInt();
      identityCollection$$1.put(identity, dsApiPostMedia);
    }
    return dsApiPostMedia;
  }
}
