/*
 * Moves a badge with four string fields through an Android Parcel and back. writeToParcel and the
 * CREATOR each start a fresh identity collection and hand off to the static write and read, which
 * other wrappers can call with a shared collection. write emits an identity number and then, for a
 * badge not yet seen, name, description, value and url. read must consume them in exactly that
 * order.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiUserBadge$$Parcelable implements android.os.Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserBadge>
{
  private com.garlevio.dsapi.v1.type.DsApiUserBadge dsApiUserBadge$$0;
  /**
   * Android finds this field by its name when it rebuilds the wrapper from a Parcel.
   */
  public static final Creator<com.garlevio.dsapi.v1.type.DsApiUserBadge$$Parcelable> CREATOR = new Creator<com.garlevio.dsapi.v1.type.DsApiUserBadge$$Parcelable>()
  {
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserBadge$$Parcelable createFromParcel(Parcel parcel)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserBadge$$Parcelable(read(parcel, new IdentityCollection()));
    }
    
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserBadge$$Parcelable[] newArray(int size)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserBadge$$Parcelable[size];
    }
  };

  public DsApiUserBadge$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUserBadge dsApiUserBadge$$0)
  {
    this.dsApiUserBadge$$0 = dsApiUserBadge$$0;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(dsApiUserBadge$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.garlevio.dsapi.v1.type.DsApiUserBadge dsApiUserBadge$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    // getKey returns -1 for an instance not yet written with this collection. Any other value
    // means the badge is already in the parcel, so only its number goes out as a back-reference.
    int identity$$0 = identityMap$$0.getKey(dsApiUserBadge$$1);
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else
    {
      // put registers the badge and returns its new number. The number is written before the
      // fields so the reader can record the instance under it.
      parcel$$1.writeInt(identityMap$$0.put(dsApiUserBadge$$1));
      parcel$$1.writeString(dsApiUserBadge$$1.name);
      parcel$$1.writeString(dsApiUserBadge$$1.description);
      parcel$$1.writeString(dsApiUserBadge$$1.value);
      parcel$$1.writeString(dsApiUserBadge$$1.url);
    }
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserBadge read(Parcel parcel$$2, IdentityCollection identityMap$$1)
  {
    int int$$0 = parcel$$2.readInt();
    // A number seen before resolves to the instance already built, so shared references survive
    // the round trip. A reserved entry is still being built, so it is refused with an exception
    // instead.
    if (identityMap$$1.containsKey(int$$0))
    {
      if (identityMap$$1.isReserved(int$$0)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (com.garlevio.dsapi.v1.type.DsApiUserBadge) identityMap$$1.get(int$$0);
    }
    else
    {
      // The new badge is entered under a reserved key before its fields are read. It is stored
      // again under the number read from the parcel once all four strings are set.
      int dsApiUserBadge$$178$$1 = identityMap$$1.reserve();
      com.garlevio.dsapi.v1.type.DsApiUserBadge dsApiUserBadge$$2 = new com.garlevio.dsapi.v1.type.DsApiUserBadge();
      identityMap$$1.put(dsApiUserBadge$$178$$1, dsApiUserBadge$$2);
      dsApiUserBadge$$2.name = parcel$$2.readString();
      dsApiUserBadge$$2.description = parcel$$2.readString();
      dsApiUserBadge$$2.value = parcel$$2.readString();
      dsApiUserBadge$$2.url = parcel$$2.readString();
      identityMap$$1.put(int$$0, dsApiUserBadge$$2);
      return dsApiUserBadge$$2;
    }
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserBadge getParcel()
  {
    return dsApiUserBadge$$0;
  }
}
