/*
 * Flattens a DsApiPostAuthor into an Android Parcel and rebuilds it, using Parceler's
 * IdentityCollection so that one instance referenced more than once in a single write is stored
 * only once. The wrapper holds the object; writeToParcel passes it to the static write, and
 * CREATOR passes the result of the static read to a new wrapper. write and read must touch the
 * same fields in the same order and with the same types, because the Parcel carries no field
 * names.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiPostAuthor$$Parcelable
    implements Parcelable, ParcelWrapper<DsApiPostAuthor> {

  private DsApiPostAuthor dsApiPostAuthor$$0;

  public DsApiPostAuthor$$Parcelable(DsApiPostAuthor dsApiPostAuthor$$2) {
    dsApiPostAuthor$$0 = dsApiPostAuthor$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(dsApiPostAuthor$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Starts every record with an int key, so the reader can tell a repeat from a new object. An
   * instance already in the collection gets only its existing key; a new one gets the key returned
   * by put, followed by nine fields. Writing the same author twice with one collection gives the
   * key plus fields the first time and only that key the second time.
   */
  public static void write(DsApiPostAuthor dsApiPostAuthor$$1, Parcel parcel$$1, int flags, IdentityCollection identityCollection$$0) {
    int identity = identityCollection$$0.getKey(dsApiPostAuthor$$1);
    if (identity != -1) {
      parcel$$1.writeInt(identity);
    } else {
      parcel$$1.writeInt(identityCollection$$0.put(dsApiPostAuthor$$1));
      parcel$$1.writeString(dsApiPostAuthor$$1.profileUrl);
      parcel$$1.writeString(dsApiPostAuthor$$1.postSourceName);
      parcel$$1.writeLong(dsApiPostAuthor$$1.postSourceId);
      parcel$$1.writeString(dsApiPostAuthor$$1.author);
      parcel$$1.writeString(dsApiPostAuthor$$1.providerUserName);
      parcel$$1.writeString(dsApiPostAuthor$$1.postSourceSite);
      parcel$$1.writeLong(dsApiPostAuthor$$1.userId);
      parcel$$1.writeString(dsApiPostAuthor$$1.profileImageUrl);
      parcel$$1.writeString(dsApiPostAuthor$$1.providerUserId);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public DsApiPostAuthor getParcel() {
    return dsApiPostAuthor$$0;
  }

  public static final Parcelable.Creator<DsApiPostAuthor$$Parcelable> CREATOR = new Parcelable.Creator<DsApiPostAuthor$$Parcelable>() {
    public DsApiPostAuthor$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new DsApiPostAuthor$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    public DsApiPostAuthor$$Parcelable[] newArray(int size) {
      return new DsApiPostAuthor$$Parcelable[size];
    }
  };

  /**
   * Reads the key first. A key already in the collection returns the stored instance. Otherwise a
   * new author is registered under a reserved key before its fields are read, and is then also
   * stored under the key that came from the parcel.
   */
  public static DsApiPostAuthor read(Parcel parcel$$3, IdentityCollection identityCollection$$1) {
    DsApiPostAuthor dsApiPostAuthor;
    int identity = parcel$$3.readInt();
    if (identityCollection$$1.containsKey(identity)) {
      if (identityCollection$$1.isReserved(identity)) {
        // A key that is still only reserved has no finished instance behind it, so reading stops
        // with an exception instead of returning a half-filled author.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      dsApiPostAuthor = (DsApiPostAuthor) identityCollection$$1.get(identity);
    } else {
      int key = identityCollection$$1.reserve();
      dsApiPostAuthor = new DsApiPostAuthor();
      identityCollection$$1.put(key, dsApiPostAuthor);
      dsApiPostAuthor.profileUrl = parcel$$3.readString();
      dsApiPostAuthor.postSourceName = parcel$$3.readString();
      dsApiPostAuthor.postSourceId = parcel$$3.readLong();
      dsApiPostAuthor.author = parcel$$3.readString();
      dsApiPostAuthor.providerUserName = parcel$$3.readString();
      dsApiPostAuthor.postSourceSite = parcel$$3.readString();
      dsApiPostAuthor.userId = parcel$$3.readLong();
      dsApiPostAuthor.profileImageUrl = parcel$$3.readString();
      dsApiPostAuthor.providerUserId = parcel$$3.readString();
      identityCollection$$1.put(identity, dsApiPostAuthor);
    }
    return dsApiPostAuthor;
  }
}
