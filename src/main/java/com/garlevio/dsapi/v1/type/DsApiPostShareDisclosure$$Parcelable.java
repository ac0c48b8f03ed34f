/*
 * Writes a DsApiPostShareDisclosure into an Android Parcel and rebuilds it as three strings: the
 * disclosure text, the provider and the provider display name. As with the other post types, an
 * IdentityCollection created for each parcel lets repeated references in one write be sent as a
 * key and come back as one instance.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostShareDisclosure$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostShareDisclosure> {

  private DsApiPostShareDisclosure dsApiPostShareDisclosure$$0;

  public DsApiPostShareDisclosure$$Parcelable(DsApiPostShareDisclosure dsApiPostShareDisclosure$$2) {
    dsApiPostShareDisclosure$$0 = dsApiPostShareDisclosure$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // A new collection per top-level write means identity sharing is only detected inside this
    // call.
    write(dsApiPostShareDisclosure$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * A known instance writes only its existing key. A new instance writes the key from put, then
   * the three strings in an order that read repeats exactly. Swapping two writeString lines here
   * would silently swap the values on the reading side.
   */
  public static void write(DsApiPostShareDisclosure dsApiPostShareDisclosure$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
    int identity = identityCollection$$0.getKey(dsApiPostShareDisclosure$$1);
    if (identity != -1) {
      parcel$$1.writeInt(identity);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(dsApiPostShareDisclosure$$1));
      parcel$$1.writeString(dsApiPostShareDisclosure$$1.shareDisclosureText);
      parcel$$1.writeString(dsApiPostShareDisclosure$$1.provider);
      parcel$$1.writeString(dsApiPostShareDisclosure$$1.providerDisplayName);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public DsApiPostShareDisclosure getParcel() {
    return dsApiPostShareDisclosure$$0;
  }

  public static final Parcelable.Creator<DsApiPostShareDisclosure$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostShareDisclosure$$Parcelable>() {
    public DsApiPostShareDisclosure$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Starts an empty collection to match the one used when writing, so the first key read is
      // treated as new.
      return new DsApiPostShareDisclosure$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    public DsApiPostShareDisclosure$$Parcelable[] newArray(int size) {
      return new DsApiPostShareDisclosure$$Parcelable[size];
    }
  };

  /**
   * Returns the stored object for a key already seen. A new key creates the object under a
   * reserved key, reads the text, provider and display name, then stores the object under the
   * parcel's key too.
   */
  public static DsApiPostShareDisclosure read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
    DsApiPostShareDisclosure dsApiPostShareDisclosure;
    int identity = parcel$$3.readInt();
    if (identityCollection$$1.containsKey(identity)) {
      // A reserved key points at an object still under construction, so reading throws instead of
      // returning it.
      if (identityCollection$$1.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      dsApiPostShareDisclosure = (DsApiPostShareDisclosure) identityCollection$$1.get(identity);
    } else {
      int key = identityCollection$$1.reserve();
      dsApiPostShareDisclosure = new DsApiPostShareDisclosure();
      identityCollection$$1.put(key, dsApiPostShareDisclosure);
      dsApiPostShareDisclosure.shareDisclosureText = parcel$$3.readString();
      dsApiPostShareDisclosure.provider = parcel$$3.readString();
      dsApiPostShareDisclosure.providerDisplayName = parcel$$3.readString();
      identityCollection$$1.put(identity, dsApiPostShareDisclosure);
    }
    return dsApiPostShareDisclosure;
  }
}
