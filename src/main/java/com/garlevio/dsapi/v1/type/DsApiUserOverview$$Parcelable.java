/*
 * Writes a user overview (created date, display name, profile picture image map, active flag and
 * user id) into an Android Parcel and reads it back. write and read share an identity collection
 * with the image wrapper, so an instance met again is emitted only as its number. The read order
 * must mirror the write order, field for field.
 */
package com.garlevio.dsapi.v1.type;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DsApiUserOverview$$Parcelable implements android.os.Parcelable, ParcelWrapper<com.garlevio.dsapi.v1.type.DsApiUserOverview>
{
  private com.garlevio.dsapi.v1.type.DsApiUserOverview dsApiUserOverview$$0;
  /**
   * Android finds this field by name. Each parcel read starts with an empty identity collection.
   */
  public static final Creator<DsApiUserOverview$$Parcelable> CREATOR = new Creator<DsApiUserOverview$$Parcelable>()
  {
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserOverview$$Parcelable createFromParcel(Parcel parcel)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserOverview$$Parcelable(read(parcel, new IdentityCollection()));
    }
    
    @Override
    public com.garlevio.dsapi.v1.type.DsApiUserOverview$$Parcelable[] newArray(int size)
    {
      return new com.garlevio.dsapi.v1.type.DsApiUserOverview$$Parcelable[size];
    }
  };

  public DsApiUserOverview$$Parcelable(com.garlevio.dsapi.v1.type.DsApiUserOverview dsApiUserOverview$$0)
  {
    this.dsApiUserOverview$$0 = dsApiUserOverview$$0;
  }

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    write(dsApiUserOverview$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(com.garlevio.dsapi.v1.type.DsApiUserOverview dsApiUserOverview$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    // Anything other than -1 means this overview was already written in this pass, so only its
    // number goes out.
    int identity$$0 = identityMap$$0.getKey(dsApiUserOverview$$1);
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else
    {
      parcel$$1.writeInt(identityMap$$0.put(dsApiUserOverview$$1));
      // The date goes through Java serialization, so read recovers it with readSerializable and a
      // cast.
      parcel$$1.writeSerializable(dsApiUserOverview$$1.createdDate);
      parcel$$1.writeString(dsApiUserOverview$$1.displayName);
      // -1 marks a null map and 0 an empty one. With three images, the parcel holds 3 followed by
      // three key-image pairs.
      if (dsApiUserOverview$$1.profilePictureImages == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(dsApiUserOverview$$1.profilePictureImages.size());
        for (java.util.Map.Entry<String, com.garlevio.dsapi.v1.type.DsApiImageInfo> entry$$4 : dsApiUserOverview$$1.profilePictureImages.entrySet())
        {
          parcel$$1.writeString(entry$$4.getKey());
          com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable.write(entry$$4.getValue(), parcel$$1, flags, identityMap$$0);
        }
      }
      // true is written as 1 and false as 0.
      parcel$$1.writeInt(dsApiUserOverview$$1.isActive ? 1 : 0);
      parcel$$1.writeLong(dsApiUserOverview$$1.userId);
    }
  }

  public static com.garlevio.dsapi.v1.type.DsApiUserOverview read(Parcel parcel$$2, IdentityCollection identityMap$$1)
  {
    int int$$0 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(int$$0))
    {
      // A reserved entry is one still under construction, so returning it is refused with an
      // exception.
      if (identityMap$$1.isReserved(int$$0)) throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      return (com.garlevio.dsapi.v1.type.DsApiUserOverview) identityMap$$1.get(int$$0);
    }
    else
    {
      // The new overview is entered under a reserved key before its fields are read, and under the
      // parcel's number after they are all set.
      int dsApiUserOverview$$178$$1 = identityMap$$1.reserve();
      com.garlevio.dsapi.v1.type.DsApiUserOverview dsApiUserOverview$$2 = new com.garlevio.dsapi.v1.type.DsApiUserOverview();
      identityMap$$1.put(dsApiUserOverview$$178$$1, dsApiUserOverview$$2);
      // The cast expects the serialized value to be a Date or null, as write stored it.
      dsApiUserOverview$$2.createdDate = (java.util.Date) parcel$$2.readSerializable();
      dsApiUserOverview$$2.displayName = parcel$$2.readString();
      int count$$4 = parcel$$2.readInt();
      java.util.HashMap<String, com.garlevio.dsapi.v1.type.DsApiImageInfo> map$$4;
      // A negative count restores null, while zero gives an empty, non-null map.
      if (count$$4 < 0)
      {
        map$$4 = null;
      }
      else
      {
        map$$4 = new java.util.HashMap<String, com.garlevio.dsapi.v1.type.DsApiImageInfo>(MapsUtil.initialHashMapCapacity(count$$4));
        for (int i$$4 = 0; i$$4 < count$$4; i$$4++)
        {
          map$$4.put(parcel$$2.readString(), com.garlevio.dsapi.v1.type.DsApiImageInfo$$Parcelable.read(parcel$$2, identityMap$$1));
        }
      }
      dsApiUserOverview$$2.profilePictureImages = map$$4;
      // Only 1 becomes true.
      dsApiUserOverview$$2.isActive = parcel$$2.readInt() == 1;
      dsApiUserOverview$$2.userId = parcel$$2.readLong();
      identityMap$$1.put(int$$0, dsApiUserOverview$$2);
      return dsApiUserOverview$$2;
    }
  }

  @Override
  public com.garlevio.dsapi.v1.type.DsApiUserOverview getParcel()
  {
    return dsApiUserOverview$$0;
  }
}
